/*
 * Shows the daily puzzle menu: buttons for today and the two days before, a bonus puzzle button, a
 * Last 30 Days button and a grid of older packs with store prices. onStart builds all of these,
 * and handleFirebase fetches the remote config flags that decide whether an ad plays before a
 * daily or bonus puzzle opens. A tap sets mOpeningPuzzle, mPuzzleId and isBonusPuzzle, may start a
 * download and an ad, and then opens the gameboard. The board opens at once if the puzzle is
 * already in the database; otherwise it is polled for until it arrives. adVideoPlayed tells
 * onResume and adFinished to open the board after a before-ad. Returning with justCompleted may
 * play an after-ad, and billing callbacks rebuild the pack grid whenever prices, purchases or
 * restores change.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.telnovel.blizzard2.Ad;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that other parts of the app reach through App.it.ActiveScreen and App.it.StoreScreen,
 * so its public callbacks can run while it is in the foreground.
 */
public class ScreenDailyPuzzleMenu extends MWActivity {

    /**
     * Assigned in handleFirebase during onStart. Every click handler and ad check reads its string
     * flags from here, so those handlers rely on onStart having run first.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The SKU last handed to purchaseProduct, kept while the billing flow started there is
     * running.
     */
    private String mSKU_To_Purchase;

    private FrameLayout mMainView;
    private LinearLayout mDPPuzzleLayout;
    /**
     * yyyyMMdd code, as an int, of the last tapped daily or bonus button. The bonus paths append
     * "1" to it to form the bonus serial, so an eight-digit code becomes a nine-digit one, which
     * still fits in an int.
     */
    private int mPuzzleId;
    /**
     * Only ever 1 here; it is passed through to Utils.createWaitWrench.
     */
    private float mScale = 1;
    /**
     * Set in setupTitleBar. The daily, bonus and older-pack text sizes are all fractions of it, so
     * setupTitleBar must run before those setup methods or their text is sized from 0.
     */
    private float mFontSize = 0;

    /**
     * Display size in pixels, read once in onCreate; setAdSizes, onStart and setupScrollView all
     * test against it.
     */
    private float screenWidth;
    private float screenHeight;

    private FrameLayout mAdImageFrame;
    private LinearLayout mAdImageBorder;
    /**
     * Side of the square ad image in pixels, computed by setAdSizes; setupScrollView reserves this
     * much height below the list and setupAdImage sizes the frame with it.
     */
    private int mImageW;
    private ScrollView mScrollView;

    /**
     * Becomes true once any older pack is found purchased and is not reset by this class; it
     * decides whether the Last 30 Days button opens its menu or a hint popup.
     */
    private boolean oldDPPurchaseMade = false;
    /**
     * Online state taken in onStart or from reachCallBack; when false, every unpurchased pack
     * shows "Not Available" and is disabled.
     */
    private boolean mMarketAvailable = false;
    /**
     * Chooses between the plain and the "1"-suffixed serial when the board opens, and sets the
     * isBonusDP extra.
     */
    private boolean isBonusPuzzle = false;
    /**
     * True once a before-ad has been launched; onResume and adFinished then open the gameboard for
     * mPuzzleId and clear it.
     */
    private boolean adVideoPlayed = false;
    /**
     * showAd stores its before argument here. showAfterDPAd only plays an after-ad while this is
     * false, and sets it true afterwards so the next resume does not repeat the ad.
     */
    private boolean adAfterVideoPlayed = false;
    private boolean showingAfterAd = false;
    /**
     * Guard against a second tap while a puzzle is opening. It is cleared on each onStart, on the
     * no-internet path, in dailyPuzzleResponse and on the offline bonus path. Clearing it also
     * stops gotoGameBoardWhenDownloaded polling.
     */
    private boolean mOpeningPuzzle = false;
    /**
     * Read from the PLAY_NBO_ACTIVE preference in onCreate; when true, every ad path is skipped
     * and the layout gives the ad space to the list.
     */
    private boolean mPlayNBO_Active = false;

    /**
     * Maps the yyyyMMdd code of each of the three daily buttons to "T", "T1" or "T2" (today, one
     * and two days back). getAdType and isRemoteConfigSet use it to pick the ad placement and
     * remote config key.
     */
    private Map<String, String> mDPAdMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log("ScreenDailyPuzzleMenu onCreate msAdLastDate = " + App.it.mAdLastDate);
        // Registers this instance as the active screen before any setup, so App code that calls
        // back into the active screen reaches this one.
        App.it.ActiveScreen = this;

        setContentView(R.layout.layout_daily_puzzle_menu);

        mMainView = findViewById(R.id.container);
        mDPPuzzleLayout = findViewById(R.id.dpBtnsLL);

        // Later steps need these sizes: setAdSizes in this method and the layout code in onStart.
        screenWidth = Utils.getDisplayWidth();
        screenHeight = Utils.getDisplayHeight();

        mPlayNBO_Active = App.prefs.getBoolean("PLAY_NBO_ACTIVE",false);

        // The ad border starts hidden; only drawAd shows it, and only when an ad is available.
        toggleAdFrame(false);

