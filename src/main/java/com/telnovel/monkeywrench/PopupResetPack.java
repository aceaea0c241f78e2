/*
 * Shows a three-button dialog that resets, solves or leaves unchanged every puzzle in the current
 * pack, with all views built and scaled in onCreate from the screen width. An optional "month"
 * extra narrows the reset or solve to one month when the pack was opened from the daily puzzle
 * screen. Each handler plays a tap, dims the pressed view, sets App.it.resetPuzzle and does its
 * work at once, and then setAlphaAndFinish restores the view and closes the popup 200 ms later. A
 * tap on the background behaves exactly like Cancel.
 */
package com.telnovel.monkeywrench;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupResetPack extends MWActivity {
	/**
	 * Month passed to the daily-pack database calls; it stays empty when the intent has no extras.
	 */
	String mMonth = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTitle("");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_popup);

        Bundle extras = getIntent().getExtras();	
        if (extras!=null) {
        	mMonth = (String) extras.get("month");
        }
        
        FrameLayout fl = (FrameLayout) findViewById(R.id.container);
        fl.setSoundEffectsEnabled(false);
        fl.setOnClickListener(onCancelButtonTap);
        
        int displayWidth = Utils.getDisplayWidth();
        int displayHeight = Utils.getDisplayHeight();
        Log.d("MW-reset pack", "displayWidth=" + displayWidth);
        DisplayMetrics metrics = App.res.getDisplayMetrics();
        int displayDPI = metrics.densityDpi;
        // For example a 720-pixel-wide screen gives 1.5, making the dialog 440 * 1.5 = 660 pixels
        // wide; the medium-density 800-pixel case is pinned to 1.0.
        float scaleFactor = displayWidth / 480f;
        if (displayDPI == DisplayMetrics.DENSITY_MEDIUM && displayWidth == 800) {
        	scaleFactor = 1.0f;
        }
        Log.d("MW-reset pack", "scaleFactor=" + scaleFactor);

        LinearLayout popupLL = (LinearLayout) findViewById(R.id.popup_LL); 
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)popupLL.getLayoutParams();
        fllp.width = (int) (440 * scaleFactor);
        Log.d("MW-reset pack", "fllp.width=" + fllp.width);
        popupLL.setLayoutParams(fllp);
        TextView tvTitle = (TextView)findViewById(R.id.titleTV);
        tvTitle.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 *scaleFactor));
        tvTitle.setTypeface(App.typefaceHarmoniaReg);
        tvTitle.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvTitle.setText("Reset Pack");

        TextView tv = (TextView)findViewById(R.id.messageTV);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 *scaleFactor));
        tv.setTypeface(App.typefaceHarmoniaReg);
        tv.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // This scaled height is reused for all three buttons, so at scale 1.5 the message line and
        // each button are 60 pixels tall.
        int messageHeight = (int) (40 * scaleFactor);
        llp.height = messageHeight;
	    llp.rightMargin = llp.leftMargin = (int) (30 * scaleFactor);
	    tv.setLayoutParams(llp);
	    tv.setText("All checkmarks in this puzzle pack will be affected.");
	    tv.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));

        LinearLayout ll = (LinearLayout)findViewById(R.id.btnLayout);
        FrameLayout.LayoutParams frmparams = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // The button row's bottom margin is chosen by device model, exact height and density, then
        // scaled: an hdpi screen at scale 1.5 gets 25 * 1.5 = 37 pixels after truncation.
        int bottomMargin;
        //check if it is a KF(Kindle) / BN LLC (Nook)
        if ((Build.MODEL.startsWith("KF") && displayDPI==DisplayMetrics.DENSITY_HIGH && displayHeight==1920) || 
        		(Build.MODEL.startsWith("BN LLC") && displayDPI==DisplayMetrics.DENSITY_HIGH && displayHeight==1836)) {
            bottomMargin = 19;
        } else if ((displayDPI==DisplayMetrics.DENSITY_MEDIUM)) bottomMargin = 24; //mdpi
        else if ((displayDPI==DisplayMetrics.DENSITY_HIGH)) bottomMargin = 25; //hdpi
        else if (displayDPI==DisplayMetrics.DENSITY_XHIGH || displayDPI==DisplayMetrics.DENSITY_XXHIGH) bottomMargin = 24; //xhdpi // xxhdpi
        else bottomMargin = 25;
        App.log("MW","bottom="+bottomMargin);
        frmparams.setMargins((int) (12 * scaleFactor),0,0, (int) (bottomMargin * scaleFactor));
        ll.setLayoutParams(frmparams);
        
        Button btn = (Button)findViewById(R.id.oneBtn);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        // Three 80-unit buttons, each with a 10-unit right margin, take 270 units of the 440-unit
        // dialog, so the proportion holds at any scale.
        int btnWidth = (int) (80 *scaleFactor);
        lllp.width = btnWidth;
        lllp.height = messageHeight;
        int rightMargin = (int) (10 * scaleFactor);
        lllp.setMargins(0, 0, rightMargin, 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 *scaleFactor);
        btn.setTypeface(App.typefaceHarmoniaReg);
        btn.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btn.setText("Reset All");
        btn.setSoundEffectsEnabled(false);
        btn.setOnClickListener(onResetAllButtonTap);

        btn = (Button)findViewById(R.id.twoBtn);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = btnWidth;
        lllp.height = messageHeight;
        lllp.setMargins(0, 0, rightMargin, 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 *scaleFactor);
        btn.setTypeface(App.typefaceHarmoniaReg);
        btn.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btn.setText("Solve All");
        btn.setSoundEffectsEnabled(false);
        btn.setOnClickListener(onSolveAllButtonTap);

        btn = (Button)findViewById(R.id.threeBtn);
        lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
        lllp.width = btnWidth;
        lllp.height = messageHeight;
        lllp.setMargins(0, 0, rightMargin, 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 *scaleFactor);
        btn.setTypeface(App.typefaceHarmoniaReg);
        btn.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btn.setText("Cancel");
        btn.setSoundEffectsEnabled(false);
        btn.setOnClickListener(onCancelButtonTap);

	}

	/**
	 * Sets App.it.resetPuzzle to true, then resets the whole pack, or only mMonth of an older
	 * daily pack when App.it.mPuzzleSenderScreen is "ScreenDailyPuzzleDay".
	 */
	private View.OnClickListener onResetAllButtonTap = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				v.setAlpha(0.7f);

			App.it.resetPuzzle = true;

			if (App.it.mPuzzleSenderScreen.equals("ScreenDailyPuzzleDay")) App.it.mDatabaseFunctions.resetMonthInOlderDailyPack(App.it.currentPack, mMonth);
			else App.it.mDatabaseFunctions.resetPack(App.it.currentPack);
			// The pack with Id 1 also clears the tutorial-complete flag and the funnel and
			// puzzle-finger state and commits the preferences; other packs leave these untouched.
			if (App.it.currentPack.Id == 1) {
				App.prefsEditor.putBoolean("tutComplete", false);
				App.it.mFunnelActive=false;
				App.it.mShowPuzzleFinger=false;
				App.prefsEditor.putBoolean("funnelActive", false);
				App.prefsEditor.commit();
			}

			// The database work is already done; the delay only keeps the dimmed button visible
			// for 200 ms before closing.
			App.it.mHandler.postDelayed(setAlphaAndFinish(v), 200);

			}
		};

	/**
	 * Marks the tutorial complete and turns the funnel off for any pack, committing those
	 * preferences before the whole pack, or only mMonth of an older daily pack, is marked solved.
	 */
	private View.OnClickListener onSolveAllButtonTap = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 		    App.it.resetPuzzle = true;
				App.it.mSoundManager.playTap();
				v.setAlpha(0.7f);
				App.prefsEditor.putBoolean("tutComplete", true);
				App.it.mFunnelActive=false;
				App.prefsEditor.putBoolean("funnelActive", false);
				App.prefsEditor.commit();
				// Solve all puzzles in this pack
				if (App.it.mPuzzleSenderScreen.equals("ScreenDailyPuzzleDay")) App.it.mDatabaseFunctions.solveMonthInOlderDailyPack(App.it.currentPack, mMonth);
				else App.it.mDatabaseFunctions.solvePack(App.it.currentPack);

        App.it.mHandler.postDelayed(setAlphaAndFinish(v), 200);
		  	
			}
		};

	/**
	 * Sets App.it.resetPuzzle to false and closes without touching the database; it is also
	 * attached to the background container.
	 */
	private View.OnClickListener onCancelButtonTap = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.resetPuzzle = false;
				App.it.mSoundManager.playTap();
				v.setAlpha(0.7f);

			App.it.mHandler.postDelayed(setAlphaAndFinish(v), 200);

			}
		};

    /**
     * Builds the delayed close task; full opacity is restored on the same view that was dimmed, so
     * the container is not left at 0.7 when the background was tapped.
     */
    private Runnable setAlphaAndFinish (final View v) {
        return new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1.0f);
                finish();
            }
        };
    }

}
