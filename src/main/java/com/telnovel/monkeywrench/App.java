/*
 * Sets up process-wide state at startup and keeps it in static fields and in instance fields
 * reached through App.it. onCreate registers the lifecycle and connectivity handlers and fills the
 * static resource and preference handles. It then opens the database, reads sound and test
 * settings, builds the SKU price map and loads typefaces. Last, it records version, install and
 * device details in SharedPreferences, running some steps only while "install_done" is unset.
 * Other methods check a server version once a day on a background task, which sets needUpdate,
 * start ad and message downloads for ActiveScreen, and provide logging, toast, stream-copy and
 * purchase-logging helpers.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnovel.blizzard2.Ad;
import com.telnovel.blizzard2.Reachability;
import com.telnovel.blizzard2.TinyMessage;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Assigned in onCreate; the static helpers, Reachability and other screens reach the running
     * application through it.
     */
    public static App it;
    public static Resources res;
    public static AssetManager assets;
    public static SharedPreferences prefs;
    /**
     * One editor is shared by the whole app, so any commit() writes every pending put, including
     * ones made by other methods.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static Typeface blueOxTypeface;
    public static Typeface blueOxTypefaceBold;
    public static Typeface typefaceReg;
    public static Typeface typefaceHarmoniaReg;
    public static Typeface typefaceHarmoniaBoldItalic;
    public static Typeface typefaceHarmoniaBold;
    public static Typeface typefaceHarmoniaSemiBold;
    public static Typeface typefaceBold;
    public static boolean tinyMessageDebug;

    public DatabaseFunctions mDatabaseFunctions;
    public boolean mFunnelActive     = true;
    public ImageView mFunnelFinger;
    public       String          currentPackAndPuzzleID;
    public boolean mWelcomeShown=false;
    public boolean mShowPackFinger = true;
    public boolean mShowPuzzleFinger = true;
    public Handler mHandler=new Handler();
    public FrameLayout waitWrenchBackground;

    //Response code 1 or greater means success. 0 or less means failed.
    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    public static final int ALREADY_OWNED = -6;
    public static final int IGNORABLE = -7;
    public static final int USER_CANCELLED = -3;
    /**
     * Shares the value -1 with FAIL, so a comparison of result codes cannot tell the two apart.
     */
    public static final int INVALID_SKU = -1;
    public String        appStoreType;
    public boolean resetPuzzle=false;
    public boolean resetPuzzleFromWellDone=false;
    public boolean lastPuzzleWasDP=false;
    public boolean installDone=false;
    public boolean screenPuzzleLoaded=false;
    public boolean optionsChanged;
    public boolean needUpdate;
    public boolean onGoogleMarket;
    public boolean onAmazonMarket;
    public boolean testDoubleTap;
    public boolean talkBackEnabled;
    public String mAdLastDate;
    public boolean mSoundOn;
    public int mVolume;
    public boolean mAdIsAvailable = false;
    public String mAppID="";
    public BillingManager billingManager;
    public boolean purchaseInProgress;

    public MWActivity waitWrenchActivity;

    public Activity StoreScreen;
    /**
     * Read by downloadStuff and by AdServiceActivity.goBackToCaller; it must be set before either
     * runs.
     */
    public Activity ActiveScreen;

    public boolean mPathwaysShown=false;
    public boolean mPathwaysUserResponded=false;
    public boolean mWellDoneShown=false;
    public List<String> saPurchaseSKUs;
    public ScreenTitle mainAct;
    public SoundManager mSoundManager;
    public ArrayList<String> mAll_SKUs;
    public ArrayList<String> mOwnedSkus;
    public MWPack currentPack;
    public String currentPuzzleNumber="";
    public String      mPuzzleSenderScreen="";
    public Map<String, String> mPriceInfo=new HashMap<String, String>();  // Key is the sku. Value is the price.
    public boolean isVersion16_Plus;

    public boolean       wasPaused;
    public Map<String, Boolean> adAvailableMap;
    public boolean gTestShowTestCases;
    public boolean blizzardTestMode=false;
    public float fontScalingFactor=1;
    public String popupMessage="";

    @Override
    public void onCreate() {
        super.onCreate();

        App.log("App - onCreate");
        AppEventsLogger.activateApp(this);
        registerActivityLifecycleCallbacks(new LifecycleHandler());
        // Connectivity changes reach only a receiver registered at run time; it hands them to the
        // active screen.
        registerReceiver(new Reachability(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Set before createAndOpenDatabases, getFunnelValue and storeSupportInfo, which read
        // it.mDatabaseFunctions, it.onAmazonMarket or the static prefs.
        it=this;
        res=this.getResources();
        assets=this.getAssets();
        prefs = this.getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor =prefs.edit();
        // Must run before getSKUs and getFunnelValue, which both use mDatabaseFunctions.
        createAndOpenDatabases();
        wasPaused=true;
        mSoundOn=prefs.getBoolean("soundOn", true);
        mVolume=prefs.getInt("volume", 80); // from 0 to 100
        if ( ! mSoundOn ) {
            // When sound is off and no volume was ever saved, the default becomes 0 instead of 80;
            // a saved volume, for example 55, is returned by both reads.
            mVolume=prefs.getInt("volume", 0);  // if user had turned off sound, default volume to 0.
        }
        mSoundManager=new SoundManager(it);
        onGoogleMarket=true;
        onAmazonMarket=false;
        appStoreType="GOOGLE";
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setUserProperty("App_Store", appStoreType);
        mAppID="MW-EN-"+appStoreType;
        // The two added SKUs sit beside the database ones, and each entry starts with the "Not
        // Available" price placeholder.
        mAll_SKUs=mDatabaseFunctions.getSKUs();
        mAll_SKUs.add("com.telnovel.monkeywrench.hints");
        mAll_SKUs.add("com.telnovel.monkeywrench.playnbo");
        App.log("init prices with Not Available.");
        for(String eachSKU:mAll_SKUs){
            mPriceInfo.put(eachSKU, "Not Available");
        }
        isVersion16_Plus = true;
        gTestShowTestCases =prefs.getBoolean("SHOW_TEST_CASES", false);
        testDoubleTap=prefs.getBoolean("TEST_DOUBLE_TAP", false);
        blizzardTestMode=prefs.getBoolean("blizzardTest", false);
        getFunnelValue();
        blueOxTypeface = Typeface.createFromAsset(getAssets(), "BlueOxSansReg.ttf");
        blueOxTypefaceBold = Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf");
        typefaceHarmoniaReg = Typeface.createFromAsset(getAssets(),"HarmoniaSansStd-Regular.otf");
        typefaceHarmoniaBoldItalic = Typeface.createFromAsset(getAssets(),"HarmoniaSansPro-BoldItalic.ttf");
        typefaceHarmoniaBold = Typeface.createFromAsset(getAssets(),"HarmoniaSansStd-Bold.otf");
        typefaceHarmoniaSemiBold = Typeface.createFromAsset(getAssets(),"HarmoniaSansStd-SemiBd.otf");

        // One time things done.
        installDone=prefs.getBoolean("install_done", false);
        currentPack=null;
        storeCurrentVersion();
        if (!installDone) {
            storeDBVersion();
        }
        if ( ! installDone ) {
            storeInstallDate();
        }
        storeSupportInfo();
        Utils.logDisplayMetrics();
        // On a first run this only puts the datetime without committing; the commit in the
        // install_done block below writes it, so this call must stay before that block.
        setFirstRunDate();

        if ( ! installDone ) {
            prefsEditor.putBoolean("install_done", true);
            prefsEditor.commit();
        }
        mPathwaysUserResponded=prefs.getBoolean("PathwaysUserResponded",false);
    }//OnCreate

    // Call once for the app in onCreate.
    private void createAndOpenDatabases() {
        mDatabaseFunctions = new DatabaseFunctions(this);
        try {
            // Each step has its own try, so a failed create still lets open run, and a failed open
            // still lets the free-pack unlock run; errors are only logged.
            mDatabaseFunctions.create();
        } catch (Exception e) {App.log("Exception creating master database: " + e.getMessage());}
        try {
            mDatabaseFunctions.open();
        } catch (SQLException e) {App.log("SQLException opening master database: " + e.getMessage());
        } catch (Exception e) {App.log("Exception opening master database: " + e.getMessage());}

        //Unlock the free Jade pack.
        try {
            // Runs on every launch, so the Jade pack is marked purchased even on existing
            // installs.
            mDatabaseFunctions.setPurchasedPack("com.telnovel.monkeywrench.jade", "PURCHASE_TYPE_FREE");
        } catch (Exception e) {App.log("Exception unlocking free Jade pack: " + e.getMessage());}
    }

    // Store the current app version.
    private void storeCurrentVersion(){
        String currentVersion = Utils.getCurrentVersion();
        prefsEditor.putString("lastVersion", currentVersion);
        prefsEditor.commit();
    }//storeCurrentVersion.

    private void storeDBVersion(){
        String dbVersion="1";
        prefsEditor.putString("dbVersion", dbVersion);
        prefsEditor.commit();
    }//storeDBVersion.

    // Store the install date as YYYYMMDD.
    private void storeInstallDate(){
        // Writes only when no date is stored, so a later call never moves the install date; the
        // value is eight digits in yyyyMMdd form.
        String installDate=App.prefs.getString("installDate", "");
        if(installDate.isEmpty()){
            installDate=new SimpleDateFormat("yyyyMMdd").format(new Date());
            App.log("installDate="+installDate);
            App.prefsEditor.putString("installDate", installDate);
            App.prefsEditor.commit();
        }
    }//storeInstallDate.


    private void setFirstRunDate(){
        //Following code to be run only on new installations.
        if ( ! installDone ){
            // "NULL" is the sentinel for a missing key, so an existing value is never overwritten
            // on a first run.
            String first_run_device_datetime=prefs.getString("first_run_device_datetime", "NULL");
            //Determine if this is the first time this user has run the app, and if so, set the device date/time.
            if( first_run_device_datetime.equals("NULL")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateTimeString = sdf.format(new Date());
                prefsEditor.putString("first_run_device_datetime", currentDateTimeString);
            }
        }else {
            String installDate=App.prefs.getString("installDate", "");
            // On later launches the stored eight-digit install date is reparsed and rewritten as
            // "yyyy-MM-dd 00:00:00", at midnight, on every run.
            if (installDate.trim().length() == 8) {
                try {
                    // Parse as local date.
                    SimpleDateFormat dateOnly = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                    Date firstRunDate = dateOnly.parse(installDate);
                    SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String firstRunDateTimeString = dateTime.format(firstRunDate);
                    prefsEditor.putString("first_run_device_datetime", firstRunDateTimeString);
                    prefsEditor.commit();
                } catch (Exception e) {
                    App.log("Exception=" + e);
                }
            }
        }
    }

    //This update supporting information every time the app runs.
    private void storeSupportInfo()
    {
        String androidVersion = android.os.Build.VERSION.RELEASE;
        prefsEditor.putString("androidVersion", androidVersion);
        prefsEditor.commit();

        String deviceModel = android.os.Build.MODEL;
        String deviceInfo=prefs.getString("device", "");
        if(deviceInfo.isEmpty()) {
            // Built once; onAmazonMarket is false by this point in onCreate, so the suffix is the
            // empty string.
            deviceInfo=android.os.Build.MANUFACTURER + " (" + deviceModel + ") " + (it.onAmazonMarket ? Utils.getKindleModelName(deviceModel) : "");
            prefsEditor.putString("device", deviceInfo);
            prefsEditor.commit();
        }

        String resolution = prefs.getString("resolution", "");
        if(resolution.isEmpty()) {
            // The resolution is computed and stored once as "width x height", using the height
            // adjusted by Utils for the model.
            int fixedAmazonActualHeight = Utils.getAmazonDeviceActualHeight(deviceModel, Utils.getDisplayHeight());
            resolution = Utils.getDisplayWidth()+" x "+fixedAmazonActualHeight;
            prefsEditor.putString("resolution", resolution);
            prefsEditor.commit();
        }

        String dpi = prefs.getString("dpi", "");
        if(dpi.isEmpty()) {
            int currentDpi = getResources().getDisplayMetrics().densityDpi;
            dpi = String.valueOf(currentDpi);
            prefsEditor.putString("dpi", dpi);
            prefsEditor.commit();
        }
    }//storeSupportInfo

    @Override
    public void onTerminate() {
        super.onTerminate();
        App.log("App - onTerminate");
        // Android calls onTerminate only in emulated process environments, so on a device this
        // close does not run.
        mDatabaseFunctions.close();
    }

    /**
     * Performs the GET off the main thread and returns "" when it throws; onPostExecute hands the
     * text to checkVersionResponse on the main thread.
     */
    private class VersionCheckTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params)
        {
            String result="";
            try {
                result=okHttpConnect.getRequest(params[0]);
            }catch (Exception e){
                App.log("VersionCheckTask exception: " + e.getMessage());
            }
            return result;
        }//doInBackground

        protected void onPostExecute(String result) {
            checkVersionResponse(result);
        }//onPostExecute
    }//VersionCheckTask

    public void checkForUpdate() {
        // Today's date is saved before the request is sent, so a failed request is not retried
        // until the next calendar day.
        String dateVersionLastChecked=prefs.getString("dateVersionLastChecked","");
        String todaysDate=new SimpleDateFormat("yyyyMMdd").format(new Date());
        if(todaysDate.equalsIgnoreCase(dateVersionLastChecked)){
            return; // Server already queried today. So don't query again.
        }
        else{ // Query required. Save today's date which'll be used next to make sure version is queried only once today.
            prefsEditor.putString("dateVersionLastChecked",todaysDate);
            prefsEditor.commit();
        }
        needUpdate=false;
        String appID="APP_ID="+mAppID;
        String url="http://versioncheck.example/updateCheck/versionCheck.php?"+appID;
        new VersionCheckTask().execute(url);
    }//checkForUpdate()

    private void getFunnelValue(){
        mFunnelActive =prefs.getBoolean("funnelActive", true);
        App.log("App mFunnelActive="+mFunnelActive);
        if(mFunnelActive){
            // Once puzzleStatusCheck reports a count above zero, the funnel is switched off and
            // tutComplete is set; the stored false stops this check on later launches.
            if(it.mDatabaseFunctions.puzzleStatusCheck()>0) {
                mFunnelActive = false;
                prefsEditor.putBoolean("funnelActive", false);
                prefsEditor.putBoolean("tutComplete", true);
                prefsEditor.commit(); // Update funnel status.
            }
        }
    }//getFunnelValue.

    /**
     * An empty reply, a reply starting with "error" (case-insensitive) or "0.0.0" leaves
     * needUpdate false. Otherwise versionCompare decides: current "2.1.0" against "2.2.0" gives a
     * negative result, so needUpdate becomes true. An equal or newer current version leaves the
     * false set by checkForUpdate.
     */
    private void checkVersionResponse(String resultString) {
        String currentVersionName="";
        try {
            currentVersionName = it.getPackageManager().getPackageInfo(it.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.log("checkVersionResponse error: "+e);
            needUpdate=false;
        }
        if (resultString.isEmpty()) {
            needUpdate=false;
            return;
        }
        // A length above 4 guarantees five characters, so substring(0, 5) cannot throw.
        if (resultString.length() > 4) {
            if (resultString.substring(0, 5).equalsIgnoreCase("error")) {
                needUpdate=false;
                return;
            }
        }
        if ("0.0.0".equalsIgnoreCase(resultString)) {
            needUpdate=false;
            return;
        }
        int compare=Utils.versionCompare(currentVersionName, resultString);//returns -1 if currentVersionName<resultString
        if (compare<0) {
            needUpdate=true; //new version available
            return;
        }
    }//checkVersionResponse

    /**
     * Each argument is followed by one space, so log("a", 1) writes "a 1 " under the tag "MW".
     */
    public static void log(Object... msg) {
        String s = "";
        int i = 0;
        for(Object m : msg) {
            s += msg[i] + " ";
            i++;
        }
        Log.d("MW", s);
    }
    public static void toast(Object... msg) {
        String s = "";
        int i = 0;
        for(Object m : msg) {
            s += msg[i] + " ";
            i++;
        }
        // Uses App.it as the context, so it works only after onCreate has run.
        Toast t = Toast.makeText(App.it, s, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
    public static void toastShort(Object... msg) {
        String s = "";
        int i = 0;
        for(Object m : msg) {
            s += msg[i] + " ";
            i++;
        }
        Toast t = Toast.makeText(App.it, s, Toast.LENGTH_SHORT);
        t.show();
    }
    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open for the caller
     * to close.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    // Call after setting ActiveScreen.
    public void downloadStuff(boolean showBlizzard){
        // When "PLAY_NBO_ACTIVE" is true, nothing is downloaded; otherwise the tiny message always
        // downloads and the ad only when showBlizzard is set.
        if ( ! App.prefs.getBoolean("PLAY_NBO_ACTIVE", false) ) {
            if(showBlizzard)
                Ad.downloadAd(ActiveScreen, mAppID, blizzardTestMode, Utils.getCurrentVersion());
            TinyMessage.downloadTM(ActiveScreen, mAppID, blizzardTestMode);
        }
    }//downloadStuff

    public static void logFBPurchase(String price, Context AppContext){
        try {
            // "$1.99" becomes 1.99 and is logged as a USD purchase; text that Double.parseDouble
            // cannot read, such as "1,99", throws and is only logged.
            price=price.replace("$","");
            Double purchaseAmount = Double.parseDouble(price);
            AppEventsLogger logger = AppEventsLogger.newLogger(AppContext);
            logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance("USD"));
        }
        catch(Exception e){
            App.log("logFBPurchase exception: "+e.getMessage());
        }
    }
}
