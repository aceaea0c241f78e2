/*
 * Shows a full-screen summary after a puzzle, listing each category heading with its words. Below
 * the list it puts a Rate Us or Reset Puzzle button; a just-completed puzzle without Rate Us gets
 * an optional TinyMessage instead. onResume reads the IDs and flags from the intent extras, then
 * calls scaleLayout, buildCategories and buildButton in that order. scaleLayout sets the scale
 * factor and view fields, and buildCategories computes the frame height that buildButton uses. The
 * shared App.it.mWellDoneShown flag allows this build only once until onDestroy clears it.
 * handlePackPurchase starts a pack purchase, and processPurchase records the result and shows a
 * PopupGeneric message.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.blizzard2.TinyMessage;

import java.util.Map;

public class PopupWellDone extends Activity {
	FrameLayout mWelldone_popup_frame;
	LinearLayout mWelldone_main_LL;
	Button mButton;
	/**
	 * This is static, so the store ID being bought is shared by every instance; handlePackPurchase
	 * sets it and processPurchase reads it.
	 */
	static String mStoreId="";
	int mPuzzleID;
	int mPackID; 
	/**
	 * Width scale factor against a 480-pixel design, set in scaleLayout. buildCategories and
	 * buildButton both depend on it being set first.
	 */
	Float mScalePercent;
	boolean mJustCompleted = false;
	boolean mShowRateUs = false;
	boolean mDailyPuzzle = false;
	boolean mMarketAvailable = false;
	/**
	 * True only when the puzzle was just completed and Rate Us is not shown.
	 */
	boolean mShowTinyMessage = false; 
	String mDifficulty = "";
	/**
	 * Number of headings plus words added to the list; it drives the frame height.
	 */
	private int mItemCount = 0; 	
	/**
	 * Frame height computed in buildCategories and capped at the display height. The button and
	 * TinyMessage are positioned against it.
	 */
	private int mFrameHeight = 0;
	private String mSKU_To_Purchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        App.log("PopupWellDone", "onCreate");
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setTitle("");
        //set fullscreen 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		
        setContentView(R.layout.layout_well_done);                
	}
    
    @Override
    protected void onRestart(){
    	super.onRestart();
    	App.log("PopupWellDone", "onRestart");
    }

    @Override
    protected void onPause(){
    	super.onPause(); 
    	App.log("PopupWellDone", "onPause");
    }
    
    @Override
    protected void onStop(){
    	super.onStop(); 
    	App.log("PopupWellDone", "onStop");
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy(); 
    	App.log("PopupWellDone", "onDestroy");
    	// Clearing this lets the next PopupWellDone build its layout in onResume.
    	App.it.mWellDoneShown = false;
    }
    
    @Override
    protected void onResume(){
    	super.onResume(); 
    	
    	App.log("PopupWellDone", "onResume");
    	 
    	// onResume also runs when returning from a child popup such as PopupGeneric. The flag
    	// stops the list and button from being appended a second time.
    	if(!App.it.mWellDoneShown){ 
		    // getExtras returns null when the intent has no extras, so the caller must supply
		    // them. A missing difficulty string reads as null.
		    Bundle bundle = getIntent().getExtras();
		    mPackID = bundle.getInt("packID");  
		    mPuzzleID = bundle.getInt("puzzleID");    
		    mJustCompleted = bundle.getBoolean("justCompleted");	    
		    mShowRateUs = bundle.getBoolean("showRateUs");	
		    mDailyPuzzle = bundle.getBoolean("dailyPuzzle");
		    mDifficulty = bundle.getString("difficulty");
		    App.log("PopupWellDone mShowRateUs="+ mShowRateUs);
		    if ((mJustCompleted)&&(!mShowRateUs)){ 
		    	mShowTinyMessage = true;
		    }
		    App.log("PopupWellDone mShowTinyMessage="+ mShowTinyMessage);
		    App.log("PopupWellDone mJustCompleted="+ mJustCompleted);	    
		    mMarketAvailable = Utils.isOnline(this); 
		    scaleLayout();
		    buildCategories(); 
		    buildButton(); 
		    App.it.mWellDoneShown = true;
    	}
    }
    
    /** ------- Build Layout ----------**/
    private void scaleLayout(){
     	FrameLayout container = (FrameLayout)findViewById(R.id.container);
     	container.setSoundEffectsEnabled(false);
        // A tap on the backdrop returns to the puzzle menu, passing whether the puzzle was just
        // completed, and then closes the popup.
        container.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		App.it.mSoundManager.playTap();
        		// Any exception from casting the active screen to ScreenGameboard or from calling
        		// it is swallowed, so the popup still closes.
        		try {
        			App.log("mJustCompleted = " + mJustCompleted);
        			// Return to the puzzle menu
        			((ScreenGameboard) App.it.ActiveScreen).goBackToPuzzleMenu(mJustCompleted);
				} catch (Exception e) {
				}		
	    		finish();
	    		overridePendingTransition(0, 0);
        	} 
        }); 
             
     	int displayWidth = Utils.getDisplayWidth();
    	int displayHeight = Utils.getDisplayHeight();
    	DisplayMetrics metrics = App.res.getDisplayMetrics();
    	
    	// For example, a 1080-pixel-wide display gives 2.25, so the 400-unit popup becomes 900
    	// pixels wide.
    	mScalePercent = displayWidth / 480f; 
		if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM && displayWidth==800){
				mScalePercent = 1f;
		}
          
		int popupWidth = (int)(400 * mScalePercent);
      	// set popup_frame size  
    	mWelldone_popup_frame = (FrameLayout)findViewById(R.id.welldone_popup_frame);
    	FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)mWelldone_popup_frame.getLayoutParams();
    	frameParams.width = popupWidth;
    	// The height starts at the full display and is reduced in buildCategories once the item
    	// count is known.
    	frameParams.height = displayHeight;
    	mWelldone_popup_frame.setLayoutParams(frameParams);
    	GradientDrawable gd = new GradientDrawable();
        gd.setColor(this.getResources().getColor(R.color.colorMwYellow)); 
        // The corner radius is 2% of the popup width, e.g. 18 pixels for a 900-pixel popup.
        gd.setCornerRadius(popupWidth * 0.02f);
        mWelldone_popup_frame.setBackground(gd);
        
        // set popup background image        
        int bg_height = (int)(528 * mScalePercent);
        ImageView bg = (ImageView)findViewById(R.id.welldone_popup_bg);
    	FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams)bg.getLayoutParams();
    	bgParams.width = popupWidth;
    	bgParams.height = bg_height; 
    	bgParams.setMargins(0, (int)(15 * mScalePercent), 0, 0); 
    	bg.setLayoutParams(bgParams);
    	
    	mWelldone_main_LL = (LinearLayout)findViewById(R.id.welldone_popup_main_LL);
    	FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams)mWelldone_main_LL.getLayoutParams();
    	// The list starts 120 design units down the frame; the height formula in buildCategories
    	// reserves the same 120 units.
    	mainParams.topMargin = (int)(120 * mScalePercent);
    	mWelldone_main_LL.setLayoutParams(mainParams); 
        
        // Set popup label values 
 	    TextView label = (TextView)findViewById(R.id.welldone_popup_label);
 	    LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams)label.getLayoutParams();
 	    labelParams.setMargins((int)(25 * mScalePercent), 0, 0, 0);
 	    label.setLayoutParams(labelParams);
	    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * mScalePercent);
	    label.setTypeface(App.typefaceHarmoniaReg);	 
	    label.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));

    }	
    
    private void buildCategories(){
    	MWPuzzle temp_puzzle = App.it.mDatabaseFunctions.getPuzzleForPuzzleId(mPuzzleID,mPackID, 1);    	
		int headingColor = getResources().getColor(R.color.colorFontPopupMessage);
		int wordColor = headingColor;		
		TextView tvHeading;
		TextView tvWord;
		
		float fontHeading = (16 * mScalePercent);
		float fontWords = (14* mScalePercent);

		LinearLayout.LayoutParams linearParams;

		// Each category adds a bold heading and then one indented line per word. Each view is
		// added before its params are read, because addView supplies the LinearLayout params that
		// are then adjusted.
		for(MWCategory temp_category : temp_puzzle.Categories){
			tvHeading = new TextView(this);
			
			mWelldone_main_LL.addView(tvHeading);
	    	linearParams = (LinearLayout.LayoutParams)tvHeading.getLayoutParams();
	    	linearParams.setMargins((int)(25 * mScalePercent), (int)(10 * mScalePercent), 0, 0);
	    	tvHeading.setLayoutParams(linearParams);
	    	tvHeading.setText(Utils.handleItalics(temp_category.title));
	    	tvHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeading);
	    	tvHeading.setTypeface(App.typefaceHarmoniaBold);
	    	tvHeading.setTextColor(headingColor);		
		 
			mItemCount++;

			for (MWWord temp_word : temp_category.words){
				tvWord = new TextView(this);
				
				mWelldone_main_LL.addView(tvWord);				
		    	linearParams = (LinearLayout.LayoutParams)tvWord.getLayoutParams();
		    	linearParams.setMargins((int)(45 * mScalePercent), 0, 0, 0);
		    	tvWord.setLayoutParams(linearParams);
		    	tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontWords);
		    	tvWord.setTypeface(App.typefaceHarmoniaReg);
		    	tvWord.setText(temp_word.wordText);
		    	tvWord.setTextColor(wordColor);
		    	mItemCount++;
		    }
		}
		App.log("mScalePercent = " + mScalePercent);
		
		// set FrameLayout height based on # of items (headings and words)
    	int displayHeight = Utils.getDisplayHeight();
    	int headHeightLargeTab = (int)(60 * mScalePercent);
    	int headHeightMediumTab = (int)(50 * mScalePercent);
    	// Extra height for the title and button area. With 17 or more items it is 60 design units
    	// if the factor reaches 3.2 and 50 otherwise. Fewer items get more space: 160 below 13,
    	// 120 below 15 and 90 below 17.
    	int heightForTitle = (mScalePercent >= 3.2f) ? headHeightLargeTab : headHeightMediumTab;
    	
    	if (mItemCount < 13){
    		heightForTitle = (int)(160 * mScalePercent);
    	} else if (mItemCount < 15){
    		heightForTitle = (int)(120 * mScalePercent);
    	} else if (mItemCount < 17){
    		heightForTitle = (int)(90 * mScalePercent);
    	}
    	
    	// Example at factor 2.25 with 15 items: heightForTitle is (int)202.5 = 202, so the height
    	// is (int)(270 + 810 + 202) = 1282.
    	mFrameHeight = (int)(120 * mScalePercent +
    			24 * mScalePercent * mItemCount + heightForTitle);
    	
		App.log("mFrameHeight = " + mFrameHeight);
		// A long list is cut off at the screen height instead of growing past it.
		if (mFrameHeight > displayHeight){
			mFrameHeight = displayHeight;
		}

    	FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)mWelldone_popup_frame.getLayoutParams();
    	frameParams.height = mFrameHeight;
    	mWelldone_popup_frame.setLayoutParams(frameParams);
    	
    	
    }
    
    private void buildButton(){
		Button btn;
		
		// A just-completed puzzle without Rate Us gets no button. TinyMessage appears only when
		// PLAY_NBO_ACTIVE is false or missing.
		if ((mJustCompleted)&&(!mShowRateUs)){
			if ((mShowTinyMessage) && (App.prefs.getBoolean("PLAY_NBO_ACTIVE", false)==false)){
				App.log("PopupWellDone; going to show TinyMessage"); 
				TinyMessage.show(this, mScalePercent, mFrameHeight);
			}
			return;
		}
		
		Float fontSize = (14 * mScalePercent);
		
		int btnWidth = (int)(200 * mScalePercent);					
		// The Rate Us button is nearly as wide as the popup and uses smaller text so its longer
		// label fits.
		if (mShowRateUs){
			btnWidth = (int)(380 * mScalePercent);
			fontSize = (12 * mScalePercent);
		}

		btn = new Button(this);
		mWelldone_popup_frame.addView(btn);
    	FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams)btn.getLayoutParams();
    	btnParams.width = btnWidth;
    	int physicalHeight = Utils.getDisplayHeight();
    	int heightUnits = 40;
    	// Displays under 900 pixels tall get a slightly taller button: 42 design units instead of
    	// 40.
    	if (physicalHeight < 900){
    		heightUnits = 42;
    	}
		btnParams.height = (int)(heightUnits * mScalePercent);
		// Example at factor 2.25 with a 1282-pixel frame: fromBottom is 56 and the height is 90,
		// so the top margin is 1282 − 56 − 90 = 1136.
		int fromBottom = (int)(25 * mScalePercent);		
		// At factors of 3.2 and above, the button sits 40 units above the bottom instead of 25.
		if (mScalePercent >= 3.2f){
			fromBottom = (int)(40 * mScalePercent);		
		}
		// The top margin places the button's scaled height fromBottom above the frame bottom.
		btnParams.setMargins(0, mFrameHeight - fromBottom - btnParams.height, 0, 0);
		btnParams.gravity = Gravity.CENTER_HORIZONTAL;
    	btn.setLayoutParams(btnParams); 
    	btn.setTypeface(App.typefaceHarmoniaSemiBold);
    	btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    	btn.setTextColor(Color.WHITE);
    	GradientDrawable gd = new GradientDrawable();
        gd.setColor(this.getResources().getColor(R.color.colorMwBrown)); 
        gd.setCornerRadius((int)(5 * mScalePercent));
        btn.setBackground(gd);  

		if (mShowRateUs){
			btn.setText("Like this game? Tap here to give us a 5-star rating.");
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					App.it.mSoundManager.playTap();
					// User has viewed the Rate Us button.
					// We don't need to show it again. 
	    			App.prefsEditor.putBoolean("ratedApp", true);
	    			App.prefsEditor.putBoolean("ShowRateUs", false); // don't show it again
	    			// commit writes synchronously, so both flags are stored before the rating page
	    			// opens.
	    			App.prefsEditor.commit();
	    			
    				btn.setAlpha(0.7f);
    				// Restores the dimmed button after 100 ms, then opens the store page.
    				App.it.mHandler.postDelayed(new Runnable() {  
    					@Override
    		            public void run() {
	    		            btn.setAlpha(1.0f);
	    		            goToRatingSite(); 
    		            }
    				}, 100);
				} 
			});
		} else {
			btn.setText("Reset Puzzle"); 
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					App.it.mSoundManager.playTap();
    				btn.setAlpha(0.7f); 
    				App.it.mHandler.postDelayed(new Runnable() {  
    					@Override
    		            public void run() {
    		            	btn.setAlpha(1.0f);
		    				// Sets the flag that PopupResetPuzzle's onCreate clears, then closes
		    				// this popup.
		    				App.it.resetPuzzleFromWellDone = true;
		    				finish();
    		            	overridePendingTransition(0, 0);
    		            }
    				}, 100); 
				}
			});
		}
    }
    
    private void goToRatingSite(){ 
    	
    	String url = getRatingURL();

    	// An empty URL skips the launch. startActivity failures, such as no app handling the
    	// market scheme, are logged rather than thrown.
    	if(url.length()>0){
        	Uri uri = Uri.parse(url);

	    	Intent i2 = new Intent(Intent.ACTION_VIEW,uri);
	
	    	try {
	    		App.log("PopupWellDone", "goToRatingSite");
				startActivity(i2);
			} catch (Exception e1) {
				App.log("Error in goToRatingSite: ", e1.getMessage());
			}
    	}
    	
    }
    
	private String getRatingURL(){		
		// A market: URI pointing at this app's package.
		return "market://details?id=com.telnovel.monkeywrench";
	}
	
	
    /**
     * Keeps the store ID and the offer button in fields so processPurchase can later record that
     * pack and remove that button.
     */
    public void handlePackPurchase(String storeId, Button button) { 
    	
		mStoreId = storeId; 
		mButton = button;
    	
		purchaseProduct(mStoreId);
	}
	
	/**
	 * As handled here, 1 and -6 both count as owning the pack, and only 1 is also logged as a
	 * purchase with its price. -1 shows a failure message, and any other value does nothing.
	 */
	public void processPurchase(int purchaseState){
		App.log("PopupWellDone-Pack Purchase result: " + purchaseState);
		
		if(purchaseState == 1){
			App.logFBPurchase(App.it.mPriceInfo.get(mStoreId), this);
		}
		
		if ((purchaseState == 1) || (purchaseState == -6)){
				App.log("PopupWellDone", "mStoreId=" + mStoreId);
				
				String purchaseType = "PURCHASE_TYPE_PAID";
				
				// Purchases made while PLAY_NBO_ACTIVE is set are recorded with the PLAYNBO type.
				if(App.prefs.getBoolean("PLAY_NBO_ACTIVE", false)){
					purchaseType = "PURCHASE_TYPE_PLAYNBO_PAID";
				}  
				// update the db to reflect successful purchase of this pack	    			
				App.it.mDatabaseFunctions.setPurchasedPack(mStoreId, purchaseType);
				
				// The bought offer's button leaves the frame that TinyMessage put it in.
				mWelldone_popup_frame.removeView(mButton);
				
				// IDs ending in .hints buy unlimited hints, so they set HINTS_OWNED and show the
				// hints message instead of the new-pack message. The looked-up pack ID is only
				// logged.
				if(!mStoreId.endsWith(".hints")){
					String packId = App.it.mDatabaseFunctions.getPackIDByStoreID(mStoreId);	
					App.log("packID = " + packId + "; mStoreId = " + mStoreId);
					Intent myIntent = new Intent(this, PopupGeneric.class);
				    myIntent.putExtra("popupTitle", "");			  
				    myIntent.putExtra("popupMessage", "You can now find your new puzzle pack on the main screen.");	
				    this.startActivity(myIntent);
					overridePendingTransition(0, 0);				
				}else{
					App.prefsEditor.putBoolean("HINTS_OWNED", true);
					App.prefsEditor.commit();
					// call the popup.
					Intent myIntent = new Intent(this, PopupGeneric.class);
				    myIntent.putExtra("popupTitle", "");			  
				    myIntent.putExtra("popupMessage", "You now have unlimited hints.");	
				    myIntent.putExtra("messageHeight", 30);	
				    this.startActivity(myIntent);
					overridePendingTransition(0, 0);
				}
			} 
			else if (purchaseState == -1){// Purchase Failed.
				App.log("PopupWellDone", "should see pack purchased failed message");
				Intent myIntent = new Intent(this, PopupGeneric.class);
			    myIntent.putExtra("popupTitle", "");			  
			    myIntent.putExtra("popupMessage", "Purchase cancelled or failed. \nPlease try again later.");
			    this.startActivity(myIntent);
				overridePendingTransition(0, 0);
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request code, result code and intent.
		App.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}
	
	public void processPrices(Map<String, String> inInfo,
							  boolean mSuccess) {
	}
	
	public void purchaseProduct(String storeId){
		Log.d("MW", "Purchasing " + storeId);
        // The SKU is kept in a field, and this activity is stored as App.it.StoreScreen before the
        // billing manager starts the in-app purchase flow.
        mSKU_To_Purchase = storeId;
        App.it.StoreScreen = this;
        App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase, "inapp");
	}
    
}