        // Must follow the screen size reads above, because mImageW is derived from screenWidth.
        setAdSizes();

    }

    //region lifecycles------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        App.log("ScreenDailyPuzzleMenu onStart");

        // Prices are shown only while this is true; reachCallBack can overwrite it later.
        mMarketAvailable = Utils.isOnline(this);

        ImageView mMonkeyIV = findViewById(R.id.monkeyIV);
        //Hide the monkeys on narrow screens
        if (screenWidth < 1536) {
            mMonkeyIV.setVisibility(View.INVISIBLE);
        }
        else {
            mMonkeyIV.setVisibility(View.VISIBLE);
        }

        // Cleared on every start so that taps work again after returning from the gameboard or a
        // popup.
        mOpeningPuzzle = false;

        // Order matters: setupTitleBar sets mFontSize for the button builders, and
        // setupDailyButtons fills mDPAdMap before any click can look a code up.
        setupTitleBar();
        setupBackButton();
        setupDailyButtons();
        setupScrollView();
        setupOlderDPPackButtons();

        setupAdImage();

        // Starts the asynchronous config fetch; flags read before it completes come from whatever
        // values were activated earlier or the defaults.
        handleFirebase();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.log("ScreenDailyPuzzleMenu onPause");
        toggleAdFrame(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.log("ScreenDailyPuzzleMenu onStop");
        toggleAdFrame(false);
        // Removes the current ad view, then downloadAd fetches a fresh one so drawAd has something
        // to show on the next resume.
        Ad.hideAdView();
        downloadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.log("ScreenDailyPuzzleMenu onResume");
        // While a purchase is running, the ad and after-ad logic is skipped so that returning from
        // the billing UI does not trigger them; the flag is then cleared below.
        if (!App.it.purchaseInProgress) {
            try {
                App.log("ScreenDailyPuzzleMenu onResume adVideoPlayed = " + adVideoPlayed);
                // A before-ad just ended and brought the user back here, so go to the board
                // instead of redrawing the menu; bonus puzzles use the "1"-suffixed serial.
                if (adVideoPlayed) {
                    App.log("onResume adVideoPlayed goToGameBoard.");
                    adVideoPlayed = false;
                    goToGameBoard((isBonusPuzzle) ? String.valueOf(mPuzzleId) + "1" : String.valueOf(mPuzzleId));
                }
                else {
                    Ad.hideAdView();        // clear the previous ad bitmap
                    drawAd();               // Show ad and set visibility if available
                    adVideoPlayed = false;

                    // justCompleted comes from the launching intent. If the extras are missing,
                    // the call throws and the catch below only logs, so no after-ad check runs.
                    boolean justCompleted = getIntent().getExtras().getBoolean("justCompleted");
                    App.log("DP onResume justCompleted = " + justCompleted);
                    if (justCompleted) {
                        showAfterDPAd();
                    }

                }
            } catch (Exception e) {
                App.log("ScreenDailyPuzzleMenu onResume ad Exception=" + e);
            }
        }
        // Reset on every resume, including the purchase path that skipped the ad logic.
        App.it.wasPaused = false;
        App.it.purchaseInProgress = false;

    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        App.log("onActivityResult(" + aRequestCode + "," + aResultCode + "," + aData);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this always moves to the pack screen and finishes, so
        // back never returns to an earlier activity from here.
        super.onBackPressed();
        App.log("ScreenDailyPuzzleMenu onBackPressed");

        App.it.mSoundManager.playTap();
        Intent intent = new Intent(this, ScreenPack.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.log("DP Menu onDestroy.");
        // The true argument is passed straight to App.it.downloadStuff as this screen is
        // destroyed.
        App.it.downloadStuff(true);
    }
    //endregion lifecycles------------------------------------------------------------------------------------------------------------------------------------

    //region Handlers------------------------------------------------------------------------------------------------------------------------------------

    private void setAdSizes(){
        // Half the screen width, or width/2.2 on screens at least 1536 px wide. For example, 1080
        // px gives 540 and 1600 px gives 727.
        mImageW = (int) (screenWidth / 2);
        if (screenWidth >= 1536)
            mImageW = (int) (screenWidth / 2.2);
    }

    private void setupTitleBar(){
        View mGoldBarV = findViewById(R.id.goldBarV);
        RelativeLayout.LayoutParams goldBarParams = (RelativeLayout.LayoutParams) mGoldBarV.getLayoutParams();
        goldBarParams.height = Utils.getScaleValue(20);
        mGoldBarV.setLayoutParams(goldBarParams);

        final Button mTitleButton = findViewById(R.id.packTitleBtn);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mTitleButton.getLayoutParams();
        buttonParams.width = Utils.getScaleValue(300);
        buttonParams.height = Utils.getScaleValue(45);
        mTitleButton.setTransformationMethod(null);
        // Every other text size on this screen is a fraction of this value, which is 65% of the
        // scaled 50 units.
        mFontSize = Utils.getScaleValue(50) * .65f;
        App.log("ScreenDailyPuzzleMenu - mFontSize=" + mFontSize);
        // The title text is 65% of the button height.
        mTitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonParams.height * .65f);
        mTitleButton.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
        mTitleButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mTitleButton.setLayoutParams(buttonParams);
        mTitleButton.setSoundEffectsEnabled(false);
    }

    private void setupBackButton(){
        final ImageButton puzzleBackBtn = findViewById(R.id.puzzleBackBtn);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) puzzleBackBtn.getLayoutParams();
        buttonParams.width = Utils.getScaleValue(50);
        buttonParams.height = Utils.getScaleValue(60);
        puzzleBackBtn.setLayoutParams(buttonParams);
        puzzleBackBtn.setSoundEffectsEnabled(false);
        // Dims the button, and after 100 ms restores it and runs the same back handling as the
        // hardware key.
        puzzleBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                puzzleBackBtn.setAlpha(0.5f);
                // Auto-release after delay
                App.it.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        puzzleBackBtn.setAlpha(1.0f);
                        onBackPressed();
                    }
                }, 100);
            }
        });
    }

    private void setupScrollView(){
        Utils.getDisplayHeight();

        mScrollView = findViewById(R.id.btnScrollview);

        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        scrollParams.width = (int) screenWidth;
        // Leaves room for the header and the square ad below the list. For example, if the scaled
        // 210 were 210 px on a 1920 px tall screen with mImageW of 540, the list gets 1170 px.
        // Play NBO hides the ad, so the list takes almost the full height instead.
        scrollParams.height = (int) (screenHeight- Utils.getScaleValue(210)- mImageW);
        if (mPlayNBO_Active)
            scrollParams.height =  (int) (screenHeight - 10);

        scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
        scrollParams.setMargins(0, 0,0, 0);
        mScrollView.setLayoutParams(scrollParams);

        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);

    }

    /**
     * Lays out the three date buttons, newest first, and records their codes in mDPAdMap for the
     * ad lookups. The map is rebuilt on each onStart, so its keys follow the current day.
     */
    private void setupDailyButtons(){
        LinearLayout dpLayout = mMainView.findViewById(R.id.dpBtnsLL);
        LinearLayout.LayoutParams dpLayoutParams= (LinearLayout.LayoutParams) dpLayout.getLayoutParams();
        dpLayoutParams.topMargin=  Utils.getScaleValue(10);
        dpLayoutParams.bottomMargin=  Utils.getScaleValue(10);
        dpLayoutParams.width = Utils.getScaleValue(300);
        dpLayoutParams.height= Utils.getScaleValue(70);
        dpLayout.setLayoutParams(dpLayoutParams);

        // One Calendar is stepped back a day at a time; each button must be set up and mapped
        // before the next cal.add moves the date.
        Calendar cal = Calendar.getInstance();
        Date dateToday = cal.getTime();

        mDPAdMap = new HashMap<>();

        // Uses the same yyyyMMdd format as setupDPButton, so the map keys equal the button tags as
        // strings, which is how getAdType finds them.
        SimpleDateFormat packCodeFormat =  new SimpleDateFormat("yyyyMMdd");

        setupDPButton(R.id.dpBtnFrame3,dateToday);
        mDPAdMap.put(packCodeFormat.format(dateToday), "T");
        cal.add(Calendar.DATE,-1);

        Date dateYesterday = cal.getTime();
        setupDPButton(R.id.dpBtnFrame2,dateYesterday);
        mDPAdMap.put(packCodeFormat.format(dateYesterday), "T1");
        cal.add(Calendar.DATE,-1);

        Date datePrevious = cal.getTime();
        setupDPButton(R.id.dpBtnFrame1,datePrevious);
        mDPAdMap.put(packCodeFormat.format(datePrevious), "T2");

    }

    /**
     * Fills one date button: weekday header, "MMM d" label and a status mark read from the
     * database. The yyyyMMdd code is stored as the tap target's tag, and dpClickListener reads it
     * back with (int) v.getTag().
     */
    private void setupDPButton(int layoutID, Date pcalDate) {
        SimpleDateFormat packNameFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat packDayFormat = new SimpleDateFormat("MMM d");
        SimpleDateFormat packCodeFormat = new SimpleDateFormat("yyyyMMdd");

        String sPackName = packNameFormat.format(pcalDate);
        String sPackDay = packDayFormat.format(pcalDate);
        // The code is an eight-digit number, which fits in an int. It is both the database key for
        // getPuzzleStatus and the tag read by the click handler.
        Integer iPackCode = Integer.parseInt(packCodeFormat.format(pcalDate));

        final FrameLayout thisDPLayout = mMainView.findViewById(layoutID);

        Button dpButton = thisDPLayout.findViewById(R.id.dpBtn);
        dpButton.setSoundEffectsEnabled(false);

        TextView headerTV = thisDPLayout.findViewById(R.id.dpButtonHeaderTV);
        headerTV.setText(sPackName.toUpperCase());
        headerTV.setTypeface(App.typefaceHarmoniaBold);
        headerTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        headerTV.setTextColor(getColor(R.color.colorMwDpWhite));
        // Header text is mFontSize/2.5 and the date text is 80% of mFontSize; the status mark
        // further down is 1.5 times the header size.
        headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (mFontSize/2.5));


        TextView dateTV = thisDPLayout.findViewById(R.id.dpButtonTV);
        dateTV.setText(sPackDay);
        dateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (.80f * mFontSize));
        dateTV.setTextColor(getColor(R.color.colorMwDpWhite));
        dateTV.setTypeface(App.typefaceHarmoniaBold);
        dateTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        FrameLayout dayTitle = thisDPLayout.findViewById(R.id.dpDayTitle);
        FrameLayout.LayoutParams dayTitleLayoutParams = new FrameLayout.LayoutParams(dayTitle.getLayoutParams());
        dayTitle.setBackgroundColor(getColor(R.color.colorMwBrown));

        double buttonHeight = thisDPLayout.getLayoutParams().height;

        int titleMargin = (int) (buttonHeight * .1);
        dayTitleLayoutParams.setMargins(titleMargin,titleMargin,titleMargin,0);

        TextView dpStatusTV = thisDPLayout.findViewById(R.id.dpStatusTV);
        // The -1 passed here is the same first argument used for every daily and bonus status
        // lookup in this class.
        int iPackStatus = App.it.mDatabaseFunctions.getPuzzleStatus(iPackCode,-1);
        dpStatusTV.setText("");
        // 1 = completed, other positive values = in progress
        if (iPackStatus != Consts.StatusNotStarted && iPackStatus != Consts.StatusNotDownloaded){
            if (iPackStatus == Consts.StatusComplete){
                // Check mark for a completed puzzle, ellipsis for one in progress; not started and
                // not downloaded leave the label empty.
                dpStatusTV.setText("\u221A");
            }
            else {
                dpStatusTV.setText("\u2026");
            }
        }
        dpStatusTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (headerTV.getTextSize()*1.5));
        dpStatusTV.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
        dpStatusTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0,0,4,0);
        dpStatusTV.setLayoutParams(params);


        View viewButton = thisDPLayout.findViewById(R.id.btnTop);
        // Only the btnTop child gets the tag and the listener, so taps are handled there rather
        // than on dpBtn.
        viewButton.setTag(iPackCode);
        viewButton.setSoundEffectsEnabled(false);
        viewButton.setOnClickListener(dpClickListener);

    }

    /**
     * Opens a daily puzzle, possibly after a before-ad. The decision is delayed 100 ms, which lets
     * the dimmed buttons and wait icon draw first.
     */
    private View.OnClickListener dpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Drops taps until mOpeningPuzzle is cleared again, so a second tap cannot start a
            // second download or ad.
            if (mOpeningPuzzle){
                App.log("DP onclick ignored - already opening a puzzle.");
                return;
            }
            else {
                mOpeningPuzzle = true;
            }

            App.it.mSoundManager.playTap();

            isBonusPuzzle = false;
            mPuzzleId = (int) v.getTag();
            // Saved on App.it so that, when the board returns with justCompleted, showAfterDPAd
            // knows which daily puzzle to play the after-ad for.
            App.it.mAdLastDate = String.valueOf(mPuzzleId);
            App.log("DP onclick mAdLastDate = " +  App.it.mAdLastDate);

            // Status is read at tap time; the delayed runnable uses this value even if a download
            // changes it in between.
            int puzzleStatus = App.it.mDatabaseFunctions.getPuzzleStatus(mPuzzleId,-1);

            // Dims the tapped button and disables the other two, so the menu shows which puzzle is
            // opening.
            ToggleDailyPuzzleButtonsForTap(v);
            Utils.createWaitWrench(mMainView, mScale);
            App.it.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isCustomer = App.prefs.getBoolean("iscustomer", false);
                    App.log("isCustomer: " + isCustomer);

                    boolean bShowDPAd = mFirebaseRemoteConfig.getString("google_customer_dp_show_ad").equalsIgnoreCase("true");
                    App.log("bShowDPAd: " + bShowDPAd);
                    App.log("puzzleStatus: " + puzzleStatus);
                    // Don't show the ad if...
                    //     the puzzle is started or completed
                    //     it's a customer and they can't see the ad
                    //     they are playing NBO
                    if (puzzleStatus <= 0 && (!isCustomer || bShowDPAd) && !mPlayNBO_Active) {
                        App.log("Show the before ad if available.");
                        boolean bready = true;
                        // Ad placement ids
                        String sWhich = "";
                        // Called with before=true, getAdType returns only AdTypeDBT, AdTypeDBT1 or
                        // AdTypeDBT2, so in this branch the placement is always one of the three
                        // daily ones.
                        AdServiceActivity.AdType currentAdType = getAdType(String.valueOf(mPuzzleId), true);
                        if (currentAdType == AdServiceActivity.AdType.AdTypeBDP) {
                            sWhich = Consts.PlacementBonusToday;
                        }
                        else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT || currentAdType == AdServiceActivity.AdType.AdTypeDAT){
                            sWhich = Consts.PlacementDailyToday;
                        }
                        else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT1 || currentAdType == AdServiceActivity.AdType.AdTypeDAT1){
                            sWhich = Consts.PlacementDailyMinus1;
                        }
                        else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT2 || currentAdType == AdServiceActivity.AdType.AdTypeDAT2){
                            sWhich = Consts.PlacementDailyMinus2;
                        }

                        // If the ad is ready then show it
                        if (Utils.isOnline(null)) {
                            // Ad availability may not be loaded yet
                            if (App.it.adAvailableMap == null) {
                                if (App.it.mainAct == null) {
                                    App.it.mainAct = new ScreenTitle();
                                }
                                App.it.mainAct.requestAds();
                            }
                            App.log("adAvailableMap " + sWhich + ": " + App.it.adAvailableMap.get(sWhich));
                            // The stored value is unboxed straight to boolean, so the lookup
                            // depends on the map holding an entry for sWhich.
                            bready = App.it.adAvailableMap.get(sWhich);
                            if (bready) {
                                App.log("DP " + mPuzzleId + " not a Cust maybe show 'before' ad.");
                                // The download starts first; the ad plays while it runs, and
                                // goToGameBoard polls if the puzzle is still missing afterwards.
                                DailyPuzzle.getDailyPuzzle(String.valueOf(mPuzzleId), ScreenDailyPuzzleMenu.this, true);

                                // showAd returns false when the remote config flag for this slot
                                // and phase is not "true"; in that case no ad runs and the board
                                // opens, or waits for the download, right away.
                                adVideoPlayed = showAd(String.valueOf(mPuzzleId), true);
                                App.log("DP clicked showing ad: " + adVideoPlayed);
                                if (!adVideoPlayed) {
                                    App.log("Not playing before ad, so go straight to GB.");
                                    goToGameBoard(String.valueOf(mPuzzleId));
                                }
                            } else {
                                App.log("Ad not available yet so go straight to gameboard");
                                // No ad is ready, so only the download is started, with false as
                                // the third argument.
                                DailyPuzzle.getDailyPuzzle(String.valueOf(mPuzzleId), ScreenDailyPuzzleMenu.this, false);
                            }
                        }
                        else {
                            //Let them know we have no internet
                            Utils.removeWaitWrench(mMainView);
                            // Offline: the wait icon is removed, a popup is shown, all three
                            // buttons are restored and the guard is cleared so the user can tap
                            // again.
                            showPopup("", getResources().getString(R.string.no_internet), 40);
                            ToggleDailyPuzzleButtons(true);
                            mOpeningPuzzle = false;
                        }
                    } else {
                        App.log("DP " + mPuzzleId + " isCust but don't show ad. goToGameBoard");
                        // No ad in this branch. A puzzle not yet downloaded is fetched; any other
                        // status goes to the board, which opens once the puzzle is in the
                        // database.
                        if (puzzleStatus == Consts.StatusNotDownloaded) {
                            DailyPuzzle.getDailyPuzzle(String.valueOf(mPuzzleId), ScreenDailyPuzzleMenu.this, false);
                        }
                        else {
                            goToGameBoard(String.valueOf(mPuzzleId));
                        }
                    }
                }
                    },100);
            }
    };

    private void handleFirebase() {
        // Fetched values are accepted at most every 60 seconds. Values only take effect once
        // activate() runs on a successful fetch, so a failed fetch leaves the previously active
        // values in use.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetch(60).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    App.log("Firebase fetch successful.");
                    mFirebaseRemoteConfig.activate();
                } else {
                    App.log("Firebase fetch NOT successful.");
                }
            }
        });


    }

    /**
     * Rebuilds the older-pack grid from the database, two buttons per row. The first list entry's
     * slot becomes the bonus button and the second becomes Last 30 Days; every later entry becomes
     * a pack button with a price. processPrices, processPurchase and processRestore call it again,
     * so it clears the container first.
     */
    private void setupOlderDPPackButtons() {
        App.log("ScreenDailyPuzzleMenu - setupOlderDPPackButtons");
        LinearLayout.LayoutParams linParams;
        MWPack packInfo;

        Calendar.getInstance();
        String sPackName;
        String sPackPrice;
        int buttonWidth = 225;
        int buttonHeight = 75;
        int buttonMarginTop = 10;
        int buttonMarginLeft = 5;
        int buttonMarginRight = 5;
        int buttonMarginBottom = 10;
        int buttonTitleSize;
        int buttonPriceSize;
        int iPackStatus;

        String cStoreId;
        int iWidth;
        LinearLayout mDailyPuzzleLayoutRow = null;

        buttonWidth = Utils.getScaleValue(buttonWidth);
        buttonHeight = Utils.getScaleValue(buttonHeight);
        buttonMarginTop = Utils.getScaleValue(buttonMarginTop);
        buttonMarginLeft = Utils.getScaleValue(buttonMarginLeft);
        buttonMarginRight = Utils.getScaleValue(buttonMarginRight);
        buttonMarginBottom = Utils.getScaleValue(buttonMarginBottom);

        // Title and price text are both two thirds of mFontSize; setButtonPrice later shrinks the
        // price to 75% of the title.
        buttonTitleSize =  (int) (mFontSize/1.5);
        buttonPriceSize =  (int) (mFontSize/1.5);

        // Label width is the button width minus its side margins.
        iWidth = buttonWidth - (buttonMarginLeft + buttonMarginRight);

        mDPPuzzleLayout = findViewById(R.id.olderDPPuzzleLayout);
        // Clearing first lets this run repeatedly without duplicating rows.
        mDPPuzzleLayout.removeAllViews();
        FrameLayout.LayoutParams olderPacksParams = (FrameLayout.LayoutParams) mDPPuzzleLayout.getLayoutParams();
        olderPacksParams.setMargins(0, Utils.getScaleValue(20),0,0);
        mDPPuzzleLayout.setLayoutParams(olderPacksParams);

        ArrayList<MWPack> myDPPacks = App.it.mDatabaseFunctions.getOlderDPPacks();

        // Sets oldDPPurchaseMade from the Purchased values as loaded, before the loop below
        // adjusts any Play NBO pack.
        checkForOlderDPPurchases(myDPPacks);

        boolean bPlayNBO = App.prefs.getBoolean("PLAY_NBO_ACTIVE",false);
        int packNumber = myDPPacks.size();
        int maxPerRow = 2;
        // One row per two entries, rounded up; for example, 5 entries give 3 rows, and the inner
        // loop leaves the last row with a single button.
        double maxRows = Math.ceil((double) packNumber / 2);

        if (Utils.mod(packNumber, 2) == 0) {
            maxRows = (double) packNumber / 2;
        }
        int x = 0;
        // x indexes the pack list across all rows; the x < packNumber check stops the final row
        // from reading past the end when the count is odd.
        for (int r = 0; r < maxRows; r++) {
            mDailyPuzzleLayoutRow = new LinearLayout(this);
            mDailyPuzzleLayoutRow.setOrientation(LinearLayout.HORIZONTAL);

            linParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            linParams.gravity = Gravity.CENTER_HORIZONTAL;
            linParams.setMargins(0, 0, 0, 0);

            for (int co = 0; co < maxPerRow; co++) {
                final FrameLayout thisDPLayout;
                TextView mDPButtonPrice;

                if (x < packNumber) {
                    packInfo = myDPPacks.get(x);
                    sPackName = packInfo.Name;
                    iPackStatus = packInfo.Status;
                    cStoreId = packInfo.StoreId;

                    // A pack bought through Play NBO counts as unpurchased while Play NBO is off,
                    // so it gets a price and the purchase flow again. This changes only the object
                    // in memory.
                    if (packInfo.PurchaseType != null && packInfo.PurchaseType.equals("PURCHASE_TYPE_PLAYNBO_PAID") && !bPlayNBO){
                        App.log("Was Play NBO but not purchased now: " + cStoreId);
                        packInfo.Purchased = false;
                    }

                    // The first slot is the bonus puzzle button
                    if (r == 0 && co == 0) {
                        thisDPLayout = setupBonusDPButton(mDailyPuzzleLayoutRow, linParams, buttonWidth, buttonHeight, buttonMarginLeft, buttonMarginTop,
                                buttonMarginRight);
                        mDPButtonPrice = null;
                    }
                    else
                    {
                        thisDPLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.daily_puzzle_button, null, false).findViewById(R.id.daily_puzzle_button);
                        mDailyPuzzleLayoutRow.addView(thisDPLayout);
                        // The MWPack is stored as the tag so dpPackClickListener can make it
                        // App.it.currentPack.
                        thisDPLayout.setTag(packInfo);

                        thisDPLayout.setBackground(Utils.createRectShapeWithBorder(Utils.getScaleValue(8),
                                Utils.getScaleValue(4),
                                getColor(R.color.colorButtonPackPuzzleBack),
                                getColor(R.color.colorButtonPackPuzzleOutline),
                                0,0,0,0));

                        int bottomMargin = 0;
                        // Only the last pack button gets extra space below it, as a raw 30 px that
                        // is not scaled.
                        if (x == packNumber - 1 ) bottomMargin = 30;
                        linParams.width = buttonWidth;
                        linParams.height = buttonHeight;
                        linParams.setMargins(buttonMarginLeft, buttonMarginTop, buttonMarginRight, bottomMargin);
                        thisDPLayout.setLayoutParams(linParams);

                        TextView mDPButtonTitle = thisDPLayout.findViewById(R.id.daily_puzzle_button_title);
                        mDPButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTitleSize);
                        FrameLayout.LayoutParams layoutParamsLabel = (FrameLayout.LayoutParams) mDPButtonTitle.getLayoutParams();
                        layoutParamsLabel.width = iWidth;
                        mDPButtonTitle.setLayoutParams(layoutParamsLabel);
                        mDPButtonTitle.setText(sPackName);
                        mDPButtonTitle.setTypeface(App.typefaceReg);
                        mDPButtonTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                        mDPButtonPrice = thisDPLayout.findViewById(R.id.daily_puzzle_button_price);
                        mDPButtonPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPriceSize);
                        mDPButtonPrice.setText("");

                        TextView mDPButtonStatus = thisDPLayout.findViewById(R.id.daily_puzzle_button_status);
                        mDPButtonStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, linParams.height / 5);
                        mDPButtonStatus.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
                        mDPButtonStatus.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                        mDPButtonStatus.setText("");
                        // Pack status uses the pack constants: not started shows nothing, complete
                        // shows a check mark, anything else an ellipsis.
                        if (iPackStatus != Consts.StatusPackNotStarted){
                            if (packInfo.Status == Consts.StatusPackComplete){
                                mDPButtonStatus.setText("\u221A");
                            }
                            else {
                                mDPButtonStatus.setText("\u2026");
                            }
                        }

                        FrameLayout.LayoutParams layoutParamsStatus = (FrameLayout.LayoutParams) mDPButtonStatus.getLayoutParams();
                        layoutParamsStatus.width = buttonWidth;
                        layoutParamsStatus.rightMargin = linParams.height / 8;
                        layoutParamsStatus.bottomMargin = linParams.height / 12;
                        mDPButtonStatus.setLayoutParams(layoutParamsStatus);
                    }

                    if (r == 0 && co == 0) {
                        // The bonus button sets up its own click handling
                    }
                    else if (r == 0 && co == 1) {
                        // Second slot: no price, and a tap goes to the Last 30 Days handling
                        // instead of a purchase.
                        mDPButtonPrice.setText("");
                        thisDPLayout.setOnClickListener(last30ClickListener);
                    }
                    else {
                        // Purchased packs keep an empty price label. Unpurchased ones show the
                        // cached store price, or "Not Available" when none is cached or the store
                        // is offline, and that case disables the button.
                        if (!packInfo.Purchased) {
                            sPackPrice = App.it.mPriceInfo.get(cStoreId);
                            if (sPackPrice == null || !mMarketAvailable)
                                sPackPrice = "Not Available";

                            setButtonPrice(thisDPLayout, buttonWidth, sPackPrice, packInfo.PuzzleCount);
                            if (sPackPrice.equals("Not Available")) {
                                disableButton(thisDPLayout);
                            }
                        }

                        // Set even on disabled buttons; a disabled view does not receive clicks,
                        // so only priced or purchased packs respond.
                        thisDPLayout.setOnClickListener(dpPackClickListener);
                    }
                    thisDPLayout.setSoundEffectsEnabled(false);

                    x++;
                }

            }
            mDPPuzzleLayout.addView(mDailyPuzzleLayoutRow);
        }
    }

    /**
     * Buys App.it.currentPack, which dpPackClickListener set before opening the confirmation
     * popup. Nothing happens unless confirmed is true.
     */
    public void purchasePack(boolean confirmed){
        if (confirmed)
            purchaseProduct(App.it.currentPack.StoreId);
    }

    /**
     * Shows "<count> Puzzles - <price>" at 75% of the title's current pixel size, or the plain
     * "Not Available" text; for example, 31 and a price string give "31 Puzzles - " followed by
     * that price.
     */
    private void setButtonPrice(FrameLayout thisDPLayout, int buttonWidth, String sPackPrice, int puzzleCount) {
        TextView mDPButtonTitle = thisDPLayout.findViewById(R.id.daily_puzzle_button_title);
        TextView mDPButtonPrice = thisDPLayout.findViewById(R.id.daily_puzzle_button_price);
        mDPButtonPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mDPButtonTitle.getTextSize() * .75));
        mDPButtonPrice.setPadding(0, 0, 0, Utils.getScaleValue(3));
        mDPButtonPrice.setTypeface(App.typefaceHarmoniaReg);
        mDPButtonPrice.setText(!sPackPrice.equals("Not Available") ? String.format("%d Puzzles - %s", puzzleCount, sPackPrice) : sPackPrice);
        mDPButtonPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    /**
     * Greys the title and swaps in a rounded grey border shape. setEnabled(false) is what stops
     * taps, and the version flag picks between setBackground and the older setBackgroundDrawable.
     */
    private void disableButton(FrameLayout thisDPLayout) {
        ((TextView) thisDPLayout.findViewById(R.id.daily_puzzle_button_title))
                .setTextColor(getColor(R.color.colorButtonPackPuzzleTextDisabled));
        GradientDrawable disabledShape = new GradientDrawable();
        disabledShape.setCornerRadius(Utils.getScaleValue(6));
        disabledShape.setColor(getColor(R.color.colorButtonPackPuzzleBackDisabled));
        disabledShape.setStroke(Utils.getScaleValue(3), getColor(R.color.colorButtonPackPuzzleOutlineDisabled));
        thisDPLayout.setEnabled(false);
        if (App.it.isVersion16_Plus) {
            thisDPLayout.setBackground(disabledShape);
        }
        else {
            thisDPLayout.setBackgroundDrawable(disabledShape);
        }
    }

    /**
     * Stops at the first purchased pack, since one is enough to unlock Last 30 Days.
     */
    private void checkForOlderDPPurchases(ArrayList<MWPack> myDPPacks) {
        for (MWPack packInfo : myDPPacks) {
            App.log("ScreenDailyPuzzleMenu  packInfo.Name= " + packInfo.Name + "/" + packInfo.Purchased);
            if (packInfo.Purchased) {
                oldDPPurchaseMade = true;
                break;
            }
        }
    }

    private View.OnClickListener last30ClickListener = new View.OnClickListener(){
        @Override
        public void onClick(final View v) {
            App.it.mSoundManager.playTap();

            // Without a purchase this shows a hint popup and stays here; with one it opens the
            // Last 30 Days menu and finishes this screen.
            if (!oldDPPurchaseMade){
                Intent intent = new Intent(ScreenDailyPuzzleMenu.this, PopupGeneric.class);
                intent.putExtra("popupTitle", "");
                intent.putExtra("popupMessage", "To unlock the Last 30 Days purchase any pack on this screen.");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            else {
                Intent intent = new Intent(ScreenDailyPuzzleMenu.this, ScreenLast30DaysMenu.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    private View.OnClickListener dpPackClickListener = new View.OnClickListener(){
        @Override
        public void onClick(final View v) {
            App.it.mSoundManager.playTap();
            // Stored on App.it before the delay, so both the month screen and purchasePack read
            // the pack that was tapped.
            App.it.currentPack  = (MWPack) v.getTag();

            v.setAlpha(0.5f);
            // Auto-release after delay
            App.it.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setAlpha(1.0f);
                    // Purchased packs open their month screen; others open the purchase
                    // confirmation popup, while this screen stays open.
                    if (App.it.currentPack.Purchased) {
                        Intent intent = new Intent(ScreenDailyPuzzleMenu.this, ScreenDailyPuzzleMonth.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    else {
                        App.log("Start purchase Pack process.");

                        Intent intent = new Intent(ScreenDailyPuzzleMenu.this, PopupConfirmDPPurchase.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            }, 100);
        }
    };

    /**
     * Builds the bonus button for today's date. Its tag holds the plain eight-digit code, and its
     * status is read under the code with "1" appended, the same serial dpBonusClickListener
     * builds.
     */
    private FrameLayout setupBonusDPButton(LinearLayout buttonRow, LinearLayout.LayoutParams linParams, int buttonWidth, int buttonHeight,
                                           int buttonMarginLeft, int buttonMarginTop, int buttonMarginRight){
        int iWidth;
        SimpleDateFormat packCodeFormat =  new SimpleDateFormat("yyyyMMdd");
        Date dateToday = Calendar.getInstance().getTime();
        Integer iPackCode = Integer.parseInt(packCodeFormat.format(dateToday));
        String sPuzzleID = iPackCode + "1";
        int iPackStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(sPuzzleID),-1);

        // The title is mFontSize/2 and the subtitle mFontSize/2.5. With Play NBO the subtitle is
        // hidden and the title is centered and enlarged to mFontSize/1.5.
        int buttonTitleSize = (int) (mFontSize / 2F);
        int buttonSubTitleSize = (int) (mFontSize / 2.5);

        iWidth = buttonWidth - (buttonMarginLeft + buttonMarginRight);

        FrameLayout thisDPLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.bonus_dp_button, null, false)
                .findViewById(R.id.bonus_dp_button);
        buttonRow.addView(thisDPLayout);
        Utils.setButtonBorder(thisDPLayout, this);


        App.log("Bonus pack ID: " + iPackCode);
        thisDPLayout.setTag(iPackCode);

        linParams.width = buttonWidth;
        linParams.height = buttonHeight;
        // Writes into the row's shared LinearLayout.LayoutParams object, which the caller also
        // uses for the next button in the row.
        linParams.setMargins(buttonMarginLeft, buttonMarginTop, buttonMarginRight, 0);
        thisDPLayout.setLayoutParams(linParams);

        TextView mDPButtonTitle = thisDPLayout.findViewById(R.id.bonus_dp_button_title);
        mDPButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTitleSize);
        FrameLayout.LayoutParams layoutParamsLabel = (FrameLayout.LayoutParams) mDPButtonTitle.getLayoutParams();
        layoutParamsLabel.width = iWidth;
        if (mPlayNBO_Active) {
            layoutParamsLabel.gravity = Gravity.CENTER_VERTICAL;
            mDPButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFontSize / 1.5));
        }
        else {
            layoutParamsLabel.setMargins(0,Utils.getScaleValue(10),0,0);
        }
        mDPButtonTitle.setLayoutParams(layoutParamsLabel);
        mDPButtonTitle.setText("Today's Bonus Puzzle");
        mDPButtonTitle.setTypeface(App.typefaceReg);
        mDPButtonTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        TextView mDPButtonSubTitle = thisDPLayout.findViewById(R.id.bonus_dp_button_sub_title);
        if (mPlayNBO_Active) {
            mDPButtonSubTitle.setVisibility(View.INVISIBLE);
        }
        else {
            mDPButtonSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSubTitleSize);
            FrameLayout.LayoutParams priceParamsLabel = (FrameLayout.LayoutParams) mDPButtonSubTitle.getLayoutParams();
            priceParamsLabel.width = iWidth;
            priceParamsLabel.setMargins(0,Utils.getScaleValue(30),0,0);
            mDPButtonSubTitle.setLayoutParams(priceParamsLabel);
            mDPButtonSubTitle.setTypeface(App.typefaceReg);
            mDPButtonSubTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }

        TextView mDPButtonStatus = thisDPLayout.findViewById(R.id.bonus_dp_button_status);
        mDPButtonStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, linParams.height / 5);
        mDPButtonStatus.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
        mDPButtonStatus.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        mDPButtonStatus.setText("");
        // Any positive status means the bonus puzzle is started; complete shows a check mark,
        // other positive values an ellipsis.
        if (iPackStatus > 0){
            if (iPackStatus == Consts.StatusComplete){
                mDPButtonStatus.setText("\u221A");
            }
            else {
                mDPButtonStatus.setText("\u2026");
            }
        }
        FrameLayout.LayoutParams layoutParamsStatus = (FrameLayout.LayoutParams) mDPButtonStatus.getLayoutParams();
        layoutParamsStatus.width = buttonWidth;
        layoutParamsStatus.bottomMargin = layoutParamsStatus.height / 12;
        mDPButtonStatus.setLayoutParams(layoutParamsStatus);

        thisDPLayout.setOnClickListener(dpBonusClickListener);

        return thisDPLayout;
    }

    /**
     * Opens today's bonus puzzle. A started bonus opens at once; otherwise the download starts
     * and, after 100 ms, an ad check decides whether the bonus ad plays first.
     */
    private View.OnClickListener dpBonusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOpeningPuzzle){
                App.log("Bonus DP onclick ignored - already opening a puzzle.");
                return;
            }
            else {
                mOpeningPuzzle = true;
            }

            App.it.mSoundManager.playTap();

            isBonusPuzzle = true;
            App.log("bonus DP id b4: " + v.getTag());
            // The tag is the plain date code, so the bonus serial is formed here by appending "1".
            mPuzzleId = (int) v.getTag();
            App.log("bonus DP id afta: " + mPuzzleId);
            String sPuzzleID = mPuzzleId + "1";
            App.log("bonus DP sPuzzleID: " + sPuzzleID);

            Utils.createWaitWrench(mMainView, mScale);

            int iPackStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(sPuzzleID),-1);
            // A status of 1 or more means the bonus is already stored, so the board opens directly
            // and no ad is shown.
            if (iPackStatus >= 1) {
                goToGameBoard(sPuzzleID);
                Utils.removeWaitWrench(mMainView);
            }
            else {
                if (iPackStatus <= 0) {
                    App.log("Downloading Bonus DP: " + mPuzzleId);
                    DailyPuzzle.getBonusDailyPuzzle(String.valueOf(mPuzzleId), ScreenDailyPuzzleMenu.this, true);
                }
                App.it.mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (Utils.isOnline(ScreenDailyPuzzleMenu.this)) {
                                                        //Check to see if the bonus ad is available
                                                        if (App.it.adAvailableMap != null && App.it.adAvailableMap.get(Consts.PlacementBonusToday)) {
                                                            boolean isCustomer = App.prefs.getBoolean("iscustomer", false);
                                                            String sShowBonusAd = mFirebaseRemoteConfig.getString("google_customer_bonus_show_ad");
                                                            final boolean showBDPAd = sShowBonusAd.equalsIgnoreCase("true");
                                                            App.log("Bonus DP showBDPAd = " + sShowBonusAd);

                                                            // Customers see the ad only when the remote flag
                                                            // allows it; Play NBO never shows it.
                                                            if ((isCustomer && !showBDPAd) || mPlayNBO_Active) {
                                                                App.log("Bonus DP don't show an add to a customer.");
                                                                goToGameBoard(sPuzzleID);
                                                            } else {
                                                                // Hides the ad background before the bonus ad is
                                                                // launched.
                                                                FrameLayout bpdLayout = findViewById(R.id.adBackground);
                                                                bpdLayout.setVisibility(View.INVISIBLE);

                                                                loadAdService(AdServiceActivity.AdType.AdTypeBDP, "BonusDailyPuzzle");

                                                                // Set after the launch so that adFinished or
                                                                // onResume opens the bonus board when the ad ends.
                                                                adVideoPlayed = true;
                                                            }
                                                        } else {
                                                            //Let's help them along
                                                            if (App.it.adAvailableMap == null) {
                                                                if (App.it.mainAct == null) {
                                                                    App.it.mainAct = new ScreenTitle();
                                                                }
                                                                App.it.mainAct.requestAds();
                                                            }

                                                            App.log("Bonus DP Ad not available yet so go straight to GB.");
                                                            goToGameBoard(sPuzzleID);
                                                        }
                                                    } else {
                                                        Utils.removeWaitWrench(mMainView);
                                                        // Offline: a not-started bonus still goes to the
                                                        // board, which polls for the download; any other
                                                        // status just clears the guard so the button can be
                                                        // tapped again.
                                                        if (iPackStatus == Consts.StatusNotStarted) {
                                                            goToGameBoard(sPuzzleID);
                                                        } else {
                                                            mOpeningPuzzle = false;
                                                        }
                                                    }
                                                }
                                            }, 100);
            }
        }
    };

    // Returns 1 when all 30 days are completed, 2 when some are played, otherwise 0
    private int getLast30DayStatus(){
        int iCompleted = 0;
        int iStarted = 0;
        int iDaysInMonth = 30;
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE,-3); //Start before the three daily puzzle buttons
        SimpleDateFormat packCodeFormat =  new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String sPuzzleCode = packCodeFormat.format(cal.getTime());
        int iPuzzleStatus;
        for (int i = 0; i < iDaysInMonth; i++){
            iPuzzleStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(sPuzzleCode),-1);
            if (iPuzzleStatus == 1){
                iCompleted++;
            }
            else if (iPuzzleStatus > 1){
                iStarted++;
            }

            cal.add(Calendar.DATE,-1); //Back one more day
            sPuzzleCode = packCodeFormat.format(cal.getTime());
        }

        if (iCompleted == iDaysInMonth){
            return 1;
        }
        else if ((iCompleted > 0 && iDaysInMonth > iCompleted) || iStarted > 1){
            return 2;
        }
        else {
            return 0;
        }
    }
    /**
     * Removes the wait icon first, so the popup is never shown over a spinning wrench; pHeight is
     * passed as messageHeight.
     */
    private void showPopup(String pPopupTitle, String pPopupMessage, int pHeight){
        Utils.removeWaitWrench(mMainView);

        Intent intent = new Intent(this, PopupGeneric.class);
        intent.putExtra("popupTitle",pPopupTitle);
        intent.putExtra("popupMessage", pPopupMessage);
        intent.putExtra("messageHeight", pHeight);

        startActivity(intent);
        overridePendingTransition(0,0);
    }

    private void ToggleDailyPuzzleButtons(boolean pEnable){
        ToggleDailyPuzzleButton(R.id.dpBtnFrame3, pEnable);
        ToggleDailyPuzzleButton(R.id.dpBtnFrame2, pEnable);
        ToggleDailyPuzzleButton(R.id.dpBtnFrame1, pEnable);
    }

    /**
     * The tapped button is dimmed and disabled; the other two are only disabled and keep their
     * colors.
     */
    private void ToggleDailyPuzzleButtonsForTap(View pTouched){
        ToggleDailyPuzzleButtonForTap(R.id.dpBtnFrame3, pTouched);
        ToggleDailyPuzzleButtonForTap(R.id.dpBtnFrame2, pTouched);
        ToggleDailyPuzzleButtonForTap(R.id.dpBtnFrame1, pTouched);
    }

    private void ToggleDailyPuzzleButtonForTap(int pLayoutID, View pTouched){
        final FrameLayout thisDPLayout = mMainView.findViewById(pLayoutID);

        View dpBtnTop = thisDPLayout.findViewById(R.id.btnTop);

        if(dpBtnTop == pTouched)
            ToggleDailyPuzzleButton(pLayoutID, false);
        else
            dpBtnTop.setEnabled(false);

    }

    /**
     * Enables or disables the tap target and switches the button, header, date and title bar
     * between the normal and dimmed colors.
     */
    private void ToggleDailyPuzzleButton(int pLayoutID, boolean pEnable){
        final FrameLayout thisDPLayout = mMainView.findViewById(pLayoutID);
        Button dpButton = thisDPLayout.findViewById(R.id.dpBtn);
        TextView headerTV = thisDPLayout.findViewById(R.id.dpButtonHeaderTV);
        TextView dateTV = thisDPLayout.findViewById(R.id.dpButtonTV);
        FrameLayout dayTitle = thisDPLayout.findViewById(R.id.dpDayTitle);

        thisDPLayout.findViewById(R.id.btnTop).setEnabled(pEnable);
        if (pEnable){
            dpButton.setBackgroundColor(getColor(R.color.colorMwGreen));
            headerTV.setTextColor(getColor(R.color.colorMwDpWhite));
            dateTV.setTextColor(getColor(R.color.colorMwDpWhite));
            dayTitle.setBackgroundColor(getColor(R.color.colorMwBrown));
        }
        else {
            dpButton.setBackgroundColor(getColor(R.color.colorMwDpDimmedGreen));
            headerTV.setTextColor(getColor(R.color.colorMwDpDimmedYellow));
            dateTV.setTextColor(getColor(R.color.colorMwDpDimmedYellow));
            dayTitle.setBackgroundColor(getColor(R.color.colorMwDpDimmedBrown));
        }
    }

    /**
     * The ad square is mImageW wide, centered by its left margin: a 1080 px screen with a 540 px
     * image gets a 270 px margin. Play NBO hides the frame and skips the sizing.
     */
    private void setupAdImage() {
        mAdImageFrame = mMainView.findViewById(R.id.adImageFrame);
        if (mPlayNBO_Active) {
            mAdImageFrame.setVisibility(View.INVISIBLE);
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAdImageFrame.getLayoutParams();
        layoutParams.width = mImageW;
        layoutParams.height = mImageW;
        int screenWidth = Utils.getDisplayWidth();
        Utils.getDisplayHeight();
        int padding = Utils.getScaleValue(32);
        layoutParams.setMargins((screenWidth - mImageW) / 2, 0, 0, padding);
        mAdImageFrame.setLayoutParams(layoutParams);
    }

    private void drawAd() {
        try {
            // Draws the stored ad into the frame at the full square size; the border is shown only
            // when App.it.mAdIsAvailable is true.
            Ad.show(this, mAdImageFrame, 0, 0, mImageW, mImageW);
            toggleAdFrame(App.it.mAdIsAvailable);
        } catch (Exception e) {
            App.log("ScreenDailyPuzzleMenu drawAd - Exception=" + e);
        }
    }
    private void downloadAd() {
        try {
            if (!mPlayNBO_Active) {
                // Skipped entirely in Play NBO mode, since no ad is shown there.
                Ad.downloadAd(this, App.it.mAppID, App.it.blizzardTestMode, Utils.getCurrentVersion());
            }
        } catch (Exception e) {
            App.log("ScreenDailyPuzzleMenu downloadAd - Exception=" + e);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden border takes no layout space.
     */
    private void toggleAdFrame(boolean pShow) {
        mAdImageBorder = mMainView.findViewById(R.id.adImageBorder);
        if (pShow) {
            mAdImageBorder.setVisibility(View.VISIBLE);
        } else {
            mAdImageBorder.setVisibility(View.GONE);
        }
    }
    //endregion Handlers------------------------------------------------------------------------------------------------------------------------------------

    //region Gameboard Utilities--------------------------------------------------------------------

    // Polls until the puzzle is in the database, then opens the gameboard; a failed download
    // (dailyPuzzleResponse clears mOpeningPuzzle) or leaving the menu ends the polling.
    private void gotoGameBoardWhenDownloaded(final String sSerialDate) {
        App.log("ScreenDailyPuzzleMenu gotoGameBoardWhenDownloaded");
        App.it.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked every 250 ms; the board opens as soon as the status is above
                // StatusNotDownloaded.
                int puzzleStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(sSerialDate),-1);
                App.log("ScreenDailyPuzzleMenu gotoGameBoardWhenDownloaded puzzleStatus(" + puzzleStatus + ") downloaded: " + (puzzleStatus > -1));
                if (puzzleStatus > Consts.StatusNotDownloaded) {
                    goToGameBoardNow(sSerialDate);
                }
                else if (mOpeningPuzzle && !isFinishing()) {
                    gotoGameBoardWhenDownloaded(sSerialDate);
                }
            }
        }, 250);
    }

    private void goToGameBoardNow(String sSerialDate) {
        App.log("ScreenDailyPuzzleMenu goToGameBoardNow");
        // A menu that was left opens no board: a download or poll that ends later stops here.
        if (isFinishing()) return;
        Intent intent = new Intent(this, ScreenGameboard.class);
        // The gameboard reads the pack and puzzle as one string: -1 for the daily pack, then the
        // serial date, which carries the "1" suffix for bonus puzzles.
        intent.putExtra("packAndpuzzleID", "-1," + sSerialDate);
        intent.putExtra("isBonusDP", (isBonusPuzzle) ? 1 : 0);

        startActivity(intent);
        // This menu finishes when the board opens; coming back builds a fresh instance, which may
        // carry justCompleted.
        finish();
        overridePendingTransition(0, 0);
    }

    public void goToGameBoard(String sSerialDate) {
        App.log("ScreenDailyPuzzleMenu goToGameBoard: " + sSerialDate + "; mPuzzleId: " + mPuzzleId + "; adVideoPlayed = " + adVideoPlayed);
        // Records this screen as the sender before the board opens.
        App.it.mPuzzleSenderScreen = "ScreenDailyPuzzleMenu";

        int puzzleStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(sSerialDate),-1);
        // Puzzles already in the database open at once; otherwise polling starts and ends when the
        // puzzle arrives, the guard is cleared or the menu finishes.
        if (puzzleStatus > Consts.StatusNotDownloaded) {
            goToGameBoardNow(sSerialDate);
        }
        else {
            gotoGameBoardWhenDownloaded(sSerialDate);
        }
    }

    /**
     * Download failure callback. It restores the three buttons and clears mOpeningPuzzle, which
     * also ends any polling, then shows the response with its "ERROR: " prefix removed.
     */
    public void dailyPuzzleResponse(String response, String serialDate) {
        App.log("ScreenDailyPuzzleMenu DP FAILED");
        ToggleDailyPuzzleButtons(true);
        mOpeningPuzzle = false;
        Intent intent = new Intent(this, PopupGeneric.class);
        intent.putExtra("popupTitle", "");
        intent.putExtra("popupMessage", response.replace("ERROR: ", ""));

        startActivity(intent);
        overridePendingTransition(0, 0);
        Utils.removeWaitWrench(mMainView);
    }

    public void processPrices(Map<String, String> priceInfo, boolean restored) {
        App.log(String.format("ScreenDailyPuzzleMenu Processing %d prices", priceInfo.size()));
        App.log(String.format("ScreenDailyPuzzleMenu Processing " + restored));
        // Rebuilds the pack grid only for a non-empty, non-restored price update; a restore
        // rebuilds through processRestore instead.
        if (priceInfo.size() > 0 && !restored) {
            setupOlderDPPackButtons();
        }
    }

    public void processPurchase(int resultCode, String sku) {
        App.log("ScreenDailyPuzzleMenu Purchase result: " + resultCode);
        Utils.processPurchase(resultCode, sku);
        // Utils.processPurchase handles the result code first, so the rebuilt grid reflects its
        // outcome.
        setupOlderDPPackButtons();
    }

    public void processRestore(List<String> restoredSkus) {
        App.log(String.format("ScreenDailyPuzzleMenu processRestore result: %d", restoredSkus.size()));
        // An empty restore list changes nothing and leaves the grid as it is.
        if (restoredSkus.size() != 0) {
            App.log(String.format("ScreenDailyPuzzleMenu processRestore"));
            Utils.processRestore(restoredSkus);
            setupOlderDPPackButtons();
        }
    }

