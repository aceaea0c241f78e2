/*
 * Shows a full-screen message popup whose title, message, message-box height and vertical
 * centering come from Intent extras. onCreate reads the extras into fields, and scaleLayout, run
 * on each resume, applies them to the shared popup layout scaled from a 480 px reference width.
 * The single OK button dims, and after 200 ms closes the popup without returning any result. Taps
 * outside the popup are swallowed, while Back and onStop close it.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupGeneric extends Activity
{
	/**
	 * Set once from the extras in onCreate and read by scaleLayout.
	 */
	private String title, message;
	/**
	 * Height of the message box in 480-reference units, scaled by wRatio when applied.
	 */
	private int messageHeight = 40;
	private boolean messageCenter;
	
	@Override
	public void onStart() 
	{
		super.onStart();
		App.log("PopupGeneric - onStart");
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		App.log("PopupGeneric - onPause");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		App.log("PopupGeneric - onDestroy");
	}
	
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
		
		// Obtain data
		Bundle extras = getIntent().getExtras();
		title = extras.getString("popupTitle", "");
		message = extras.getString("popupMessage", "");
		messageHeight = extras.getInt("messageHeight", 40);
		messageCenter = extras.getBoolean("messageCenter", false);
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
    	
    	finish();
		overridePendingTransition(0,0);
    }

    
    private void scaleLayout()
	{
    	FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.setSoundEffectsEnabled(false);
		// A tap outside the popup therefore leaves it open; only OK, Back or the activity stopping
		// close it.
		container.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Do nothing to prevent buttons behind this screen from being touched.
			}
		});
		
		int displayWidth = Utils.getDisplayWidth();
    	int displayHeight = Utils.getDisplayHeight();
    	int densityDpi = App.res.getDisplayMetrics().densityDpi;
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
		int titleHeight = (int) (20*wRatio);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);  
		titleTV.setTypeface(App.typefaceHarmoniaReg);
		titleTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		titleTV.setText(title);
		int marginVert = 0;
		// An empty title hides the title view and gives the message a 20-unit top margin in its
		// place. Example: at a ratio of 2.25 the margin is 45 px.
		if(title.length() == 0)
		{
			titleTV.setVisibility(View.GONE);
			marginVert = (int) (20*wRatio);
		}
				
		// Message
		TextView messageTV = (TextView) findViewById(R.id.messageTV);
		int messageTextHeight = (int) (18*wRatio);
		messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextHeight); 
		messageTV.setTypeface(App.typefaceHarmoniaReg);
		messageTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		// When requested, the text sits vertically centred inside the fixed-height box instead of
		// at its top.
		if(messageCenter)
			messageTV.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams)messageTV.getLayoutParams();
		// Example: the default 40 at a ratio of 1.5 gives a 60 px tall message box.
		params5.height = (int) (messageHeight*wRatio);  // helps the msg appear in top of middle area
		params5.leftMargin = params5.rightMargin = (int) (30*wRatio);
		params5.topMargin = marginVert;
		messageTV.setLayoutParams(params5);
		messageTV.setText(message);
		messageTV.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.btnLayout);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)layout.getLayoutParams();
        // Here high density and any unlisted density give 25, while medium, xhigh and xxhigh give
        // 24. The listed "KF"/"BN LLC" cases still give 20.
        int bottomMargin = 24;
    	if((android.os.Build.MODEL.startsWith("KF")) && densityDpi == DisplayMetrics.DENSITY_HIGH && displayHeight == 1920
    	   || (android.os.Build.MODEL.startsWith("BN LLC")) && densityDpi == DisplayMetrics.DENSITY_HIGH && displayHeight == 1836) // nook
    		bottomMargin = 20;
    	else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM)  	// 7in Kindle
    		bottomMargin = 24;
    	else if(densityDpi == DisplayMetrics.DENSITY_HIGH  ) 	// NOOK (1) 
    		bottomMargin = 25;
    	else if(densityDpi == DisplayMetrics.DENSITY_XHIGH ) 	// 7 in Nexus One
    		bottomMargin = 24;
    	else if(densityDpi == DisplayMetrics.DENSITY_XXHIGH )
    		bottomMargin = 24;
    	else
    		bottomMargin = 25;
        params2.setMargins((int) (12*wRatio), 0, 0, (int) (bottomMargin * wRatio));
        layout.setLayoutParams(params2);
		
		// OK button
		Button button = (Button) findViewById(R.id.oneBtn);
    	LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams)button.getLayoutParams();
		params4.width = (int) (80 * wRatio);
		params4.height = (int) (40 * wRatio);
		button.setLayoutParams(params4);
		// This size stays a float; it is not truncated like the title and message sizes.
		float buttonTextSize = 16 * wRatio;
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize); 
		button.setTypeface(App.typefaceHarmoniaReg);
		button.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		button.setText("OK");
		button.setSoundEffectsEnabled(false); // turn off SE for this button

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getResources().getColor(R.color.colorMwBrown));
		drawable.setCornerRadius((int)(5 * wRatio));  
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
						// OK only closes the popup; nothing is reported back to the screen that
						// opened it.
						finish();
						overridePendingTransition(0,0);
		        	}
				}, 200);
			}
    	});
		
		// Hiding the other two buttons leaves OK as the only button in the row.
		Button twoButton = (Button) findViewById(R.id.twoBtn);
		twoButton.setVisibility(View.GONE);
		Button threeButton = (Button) findViewById(R.id.threeBtn);
		threeButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() 
	{
	    // super.onBackPressed finishes the activity; the zero transition suppresses the closing
	    // animation.
	    super.onBackPressed();
	    overridePendingTransition(0,0);
	    // NOTE: do not send user back to selection here
	}
}
