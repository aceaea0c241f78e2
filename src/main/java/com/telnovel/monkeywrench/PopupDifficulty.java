/*
 * Shows a full-screen popup that asks the player to pick a difficulty: Easy, Normal or Hard.
 * scaleLayout runs on each resume and scales the shared popup layout from a 480 px reference
 * width. It tags each button with a Consts difficulty value. A button tap dims it, and 200 ms
 * later setDifficulty stores the value, forwards it to the active ScreenGameboard and closes. A
 * tap on the container instead records -2 and calls goBackToPuzzleMenu(false). Back and onStop
 * close the popup without a choice.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupDifficulty extends Activity
{
	/**
	 * Holds -1 until an outcome, -2 after a container dismissal, otherwise the chosen tag value.
	 * Only the onStop log reads it.
	 */
	int mDifficulty = -1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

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
   	
    	scaleLayout();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// The log records which outcome, if any, happened before the popup stopped.
    	App.log("PopupDifficulty onStop; mDifficulty = " + mDifficulty);
		finish();
		overridePendingTransition(0,0);
    }

    
    private void scaleLayout()
	{
    	FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.setSoundEffectsEnabled(false);
		container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				App.it.mSoundManager.playTap();
				// -2 marks that the player dismissed the popup rather than choosing.
				mDifficulty = -2;
				if(App.it.ActiveScreen != null && App.it.ActiveScreen instanceof ScreenGameboard)
					((ScreenGameboard) App.it.ActiveScreen).goBackToPuzzleMenu(false);
				finish();
				overridePendingTransition(0,0);
			}
		});
		
		int displayWidth = Utils.getDisplayWidth();
    	int displayHeight = Utils.getDisplayHeight();
    	int densityDpi = App.res.getDisplayMetrics().densityDpi;
		// Example: 720 px wide gives 1.5, so the popup is 660 px wide and buttons are 120 × 60 px.
		// A medium-density display that is 800 px wide is held at 1.0.
		float wRatio = displayWidth/480.0f;    	// scaling is based on width 480 
		if(densityDpi == DisplayMetrics.DENSITY_MEDIUM && displayWidth == 800)  		// Asus Nexus 7 is an exception
			wRatio = 1.0f;

		int popupWidth = (int) (440*wRatio);
		
		// top level popup
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.popup_LL);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
		params.width = popupWidth;
		linearLayout.setLayoutParams(params);
		
		// Title
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		// With the title gone, the message's leading newline supplies the top spacing.
		titleTV.setVisibility(View.GONE);		
				
		// Message
		TextView messageTV = (TextView) findViewById(R.id.messageTV);
		messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * wRatio)); 
		messageTV.setTypeface(App.typefaceHarmoniaReg);
		messageTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams)messageTV.getLayoutParams();
		params5.leftMargin = (int) (30*wRatio);
		messageTV.setLayoutParams(params5);
		String message = "\nChoose your Difficulty Level";
		messageTV.setText(message);
		messageTV.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.btnLayout);
        FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
    	// The start value and the medium, high and xhigh branches all give 24. Only the listed
    	// "KF"/"BN LLC" high-density heights (20) and xxhigh density (23) differ.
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
        btnParams.setMargins((int) (12*wRatio), 0, 0, (int) (bottomMargin * wRatio));
        layout.setLayoutParams(btnParams);
		
		// The array order fixes the labels and tags below: index 0 is Easy, 1 Normal, 2 Hard.
		int[] ids = new int[3];
		ids[0] = R.id.oneBtn;
		ids[1] = R.id.twoBtn;
		ids[2] = R.id.threeBtn;
		
		for(int k=0; k<3; k++)
		{
			Button button = (Button) findViewById(ids[k]);
	    	LinearLayout.LayoutParams btnParams2 = (LinearLayout.LayoutParams)button.getLayoutParams();
			btnParams2.width = (int) (80 * wRatio);
			btnParams2.height = (int) (40 * wRatio);
			int btnsep = (int) (10 * wRatio);
			btnParams2.setMargins(0, 0, btnsep, 0);
			button.setLayoutParams(btnParams2);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * wRatio); 
			button.setTypeface(App.typefaceHarmoniaReg);
			button.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			button.setSoundEffectsEnabled(false); // turn off SE for these buttons

			// A separate rounded brown background is created for each of the three buttons.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.colorMwBrown));
			drawable.setCornerRadius((int)(5 * wRatio));  
			if(App.it.isVersion16_Plus)
				button.setBackground(drawable);
			else
				button.setBackgroundDrawable(drawable);
			
			if(k == 0)
			{
				button.setText("Easy");
				// The click handler casts the tag back to Integer, so each stored value must box
				// to an Integer.
				button.setTag(Consts.DifficultyEasy);
			}
			else if(k == 1)
			{
				button.setText("Normal");
				button.setTag(Consts.DifficultyNormal);
			}
			else if(k == 2)
			{
				button.setText("Hard");
				button.setTag(Consts.DifficultyHard);
			}
			
			button.setOnClickListener(new View.OnClickListener() 
	    	{
				public void onClick(final View v) 
				{
					App.it.mSoundManager.playTap();
					v.setAlpha(0.70f);
					// The callback reads the difficulty from the view's tag, so one listener body
					// serves all three buttons.
					App.it.mHandler.postDelayed(new Runnable() 
					{
			        	public void run() 
			        	{
							v.setAlpha(1.00f);
							int difficulty = (Integer) v.getTag();
							setDifficulty(difficulty);
			        	}
					}, 200);
				}
	    	});
		}
		
		// Swaps in the monkey image for this popup.
		ImageView imageView = (ImageView) findViewById(R.id.imageViewMonkey);
		imageView.setImageResource(R.mipmap.gb_popup_monkey3);
	}
	
	/**
	 * Records the choice for the onStop log, then passes it on only when a ScreenGameboard is
	 * active. Either way the popup closes with no animation.
	 */
	private void setDifficulty(int difficulty)
	{
		mDifficulty = difficulty;
		
		if(App.it.ActiveScreen != null && App.it.ActiveScreen instanceof ScreenGameboard)
			((ScreenGameboard) App.it.ActiveScreen).setDifficulty(difficulty);
		finish();
		overridePendingTransition(0,0);
	}
	
	@Override
	public void onBackPressed() 
	{
	    // Back leaves mDifficulty unchanged and sends nothing to the gameboard. The extra finish
	    // after super only repeats the close.
	    super.onBackPressed();
	    finish();
	    overridePendingTransition(0,0);
	}
}