//endregion Gameboard Utilities--------------------------------------------------------------------

    //region Ad Service Region--------------------------------------------------------------------

    private AdServiceActivity.AdType getAdType(String dpPuzzleID, boolean before)
    {
        // Maps a button's slot and phase to an ad type, defaulting to AdTypeDBT. For example,
        // yesterday's code maps to "T1" and returns AdTypeDBT1 before the puzzle and AdTypeDAT1
        // after it.
        AdServiceActivity.AdType adType = AdServiceActivity.AdType.AdTypeDBT;
        String sDPDateCode = mDPAdMap.get(dpPuzzleID);
        if (sDPDateCode.equals("T"))  {
            if (before) {
                adType = AdServiceActivity.AdType.AdTypeDBT;
            }
            else {
                adType = AdServiceActivity.AdType.AdTypeDAT;
            }
        }
        else if (sDPDateCode.equals("T1"))  {
            if (before) {
                adType = AdServiceActivity.AdType.AdTypeDBT1;
            }
            else {
                adType = AdServiceActivity.AdType.AdTypeDAT1;
            }
        }
        else if (sDPDateCode.equals("T2"))  {
            if (before) {
                adType = AdServiceActivity.AdType.AdTypeDBT2;
            }
            else {
                adType = AdServiceActivity.AdType.AdTypeDAT2;
            }
        }

        App.log("DP getAdType: " + adType + "; serialDateFinal: " + dpPuzzleID + "; sDPDateCode: " + sDPDateCode);
        return adType;
    }

    private boolean showAd(String serialDate, boolean before){
        // Records whether this was a before-ad; showAfterDPAd uses the value to avoid replaying an
        // after-ad.
        adAfterVideoPlayed = before;
        boolean bReturn = isRemoteConfigSet(serialDate, before);
        App.log("showAd before: " + before + "; remoteConfig: " + bReturn);

        // The wait icon and the ad launch happen only when the slot's remote flag is on;
        // adFinished removes the icon later.
        if(bReturn) {
            Utils.createWaitWrench(mMainView, mScale);
            loadAdService(getAdType(serialDate, before), "ScreenDailyPuzzleMenu");
        }
        return bReturn;
    }

    /**
     * Before and after types for the same day share one placement, so only the slot picks the
     * placement passed to App.it.mainAct.showAd.
     */
    private void loadAdService(AdServiceActivity.AdType adType, String sender){
        if (adType == AdServiceActivity.AdType.AdTypeBDP ) {
            App.log("Show Bonus DP Ad.");
            App.it.mainAct.showAd(Consts.PlacementBonusToday);
        }
        else if (adType == AdServiceActivity.AdType.AdTypeDBT || adType == AdServiceActivity.AdType.AdTypeDAT){
            App.it.mainAct.showAd(Consts.PlacementDailyToday);
            App.log("Show today's regular daily puzzle.");
        }
        else if (adType == AdServiceActivity.AdType.AdTypeDBT1 || adType == AdServiceActivity.AdType.AdTypeDAT1){
            App.it.mainAct.showAd(Consts.PlacementDailyMinus1);
            App.log("Show today's daily puzzle minus 1.");
        }
        else if (adType == AdServiceActivity.AdType.AdTypeDBT2 || adType == AdServiceActivity.AdType.AdTypeDAT2){
            App.it.mainAct.showAd(Consts.PlacementDailyMinus2);
            App.log("Show today's daily puzzle minus 2.");
        }
    }

    /**
     * Picks one of six remote keys from the slot and the before/after phase. This check needs the
     * exact string "true", unlike the case-insensitive customer flags; any exception, such as a
     * code missing from mDPAdMap, yields false.
     */
    private boolean isRemoteConfigSet(String serialDate, boolean before)
    {
        boolean bReturn = false;
        try {
            String sRemoteConfig = "";
            String sDPDateCode = mDPAdMap.get(serialDate);
            if (sDPDateCode.equals("T"))  {
                if (before) {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_before_T_show");
                }
                else {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_after_T_show");
                }
            }
            else if (sDPDateCode.equals("T1"))  {
                if (before) {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_before_Tminus1_show");
                }
                else {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_after_Tminus1_show");
                }
            }
            else if (sDPDateCode.equals("T2"))  {
                if (before) {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_before_Tminus2_show");
                }
                else {
                    sRemoteConfig = mFirebaseRemoteConfig.getString("google_dp_after_Tminus2_show");
                }
            }
            bReturn = sRemoteConfig.equals("true");
            App.log("Firebase RemoteConfigSet: " + sRemoteConfig);
        }
        catch (Exception e)
        {
            App.log("Firebase RemoteConfigSet Exception: " + e.getMessage());
        }
        return bReturn;

    }

    /**
     * After-ad logic for a return from the board. It needs the eight-digit daily code saved on
     * tap, which bonus taps never set. The puzzle must be complete and no after-ad played yet, and
     * the same customer and Play NBO rules as the before-ad apply.
     */
    private void showAfterDPAd() {
        App.log("showAfterDPAd App.it.mAdLastDate = " + App.it.mAdLastDate);

        if (App.it.mAdLastDate != null && (App.it.mAdLastDate.length() > 0) && App.it.mAdLastDate.length() == 8) {
            int puzzleStatus = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(App.it.mAdLastDate),-1);
            boolean bStatusComplete = puzzleStatus == Consts.StatusComplete;
            App.log("showAfterDPAd adAfterVideoPlayed = " + adAfterVideoPlayed + "; StatusComplete = " + bStatusComplete);
            if (!adAfterVideoPlayed && bStatusComplete) {
                boolean isCustomer = App.prefs.getBoolean("iscustomer", false);
                String sShowDPAd = mFirebaseRemoteConfig.getString("google_customer_dp_show_ad");
                boolean showDPAd = sShowDPAd.equalsIgnoreCase("true");
                App.log("showAfterDPAd showDPAd = " + sShowDPAd + "; iscustomer = " + isCustomer);

                // before=false yields an AdTypeDAT variant, so sWhich is one of the three daily
                // placements.
                AdServiceActivity.AdType currentAdType = getAdType(App.it.mAdLastDate, false);

                String sWhich = "";
                if (currentAdType == AdServiceActivity.AdType.AdTypeBDP) {
                    sWhich = Consts.PlacementBonusToday;
                }
                else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT || currentAdType == AdServiceActivity.AdType.AdTypeDAT){
                    sWhich = Consts.PlacementDailyToday;
                }
                else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT1 || currentAdType == AdServiceActivity.AdType.AdTypeDAT1){
                    sWhich = Consts.PlacementDailyMinus1;
                }
                else if (currentAdType == AdServiceActivity.AdType.AdTypeDBT2 || currentAdType == AdServiceActivity.AdType.AdTypeDAT2){
                    sWhich = Consts.PlacementDailyMinus2;
                }

                if ((!isCustomer || showDPAd) && !mPlayNBO_Active) {
                    // The ad is launched only when online and the placement's availability entry
                    // is true; otherwise the menu just stays.
                    if(Utils.isOnline(null )) {
                        if (App.it.adAvailableMap.get(sWhich)) {
                            showAd(App.it.mAdLastDate, false);
                            showingAfterAd = true;
                        }
                    }
                }
                // Cleared and flagged whether or not an ad played, so later resumes do not try
                // again for this completion.
                App.it.mAdLastDate = null;
                adAfterVideoPlayed = true;
            } else {
                App.log("DP back from after Ad.");
                showingAfterAd = false; // the user has returned from the after Ad
            }
        } else {
            // No valid saved code, so no ad will run and the wait icon is removed here.
            Utils.removeWaitWrench(mMainView); // stop the wait icon because we aren't showing an ad
        }
    }

    /**
     * Ad completion callback. It removes the wait icon, opens the pending board when a before-ad
     * was running, and clears the flag so onResume does not open the board a second time.
     */
    public void adFinished(String message){
        App.log("adFinished status = " + message + "; adVideoPlayed = " + adVideoPlayed);

        Utils.removeWaitWrench(mMainView);
        if (adVideoPlayed) {
            goToGameBoard((isBonusPuzzle) ? String.valueOf(mPuzzleId) + "1" : String.valueOf(mPuzzleId));
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
               @Override
               public void run() {
               }
            }
        );
        adVideoPlayed = false;

    }

    //endregion Ad Service Region--------------------------------------------------------------------

    //region Google Specific Code--------------------------------------------------------------------
    public void reachCallBack(boolean marketAvailable) {
        // Stores the new online state and reruns the onResume logic directly, which redraws the ad
        // or resumes a pending board.
        App.log("reachCallBack called.");
        mMarketAvailable = marketAvailable;
        onResume();
    }

    public void requestPrices() {
        Log.d("MW", "requestPrices called");
        // Queries all in-app SKUs, caching each non-empty formatted price under its product ID in
        // App.it.mPriceInfo.
        App.it.billingManager.queryProductDetailsAsync(BillingClient.ProductType.INAPP,  App.it.mAll_SKUs, (billingResult, prod) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w("MW", "Unsuccessful query for type: " + BillingClient.ProductType.INAPP
                        + ". Error code: " + billingResult.getResponseCode());
            }
            else if (prod.getProductDetailsList().size() >0) {
                for (ProductDetails details : prod.getProductDetailsList()) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();

                    Log.d("MW", "Google ProductDetails: " + details.getDescription() + "; price = " + ((offerDetails != null) ? offerDetails.getFormattedPrice() : "n/a"));
                    if (offerDetails != null && offerDetails.getFormattedPrice().length()>0)
                        App.it.mPriceInfo.put(details.getProductId(), offerDetails.getFormattedPrice());
                }
            }
            // Posted to the main handler after either outcome, so the pack grid is rebuilt on the
            // UI thread from whatever prices are cached.
            App.it.mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        processPrices(App.it.mPriceInfo, false);
                    }
                }
            );

        });

    }

    public void purchaseProduct(final String pSKUToPurchase) {
        Log.d("MW", "Purchasing " + pSKUToPurchase);
        mSKU_To_Purchase = pSKUToPurchase;
        // Registers this screen as App.it.StoreScreen before the purchase flow starts, so the
        // result callbacks can reach it.
        App.it.StoreScreen = this;
        App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase,BillingClient.ProductType.INAPP);
    }
    //endregion Google Specific Code--------------------------------------------------------------------

}
