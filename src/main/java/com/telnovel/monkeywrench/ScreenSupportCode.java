/*
 * Lets the user type a support code on a scaled screen and acts on it in one of three ways. The
 * word "today" shows the current date code locally. "uploaddiag" plus a suffix sends the app's
 * preferences file and user database to an FTP server on a background task. Any other text goes to
 * an HTTP unlock service whose comma-separated reply unlocks packs and hints. The layout is sized
 * and the buttons wired on the first pre-draw pass. Each background task starts after a wait
 * indicator is shown, and reports back through showPopup, which removes it; mCode, mUploadDiagCode
 * and mScale carry state between these steps.
 */
package com.telnovel.monkeywrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class ScreenSupportCode extends MWActivity {

    /**
     * Last text taken from the edit box when Okay was tapped; checkUnlockResponse reads it later
     * to quote the code back in the invalid-code message.
     */
    private String mCode = "";
    /**
     * Suffix after "uploaddiag"; it names the remote files and is quoted in the upload failure
     * popup shown once the task finishes.
     */
    public String mUploadDiagCode = "";

    private FrameLayout mMainView;


    /**
     * Ratio of device width to the ideal image width; stays 0 until the first pre-draw pass sets
     * it, so no size is computed from it before then.
     */
    private float mScale = 0;
    private EditText mtxtSupportCode;

    /**
     * Message-area heights passed to the popup as "messageHeight"; larger values suit longer
     * messages.
     */
    public static final int smallMessage = 20;
    public static final int mediumMessage = 40;
    public static final int largeMessage = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_support_code);

        mMainView = (FrameLayout) findViewById(R.id.container);

        // Sizing waits for the pre-draw pass so it runs before anything is drawn; the scaled flag
        // makes the work happen only once even though the listener is never removed.
        ViewTreeObserver vto = mMainView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!scaled) {


                    // Every pixel size below is a base value times mScale; for example, device
                    // width 1080 against an ideal width 1440 gives 0.75, so the 140 back button
                    // becomes 105 px square.
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    float deviceWidth = Utils.getDisplayWidth();
                    float idealWidth = Utils.getImageWidth(metrics.densityDpi);
                    mScale = deviceWidth / idealWidth;

                    // Back Button Setup
                    final ImageButton supportBackBtn = (ImageButton) mMainView.findViewById(R.id.supportCodeBackBtn);
                    RelativeLayout.LayoutParams supportBackBtnParams = (RelativeLayout.LayoutParams) supportBackBtn.getLayoutParams();
                    supportBackBtnParams.width = (int) (140f * mScale);
                    supportBackBtnParams.height = (int) (140f * mScale);
                    supportBackBtn.setLayoutParams(supportBackBtnParams);
                    supportBackBtn.setSoundEffectsEnabled(false);
                    supportBackBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            App.it.mSoundManager.playTap();
                            supportBackBtn.setAlpha(.5f);
                            // The 100 ms delay leaves the half-transparent pressed look visible
                            // before the screen closes.
                            App.it.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    supportBackBtn.setAlpha(1f);
                                    finish();
                                }

                            }, 100);
                        }
                    });


                    TextView titleTV = (TextView) mMainView.findViewById(R.id.titleTV);
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mScale * 52f));
                    titleTV.setTypeface(App.typefaceHarmoniaReg);
                    titleTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                    // Both text views get the same size and font; only the first, at index 0, also
                    // gets the large top margin that pushes the block down.
                    int[] ids = new int[]{R.id.messageTV, R.id.instructionsTV};
                    for (int i = 0; i < ids.length; i++) {
                        TextView tv = (TextView) mMainView.findViewById(ids[i]);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mScale * 52f));
                        tv.setTypeface(App.typefaceHarmoniaReg);
                        tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                        if (i == 0) {
                            LinearLayout.LayoutParams tvParms = (LinearLayout.LayoutParams) tv.getLayoutParams();
                            tvParms.topMargin = (int) (mScale * 150f);
                            tv.setLayoutParams(tvParms);
                        }
                    }

                    mtxtSupportCode = (EditText) mMainView.findViewById(R.id.support_code_edit_txt);
                    LinearLayout.LayoutParams mtxtParms = (LinearLayout.LayoutParams) mtxtSupportCode.getLayoutParams();
                    mtxtSupportCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mScale * 48f));
                    mtxtSupportCode.setTypeface(App.typefaceHarmoniaReg);
                    mtxtSupportCode.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    // The edit box takes three quarters of the raw device width rather than a
                    // scaled constant, so it tracks the screen directly.
                    mtxtParms.width = (int) (deviceWidth * .75);
                    mtxtParms.height = (int) (mScale * 140f);
                    mtxtSupportCode.setLayoutParams(mtxtParms);

                    final Button okBtn = (Button) mMainView.findViewById(R.id.support_code_submit_btn);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mScale * 48f));
                    okBtn.setTypeface(App.typefaceHarmoniaReg);
                    okBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    LinearLayout.LayoutParams okBtnParams = (LinearLayout.LayoutParams) okBtn.getLayoutParams();
                    okBtnParams.width = (int) (mScale * 250f);
                    okBtnParams.height = (int) (mScale * 150f);
                    okBtn.setLayoutParams(okBtnParams);
                    okBtn.setSoundEffectsEnabled(false);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            App.it.mSoundManager.playTap();
                            okBtn.setAlpha(.5f);
                            App.it.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    okBtn.setAlpha(1f);

                                    // change input type to not allow auto-correction
                                    mtxtSupportCode.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    // Stored in the field so the asynchronous unlock reply can
                                    // still show what was typed.
                                    mCode = mtxtSupportCode.getText().toString();


                                    // Case and surrounding spaces are ignored only for this
                                    // keyword; the upload check below is case-sensitive and
                                    // untrimmed.
                                    if(mCode.trim().toLowerCase().equals("today"))
                                    {
                                        Calendar c = Calendar.getInstance();
                                        // Locale.ENGLISH keeps the eight-digit year-month-day
                                        // string in ASCII digits whatever the device language is.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                                        String today = sdf.format(c.getTime());
                                        showPopup("Today's Code ", today, 30);
                                        mtxtSupportCode.setText("");

                                    } else {

                                        // The connectivity check comes before the empty check, so
                                        // an empty entry while offline gets the no-internet
                                        // message instead.
                                        if (Utils.isOnline(ScreenSupportCode.this)) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(mtxtSupportCode.getWindowToken(), 0);

                                            // Only a truly empty string matches here; a code made
                                            // of spaces is not empty and goes on to the unlock
                                            // request.
                                            if (mCode.matches("")) {
                                                String strToDisplay = getResources().getString(R.string.support_code_invalid_msg1) + " '" + mCode + "' " + getResources().getString(R.string.support_code_invalid_msg2);
                                                showPopup("", strToDisplay, largeMessage);

                                            } else if (mCode.startsWith("uploaddiag")) // upload user data
                                            {
                                                // Drops the ten characters of "uploaddiag", so
                                                // "uploaddiagAB12" yields "AB12" and the files
                                                // MW_Android_Prefs_AB12.txt and
                                                // MW_Android_User_AB12.sqlite.
                                                mUploadDiagCode = mCode.substring(10);
                                                App.log("SupportCode", "Up Load Diag code=" + mUploadDiagCode);
                                                if (mUploadDiagCode.length() == 0) {
                                                    showPopup("", "Upload code missing, please try again.", 30);
                                                } else {
                                                    Utils.createWaitWrench(mMainView, mScale);
                                                    String userPrefPathAndFileName = getUserPrefPathAndFileName();
                                                    String userDBPathAndFileName = getUserDBPathAndFileName();

                                                    String newUserPrefFileName = "MW_Android_Prefs_" + mUploadDiagCode + ".txt";
                                                    App.log("newUserPrefFileName", newUserPrefFileName);

                                                    String newUserDBFileName = "MW_Android_User_" + mUploadDiagCode + ".sqlite";
                                                    App.log("newUserDBFileName", newUserDBFileName);

                                                    // The task reads its arguments by position: local
                                                    // prefs path, remote prefs name, local database
                                                    // path, remote database name.
                                                    new uploadUserDataTask().execute(userPrefPathAndFileName, newUserPrefFileName, userDBPathAndFileName, newUserDBFileName);
                                                }

                                            }
                                            else {
                                                // The wait indicator stays up until
                                                // checkUnlockResponse shows a popup, which removes
                                                // it.
                                                Utils.createWaitWrench(mMainView, mScale);

                                                // store platform the app is running on
                                                String onPlatform = "";
                                                // With neither market flag set the platform
                                                // parameter is sent empty.
                                                if (App.it.onGoogleMarket) {
                                                    onPlatform = "Google";
                                                } else if (App.it.onAmazonMarket) {
                                                    onPlatform = "Amazon";
                                                }

                                                String strURL = "http://unlock.example/zoneUnlocking/zoneUnlock.php";
                                                String strURLparams = "EMAIL=" + Uri.encode(mCode) + "&PRODUCT_ID=MW-EN&PLATFORM=" + onPlatform;

                                                String strURLtoGet = strURL + "?" + strURLparams;

                                                App.log("supportCode", "Pack Unlocker URL = " + strURLtoGet);

                                                new DownloadUnlockedItemsTask().execute(strURLtoGet);
                                            }

                                        } else {
                                            showPopup("", getResources().getString(R.string.no_internet), mediumMessage);
                                        }
                                    }

                                }
                            }, 100);
                        }
                    });


                    // Marks sizing as done so later pre-draw passes fall through to return true.
                    scaled = true;
                    // Returning false cancels this one draw, so the first visible frame is laid
                    // out with the new sizes.
                    return false;
                }
                return true;
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();
        App.log("Support Code onResume");

    }

    /**
     * Every result message goes through here; it clears the wait indicator first, so each branch
     * that ends in a popup also ends the waiting state.
     */
    private void showPopup(String title, String msg, int msgHeight)
    {
        Utils.removeWaitWrench(mMainView);
        Intent i = new Intent(ScreenSupportCode.this, PopupGeneric.class);
        i.putExtra("popupTitle", title);
        i.putExtra("popupMessage", msg);
        i.putExtra("messageHeight",msgHeight);
        ScreenSupportCode.this.startActivity(i);
        // Zero animations make the popup appear over this screen without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Fetches the unlock reply off the main thread and hands it to checkUnlockResponse on the UI
     * thread.
     */
    private class DownloadUnlockedItemsTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... urls) {
            String response = "";

            try {

                response = okHttpConnect.getRequest(urls[0]);

            } catch (Exception e) {
                // A failed request leaves the reply empty, which checkUnlockResponse treats as
                // unusable and answers with the unable-to-process message.
                App.log("DownloadUnlockedItemsTask exception: " + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            checkUnlockResponse(result);
        }

    }

// Define the Async Task for uploading user data files
    private class uploadUserDataTask extends AsyncTask<String, Void, String> {

        /**
         * Uploads two local files over FTP and returns "SUCCESS" only when both transfers report
         * success, otherwise "FAILED".
         */
        @Override
        protected String doInBackground(String... params) {

            boolean uploaded = false;
            String response = "";

            // The remote folder depends on the market; with neither flag set it stays empty and
            // the remote names are the bare file names.
            String fportalPath = "";
            if (App.it.onGoogleMarket) {
                fportalPath = "/MW_EN_GOOGLE/";
            } else if (App.it.onAmazonMarket) {
                fportalPath = "/MW_EN_AMAZON/";
            }

            App.log("params[0]", params[0]);


            String theUserPrefFile = params[0]; // use parameter passed in

            String remoteUserPrefFile = fportalPath + params[1]; // use parameter passed in
            App.log("params[1]", remoteUserPrefFile);


            String theUserDBFile = params[2]; // use parameter passed in
            App.log("params[2]", theUserDBFile);

            String remoteUserDBFile = fportalPath + params[3]; // use parameter passed in
            App.log("params[3]", remoteUserDBFile);


            FTPClient ftpClient = new FTPClient();
            try {

                ftpClient.connect("ftp.example");

                // A rejected login skips the uploads entirely and leaves uploaded false, so the
                // result is "FAILED".
                if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
                    App.log("connection", "succeeded");

                    // Passive mode makes the client open the data connections, and binary type
                    // keeps the SQLite file byte-exact.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                    // creates the platform directory on the server
                    ftpClient.makeDirectory(fportalPath);

                    // A missing local file makes this constructor throw; the catch below then logs
                    // the failure and the result stays "FAILED".
                    InputStream inputStream = new FileInputStream(new File(theUserPrefFile));
                    boolean userPrefDone = ftpClient.storeFile(remoteUserPrefFile, inputStream);
                    inputStream.close();
                    if (userPrefDone) App.log("User Pref File Upload", "succeeded");

                    inputStream = new FileInputStream(new File(theUserDBFile));
                    boolean userDBDone = ftpClient.storeFile(remoteUserDBFile, inputStream);
                    inputStream.close();
                    if (userDBDone) App.log("User DB File Upload", "succeeded");
                    // Both flags are computed before combining, so the database is still attempted
                    // even when the preferences upload failed.
                    uploaded = userPrefDone && userDBDone;

                    ftpClient.logout();
                }
            } catch (Exception e) {
                App.log("FTP Connection", "failed");
                e.printStackTrace();
            } finally {
                // The one place the connection is closed, whether the login and upload worked or not.
                try { ftpClient.disconnect(); } catch (Exception e) { }
            }

            if (uploaded) {
                response = "SUCCESS";
            } else {
                response = "FAILED";
            }

            return response;

        }

        /**
         * Runs on the UI thread; the result is always one of the two strings set above, so one of
         * the popups is always shown.
         */
        @Override
        protected void onPostExecute(String response) {
            App.log("onPostExecute-response", response);
            Utils.removeWaitWrench(mMainView);

            if (response.equals("SUCCESS")) {
                showPopup("", "Data upload successful.", smallMessage);

            } else if (response.equals("FAILED")) {
                String strToDisplay = "Data upload failed with upload code = \n\"" + mUploadDiagCode + "\", please contact tech support.";
                showPopup("", strToDisplay, mediumMessage);
            }
        }
    }

    /**
     * Returns the first regular file in the app's shared_prefs folder whose name starts with
     * "PREFS", in whatever order listFiles gives; with no match it returns the folder path itself.
     */
    private String getUserPrefPathAndFileName()
    {
        // root pathname of the user preference database on the app side
        String userPrefPath = new File(App.it.getApplicationInfo().dataDir, "shared_prefs").getPath();
        App.log("userPrefPath", userPrefPath);

        File prefsDirectory = new File(userPrefPath);
        if (prefsDirectory.exists() && prefsDirectory.isDirectory())
        {
            for (File prefFile : prefsDirectory.listFiles())
            {
                if (prefFile.isFile())
                {
                    // the app's own preferences file starts with PREFS
                    String userPrefFileName =  prefFile.getName();
                    App.log("User Pref File Name=", userPrefFileName);
                    if(userPrefFileName.startsWith("PREFS"))
                    {
                        String userPrefPathAndFileName = userPrefPath + "/" + userPrefFileName;
                        App.log("userPrefPathAndFileName=", userPrefPathAndFileName);
                        return userPrefPathAndFileName;
                    }
                }
            }
        }
        // A directory path here makes the later FileInputStream throw, so the upload ends as
        // "FAILED".
        return userPrefPath;
    }


    /**
     * Returns the full path of the first regular file in the app's private files directory whose
     * name starts with "mw_user", or an empty string when none is found.
     */
    private String getUserDBPathAndFileName()
    {
            String userDBPathAndFileName = "";
    // private directory on the device this db is always stored in
            String userDBFilePath = App.it.getApplicationContext().getFilesDir().getAbsolutePath();

            File userDBFilePathDir = new File(userDBFilePath);
            for (File userDBFile : userDBFilePathDir.listFiles())
            {
                if (userDBFile.isFile())
                {
                    String userDBFileName = userDBFile.getName();
                    App.log("In MW Directory: file name", userDBFileName);
                    if(userDBFileName.startsWith("mw_user"))
                    {
                        userDBPathAndFileName = userDBFilePathDir + "/" + userDBFileName;
                        App.log("DB full path and file name", userDBPathAndFileName);
                        return userDBPathAndFileName;
                    }
                }
            }

        // The empty path makes the upload task's FileInputStream throw, so the upload is reported
        // as failed.
        return "";
    }

    /**
     * Applies the unlock service reply. Empty replies, and replies that begin with "error" in any
     * case, are unusable. A reply containing "nounlocks" means the code matched nothing. Any other
     * reply is a comma-separated list of hints or pack names to unlock.
     */
    private void checkUnlockResponse(String response)
    {
        App.log("supportCode", "Pack unlocker response = " + response);
        String strToDisplay = "";
        // indexOf must be exactly 0, so only a reply that starts with "error" is rejected; "ERROR:
        // x" fails the test, while "pack1,error" passes it.
        boolean goodResponse = (response.length() > 0) && (response.toLowerCase().indexOf("error") != 0);

        if (goodResponse)
        {
            if (response.toLowerCase().contains("nounlocks"))
            {
                // There is no record match for the entered support code; this popup alone says so.
                strToDisplay = getResources().getString(R.string.support_code_invalid_msg1) + " '" + mCode + "' " + getResources().getString(R.string.support_code_invalid_msg2);
                showPopup("", strToDisplay, largeMessage);
            } else {
                // The box is cleared only when the reply lists something to unlock.
                mtxtSupportCode.setText("");

                boolean allUnlocked = true; // flag to show if all came back unlocked
                String notUnlockedMessage = "";

                // A reply of only commas splits into no entries, since Java drops trailing empty
                // strings, and is then treated as unusable.
                String[] prodIDArray = response.split("\\,"); // parse response

                int lastNotUnlockedIndex = 0; // used to calculate specific message height in the popup

                if(prodIDArray.length == 0)
                {
                    goodResponse = false;
                    allUnlocked = false;
                } else
                {
                    for (int i = 0; i < prodIDArray.length; i++)
                    {
                        String unlockCode = prodIDArray[i];

                        // The hints entry sets a preference flag directly and never touches the
                        // pack table.
                        if (unlockCode.equalsIgnoreCase("hints"))
                        {
                            App.prefsEditor.putBoolean("HINTS_OWNED", true);
                        } else {
                            // from the unlock code in the service call, get the pack info and the market key related to it
                            String[] packInfo = App.it.mDatabaseFunctions.getPackInfoByPackName(unlockCode);
                            // The market key sits at index 4 for Google and index 3 for Amazon;
                            // with neither market set it stays null and the pack counts as not
                            // unlocked.
                            String keyToCheck = null;
                            if (App.it.onGoogleMarket) {
                                keyToCheck = packInfo[4];
                            } else if (App.it.onAmazonMarket) {
                                keyToCheck = packInfo[3];
                            }
                            if (keyToCheck == null) {
                                // Records the position of the last failing entry, not a count, and
                                // that position sizes the popup below.
                                lastNotUnlockedIndex = i;
                                allUnlocked = false;
                                notUnlockedMessage += "\n" + unlockCode;
                            } else {
                                App.log("supportCode", "before - Utils.addUnlockedPacks");
                                Utils.addUnlockedPacks(keyToCheck);
                                App.log("supportCode", "after - Utils.addUnlockedPacks - packInfo[0] / marketId" + packInfo[0] + " / " + keyToCheck);

                            }
                        }
                    }
                }

                // Commits the pending preference edits made above in one step, including the hints
                // flag.
                App.prefsEditor.apply();

                if (allUnlocked == false)
                {
                    strToDisplay = getResources().getString(R.string.support_code_not_all_unlocked) + notUnlockedMessage;
                    // Grows the popup by 21 per entry up to the last failure; with the third entry
                    // the last to fail, index 2 gives 3 * 21 + 30 = 93.
                    int height = (lastNotUnlockedIndex + 1) * 21 + 30;
                    showPopup("", strToDisplay, height);
                } else {
                    // Only the fully unlocked path sets the funnel and flags the options as
                    // changed.
                    Utils.setFunnel(true);

                    App.it.optionsChanged = true;
                    strToDisplay = getResources().getString(R.string.support_code_unlocked_msg);
                    showPopup("", strToDisplay, mediumMessage);
                }
            }
        }

        // goodResponse can also be cleared inside the branch above when the list is empty, and
        // this check shows the generic message in that case too.
        if (goodResponse == false)
        {
            showPopup("", getResources().getString(R.string.support_code_unableToProcess_msg),smallMessage);
        }
    }
}
