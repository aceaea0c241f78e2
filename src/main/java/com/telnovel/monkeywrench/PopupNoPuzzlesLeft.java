/*
 * Shows a popup when no puzzles remain, offering one pack for purchase. onCreate reads text and
 * flags from intent extras and chooses between two modes. In normal mode it picks a random pack
 * from the database based on the last puzzle status. In pathways mode it uses the store id and
 * price it was given and records that pathways were shown. onStart checks connectivity before
 * onResume builds the layout, so the buy button's enabled state reflects it. Buying registers this
 * activity as App.it.StoreScreen and starts the billing flow. processPurchase then takes the
 * result status and replaces this popup with a confirmation or failure popup.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupNoPuzzlesLeft extends Activity {

	private String title;
	private String message;
	/**
	 * Height of the message text in 480-pixel base units, scaled in scaleLayout; 40 unless the
	 * intent overrides it.
	 */
	private int messageHeight = 40;
	private float mScaleFactor;
	/**
	 * Set in onStart; when false the buy button shows "Not Available" and is disabled.
	 */
	private boolean mMarketAvailable = false;
	/**
	 * These pack fields are filled by getSuggestedPackInfo in normal mode; in pathways mode only
	 * price and store id come from extras.
	 */
	private String mSuggestedPack = "";
	private String mSuggestedPackStoreID = "";
	private String mSuggestedPackPrice = "";
	private String mSuggestedPackSize = "";
	private String mSuggestedPackID = "";
	private int mLastPuzzleStatus;
	private boolean mShowPathways = false;
	/**
	 * SKU of the purchase in progress, cleared again when processPurchase receives any status.
	 */
	private String mSKU_To_Purchase = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.log("PopupNoPuzzlesLeft - onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.layout_popup);

		// The caller must supply extras; every field below is read from them with no null check on
		// the bundle.
		Bundle extras = getIntent().getExtras();

		title = extras.getString("popupTitle", "");
		message = extras.getString("popupMessage", "");
		messageHeight = extras.getInt("messageHeight", 40);
		// Defaults to 50 when absent; getSuggestedPackInfo uses this value to choose a query.
		mLastPuzzleStatus = extras.getInt("lastPuzzleStatus", 50);
		mSuggestedPackPrice = extras.getString("pathwayPrice", "");
		mShowPathways = extras.getBoolean("showPathways");
		// Without a default this is null when absent; in normal mode getSuggestedPackInfo
		// overwrites it anyway.
		mSuggestedPackStoreID = extras.getString("pathwayStoreID");

		// if we're not showing pathways then pick a suggested pack for the user
		if (!mShowPathways) {
            getSuggestedPackInfo();
        } else {
		    // we're showing pathways, so set a few flags
		    mSuggestedPackID = "17";
			App.it.mPathwaysShown = true;
			// Persisted with a synchronous commit so the shown flag survives a restart.
			App.prefsEditor.putBoolean("PathwaysShown", App.it.mPathwaysShown);
			App.prefsEditor.commit();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		App.log("PopupNoPuzzlesLeft - onStart");
		// onStart runs before onResume on every start, so setButtonPrice in scaleLayout always
		// sees a fresh connectivity result.
		mMarketAvailable = Utils.isOnline(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.log("PopupNoPuzzlesLeft onResume");
		scaleLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.log("PopupNoPuzzlesLeft", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		App.log("PopupNoPuzzlesLeft", "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		App.log("PopupNoPuzzlesLeft", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.log("PopupNoPuzzlesLeft", "onDestroy");
	}

    private void scaleLayout() {

		FrameLayout mContainer = findViewById(R.id.container);
		mContainer.setSoundEffectsEnabled(false);

		// Get device display info
		int displayWidth = Utils.getDisplayWidth();
		int displayHeight = Utils.getDisplayHeight();
		int dpi = App.res.getDisplayMetrics().densityDpi;

		// Same scaling as the other popups: display width / 480, e.g. 1080 gives 2.25.
		mScaleFactor = displayWidth / 480f;

		if ((dpi == DisplayMetrics.DENSITY_MEDIUM) && (displayWidth == 800)) {
			mScaleFactor = 1.0f;
		}

		LinearLayout ll = findViewById(R.id.popup_LL);
		FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
		llParams.width = (int) (440 * mScaleFactor);
		ll.setLayoutParams(llParams);

		TextView title = findViewById(R.id.titleTV);
		title.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mScaleFactor));
		title.setTypeface(App.typefaceHarmoniaReg);
		title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		title.setText(this.title);

		TextView message = findViewById(R.id.messageTV);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mScaleFactor));
		message.setTypeface(App.typefaceHarmoniaReg);
		message.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		
		LinearLayout.LayoutParams lParams =(LinearLayout.LayoutParams) message.getLayoutParams();
		// Message height is fixed by the caller's value, e.g. 40 × 2.25 = 90 pixels.
		lParams.height = (int) (messageHeight * mScaleFactor);
		lParams.leftMargin = (int) (30 * mScaleFactor);
		message.setLayoutParams(lParams);

		if (mShowPathways) {
			message.setText(this.message);
		} else {
			// Normal mode appends the pack to the caller's text as name + " - " + size + "
			// puzzles", e.g. a size of "50" ends with " - 50 puzzles".
			message.setText(this.message + mSuggestedPack + " - " + mSuggestedPackSize + " puzzles");
		}

		message.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));

		LinearLayout btnLayout = findViewById(R.id.btnLayout);
		FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) btnLayout.getLayoutParams();
		// Base bottom margin is 20 units here, with small per-density and per-model adjustments
		// below.
		int bottom = 20;
		// smaller bottom margin on some KF and BN LLC models
		if ( (Build.MODEL.startsWith("KF") &&
			 (dpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1920)) ||
			 (Build.MODEL.startsWith("BN LLC") &&
			 (dpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1836))) {
			bottom = 15;
		} else if (dpi == DisplayMetrics.DENSITY_LOW) {
			bottom = 20;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			bottom = 19;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			bottom = 20;
		} else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
			bottom = 19;
		} else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
			bottom = 19;
		}
		App.log("MW", "bottom=" + bottom);
		btnLayoutParams.setMargins((int) (12 * mScaleFactor), 0, 0, (int) (bottom * mScaleFactor));
		btnLayout.setLayoutParams(btnLayoutParams);

		Button btnBuyPack = (Button) findViewById(R.id.oneBtn);
		LinearLayout.LayoutParams btnParams1 = (LinearLayout.LayoutParams) btnBuyPack.getLayoutParams();
		btnParams1.width = (int) (140 * mScaleFactor);
		btnParams1.height = (int) (50 * mScaleFactor);
		btnParams1.setMargins(0, 0, (int) (10 * mScaleFactor), 0);
		btnBuyPack.setLayoutParams(btnParams1);
		btnBuyPack.setSoundEffectsEnabled(false);
		btnBuyPack.setGravity(Gravity.CENTER);
		btnBuyPack.setTypeface(App.typefaceHarmoniaReg);
		btnBuyPack.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * mScaleFactor);

		// Must run after mScaleFactor is set, since the price button's corner radius is scaled
		// from it.
		setButtonPrice(btnBuyPack);

		btnBuyPack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				App.it.mSoundManager.playTap();
				// The buy button is only dimmed, not disabled, while its 200 ms delay runs.
				v.setAlpha(0.7f);

				App.it.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setAlpha(1);
						App.log("PopupNoPuzzlesLeft", "mbtnBuyPack.setOnClickListener");

						if (mShowPathways) {
							App.it.mPathwaysUserResponded = true;
							App.prefsEditor.putBoolean("PathwaysUserResponded", App.it.mPathwaysUserResponded);
							App.prefsEditor.commit();
						}

						// Uses the store id from extras in pathways mode or from the database pick
						// in normal mode.
						purchaseProduct(mSuggestedPackStoreID);

					}
				}, 200);
			}
		});


		GradientDrawable gDraw1 = new GradientDrawable();
		gDraw1.setColor(getResources().getColor(R.color.colorMwBrown));
		gDraw1.setCornerRadius((int) (5 * mScaleFactor));

		final Button NoThanksBtn = (Button) findViewById(R.id.twoBtn);
		LinearLayout.LayoutParams btnParams2 = (LinearLayout.LayoutParams) NoThanksBtn.getLayoutParams();
		btnParams2.width = (int) (140 * mScaleFactor);
		btnParams2.height = (int) (50 * mScaleFactor);
		btnParams2.setMargins(0, 0, (int) (10 * mScaleFactor), 0);
		NoThanksBtn.setLayoutParams(btnParams2);
		NoThanksBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * mScaleFactor);
		NoThanksBtn.setTypeface(App.typefaceHarmoniaReg);
		NoThanksBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		NoThanksBtn.setText("No Thanks");
		NoThanksBtn.setSoundEffectsEnabled(false);

		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable.
		if (App.it.isVersion16_Plus) {
			NoThanksBtn.setBackground(gDraw1);
		} else {
			NoThanksBtn.setBackgroundDrawable(gDraw1);
		}

		// for pathways only, the NoThanks button is disabled for the first 3 seconds
		if (mShowPathways) {

			// A 3000 ms countdown with 1000 ms ticks keeps the button disabled and dimmed until
			// onFinish restores it.
			CountDownTimer nothanksCT = new CountDownTimer(3000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					NoThanksBtn.setEnabled(false);
					NoThanksBtn.setAlpha(.7f);
				}

				@Override
				public void onFinish() {
					NoThanksBtn.setAlpha(1);
					NoThanksBtn.setEnabled(true);
				}
			};
			nothanksCT.start();
		}

		NoThanksBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				App.it.mSoundManager.playTap();
				v.setAlpha(0.7f);

				App.it.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setAlpha(1);

						// Either button records that the user responded to pathways, so this flag
						// is set whichever is chosen.
						if (mShowPathways) {
							App.it.mPathwaysUserResponded = true;
							App.prefsEditor.putBoolean("PathwaysUserResponded", App.it.mPathwaysUserResponded);
							App.prefsEditor.commit();
						}

						finish();
						overridePendingTransition(0, 0);
					}
				}, 200);
			}
		});


		Button btnThree = (Button) findViewById(R.id.threeBtn);
		btnThree.setVisibility(View.GONE);
	}


	private void setButtonPrice(Button btn) {

		// Shows "Not Available" and disables the button when the price is null, equals "Not
		// Available", or the device is offline.
		if (mSuggestedPackPrice == null || "Not Available".equals(mSuggestedPackPrice) || mMarketAvailable == false) {

			btn.setText("Not Available");
			btn.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));

			GradientDrawable gDraw1 = new GradientDrawable();

			gDraw1.setColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
			gDraw1.setCornerRadius((int) (5 * mScaleFactor));

			if (App.it.isVersion16_Plus) {
				btn.setBackground(gDraw1);
			} else {
				btn.setBackgroundDrawable(gDraw1);
			}

			btn.setEnabled(false);

		} else {

			// The price string is shown as given, with no currency formatting.
			btn.setText(String.format("%s", mSuggestedPackPrice));
			btn.setTextColor(getResources().getColor(R.color.colorMwOffWhite));

			GradientDrawable gDraw = new GradientDrawable();
			gDraw.setColor(getResources().getColor(R.color.colorMwBrown));
			gDraw.setCornerRadius((int) (5 * mScaleFactor));

			if (App.it.isVersion16_Plus) {
				btn.setBackground(gDraw);
			} else {
				btn.setBackgroundDrawable(gDraw);
			}

			btn.setEnabled(true);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		App.it.mSoundManager.playTap();
		
		// mark the well done popup as already shown
		App.it.mWellDoneShown = true;

		overridePendingTransition(0, 0);
	}

	// ***************************************************

	//  **** BILLING *******

	public void processPurchase(int status) {

		App.log("NoPuzzleLeft-Pack Purchase result: " + status);

		// Cleared for every status, so a later purchase starts with no pending SKU.
		mSKU_To_Purchase = null;

		if (status == 1) {

			// Only status 1 is logged, with this pack's entry from App.it.mPriceInfo.
			App.logFBPurchase(App.it.mPriceInfo.get(mSuggestedPackStoreID), this);

		}

		// statuses 1 and -6 both unlock the pack
		if (status == 1 || status == -6) {

			String purchaseType;

			// PlayNBO Paid
			if (App.prefs.getBoolean("PLAY_NBO_ACTIVE", false)) {
				purchaseType = "PURCHASE_TYPE_PLAYNBO_PAID";
			} else {
				purchaseType = "PURCHASE_TYPE_PAID";
			}

			App.it.mDatabaseFunctions.setPurchasedPack(mSuggestedPackStoreID, purchaseType);

			// show finish dialog
			Intent intent = new Intent(this, PopupGeneric.class);
			intent.putExtra("popupTitle", "");
			intent.putExtra("popupMessage", "You can now find your new puzzle pack on the main screen toward the bottom of the list");
			// The confirmation popup is started before this one finishes, with transitions
			// suppressed both times.
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			overridePendingTransition(0, 0);


		} else {

			// Statuses other than 1, -6 and -1 change nothing on screen, and this popup stays
			// open.
			if (status == -1) {

				// show cancelled dialog
				Intent intent = new Intent(this, PopupGeneric.class);
				intent.putExtra("popupTitle", "");
				intent.putExtra("popupMessage", "Purchase cancelled or failed. \nPlease try again later.");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	/**
	 * Fills the five pack fields from one database row, in the order name, store id, size, price
	 * and pack id.
	 */
	private void getSuggestedPackInfo() {

		App.log("PopupNoPuzzlesLeft", "getSuggestedPackInfo");

		// name, store id, size, price, pack id
		String[] suggestedPackResult = new String[5];

		// A status matching neither constant leaves all five slots null, and those nulls are
		// copied into the fields; a null price then makes setButtonPrice show "Not Available".
		switch (mLastPuzzleStatus) {
			case Consts.LastPuzzleFiftyToSuggest:
				suggestedPackResult = App.it.mDatabaseFunctions.getRandomFiftyPackInfo();
				break;
			case Consts.LastPuzzleFiftyPlusToSuggest:
				suggestedPackResult = App.it.mDatabaseFunctions.getRandomFiftyPlusPackInfo();
				break;
		}

		mSuggestedPack = suggestedPackResult[0];
		mSuggestedPackStoreID = suggestedPackResult[1];
		mSuggestedPackSize = suggestedPackResult[2];
		mSuggestedPackPrice = suggestedPackResult[3];
		mSuggestedPackID = suggestedPackResult[4];

		App.log("PopupNoPuzzlesLeft", "mSuggestedPackStoreID=" + mSuggestedPackStoreID);

	}

	public void purchaseProduct(String SKU_To_Purchase) {

		Log.d("MW", "Purchasing " + SKU_To_Purchase);

		// Recorded before the flow starts; processPurchase clears it when a result arrives.
		mSKU_To_Purchase = SKU_To_Purchase;

		// This activity is registered as App.it.StoreScreen before the billing flow is started.
		App.it.StoreScreen = this;
		App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase, "inapp");

	}

}
