/*
 * Shows a modal popup asking whether the game should repair a correctly spelled word that uses
 * another word's hexagons. The layout is resized in onResume, with every size derived from a
 * 480-pixel-wide design base. That pass also attaches the No and Yes listeners. Yes calls
 * runMonkeyWrench on the active gameboard screen after a 200 ms delay, and both buttons then
 * finish the popup. The activity also finishes itself whenever it is stopped, so it never returns
 * from the background.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupMonkeyWrench extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.layout_popup);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sizing runs on every resume, so sizes are recomputed and listeners reattached each time
		// the popup returns to the foreground.
		scaleLayout();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here means leaving the popup by any route other than a button dismisses it
		// without running the repair.
		finish();
	}

	private void scaleLayout() {

		FrameLayout mContainer = findViewById(R.id.container);
		// Silences the click the empty listener below consumes, so taps outside the panel do
		// nothing and make no sound.
		mContainer.setSoundEffectsEnabled(false);
		// Make the background region not clickable
		mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Get device display info
		int displayWidth = Utils.getDisplayWidth();
		int displayHeight = Utils.getDisplayHeight();
		int dpi = App.res.getDisplayMetrics().densityDpi;

		// Sizes below are written in 480-pixel units; a 1080-pixel-wide display gives 1080 / 480 =
		// 2.25.
		float mScaleFactor = displayWidth / 480f;

		// A medium-density 800-pixel display keeps scale 1.0 instead of 800 / 480 ≈ 1.67, so its
		// panel stays 440 pixels wide.
		if ((dpi == DisplayMetrics.DENSITY_MEDIUM) && (displayWidth == 800)) {
			mScaleFactor = 1.0f;
		}

		LinearLayout ll = findViewById(R.id.popup_LL);
		FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// Panel width is 440 of 480 base units, e.g. 440 × 2.25 = 990 pixels on a 1080-wide
		// display.
		llParams.width = (int) (440 * mScaleFactor);
		ll.setLayoutParams(llParams);

		TextView title = findViewById(R.id.titleTV);
		title.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
		// Sizes are given in raw pixels, so text scales only with mScaleFactor, not with density
		// or user font settings; the cast drops fractions (20 × 1.67 = 33).
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mScaleFactor));
		title.setTypeface(App.typefaceHarmoniaReg);
		title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		title.setText("Monkey Wrench!");

		TextView message = findViewById(R.id.messageTV);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mScaleFactor));
		message.setTypeface(App.typefaceHarmoniaReg);
		message.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		message.setText("The word you found is spelled correctly, but \nuses hexagons that belong to another word. \nWould you like us to fix it for you?");
		message.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));
		LinearLayout.LayoutParams lParams =(LinearLayout.LayoutParams) message.getLayoutParams();
		lParams.leftMargin = (int) (30 * mScaleFactor);
		message.setLayoutParams(lParams);

		LinearLayout btnLayout = findViewById(R.id.btnLayout);
		FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) btnLayout.getLayoutParams();
		// Bottom margin in base units; the model-and-height match wins over the density branches,
		// and densities not listed (including extra-high) keep 24.
		int bottom = 24;
		// smaller bottom margin on some KF and BN LLC models
		if ( (Build.MODEL.startsWith("KF") &&
			 (dpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1920)) ||
			 (Build.MODEL.startsWith("BN LLC") &&
			 (dpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1836))) {
			bottom = 20;
		} else if (dpi == DisplayMetrics.DENSITY_LOW) {
			bottom = 24;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			bottom = 24;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			bottom = 24;
		} else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
			bottom = 23;
		}
		// Example: at scale 2.25 the button row sits 27 pixels from the left and 54 from the
		// bottom (24 × 2.25).
		btnLayoutParams.setMargins((int) (12 * mScaleFactor), 0, 0, (int) (bottom * mScaleFactor));
		btnLayout.setLayoutParams(btnLayoutParams);

		int[] buttonIds = new int[2];
		buttonIds[0] = R.id.oneBtn;
		buttonIds[1] = R.id.twoBtn;

		for (int i = 0; i < buttonIds.length; i++) {

			// A final copy of the loop index lets the delayed Runnable tell No (0) from Yes (1)
			// after the loop has moved on.
			final int buttonIndex = i;
			Button btn = (Button) findViewById(buttonIds[i]);
			LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
			btnParams.width = (int) (80 * mScaleFactor);
			btnParams.height = (int) (40 * mScaleFactor);
			btnParams.setMargins(0, 0, (int) (10 * mScaleFactor), 0);
			btn.setLayoutParams(btnParams);

			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * mScaleFactor);
			btn.setTypeface(App.typefaceHarmoniaReg);
			btn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			btn.setSoundEffectsEnabled(false);

			if (i == 0) {
				btn.setText("No");
			} else if (i == 1) {
				btn.setText("Yes");
			}

			// Each button gets its own drawable, so the two backgrounds are separate objects.
			GradientDrawable gDraw = new GradientDrawable();
			gDraw.setColor(getResources().getColor(R.color.colorMwBrown));
			gDraw.setCornerRadius((int) (5 * mScaleFactor));

			btn.setBackground(gDraw);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					App.it.mSoundManager.playTap();
					// Dimming and disabling the view blocks a second tap during the 200 ms before
					// the popup closes.
					v.setAlpha(0.7f);
					v.setEnabled(false);

					App.it.mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Alpha is restored before finishing; a Yes requires
							// App.it.ActiveScreen to be a ScreenGameboard, since the cast is
							// unconditional.
							v.setAlpha(1);

							// if YES clicked
							if (buttonIndex == 1) {
								((ScreenGameboard) App.it.ActiveScreen).runMonkeyWrench();
							}

							finish();
							// Zero animation ids close the popup with no transition.
							overridePendingTransition(0, 0);
						}
					}, 200);
				}
			});
		}

		Button btnThree = (Button) findViewById(R.id.threeBtn);
		// The shared layout has three buttons; this popup uses only two.
		btnThree.setVisibility(View.GONE);

		ImageView monkey = (ImageView) findViewById(R.id.imageViewMonkey);
		monkey.setImageResource(R.mipmap.gb_popup_monkey2);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

}
