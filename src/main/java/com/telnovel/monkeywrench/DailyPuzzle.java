/*
 * Downloads a daily or bonus puzzle for a serial date on a background AsyncTask and hands the
 * result to the requesting screen on the UI thread. Both entry points store the calling activity
 * and the ad flag in static fields. The task reads those fields when it builds the URL, and
 * checkDailyPuzzleResponse reads them when it dispatches. A second call overwrites them, so a
 * response goes to whichever activity called last. Only ScreenDailyPuzzleMenu and
 * ScreenLast30DaysMenu receive results; any other activity type is ignored.
 */
package com.telnovel.monkeywrench;

import android.os.AsyncTask;

public class DailyPuzzle {

    public static final String serialFormat = "yyyyMMdd";

    public static final String displayFormat = "EEEE, MMM dd";
    private static MWActivity mActitivtyParent;
    static private boolean mShowAdBeforeGB;

    public static void getDailyPuzzle(String serialDate, MWActivity actitivtyParent, boolean showAdBeforeGB) {
        mActitivtyParent = actitivtyParent;
        mShowAdBeforeGB = showAdBeforeGB;
        DownloadDailyPuzzleTask task = new DownloadDailyPuzzleTask();
        task.execute(new String[]{serialDate});
    }

    public static void getBonusDailyPuzzle(String serialDate, MWActivity actitivtyParent, boolean showAdBeforeGB) {
        App.log("Downloading Bonus DP: " + serialDate);
        mActitivtyParent = actitivtyParent;
        mShowAdBeforeGB = showAdBeforeGB;
        DownloadBonusDailyPuzzleTask task = new DownloadBonusDailyPuzzleTask();
        task.execute(new String[]{serialDate});
    }

    private static class DownloadDailyPuzzleTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, so the response is reported with the
         * same serial it was requested for.
         */
        private String serialDate = "";
        @Override
        protected String doInBackground(String... strings) {
            serialDate = strings[0];
            return Utils.getDailyPuzzle(mActitivtyParent.getResources().getString(R.string.dailyPuzzleURL) + serialDate + "&source=" + App.it.mAppID, Integer.parseInt(serialDate));
        }

        @Override
        protected void onPostExecute(String response){
            checkDailyPuzzleResponse(response, serialDate);
        }
    }

    private static class DownloadBonusDailyPuzzleTask extends AsyncTask<String, Void, String> {
        private String serialDate = "";
        @Override
        protected String doInBackground(String... strings) {
            serialDate = strings[0];
            // Appending "1" gives the bonus puzzle a different integer key from the regular one,
            // so 12345678 becomes 123456781; an eight-digit serial plus one digit stays below
            // Integer.MAX_VALUE.
            return Utils.getDailyPuzzle(mActitivtyParent.getResources().getString(R.string.bonusDailyPuzzleURL) + serialDate + "&source=" + App.it.mAppID, Integer.parseInt(serialDate + "1"));
        }

        @Override
        protected void onPostExecute(String response){
            checkDailyPuzzleResponse(response, serialDate);
        }
    }

    private static void checkDailyPuzzleResponse(String response, String serialDate){
        App.log("checkDailyPuzzleResponse serialDate = " + serialDate);
        if(response.equalsIgnoreCase("SUCCESS")){
            if (mActitivtyParent instanceof ScreenDailyPuzzleMenu) {
                // When an ad is to be shown before the game board, a success here opens nothing.
                if(!mShowAdBeforeGB){
                    ((ScreenDailyPuzzleMenu)mActitivtyParent).goToGameBoard(serialDate);
                }
            } else if (mActitivtyParent instanceof ScreenLast30DaysMenu) {
                ((ScreenLast30DaysMenu)mActitivtyParent).goToGameBoard(serialDate);
            }
        }else {
            // Any response other than SUCCESS, in any letter case, is passed back with its serial
            // so the screen can react to it.
            if (mActitivtyParent instanceof ScreenDailyPuzzleMenu) {
                ((ScreenDailyPuzzleMenu)mActitivtyParent).dailyPuzzleResponse(response, serialDate);
            } else if (mActitivtyParent instanceof ScreenLast30DaysMenu) {
                ((ScreenLast30DaysMenu)mActitivtyParent).dailyPuzzleResponse(response, serialDate);
            }
        }
    }
}
