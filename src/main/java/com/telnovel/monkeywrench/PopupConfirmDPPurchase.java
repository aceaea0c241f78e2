/*
 * Shows a full-screen, title-less popup asking the player to confirm buying a pack of older daily
 * puzzles. onCreate inflates the shared popup layout, and each onResume calls scaleLayout, which
 * sizes every view from a 480-pixel-wide reference and sets the texts and listeners. "No, thanks"
 * and "Yes" dim their button, wait 200 ms on App.it.mHandler, then pass false or true to
 * purchasePack on the active screen when it is a ScreenDailyPuzzleMenu, and close. A tap on the
 * container, Back, or the activity stopping closes it without calling purchasePack.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupConfirmDPPurchase extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle("");
		// NOTE: FLAG_FULLSCREEN flag must be set before calling setContentView
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Initialize the layout.
		setContentView(R.layout.layout_popup);
	}
	

    @Override
    protected void onResume()
    {
    	super.onResume();
   	
    	// Sizes, texts and listeners are applied here rather than in onCreate. Every value is set
    	// absolutely, so running it again on a later resume gives the same result.
    	scaleLayout();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	// The popup never outlives a trip to the background; stopping closes it and sends no
    	// purchase decision.
    	finish();
    }



	/**
	 * Looks up the views of layout_popup and scales each size by wRatio, measured against a 480 px
	 * wide reference. Text sizes are set in raw pixels, so density plays no part except in the
	 * bottom-margin choice and the exception below.
	 */
	private void scaleLayout()
	{
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		// Framework click sounds are turned off so only the app's own tap sound plays. A tap that
		// reaches the container closes the popup without a purchase decision.
		container.setSoundEffectsEnabled(false);
		container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				App.it.mSoundManager.playTap();
				finish();
				overridePendingTransition(0,0);
			}
		});

		int displayWidth = Utils.getDisplayWidth();
    	int displayHeight = Utils.getDisplayHeight();
    	int densityDpi = App.res.getDisplayMetrics().densityDpi;
		// Example: a 1080 px wide display gives 1080/480 = 2.25, so the 440-unit popup becomes 990
		// px wide. A medium-density display that is 800 px wide keeps a ratio of 1.0 instead.
		float wRatio = displayWidth/480.0f;    	// scaling is based on width 480 
		if(densityDpi == DisplayMetrics.DENSITY_MEDIUM && displayWidth == 800)  		// Asus Nexus 7 is an exception
			wRatio = 1.0f;

		// top level popup
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.popup_LL);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
		params.width = (int) (wRatio * 440);
		linearLayout.setLayoutParams(params);
		
		// Title
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
		// The size is truncated to whole pixels: at a ratio of 1.5 this is 30 px.
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (wRatio * 20));  
		titleTV.setTypeface(App.typefaceHarmoniaReg);
		titleTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		String title = "Older daily Puzzle Note";
		titleTV.setText(title);
		
		// Message
		TextView messageTV = (TextView) findViewById(R.id.messageTV);
		messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * wRatio)); 
		messageTV.setTypeface(App.typefaceHarmoniaReg);
		messageTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams)messageTV.getLayoutParams();
		// The message box has a fixed height of 120 reference units, for example 180 px at a ratio
		// of 1.5, with 30-unit side margins.
		params5.height = (int) (120 * wRatio);  // helps the msg appear in top of middle area
		params5.leftMargin = params5.rightMargin = (int) (30*wRatio);
		messageTV.setLayoutParams(params5);
		
		String message = "In the coming months the puzzles in this pack will eventually " +
				"repeat as regular daily puzzles. Are you sure you would like to purchase this pack?";
		messageTV.setText(message);
		messageTV.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.btnLayout);
        FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
        // The chain starts at 24 and the medium, high and xhigh branches keep it. Only a "KF" or
        // "BN LLC" model at high density with the exact heights listed (20) and xxhigh density
        // (23) change it. Example: xxhigh at 1080 px wide gives 23 × 2.25 = 51.75, truncated to
        // 51.
        int bottomMargin = 24;
    	if((android.os.Build.MODEL.startsWith("KF")) && densityDpi == DisplayMetrics.DENSITY_HIGH && displayHeight == 1920
    	   || (android.os.Build.MODEL.startsWith("BN LLC")) && densityDpi == DisplayMetrics.DENSITY_HIGH && displayHeight == 1836) // nook
    		bottomMargin = 20;
    	else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM)  	// 7in Kindle
    		bottomMargin = 24;
    	else if(densityDpi == DisplayMetrics.DENSITY_HIGH  ) 	// NOOK (1) 
    		bottomMargin = 24;
    	else if(densityDpi == DisplayMetrics.DENSITY_XHIGH ) 	// 7 in Nexus One
    		bottomMargin = 24;
    	else if(densityDpi == DisplayMetrics.DENSITY_XXHIGH )		// 6 in Nexus 5 XL
    		bottomMargin = 23;
        // The button row gets a 12-unit left inset and the chosen bottom margin, both scaled.
        btnParams.setMargins((int) (12*wRatio), 0, 0, (int) (bottomMargin * wRatio));
        layout.setLayoutParams(btnParams);
        
        // A single rounded brown drawable is built here and set as the background of both buttons.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.colorMwBrown));
        drawable.setCornerRadius((int)(5 * wRatio));   
		
		// No button
		Button button = (Button) findViewById(R.id.twoBtn);
    	LinearLayout.LayoutParams btnParams2 = (LinearLayout.LayoutParams)button.getLayoutParams();
		btnParams2.width = (int) (80 * wRatio);
		btnParams2.height = (int) (40 * wRatio);
		// Each button gets a 10-unit right margin to separate it from the next one.
		int btnsep = (int) (10 * wRatio);
		btnParams2.setMargins(0, 0, btnsep, 0);
		button.setLayoutParams(btnParams2);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * wRatio); 
		button.setTypeface(App.typefaceHarmoniaReg);
		button.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		button.setText("No, thanks");
		button.setSoundEffectsEnabled(false); // turn off SE for this button
		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if(App.it.isVersion16_Plus)
			button.setBackground(drawable);
		else
			button.setBackgroundDrawable(drawable);
		button.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(final View v) 
			{
				App.it.mSoundManager.playTap();
				// Dimming to 70% is the pressed feedback. The delayed runnable restores full
				// alpha, then acts and closes, so the dim state is visible for 200 ms.
				v.setAlpha(0.70f);
				App.it.mHandler.postDelayed(new Runnable() 
				{
		        	public void run() 
		        	{
						v.setAlpha(1.00f);
						// purchasePack is reached only when the active screen is a
						// ScreenDailyPuzzleMenu; any other active screen just sees the popup
						// close.
						if(App.it.ActiveScreen != null && App.it.ActiveScreen instanceof ScreenDailyPuzzleMenu)
							((ScreenDailyPuzzleMenu) App.it.ActiveScreen).purchasePack(false);
						finish();
						// Passing 0,0 right after finish suppresses the closing animation.
						overridePendingTransition(0,0);
		        	}
				}, 200);
			}
    	});

		// Yes button
		button = (Button) findViewById(R.id.oneBtn);
    	btnParams2 = (LinearLayout.LayoutParams)button.getLayoutParams();
		btnParams2.width = (int) (80 * wRatio);
		btnParams2.height = (int) (40 * wRatio);
		btnParams2.setMargins(0, 0, btnsep, 0);
		button.setLayoutParams(btnParams2);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * wRatio); 
		button.setTypeface(App.typefaceHarmoniaReg);
		button.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		button.setText("Yes");
		button.setSoundEffectsEnabled(false); // turn off SE for this button
		if(App.it.isVersion16_Plus)
			button.setBackground(drawable);
		else 
			button.setBackgroundDrawable(drawable);
		button.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(final View v) 
			{
				App.it.mSoundManager.playTap();
				v.setAlpha(0.70f);
				App.it.mHandler.postDelayed(new Runnable() 
				{
		        	public void run() 
		        	{
						v.setAlpha(1.00f);
						if(App.it.ActiveScreen != null && App.it.ActiveScreen instanceof ScreenDailyPuzzleMenu)
							((ScreenDailyPuzzleMenu) App.it.ActiveScreen).purchasePack(true);
						finish();
						overridePendingTransition(0,0);
		        	}
				}, 200);
			}
    	});
		
    	// Third button is not used
    	button = (Button) findViewById(R.id.threeBtn);
    	// GONE removes the button from the row's layout, so only the two answer buttons take
    	// space.
    	button.setVisibility(View.GONE);	
	}
	
	@Override
	public void onBackPressed() 
	{
	    // super.onBackPressed finishes the activity; purchasePack is not called.
	    super.onBackPressed();
	    overridePendingTransition(0,0);
	    // NOTE: do not send user back to selection here
	}
}
