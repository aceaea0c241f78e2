/*
 * Builds the pack selection screen: a top banner with logo and monkey, a daily-puzzle button, a
 * settings button, and a grid of pack buttons laid out two per row. onCreate sizes the banner from
 * the screen height and a fixed aspect ratio, derives the scale used by the other controls, and
 * builds the pack buttons once. onResume, the reachability callback and price results call
 * buildPackButtons again, but only re-skin the existing buttons, which they find through ids made
 * from each pack Id plus a fixed offset. Prices come from an asynchronous billing query, are
 * cached in App.it.mPriceInfo, and are applied on the main handler. The packButtonsBuilt,
 * stalePrices and mMarketAvailable flags decide whether buttons are built or updated, whether
 * prices are queried again, and whether prices are shown.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.telnovel.blizzard2.Reachability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenPack extends MWActivity {

    private float screenWidth;
    private FrameLayout mainView;
    float edgeMargin;
    float btnMargin;
    float mPuzzleBtnWidth;
    int densityDpi = 0;
    private float mScale = 0;
    private ImageButton mSettingsButton;
    /**
     * Starts true so the first requestPrices call queries the store; onStop sets it back to true
     * so the next visit queries again.
     */
    private boolean stalePrices = true;
    /**
     * Set from Utils.isOnline in onStart and from reachCallBack; when false, the update path shows
     * every price as "Not Available".
     */
    private boolean mMarketAvailable = false;
    private Reachability mReach;
    /**
     * Set to true by the first full build and before later rebuild calls, so that buildPackButtons
     * only updates existing buttons instead of creating them again.
     */
    private boolean packButtonsBuilt=false;
    /**
     * Holds the SKU that purchaseProduct sent to billing, so processPurchase can tell whether a
     * result belongs to it; it is reset to an empty string after each result.
     */
    private String mSKU_To_Purchase;

    private ViewTreeObserver.OnPreDrawListener packPreDrawListener;

    @Override
    public void onStart() {
        super.onStart();
        App.log("Pack - onStart");
        // The Reachability helper is created only once per activity instance, so a restart after
        // onStop reuses it.
        if (mReach==null)
            mReach = new Reachability(getApplicationContext());
        mMarketAvailable=Utils.isOnline(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        App.log("Pack - onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        App.log("Pack - onStop");
        stalePrices=true;
    }

    @Override
	public void onDestroy() {
        App.log("Pack - onDestroy");
        Utils.removeFunnelFinger((FrameLayout)mainView.findViewById(R.id.fingerLayout));
        mainView.removeAllViews();
        mainView.getViewTreeObserver().removeOnPreDrawListener(packPreDrawListener);
        packClickListener=null;
        dpClickListener=null;
        onSettingsButtonTap=null;
        packPreDrawListener=null;
		super.onDestroy();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log("Pack - onCreate already scaled: " + scaled);
        App.it.ActiveScreen = this;
        setContentView(R.layout.layout_pack);

        mainView = (FrameLayout) findViewById(R.id.container);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = Utils.getDisplayWidth();
        float screenHeight = Utils.getDisplayHeight();

            App.log("DPI=" + dm.densityDpi + " res=" + dm.widthPixels + "," + dm.heightPixels + " scaledDen=" + dm.scaledDensity);
            densityDpi=dm.densityDpi;
            int imageWidth = Utils.getImageWidth(densityDpi);
            String result = "Pack imageWidth = " + imageWidth;
            App.log(result);
            // This ratio is only logged here; mScale is replaced by scale2 further down.
            mScale = screenWidth / imageWidth;

            float backgroundSourceImageWidth;
            float backgroundScaledImageWidth;
            float bandScale;
            float scale2;
            int scaledWidth;
            int scaledHeight;

            ImageView iView = (ImageView)mainView.findViewById(R.id.dpBackIV);
            iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iView.setAdjustViewBounds(false);
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) iView.getLayoutParams();
            // Desired vertical space: 50/320 = 0.15625
            scaledHeight = (int)(screenHeight * 0.15625f);
            // Force the top background to have an aspect ratio of 1536x320 = 4.8.
            scaledWidth = (int)(scaledHeight * 1536f / 320f);
            // If the forced width is narrower than the screen, use the screen width instead and
            // derive the height from the same aspect ratio. CenterCrop takes care of the rest.
            if (scaledWidth < screenWidth) {
                scaledWidth = (int) screenWidth;
                scaledHeight = (int) (scaledWidth * 320f / 1536f);
            }
            App.log("scaledWidth = " + String.valueOf(scaledWidth) + ", scaledHeight = " + String.valueOf(scaledHeight));
            fl.height = scaledHeight;
            fl.width = scaledWidth;
            iView.setLayoutParams(fl);
            backgroundSourceImageWidth = iView.getDrawable().getIntrinsicWidth();
            backgroundScaledImageWidth = iView.getMeasuredWidth();
            result = "backgroundSourceImageWidth = " + String.valueOf(backgroundSourceImageWidth) + ", backgroundScaledImageWidth = " + String.valueOf(backgroundScaledImageWidth);
            App.log(result);
            // Ratio between the forced banner width and the drawable's own width; the logo and
            // monkey are scaled by it so they keep their proportions against the banner.
            bandScale = (scaledWidth/backgroundSourceImageWidth);
            result = "Scale 1 = " + String.valueOf(bandScale);
            App.log(result);
            // Logo and monkey scale based on width of background which forces a 4.8 aspect ratio.
            // lm & tm are left margin and top margin
            // h & w are height and width

            iView = (ImageView)mainView.findViewById(R.id.pack_logoIV);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) iView.getLayoutParams();
            int h = (int)(iView.getDrawable().getIntrinsicHeight() * bandScale);
            int w = (int)(iView.getDrawable().getIntrinsicWidth() * bandScale);
            logoParams.width = w;
            logoParams.height = h;

            iView.setLayoutParams(logoParams);

            // Monkey centered on top.
            iView = (ImageView)mainView.findViewById(R.id.dpMonkeyIV);
            fl = (FrameLayout.LayoutParams) iView.getLayoutParams();
            h = (int)(iView.getDrawable().getIntrinsicHeight() * bandScale);
            w = (int)(iView.getDrawable().getIntrinsicWidth() * bandScale);
            // The monkey's bottom edge sits on the bottom of the banner, and it is centred
            // horizontally; these margins also act as the origin for the daily-puzzle button.
            int tm = scaledHeight - h;
            int lm = (int) ((screenWidth - w)/2);
            String s2 = "tm = " + String.valueOf(tm);
            App.log(s2);
            fl.topMargin = tm;
            s2 = "lm = " + String.valueOf(lm);
            App.log(s2);
            fl.leftMargin = lm;
            fl.width = w;
            fl.height = h;
            iView.setLayoutParams(fl);

            // Outside XHIGH density the scale depends only on screen height: (int)(height * 0.25)
            // / 520, so a height of 1920 gives 480 / 520 ≈ 0.923. At XHIGH it reuses the banner
            // scale.
            if (densityDpi != DisplayMetrics.DENSITY_XHIGH) {
                scale2 = (int) (Utils.getDisplayHeight() * 0.25f) * 100f / 520 / 100f;
                App.log("DENSITY default= " + densityDpi);
            } else {
                scale2 = bandScale * 1.0f;
                App.log("DENSITY XDPI=" + densityDpi);
            }
        mScale=scale2;
        result = "scale 2 = " + String.valueOf(scale2);
        App.log(result);

        // Must run after the monkey margins are computed, because the daily-puzzle button is
        // placed relative to them.
        buildDailyPuzzleButton(mScale, tm,  lm);

        // First call, with packButtonsBuilt still false, so this creates the pack button views.
        buildPackButtons("onCreate.");
        // Menu button
        RelativeLayout.LayoutParams settingsParams;

        mSettingsButton = (ImageButton) mainView.findViewById(R.id.settingsButton);
        settingsParams = (RelativeLayout.LayoutParams) mSettingsButton.getLayoutParams();

        // The settings button is a square of 140 scaled units; at scale 0.923 that is 129 px.
        settingsParams.width = (int) (140 * mScale);
        settingsParams.height = (int) (140 * mScale);


        mSettingsButton.setOnClickListener(onSettingsButtonTap);

        mSettingsButton.setLayoutParams(settingsParams);
        mSettingsButton.setSoundEffectsEnabled(false);

        // The funnel (hand pointer and welcome popup) is started here when offline or on an
        // emulator; otherwise it is started from processPrices or processRestore.
        if (!Utils.isOnline(this)) {
            App.log("Pack - onCreate - not on line");
            showFunnelStuff();
        }

        if (Build.HARDWARE.contains("goldfish")) { // Is emulator
            App.log("Pack - onCreate - is emulator");
            showFunnelStuff();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.log("Pack - onResume stalePrices = " + stalePrices);
        App.log("Pack - onResume optionsChanged = " + App.it.optionsChanged);
        App.log("Pack - onResume purchaseInProgress = " + App.it.purchaseInProgress);
        // Removes any hand pointer left from an earlier visit; showFunnelStuff adds a new one only
        // when App.it.mFunnelFinger is null.
        Utils.removeFunnelFinger((FrameLayout)mainView.findViewById(R.id.fingerLayout));
        // Forces the update path: the buttons built in onCreate are re-skinned rather than
        // duplicated.
        packButtonsBuilt=true;
        buildPackButtons("onResume");
        App.it.optionsChanged = false;
        // Restore and price refresh are skipped when returning from a purchase flow; the flag is
        // cleared in any case, so the next resume runs them.
        if (!App.it.purchaseInProgress) {
            processRestore(App.it.mOwnedSkus);
        }
        App.it.purchaseInProgress = false;
    }

/**
 * Places the daily-puzzle row at a fixed offset from the monkey's origin, in banner units
 * multiplied by scale. At scale 0.923 the offsets are 138 down and 355 right, and the size is 526
 * x 119 px. While the funnel is active the button is disabled and shows two sizes of text;
 * otherwise its text is sized to the button height.
 */
private void buildDailyPuzzleButton(float scale,int originTop, int originLeft) {
    LinearLayout dpButtonsLL = (LinearLayout) mainView.findViewById(R.id.dpBtnsLL);
    // Copies the row's current layout params so any other settings are kept, and then overrides
    // the margins and size.
    FrameLayout.LayoutParams dpParams = new FrameLayout.LayoutParams(dpButtonsLL.getLayoutParams());
    int tm = originTop + (int) (150*scale);
    int lm = originLeft + (int) (385*scale);
    int h = (int) (130*scale);
    int w = (int) (570*scale);

    dpParams.topMargin = tm;
    dpParams.leftMargin = lm;
    dpParams.width = w;
    dpParams.height = h;
    Button dpButton = (Button) mainView.findViewById(R.id.dpButton);
    dpButton.setTypeface(App.typefaceHarmoniaReg);
    dpButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    dpButton.setOnClickListener(dpClickListener);
    if (App.it.mFunnelActive) {
        String localeText = "Today and More!";
        int titleSize = Utils.getScaleValue(25);
        int subTitleSize = Utils.getScaleValue(12);
        SpannableString ss1 = new SpannableString(localeText);
        ss1.setSpan(new AbsoluteSizeSpan(titleSize), 0, localeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        localeText = "To unlock finish Puzzle 1 in Coconuts";
        SpannableString ss2 = new SpannableString(localeText);
        ss2.setSpan(new AbsoluteSizeSpan(subTitleSize), 0, localeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        dpButton.setText(TextUtils.concat(ss1, "\n" , ss2));
        dpButton.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
        dpButton.setBackgroundResource(R.drawable.dp_pack_button_disabled);
        dpButton.setEnabled(false);
    } else {
        dpButton.setText("Today and More!");
        // Example: a 119 px tall button gets (int)(119 / 2.5) = 47 px text.
        int defaultTextSize = (int) (dpParams.height/2.5);
        dpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextSize);
    }
    dpButtonsLL.setLayoutParams(dpParams);
}

    /**
     * Undoes the disabled look set by buildDailyPuzzleButton while the funnel was active; the null
     * check covers the view not being found.
     */
    private void enableDailyPuzzleButton() {
        Button dpButton = (Button) mainView.findViewById(R.id.dpButton);
        if (dpButton != null) {
            dpButton.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
            dpButton.setBackgroundResource(R.drawable.dp_pack_button);
            dpButton.setEnabled(true);
        }
    }

    /**
     * Dims the button at once, then after 100 ms on the app handler restores it and opens settings
     * with no transition animation.
     */
    private View.OnClickListener onSettingsButtonTap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            App.it.mSoundManager.playTap();

            mSettingsButton.setAlpha(.5f);
            App.it.mHandler.postDelayed(new Runnable() {
                public void run() {
                    mSettingsButton.setAlpha(1f);
                    Intent intent_settings = new Intent(ScreenPack.this, ScreenSettings.class);
                    startActivity(intent_settings);
                    overridePendingTransition(0, 0);
                }
            }, 100);
        }
    };
    
    private View.OnClickListener packClickListener =  new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            App.it.mSoundManager.playTap();

            // Each pack button carries its MWPack as its tag, set by buildPackButtons; storing it
            // in App.it.currentPack makes it available to the purchase or puzzle screen.
            App.it.currentPack=(MWPack) v.getTag();
            v.setAlpha(.5f);
            App.it.mHandler.postDelayed(new Runnable() {
                public void run() {
                    v.setAlpha(1f);
                    // Pack Id 1 is always playable; any other unpurchased pack starts the store
                    // purchase for its StoreId, and purchased packs open the puzzle screen and
                    // close this one.
                    if (!App.it.currentPack.Purchased && App.it.currentPack.Id!=1) {
                        App.log("Start purchase Pack process.");
                        String productID = App.it.currentPack.StoreId;
                        purchaseProduct(productID);
                    } else {
                        Utils.removeFunnelFinger((FrameLayout)mainView.findViewById(R.id.fingerLayout));
                        Intent puzzles = new Intent(ScreenPack.this, ScreenPuzzle.class);
                        startActivity(puzzles);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }, 100);
        }
    };

    /**
     * Opens the daily puzzle menu at once, without the 100 ms press feedback the other buttons
     * use, and finishes this screen.
     */
    private View.OnClickListener dpClickListener =  new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            App.it.mSoundManager.playTap();

            Intent dailyPuzzleMenu = new Intent(ScreenPack.this, ScreenDailyPuzzleMenu.class);
            startActivity(dailyPuzzleMenu);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Records whether the store is reachable and re-skins the existing buttons so prices show or
     * become "Not Available".
     */
    public void reachCallBack(boolean status){
        App.log("reachCallBack called.");
        mMarketAvailable=status;
        packButtonsBuilt=true;
        buildPackButtons("Reach callback.");
    }

    /**
     * Computes button sizes from the screen width, then either updates the buttons already in the
     * layout (packButtonsBuilt true) or builds them from the database pack list. Example for a 720
     * px wide screen: edge margin 35, button margin 20, mPuzzleBtnWidth = (720 - 70 - 80) / 5 =
     * 114, each button 310 x 114, stroke 5 and radius 11.
     */
    private void buildPackButtons(String reason) {
        App.log("Pack - buildPackButtons: " + reason);

        LinearLayout packButtonLayout;

        LinearLayout.LayoutParams lp_even;
        LinearLayout.LayoutParams lp_odd;

        LinearLayout.LayoutParams lp_row;

        // From 1024 px up, the negative edge margin widens the width formula below: at 1080 it
        // gives (1024 + 80 - 120) / 5 = 196.8.
        edgeMargin = screenWidth < 1024f ? 35f : -40f;
        btnMargin = screenWidth < 1024f ? 20f : 30f;

        mPuzzleBtnWidth = (Math.min(screenWidth, 1024f) - (edgeMargin * 2) - (4 * btnMargin))/5;

        Utils.getDisplayHeight();

        // Leaves five button margins of space: two on each side and one between the two buttons of
        // a row; each button takes half of what is left.
        float buttonRowWidth = (screenWidth)-(btnMargin*2*2)-btnMargin;
        int lpw = (int)(buttonRowWidth/2);

        int stroke=(int)(mPuzzleBtnWidth*0.05f);
        int radius=(int)(mPuzzleBtnWidth*0.1f);

        lp_even = new LinearLayout.LayoutParams(lpw, (int)mPuzzleBtnWidth);
        lp_even.leftMargin=0;

        lp_odd= new LinearLayout.LayoutParams(lpw, (int)mPuzzleBtnWidth);
        lp_odd.leftMargin=(int)btnMargin;
        lp_row=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_row.topMargin=(int)btnMargin;
        LinearLayout lg = null;

        TextView puzzleTV;

        boolean nboActive = App.prefs.getBoolean("PLAY_NBO_ACTIVE",false);
        MWPack currentPack;
        ArrayList<MWPack> allPacks = App.it.mDatabaseFunctions.getPacks();
        if(packButtonsBuilt){
            // if packButtonsBuilt update buy status. Then return.
            App.log("Pack - Pack buttons already built. Updating instead.");
            String price;

            for(int i=0;i<allPacks.size();i++) {
                currentPack = allPacks.get(i);

                // Packs of the PlayNBO purchase type count as unpurchased while the
                // PLAY_NBO_ACTIVE preference is off; this changes only the in-memory pack object.
                if (currentPack.PurchaseType!=null?currentPack.PurchaseType.equals("PURCHASE_TYPE_PLAYNBO_PAID"):false) { // PlayNBO Packs
                    if(!nboActive){
                        currentPack.Purchased=false;
                    }
                }

                price = App.it.mPriceInfo.get(currentPack.StoreId);

                if (price == null) {
                    price = "Not Available";
                }

                if (!mMarketAvailable) {
                    price = "Not Available";
                }
                if (mainView != null) {
                    try {
                        // The three id offsets (200000 frame, 300000 name text, 100000 status
                        // text) must match those assigned in the build loop below; they stay
                        // distinct as long as pack Ids are below 100000.
                        FrameLayout packButton = (FrameLayout) mainView.findViewById(currentPack.Id + 200000);
                        if (packButton != null) {
                            packButton.setTag(currentPack);
                            puzzleTV = (TextView) mainView.findViewById(currentPack.Id + 300000);
                            setPackButtonSkin(currentPack, packButton, puzzleTV, price, stroke, radius);
                            puzzleTV = (TextView) mainView.findViewById(currentPack.Id + 100000);
                            setPackStatus(currentPack, puzzleTV, price, mPuzzleBtnWidth);
                        }
                    } catch (Exception e) {
                         Log.e("MW", "ScreenPack btn update " + currentPack.Name + ", exception=" + e);
                    }
                }
            }
            if (!App.it.mFunnelActive) {
                enableDailyPuzzleButton();
            }
            return;
        }
        App.log("Pack - building buttons.");
        packButtonsBuilt=true;

        packButtonLayout=(LinearLayout) mainView.findViewById(R.id.packButtonsLayout);
        // Clears any earlier rows before rebuilding, so a second full build does not duplicate
        // buttons.
        packButtonLayout.removeAllViews();

        FrameLayout packBtn;
        // Counts only the packs that get a button, so rows hold two buttons each.
        int packCount = 0;
        for(int i=0;i<allPacks.size();i++)
        {
            currentPack = allPacks.get(i);

            // Pack 17 gets no button unless it has been purchased; packCount is not advanced, so
            // the two-per-row pairing stays intact.
            if(currentPack.Id==17 && !currentPack.Purchased){
                continue;
            }

            // A new horizontal row starts on every even count: packs 0 and 1 share the first row,
            // 2 and 3 the second, and so on.
            if(lg==null || packCount % 2 == 0){
                lg = new LinearLayout(getBaseContext());
                lg.setOrientation(LinearLayout.HORIZONTAL);
                lg.setLayoutParams(lp_row);
                packButtonLayout.addView(lg);
            }
            packBtn = new FrameLayout(lg.getContext());
            // The first button of a row has no left margin and the second gets btnMargin as the
            // gap between them.
            if (packCount%2==0){
                packBtn.setLayoutParams(lp_even);
            }else{
                packBtn.setLayoutParams(lp_odd);
            }

            packBtn.setSoundEffectsEnabled(false);
            packBtn.setOnClickListener(packClickListener);
            packBtn.setId(currentPack.Id + 200000);
            puzzleTV = new TextView(packBtn.getContext());
            packBtn.addView(puzzleTV);
            puzzleTV.setId(currentPack.Id + 300000);

            String price = App.it.mPriceInfo.get(currentPack.StoreId);
            if(price==null){
                price = "Not Available";
            }

            setPackButtonSkin(currentPack, packBtn, puzzleTV, price, stroke, radius);

            puzzleTV.setText(currentPack.Name);
            puzzleTV.setTypeface(App.typefaceHarmoniaReg);
            puzzleTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

            packBtn.setTag(currentPack);
            // The pack name is a third of the button height (38 px for a 114 px button) and is
            // centred; the status text below uses a sixth (19 px).
            puzzleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,mPuzzleBtnWidth/3);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fl.gravity=Gravity.CENTER;
            puzzleTV.setLayoutParams(fl);

            puzzleTV = new TextView(packBtn.getContext());
            puzzleTV.setId(currentPack.Id + 100000);
            puzzleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,mPuzzleBtnWidth/6f);
            packBtn.addView(puzzleTV);
            setPackStatus(currentPack, puzzleTV,price, mPuzzleBtnWidth);
            lg.addView(packBtn);
            packCount++;
        }
    }

    /**
     * Gives the button a rounded GradientDrawable and enables it when the pack is pack 1 or
     * purchased, or when the funnel is off and a real price is known. In every other case it gets
     * the disabled colours and cannot be tapped.
     */
    private void setPackButtonSkin(MWPack pack, FrameLayout packButton, TextView v, String price, int stroke, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        if ((pack != null && (pack.Id==1 || pack.Purchased)) || (!App.it.mFunnelActive && !price.equals("Not Available"))) {
            packButton.setEnabled(true);
            v.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
            gd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBack));
            gd.setStroke(stroke, getResources().getColor(R.color.colorButtonPackPuzzleOutline));
        } else {
            packButton.setEnabled(false);

            v.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
            gd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));
            gd.setStroke(stroke, getResources().getColor(R.color.colorButtonPackPuzzleOutlineDisabled));

        }
        packButton.setBackground(gd);
    }

    /**
     * Fills the status line of a pack button. An unpurchased pack shows its puzzle count and price
     * centred at the bottom, and pack 1 shows nothing. A started purchased pack shows a complete
     * or in-progress mark at bottom right, and a purchased pack not yet started keeps the empty
     * text set first. The bottom margin is an eighth of the button width (14 px for 114).
     */
    private void setPackStatus(MWPack pack, TextView puzzleCountTextView, String price, float btnWidth) {

        String desc = "";

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fl.bottomMargin=(int)(btnWidth/8);
        puzzleCountTextView.setText(desc);

        if (!pack.Purchased) {
            fl.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // These two literal strings are shown as is, without a puzzle count in front of them.
            if (price.equals("Not Available") || price.equals("More Free Puzzles")) {
                desc = price;
            } else {
                // Example: 20 puzzles at a formatted price of "$1.99" shows "20 Puzzles - $1.99".
                desc = String.format("%d Puzzles - %s", pack.PuzzleCount, price);
            }

            if (pack.Id == 1) {
                desc = "";
            }

            puzzleCountTextView.setText(desc);
            puzzleCountTextView.setTypeface(App.typefaceHarmoniaReg);
        } else if (pack.Status != Consts.StatusPackNotStarted) {
            fl.rightMargin=fl.bottomMargin;
            fl.gravity=Gravity.RIGHT | Gravity.BOTTOM;
            desc = pack.Status == Consts.StatusPackComplete ? "\u221a" : "\u2026"; // Solved / In Progress
            puzzleCountTextView.setText(desc);
            // The bold typeface is loaded from assets on every call that reaches this branch.
            puzzleCountTextView.setTypeface(Typeface.createFromAsset(getAssets(),"BlueOxSans-Bold.ttf"));
        }

        puzzleCountTextView.setLayoutParams(fl);

        if (App.it.mFunnelActive) {
            puzzleCountTextView.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
        } else {
            puzzleCountTextView.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
        }
    }

    /**
     * Reads the stream line by line and adds "\n" after every line, so the result ends with a
     * newline even when the source does not. The stream is closed in finally; on a read error the
     * trace is printed and the text read so far is returned.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private void showFunnelStuff(){
        App.log("funnelActive = " + String.valueOf(App.it.mFunnelActive));
        // Acts only while the funnel is active and no hand pointer exists yet, so repeated calls
        // from onCreate, processPrices and processRestore add at most one pointer.
        if(App.it.mFunnelActive && App.it.mFunnelFinger==null){

            if(App.it.mShowPackFinger) {
                App.log("funnelScale = " + String.valueOf(mScale));
                showFinger(mScale);
            }

            if(!App.it.mWelcomeShown){
                showWelcome();
            }
        }
    }

    /**
     * Needs edgeMargin and btnMargin, which buildPackButtons sets, so it must run after the first
     * build. The pointer is 300 scaled units square, placed near the first pack button, and is
     * kept in App.it.mFunnelFinger so it can be removed later.
     */
    private void showFinger(float scale) {
        if (App.it.mShowPackFinger) {
        App.log("Pack", "Show funnel finger. screenWidth: " + String.valueOf(screenWidth));
        App.it.mFunnelFinger=new ImageView(App.it.getApplicationContext());
        App.it.mFunnelFinger.setImageResource(R.mipmap.gb_hand);

        App.it.mFunnelFinger.setVisibility(View.VISIBLE);
        int tm;
        int lm;

        // Same formula as mPuzzleBtnWidth in buildPackButtons.
        float m_puzzle_btn_width=(Math.min(screenWidth,1024f)-(edgeMargin*2)-(4*btnMargin))/5;
        // A screen exactly 480 px wide uses half a margin less of vertical offset; other widths
        // place the pointer at an eighth of the scaled width, or a quarter at medium density.
        if(screenWidth==480) {
            tm = (int) (m_puzzle_btn_width - (btnMargin * 0.5));
            lm = (int) (screenWidth * scale / 4);
        } else {
            if(densityDpi!=DisplayMetrics.DENSITY_MEDIUM) {
                tm = (int) (m_puzzle_btn_width - btnMargin);
                lm = (int) (screenWidth * scale / 8);
            }else
            {
                tm = (int) (m_puzzle_btn_width - btnMargin);
                lm = (int) (screenWidth * scale / 4);
            }

        }

        float w=(int) (scale*300);
        float h=(int) (scale*300);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int)w,(int)h);

        fl.gravity = Gravity.TOP | Gravity.LEFT;
        fl.topMargin=tm;
        App.log("Pack", "funnel-tm = " + fl.topMargin);
        fl.leftMargin=lm;
        App.log("Pack", "funnel-lm = " + fl.leftMargin);
        App.it.mFunnelFinger.setLayoutParams(fl);
        FrameLayout fingerLayout = (FrameLayout) mainView.findViewById(R.id.fingerLayout);
        fingerLayout.setClipChildren(false);
        // Let the finger draw outside its parents' bounds.
        View v2 = fingerLayout;
        // Walks up to the root of the view tree, so no ancestor clips the pointer.
        while (v2.getParent() != null && v2.getParent() instanceof ViewGroup) {
            v2 = (View) v2.getParent();
            ((ViewGroup) v2).setClipChildren(false);
        }
        fingerLayout.addView(App.it.mFunnelFinger);
        Utils.makeFingerBlink();
        }
    }

    private void showWelcome() {
        App.log("mWelcomeShown = " + String.valueOf(App.it.mWelcomeShown));
        // Set before the popup starts, so later showFunnelStuff calls do not open the welcome
        // popup again.
        App.it.mWelcomeShown = true;
        final Intent popup = new Intent(ScreenPack.this, PopupGeneric.class);
        String popupTitle = getResources().getString(R.string.welcome_title);
        String popupText = getResources().getString(R.string.welcome_message);
        popup.putExtra("popupTitle", popupTitle);
        popup.putExtra("popupMessage", popupText);
        popup.putExtra("messageHeight",40);
        startActivity(popup);
        overridePendingTransition(0, 0);
    }

    /**
     * Rebuilds the buttons only when at least one price is cached, and then marks the prices as
     * fresh; the funnel check runs in every case. isAsyncResult is only logged.
     */
    public void processPrices(Map<String, String> prices, boolean isAsyncResult) {
        App.log(String.format("Pack screen Processing %d prices", prices.size()));
        App.log(String.format("Pack screen Processing "+isAsyncResult));
        if (prices.size()>0) {
            stalePrices = false;
            buildPackButtons("After got prices.");
        }
        showFunnelStuff();
    }

    public void processPurchase(int result, String sku) {
        App.log("Pack screen processPurchase result: " + result);
        // The purchase is logged with its cached price only for a success code of 1 that matches
        // the SKU this screen started while a purchase is in progress.
        if(result==1 && App.it.purchaseInProgress && mSKU_To_Purchase.equals(sku)) {
            App.logFBPurchase(App.it.mPriceInfo.get(sku), this);
        }

        Utils.processPurchase(result, sku);

        mSKU_To_Purchase = "";
        Utils.setFunnel(true);
    }

    /**
     * With a null list the restore step is skipped, but prices are still requested.
     */
    public void processRestore(List <String> skus) {
        if(skus!=null) {
            App.log(String.format("Pack screen Restore Purchase result #skus: %d", skus.size()));
            Utils.processRestore(skus);
        }
        App.log("processRestore calling requestPrices");
        requestPrices();

        // Cleared right after the asynchronous query is started, so another call before the reply
        // does not send a second query.
        stalePrices = false;

        showFunnelStuff();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        App.log("ScreenPack onBackPressed");
        App.it.mSoundManager.playTap();
        // Clears the app-wide screen references before finishing, so nothing keeps this finished
        // activity.
        App.it.ActiveScreen = null;
        App.it.StoreScreen = null;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        App.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Queries only when prices are stale and a billing manager exists. Results are added to
     * App.it.mPriceInfo, which is not cleared here, so prices from earlier queries remain; a
     * product with no one-time offer or an empty price is skipped.
     */
    public void requestPrices(){
        if(stalePrices && App.it.billingManager != null) {
            App.log("Requesting Android Prices");
            App.it.billingManager.queryProductDetailsAsync("inapp", App.it.mAll_SKUs, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult queryResult) {
                    // On a failed query nothing is cached, but processPrices is still posted and
                    // rebuilds from any prices cached earlier.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.w("MW", "Unsuccessful query for type: " + "inapp" + ". Error code: " + result.getResponseCode());
                    } else if (queryResult.getProductDetailsList().size() > 0) {
                        for (ProductDetails productDetails : queryResult.getProductDetailsList()) {
                            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails != null && offerDetails.getFormattedPrice().length() > 0) {
                                App.it.mPriceInfo.put(productDetails.getProductId(), offerDetails.getFormattedPrice());
                            }
                        }
                    }

                    // Process prices on main thread
                    App.it.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processPrices(App.it.mPriceInfo, true);
                        }
                    });
                }
            });
        }
    }

    public void purchaseProduct(String sku) {
        Log.d("MW", "Purchasing " + sku);
        // Kept so processPurchase can match the result to this SKU; App.it.StoreScreen stays set
        // until onBackPressed clears it.
        mSKU_To_Purchase = sku;
        App.it.StoreScreen = this;
        App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase, "inapp");
    }
}
