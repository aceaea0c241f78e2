// Stand-in for the FairBid SDK entry point: starting it and its test suite only log.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class FairBid {
    public static void start(String appId, Activity activity) {
        Log.i("FairBid", "stand-in: start " + appId);
    }

    public static void showTestSuite(Activity activity) {
        Log.i("FairBid", "stand-in: no test suite");
    }
}
