/*
 * Shows a full-screen, untitled popup that asks the user to confirm resetting the puzzle. onCreate
 * sets up the window and inflates the layout. Every onResume calls scaleLayout, which resizes the
 * views against a 480-pixel-wide design and wires up the clicks. Cancel writes false to
 * App.it.resetPuzzle and resetPuzzleFromWellDone, and OK writes true to resetPuzzle; both buttons
 * then finish with no transition animation. Tapping the backdrop, pressing back or the activity
 * stopping also closes it without an answer.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupResetPuzzle extends Activity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setTitle("");
        //set fullscreen 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        // Clears the flag that PopupWellDone's Reset Puzzle button sets, so it is no longer set
        // once this popup opens.
        if(App.it.resetPuzzleFromWellDone){
        	App.it.resetPuzzleFromWellDone=false;
        }            
       
        setContentView(R.layout.layout_popup);
    }
   
    @Override
    protected void onResume(){
    	super.onResume(); 
    	// The layout is rebuilt on every resume. Each pass recomputes the same absolute sizes and
    	// registers the listeners again.
    	scaleLayout();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Finishing on stop means returning to the app does not bring this popup back.
    	finish();
    }
    
    private void scaleLayout(){
    	FrameLayout container = (FrameLayout)findViewById(R.id.container);
      	// The system click sound is off because the listener plays its own tap through the sound
      	// manager.
      	container.setSoundEffectsEnabled(false);
        // A tap anywhere on the container closes the popup and leaves resetPuzzle as it was.
        container.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		App.it.mSoundManager.playTap();        		
        		finish();  
        		overridePendingTransition(0, 0);
        	} 
        }); 
               
       	int displayWidth = Utils.getDisplayWidth();	
    	int displayHeight = Utils.getDisplayHeight();
    	int densityDpi = App.res.getDisplayMetrics().densityDpi;
		// Every size below is a design value for a 480-pixel-wide screen multiplied by this
		// factor. For example, a 1080-pixel-wide display gives 2.25, so the popup width of 440
		// becomes 990 pixels.
		float mScalePercent = displayWidth / 480f; 
		// A medium-density screen exactly 800 pixels wide keeps the design sizes unscaled (factor
		// 1) instead of using 800/480 ≈ 1.67.
		if (densityDpi == DisplayMetrics.DENSITY_MEDIUM && displayWidth==800){
				mScalePercent = 1;
		}
    	
       	LinearLayout popup_LL = (LinearLayout)findViewById(R.id.popup_LL);
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)popup_LL.getLayoutParams();
    	params.width = (int)(440 * mScalePercent);
    	popup_LL.setLayoutParams(params);
    	
    	// Set Title
    	TextView tv = (TextView)findViewById(R.id.titleTV);
    	tv.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
    	// Sizes are in raw pixels because the factor already tracks screen width; sp units would
    	// scale a second time by density and font scale.
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mScalePercent));
 		tv.setTypeface(App.typefaceHarmoniaReg);
		tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		tv.setText("Reset Puzzle");
	      	
		// Set Content Text
		TextView contentTV = (TextView)findViewById(R.id.messageTV);
    	contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mScalePercent));
 		contentTV.setTypeface(App.typefaceHarmoniaReg);
 		contentTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
 		
 		LinearLayout.LayoutParams contentTVParams = (LinearLayout.LayoutParams)contentTV.getLayoutParams();
 		contentTVParams.height = (int)(40 * mScalePercent);
 		contentTVParams.leftMargin = (int)(30 * mScalePercent);
 		contentTVParams.rightMargin = (int)(30 * mScalePercent); 		
 		contentTV.setLayoutParams(contentTVParams);
 		
 		String buildModel = Build.MODEL; 		
		contentTV.setText("This puzzle will be reset. Are you sure you want to continue?");
				
		contentTV.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));
			
		LinearLayout btnLayout = (LinearLayout)findViewById(R.id.btnLayout);
		params = (FrameLayout.LayoutParams)btnLayout.getLayoutParams();
		// Base bottom margin in design units. It is 20 on KF-prefixed models with high density and
		// a 1920 height, and on BN LLC models with high density and an 1836 height. It is 23 on
		// other extra-extra-high-density screens and 24 otherwise. For example, 23 at factor 2.25
		// gives (int)51.75 = 51 pixels.
		int bottomMargin = 24;
		// device-specific bottom margin for the button row
		if((buildModel.startsWith("KF") && (densityDpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1920))||
		   (buildModel.startsWith("BN LLC") && (densityDpi == DisplayMetrics.DENSITY_HIGH) && (displayHeight == 1836))){
			bottomMargin = 20;
		}else{
			if(densityDpi==DisplayMetrics.DENSITY_MEDIUM){
				bottomMargin = 24;	
			}
			else if(densityDpi==DisplayMetrics.DENSITY_HIGH){
				bottomMargin = 24;
			}
			else if(densityDpi==DisplayMetrics.DENSITY_XHIGH){
				bottomMargin = 24;				
			}
			else if(densityDpi==DisplayMetrics.DENSITY_XXHIGH){
				bottomMargin = 23;				
			}			
		}
	    params.setMargins((int)(12*mScalePercent), 0, 0, (int)(mScalePercent * bottomMargin)); //left, top, right, bottom
		btnLayout.setLayoutParams(params);

		// build drawable for buttons
		GradientDrawable gd = new GradientDrawable();
		// One drawable instance serves as the background of both buttons.
		gd.setColor(this.getResources().getColor(R.color.colorMwBrown)); 
		gd.setCornerRadius((int)(5 * mScalePercent)); 
				
		// set oneBtn values 
		Button oneBtn = (Button)findViewById(R.id.oneBtn);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)oneBtn.getLayoutParams();
		linearParams.height = (int)(40 * mScalePercent);
		linearParams.width = (int)(80 * mScalePercent); 
		linearParams.setMargins(0, 0, (int)(10 * mScalePercent), 0);
		oneBtn.setLayoutParams(linearParams);
		oneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mScalePercent);
		oneBtn.setTypeface(App.typefaceHarmoniaReg); 
		oneBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG); 
		oneBtn.setText("Cancel"); 
		oneBtn.setSoundEffectsEnabled(false);
		// setBackground exists only from API 16, so older versions use the deprecated
		// setBackgroundDrawable instead.
		if(App.it.isVersion16_Plus){
			oneBtn.setBackground(gd);
		}else{
			oneBtn.setBackgroundDrawable(gd);
		}
		oneBtn.setOnClickListener(new OnClickListener() { 
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {  
				App.it.mSoundManager.playTap();
				// Dimming to 0.7 and acting 200 ms later gives visible press feedback before the
				// popup closes.
				v.setAlpha(0.7f);
				App.it.mHandler.postDelayed(new Runnable() {  
					@Override
		            public void run() {
		            	oneBtn.setAlpha(1.0f);
		            	// Cancel writes false to both flags, so no reset request remains from this
		            	// popup or from the well-done one.
		            	App.it.resetPuzzle = false;
		            	App.it.resetPuzzleFromWellDone = false;
		            	finish();  
		       	        overridePendingTransition(0, 0);
		            }
				}, 200); 				
			}
		});

		// set twoBtn values 
		Button twoBtn = (Button)findViewById(R.id.twoBtn);
		 linearParams = (LinearLayout.LayoutParams)twoBtn.getLayoutParams();
		linearParams.height = (int)(40 * mScalePercent);
		linearParams.width = (int)(80 * mScalePercent); 
		linearParams.setMargins(0, 0, (int)(10 * mScalePercent), 0);
		twoBtn.setLayoutParams(linearParams);
		twoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mScalePercent);
		twoBtn.setTypeface(App.typefaceHarmoniaReg); 
		twoBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG); 
		twoBtn.setText("OK"); 	
		twoBtn.setSoundEffectsEnabled(false);
		if(App.it.isVersion16_Plus){
			twoBtn.setBackground(gd);
		}else{
			twoBtn.setBackgroundDrawable(gd);
		}
		twoBtn.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				App.it.mSoundManager.playTap();  
				v.setAlpha(0.7f);
				App.it.mHandler.postDelayed(new Runnable() {  
		            public void run() {
		            	twoBtn.setAlpha(1.0f);
		            	// OK sets only resetPuzzle; resetPuzzleFromWellDone was already cleared in
		            	// onCreate.
		            	App.it.resetPuzzle = true;		   
			   	        // Finish PopupResetPuzzle and return to ScreenGameboard       	
				        finish();  
				        overridePendingTransition(0, 0); 
		            }
				}, 200); 
			}
		});

		Button threeBtn = (Button)findViewById(R.id.threeBtn);
		// The third button in the layout is hidden, so only Cancel and OK show.
		threeBtn.setVisibility(LinearLayout.GONE);
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed(); 
        // super.onBackPressed finishes the activity, and this call suppresses the closing
        // animation to match the buttons.
        overridePendingTransition(0, 0);
    } 
    
     
}
