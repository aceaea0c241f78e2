// Stand-in for AdMob's LoadAdError: why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
