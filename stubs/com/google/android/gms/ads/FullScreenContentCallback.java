// Stand-in for AdMob's FullScreenContentCallback: callbacks of a shown ad (never called, as none loads).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
