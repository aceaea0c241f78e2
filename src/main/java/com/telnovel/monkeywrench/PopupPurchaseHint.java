/*
 * Shows a purchase popup that offers either a free hint or a one-time purchase of unlimited hints,
 * sized from the screen width. onCreate reads the title, message and message height from the
 * intent, onStart records whether the device is online, and onResume builds and scales the views
 * in scaleLayout before setButtonPrice labels the buy button, which needs the button and scale
 * factor that scaleLayout set up. A tap on the free-hint button asks the active ScreenGameboard to
 * handle hints and closes the popup, while a tap on the buy button starts billing through
 * purchaseProduct and processPurchase later receives the result. A shared pointing-finger image is
 * placed over a button and removed whenever the popup closes.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

import java.util.Map;

public class PopupPurchaseHint extends Activity {
	private String title, message;
	private TextView mtvFreeHintsLabel, mbtnPurchaseTitle;
	private Button mbtnUseFreeHint;
	private FrameLayout mbtnBuyHint, mContainer;
    /**
     * Screen width in pixels divided by 480, set in scaleLayout; every size and text size in this
     * popup is a design value multiplied by it.
     */
    private float mScaleFactor;
	/**
	 * Design height of the message line before scaling; replaced by the "messageHeight" extra,
	 * which also falls back to 40.
	 */
	private int messageHeight = 40;
	/**
	 * Online state captured in onStart; setButtonPrice enables the buy button only when it is
	 * true.
	 */
	private boolean mMarketAvailable = false;
	/**
	 * True only when the stored hint count is below 15; when false the free-hint label and button
	 * are hidden and the finger points at the buy button.
	 */
	private boolean mAllowFreeHints;

	/**
	 * SKU of the purchase in progress, or null when none is pending; processPurchase compares the
	 * reported SKU with it and then clears it.
	 */
	private String mSKU_To_Purchase = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTitle("");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_popup);
		
        Bundle extras = getIntent().getExtras();
        title = extras.getString("popupTitle", "");
        message = extras.getString("popupMessage", "");
        messageHeight = extras.getInt("messageHeight", 40);
	}

	@Override
	public void onDestroy() {
	  super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		App.log("PopupPurchaseHint - onStart");

		// Read here rather than in onCreate so each return to the foreground refreshes it before
		// onResume relabels the buy button.
		mMarketAvailable = Utils.isOnline(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.log("PopupPurchaseHint onResume");

		// scaleLayout must run first because it creates mbtnBuyHint and sets mScaleFactor, both of
		// which setButtonPrice uses; since onResume can run many times, views are only created and
		// added there while still null.
		scaleLayout();
		setButtonPrice();
	}

	private void scaleLayout() {
		mContainer = (FrameLayout) findViewById(R.id.container);
		mContainer.setSoundEffectsEnabled(false);
	        // Tapping the area around the dialog closes it like a cancel;
	        // overridePendingTransition must follow finish to drop the exit animation, and the
	        // finger is removed from the container.
	        mContainer.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        	App.it.mSoundManager.playTap();
	        	finish();
				overridePendingTransition(0,0); // close without animation
	        	Utils.removeFunnelFinger(mContainer);
	      }
	        });
        int displayWidth = Utils.getDisplayWidth();
        int displayHeight = Utils.getDisplayHeight();
        DisplayMetrics metrics = App.res.getDisplayMetrics();
        int displayDPI = metrics.densityDpi;
        // For example a 1080-pixel-wide screen gives 1080 / 480 = 2.25, so the dialog built below
        // is 440 * 2.25 = 990 pixels wide.
        mScaleFactor = displayWidth / 480f;
        // A medium-density screen 800 pixels wide would get 800 / 480 ≈ 1.67; it is pinned to 1.0
        // so design values are used unscaled.
        if (displayDPI == DisplayMetrics.DENSITY_MEDIUM && displayWidth == 800) {
        	mScaleFactor = 1.0f;
        }

        LinearLayout popupLL = (LinearLayout) findViewById(R.id.popup_LL); 
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)popupLL.getLayoutParams();
        fllp.width = (int) (440 * mScaleFactor);
        popupLL.setLayoutParams(fllp);
        TextView tvTitle = (TextView)findViewById(R.id.titleTV);
        tvTitle.setTextColor(getResources().getColor(R.color.colorFontPopupTitle));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 *mScaleFactor));
        tvTitle.setTypeface(App.typefaceHarmoniaReg);
        tvTitle.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvTitle.setText(title);

        SharedPreferences prefs = App.prefs;
        // A missing key reads as 15, so mAllowFreeHints stays false until a count below 15 has
        // been stored; setUseFreeHintBtn reads the same key with a different fallback.
        int remainingHints = prefs.getInt("HINTS_REMAINING", 15);
        mAllowFreeHints = (remainingHints<15);

        mtvFreeHintsLabel = (TextView)findViewById(R.id.messageTV);
        mtvFreeHintsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 *mScaleFactor));
        mtvFreeHintsLabel.setTypeface(App.typefaceHarmoniaReg);
        mtvFreeHintsLabel.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mtvFreeHintsLabel.getLayoutParams();
        // For example a messageHeight of 40 at scale 2.25 gives a 90-pixel label.
        llp.height = (int) (messageHeight * mScaleFactor);
	    llp.leftMargin = (int) (30 * mScaleFactor);
	    mtvFreeHintsLabel.setLayoutParams(llp);
	    mtvFreeHintsLabel.setText(message);
	    mtvFreeHintsLabel.setTextColor(getResources().getColor(R.color.colorFontPopupMessage));

        //set buttons
        LinearLayout ll = (LinearLayout)findViewById(R.id.btnLayout);
        FrameLayout.LayoutParams frmparams = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Certain device models at high density and an exact screen height get a smaller bottom
        // margin for the button row; every other case is chosen by density alone and then scaled,
        // so an hdpi screen at scale 1.5 gets 20 * 1.5 = 30 pixels.
        int bottomMargin;
        //check if it is a KF(Kindle) / BN LLC (Nook)
        if ((Build.MODEL.startsWith("KF") && displayDPI==DisplayMetrics.DENSITY_HIGH && displayHeight==1920) || 
        		(Build.MODEL.startsWith("BN LLC") && displayDPI==DisplayMetrics.DENSITY_HIGH && displayHeight==1836)) {
            bottomMargin = 15;
        } else if ((displayDPI==DisplayMetrics.DENSITY_MEDIUM)) { //mdpi
        	bottomMargin = 19;
        } else if ((displayDPI==DisplayMetrics.DENSITY_HIGH)) { //hdpi
        	bottomMargin = 20;
        } else if (displayDPI==DisplayMetrics.DENSITY_XHIGH || displayDPI==DisplayMetrics.DENSITY_XXHIGH) { //xhdpi // xxhdpi
        	bottomMargin = 19;
    	} else {
    		bottomMargin = 20;
    	}
	    frmparams.setMargins((int) (12 * mScaleFactor), 0, 0, (int) (bottomMargin* mScaleFactor));
	    ll.setLayoutParams(frmparams);

		//set use a free hint (1st) button
		mbtnUseFreeHint = (Button)findViewById(R.id.oneBtn);
		llp = (LinearLayout.LayoutParams) mbtnUseFreeHint.getLayoutParams();
	    llp.width = (int) (140 *mScaleFactor);
	    llp.height = (int) (50 * mScaleFactor);
	    llp.setMargins(0, 0, (int) (10 *mScaleFactor), 0);
	    mbtnUseFreeHint.setLayoutParams(llp);
	    mbtnUseFreeHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 *mScaleFactor);
        mbtnUseFreeHint.setTypeface(App.typefaceHarmoniaReg);
        mbtnUseFreeHint.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	    mbtnUseFreeHint.setText("Use a Free Hint");
	    mbtnUseFreeHint.setSoundEffectsEnabled(false);
	    GradientDrawable drawable = new GradientDrawable();
	    drawable.setColor(getResources().getColor(R.color.colorMwBrown));
	    drawable.setCornerRadius((int)(5 *mScaleFactor));
	    // setBackground exists only from API 16, so older releases fall back to
	    // setBackgroundDrawable; App.it.isVersion16_Plus selects the call.
	    if (App.it.isVersion16_Plus) mbtnUseFreeHint.setBackground(drawable);
	    else mbtnUseFreeHint.setBackgroundDrawable(drawable);
	    mbtnUseFreeHint.setOnClickListener(new OnClickListener() {
	      @Override
	      public void onClick(final View v) {
		      App.it.mSoundManager.playTap();
	    	  Utils.removeFunnelFinger(mContainer);
		      // Dims the button as press feedback; the delayed task restores full opacity before
		      // acting.
		      v.setAlpha(0.7f);

	    	  // After 200 ms the active screen, which must be a ScreenGameboard for the cast to
	    	  // succeed, handles the hint request and the popup closes without animation.
	    	  App.it.mHandler.postDelayed(new Runnable() {
	    		  @Override 
	    		  public void run() {
	    			  v.setAlpha(1.0f);
	    			  ((ScreenGameboard) App.it.ActiveScreen).handleHints(); 

		    		  PopupPurchaseHint.this.finish();
					  overridePendingTransition(0,0);
	    		  }
	    	  }, 200); //wait 200 milliseconds & call above routine
	      }
	    });
	    // Applies the disabled look when no free hints remain; the listener above stays attached,
	    // but a disabled button receives no clicks.
	    setUseFreeHintBtn();

	    //remove 2nd button
	    Button secondBtn = (Button)findViewById(R.id.twoBtn);
	    // The layout's second and third stock buttons are hidden; the buy action uses a
	    // FrameLayout created below so a centered two-line TextView can sit inside it.
	    secondBtn.setVisibility(View.GONE);
	    
	    //set 3rd button
	    if (mbtnBuyHint == null) {
	    	mbtnBuyHint = new FrameLayout(this);
	        ll.addView(mbtnBuyHint);
	    }
    	// These are LinearLayout.LayoutParams because addView on the LinearLayout row assigned
    	// default ones.
    	llp = (LinearLayout.LayoutParams) mbtnBuyHint.getLayoutParams();
	    llp.width = (int) (140 *mScaleFactor);
	    llp.height = (int) (50 * mScaleFactor);
	    // With no free-hint option the buy button is the only visible button and takes the 10-unit
	    // right margin the free-hint button would otherwise carry.
	    if (!mAllowFreeHints) {
	    	//hide free hint button & 1st label
	    	mtvFreeHintsLabel.setVisibility(View.GONE);
	    	mbtnUseFreeHint.setVisibility(View.GONE);
	    	llp.setMargins(0, 0, (int) (10 *mScaleFactor), 0);
	    }
	    mbtnBuyHint.setLayoutParams(llp);

	    mbtnBuyHint.setOnClickListener(new OnClickListener() {
	      @Override
	      public void onClick(final View v) {
		      App.it.mSoundManager.playTap();
	    	  Utils.removeFunnelFinger(mContainer);
			  v.setAlpha(0.7f);
			  App.it.mHandler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  v.setAlpha(1.0f);
					  // Only this fixed SKU is sold from the popup; the reply arrives through
					  // processPurchase.
					  purchaseProduct("com.telnovel.monkeywrench.hints");
				  }
			  }, 200); //wait 200 milliseconds & call above routine
	      }
	    });

        Button btn = (Button)findViewById(R.id.threeBtn);
        btn.setVisibility(View.GONE);
        
        AddFinger();

	}
	
	/**
	 * Greys out and disables the free-hint button when the stored remaining count is zero or less,
	 * and otherwise repaints the normal brown background. If HINTS_REMAINING is missing, the
	 * HINTS_FREE value is used, which itself falls back to 15. The enabled state is not set back
	 * to true here.
	 */
	private void setUseFreeHintBtn() {
	    SharedPreferences prefs = App.prefs;
	    int freeHints = prefs.getInt("HINTS_FREE", 15);
	    int remainingHints = prefs.getInt("HINTS_REMAINING", freeHints);
	    if (remainingHints<=0) {
	    	// No free hints remaining, disable button
		    mbtnUseFreeHint.setEnabled(false);
		    mbtnUseFreeHint.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));
		    GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
			drawable.setCornerRadius((int) (5 * mScaleFactor));
			if (App.it.isVersion16_Plus) mbtnUseFreeHint.setBackground(drawable);
			else mbtnUseFreeHint.setBackgroundDrawable(drawable);
	    } else {
		    GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.colorMwBrown));
			drawable.setCornerRadius((int) (5 * mScaleFactor));
			if (App.it.isVersion16_Plus) mbtnUseFreeHint.setBackground(drawable);
			else mbtnUseFreeHint.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Fills the buy button with a centered label and enables it only when a price for the hints
	 * SKU is known, is not the text "Not Available", and the device was online at onStart; a price
	 * of "$1.99" yields "Buy Unlimited\nHints for $1.99". In every other case the button shows the
	 * unavailable text in grey and is disabled.
	 */
	private void setButtonPrice() {
		String price = App.it.mPriceInfo.get("com.telnovel.monkeywrench.hints");
		// Created and added once, like mbtnBuyHint, so repeated onResume calls update one label.
		if (mbtnPurchaseTitle==null) {
			mbtnPurchaseTitle = new TextView(this);
    		mbtnBuyHint.addView(mbtnPurchaseTitle);
		}
		mbtnPurchaseTitle.setGravity(Gravity.CENTER);
		mbtnPurchaseTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 *mScaleFactor);
		if ( (price != null) && !"Not Available".equals(price) && mMarketAvailable ) {
			mbtnPurchaseTitle.setText(String.format("Buy Unlimited\nHints for %s", price));
			mbtnPurchaseTitle.setTextColor(getResources().getColor(R.color.colorMwOffWhite));
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.colorMwBrown));
			drawable.setCornerRadius((int) (5 * mScaleFactor));
		    if (App.it.isVersion16_Plus) mbtnBuyHint.setBackground(drawable);
		    else mbtnBuyHint.setBackgroundDrawable(drawable);
			mbtnBuyHint.setEnabled(true);
		} else {
		    mbtnPurchaseTitle.setText("Unlimited Hints\nNot Available");
		    mbtnPurchaseTitle.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));
		    GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
			drawable.setCornerRadius((int) (5 * mScaleFactor));
		    if (App.it.isVersion16_Plus) mbtnBuyHint.setBackground(drawable);
		    else mbtnBuyHint.setBackgroundDrawable(drawable);
		    mbtnBuyHint.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,0); // close without animation
		Utils.removeFunnelFinger(mContainer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void processPrices(Map<String, String> prices, boolean marketAvailable) {
	}

	/**
	 * Receives the billing result for purchaseProduct. A code of 1 for the pending SKU passes the
	 * stored price to App.logFBPurchase. Codes 1 and -6 turn the funnel off in memory and in
	 * preferences, hand the result to Utils.processPurchase, commit the preferences, let the
	 * gameboard handle hints and close the popup. Code -1 opens a PopupGeneric with a try-again
	 * message while this popup stays open; any other code only clears the pending SKU.
	 */
	public void processPurchase(int responseCode, String sku) {
		App.log("Hint purchase Purchase result: " + responseCode);
		if (mSKU_To_Purchase.equals(sku)) {
			if (responseCode == 1) {
				//facebook purchase tracking
				String priceStr = App.it.mPriceInfo.get("com.telnovel.monkeywrench.hints");
				App.logFBPurchase(priceStr, this);
			}
		}

		// Cleared before branching so a later result is not matched against this purchase.
		mSKU_To_Purchase = null;
		// 1 and -6 both unlock the hints, -1 reports a cancelled or failed purchase
		if (responseCode == 1 || responseCode == -6) {
			App.it.mFunnelActive = false;
			App.prefsEditor.putBoolean("funnelActive", false);

			Utils.processPurchase(responseCode, sku);
			App.prefsEditor.commit();
			((ScreenGameboard) App.it.ActiveScreen).handleHints();

			PopupPurchaseHint.this.finish();
			overridePendingTransition(0, 0); // close without animation
		} else if (responseCode == -1) {
			Intent i = new Intent(PopupPurchaseHint.this, PopupGeneric.class);
			i.putExtra("popupTitle", "");
			i.putExtra("popupMessage", "Purchase cancelled or failed. \nPlease try again later.");
			startActivity(i);
			overridePendingTransition(0, 0); // close without animation
		}
	}

	/**
	 * Places the shared App.it.mFunnelFinger image over the button the user should tap, creating
	 * it and adding it to mContainer only when it does not exist yet. It is 75 by 150 design
	 * units, and its top sits 70 units below the screen's vertical middle: at height 1920 and
	 * scale 2.25 that is 960 + 157 = 1117 pixels.
	 */
	void AddFinger() {

	        int displayWidth = Utils.getDisplayWidth();
	        int displayHeight = Utils.getDisplayHeight();

		if (App.it.mFunnelFinger==null) {
	        App.it.mFunnelFinger = new ImageView(this);
	        App.it.mFunnelFinger.setImageResource(R.mipmap.gb_hand);
	        mContainer.addView(App.it.mFunnelFinger);
		}
	    FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) App.it.mFunnelFinger.getLayoutParams();
	    lparams.width = (int) (75 * mScaleFactor);
	    lparams.height = (int) (150 * mScaleFactor);
	    // Without free hints the finger sits 60 units from the left; otherwise it is centered
	    // horizontally, for example (1080 - 168) / 2 = 456 pixels for a 168-pixel-wide finger.
	    if (!mAllowFreeHints) {
		    lparams.setMargins((int) (60 * mScaleFactor), (displayHeight / 2) + (int) (70 * mScaleFactor), 0, 0); //over 1st button
	    } else {
		    lparams.setMargins((displayWidth - lparams.width) / 2, (displayHeight / 2) + (int) (70 * mScaleFactor), 0, 0); //over 2nd button
	    }
	    App.it.mFunnelFinger.setLayoutParams(lparams);
	    App.it.mFunnelFinger.setVisibility(View.VISIBLE);
	    // bringToFront keeps the finger drawn above the dialog inside the container before
	    // Utils.makeFingerBlink is called.
	    App.it.mFunnelFinger.bringToFront();
		
	    Utils.makeFingerBlink();
	}

	/**
	 * Stores the SKU for processPurchase to match, registers this activity as App.it.StoreScreen
	 * and starts the billing flow for an in-app product.
	 */
	public void purchaseProduct(String sku) {
		Log.d("MW", "Purchasing " + sku);
		mSKU_To_Purchase = sku;
		App.it.StoreScreen = this;
		App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase, "inapp");
	}

}
