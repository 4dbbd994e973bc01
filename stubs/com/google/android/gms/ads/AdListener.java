package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the callbacks that the app's banner and
 * interstitial listeners override.
 */
public abstract class AdListener {
    /**
     * Fewer callbacks than the real class.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
