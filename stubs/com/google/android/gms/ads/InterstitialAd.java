package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' full-screen InterstitialAd (play-services-ads is not served
 * here, and an ad service is not rebuilt). It serves no ad of its own accord: every load ends in
 * "no fill", so it is never loaded and show() does nothing. Only a test's own call to
 * {@link #deliverLoadedForTest()} makes it loaded.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The unit names the ad slot on the ad service, which this stand-in does not reach. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The answer comes later on the main thread, as the service's would. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad is shown once; there is nothing to show otherwise. */
    public void show() {
        // Unlike the real ad, showing calls neither onAdOpened nor onAdClosed here.
        loaded = false;
    }

    /** For tests only: the service delivers an ad, as no run of the app gets here. */
    public void deliverLoadedForTest() {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded();
    }
}
