// Stand-in for FairBid's Interstitial: no ad is available, so a request ends in onUnavailable.
// Callbacks are posted to the main looper. Only a test's own testMakeAvailable makes a placement
// available; showing it then reports onShow and onHide, and uses the ad up.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.HashSet;
import java.util.Set;

public class Interstitial {
    private static final Set<String> available = new HashSet<>();
    private static InterstitialListener listener;
    private static int requests;

    public static void testMakeAvailable(String placementId) {
        available.add(placementId);
    }

    public static void testReset() {
        available.clear();
        listener = null;
    }

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void request(String placementId) {
        String requestId = String.valueOf(++requests);
        boolean ready = available.contains(placementId);
        InterstitialListener l = listener;
        if (l == null) return;
        post(() -> {
            l.onRequestStart(placementId, requestId);
            if (ready) l.onAvailable(placementId);
            else l.onUnavailable(placementId);
        });
    }

    public static void show(String placementId, Activity activity) {
        boolean ready = available.remove(placementId);
        InterstitialListener l = listener;
        if (l == null) return;
        post(() -> {
            if (ready) {
                l.onShow(placementId, null);
                l.onHide(placementId);
            } else {
                l.onShowFailure(placementId, null);
            }
        });
    }
}
