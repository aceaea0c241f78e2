/*
 * Shows one full-screen interstitial ad, chosen by the "AdType" extra, then reports back to the
 * calling screen and closes. onCreate maps the type to an ad unit ID and sets isDailyPuzzleAd. The
 * first onResume calls loadAd, which starts an asynchronous load; any later resume finishes the
 * activity. A loaded ad is shown at once. Dismissal reports "onAdClosed", and a load or show
 * failure reports "FAILED" through onAdMobFailed and endOfTheLine. Both reports go through
 * goBackToCaller, which notifies ScreenDailyPuzzleMenu only when the "Caller" extra names it, and
 * then finishes.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdServiceActivity extends Activity
{
    /**
     * Each constant selects one live ad unit ID in onCreate's if-chain.
     */
    public enum AdType {
        AdTypeBDP,  //Bonus daily puzzle
        AdTypeDBT,  //Before today's regular daily puzzle
        AdTypeDAT,  // After today's regular daily puzzle
        AdTypeDBT1,  //Before yesterday's regular daily puzzle
        AdTypeDAT1,  // After yesterday's regular daily puzzle
        AdTypeDBT2,  //Before the day before yesterday's regular daily puzzle
        AdTypeDAT2,  // After the day before yesterday's regular daily puzzle
    }
    /**
     * Read from the intent extras; it stays null when the intent has no extras.
     */
    private AdType mAdType;

    /**
     * Set by the first loadAd, so the next onResume, such as the one after the ad closes, finishes
     * instead of loading a second ad.
     */
    private boolean mbAdShowing = false;
    /**
     * Compared case-insensitively in goBackToCaller; it becomes null if the extras lack "Caller",
     * and the resulting exception is caught there.
     */
    private String mCaller = "";
    private String mAdMobCode = "";
    /**
     * Assigned only here, so every branch in onCreate picks the live ID rather than
     * kTest_AdMob_Static.
     */
    private boolean mIsLive = true;
    private String msAdType = "Video";
    private boolean isDailyPuzzleAd = false;

    private static final String kLive_AdMob_BDP = "YOUR_ADMOB_BDP_AD_UNIT_ID";
    private static final String kLive_AdMob_Before_T = "YOUR_ADMOB_BEFORE_T_AD_UNIT_ID";
    private static final String kLive_AdMob_After_T = "YOUR_ADMOB_AFTER_T_AD_UNIT_ID";
    private static final String kLive_AdMob_Before_T1 = "YOUR_ADMOB_BEFORE_T1_AD_UNIT_ID";
    private static final String kLive_AdMob_After_T1 = "YOUR_ADMOB_AFTER_T1_AD_UNIT_ID";
    private static final String kLive_AdMob_Before_T2 = "YOUR_ADMOB_BEFORE_T2_AD_UNIT_ID";
    private static final String kLive_AdMob_After_T2 = "YOUR_ADMOB_AFTER_T2_AD_UNIT_ID";
    private static final String kTest_AdMob_BDP = "ca-app-pub-3940256099942544/1033173712"; // test
    private static final String kTest_AdMob_Static = "YOUR_ADMOB_TEST_STATIC_AD_UNIT_ID"; // test
    public static final String kLive_AdMob_AppId = "YOUR_ADMOB_APP_ID";
    /**
     * Assigned for an unrecognised type; isDailyPuzzleAd then stays false, so this code is never
     * passed to a load.
     */
    private static final String kFail_AdMob = "FAIL";

    /**
     * Holds the ad only between onAdLoaded and dismissal or failure; each of those callbacks sets
     * it back to null.
     */
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.log("AdServiceActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_service);
        // With no extras, every field keeps its default, isDailyPuzzleAd stays false and no ad is
        // requested.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCaller = (String)extras.get("Caller");
            // The enum travels as a Serializable extra, so a plain cast recovers it.
            mAdType = (AdType)extras.get("AdType");
            // Every known type, the bonus one included, sets isDailyPuzzleAd, so loadAd shows it.
            if ( mAdType == AdType.AdTypeBDP ) {
                App.log("AdServiceActivity Show Bonus Daily Puzzle Ad.");
                mAdMobCode = mIsLive ? kLive_AdMob_BDP : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDBT ) {
                App.log("AdServiceActivity Show Ad BT: Before today's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_Before_T : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDAT ) {
                App.log("AdServiceActivity Show Ad AT: After today's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_After_T : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDBT1 ) {
                App.log("AdServiceActivity Show Ad BT-1: Before yesterday's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_Before_T1 : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDAT1 ) {
                App.log("AdServiceActivity Show Ad AT-1: After yesterday's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_After_T1 : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDBT2 ) {
                App.log("AdServiceActivity Show Ad BT-2: Before the day before yesterday's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_Before_T2 : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else if ( mAdType == AdType.AdTypeDAT2 ) {
                App.log("AdServiceActivity Show Ad AT-2: After the day before yesterday's regular daily puzzle");
                mAdMobCode = mIsLive ? kLive_AdMob_After_T2 : kTest_AdMob_Static;
                isDailyPuzzleAd = true;
            }
            else {
                mAdMobCode = kFail_AdMob;
            }
        }
        App.log("AdServiceActivity IsLive : " + mIsLive);
    }
    @Override
    public void onStart() {
        super.onStart();
        App.log("AdServiceActivity onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        App.log("AdServiceActivity onResume");
        // Finishing here closes the activity when it returns to the foreground after the ad, even
        // if no callback has fired.
        if ( mbAdShowing )
            finish();
        else
            loadAd();
    }

    public void loadAd() {
        App.log("AdServiceActivity loadAd called");

        // For an unknown type nothing is loaded and nothing calls goBackToCaller, so the caller
        // gets no adFinished message from here.
        if ( isDailyPuzzleAd ) {
            showAdMobAd();
        }
        // Set even when nothing was loaded, so the guard in onResume still finishes the activity
        // on the next resume.
        mbAdShowing = true;
    }

    private void endOfTheLine() {
        goBackToCaller("FAILED");
    }

    /**
     * Call back into the original calling screen.
     */
    private void goBackToCaller(String sMessage){
        App.log("AdServiceActivity goBackToCaller: " + mCaller);
        try {
            if (mCaller.equalsIgnoreCase("ScreenDailyPuzzleMenu")) {
                // The cast assumes the active screen is still that menu; a failed cast or a null
                // ActiveScreen is caught below, so finish() still runs.
                ScreenDailyPuzzleMenu dpMenu = (ScreenDailyPuzzleMenu) App.it.ActiveScreen;
                dpMenu.adFinished(sMessage);
            }
        } catch (Exception e) {
            App.log("AdServiceActivity goBackToCaller error: " + e.getMessage());
        }
        finish();
    }

    /* AdMob */
    private final FullScreenContentCallback adMobContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError e) {
            App.log("AdServiceActivity AdMob onAdFailedToShowFullScreenContent: " + e.getMessage());
            mInterstitialAdMob = null;
            onAdMobFailed();
        } // onAdFailedToShowFullScreenContent

        @Override
        public void onAdDismissedFullScreenContent() {
            App.log("AdServiceActivity AdMob onAdDismissedFullScreenContent.");
            mInterstitialAdMob = null;
            goBackToCaller("onAdClosed");
        } // onAdDismissedFullScreenContent
    };

    private void showAdMobAd(){
        // The load runs asynchronously and both callbacks run later, so loadAd returns before any
        // ad appears.
        InterstitialAd.load(AdServiceActivity.this, mAdMobCode, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                App.log("AdServiceActivity AdMob onAdFailedToLoad: " + loadAdError.getMessage());
                mInterstitialAdMob = null;
                onAdMobFailed();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                App.log("AdServiceActivity AdMob onAdLoaded.");
                mInterstitialAdMob = interstitialAd;
                mInterstitialAdMob.setFullScreenContentCallback(adMobContentCallback);
                mInterstitialAdMob.show(AdServiceActivity.this);
            }
        });
    }

    private void onAdMobFailed() {
        endOfTheLine();
    }
}
