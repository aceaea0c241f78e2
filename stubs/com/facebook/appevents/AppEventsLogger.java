// Stand-in for Facebook's AppEventsLogger: each event is a log line, nothing more.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Unlike Facebook's SDK, events only go to Logcat; nothing is sent.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.i(TAG, "stand-in: activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "stand-in: logPurchase " + amount + " " + currency);
    }
}
