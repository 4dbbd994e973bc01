package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' rewarded video (play-services-ads is not served here, and an ad
 * service is not rebuilt). It serves no ad of its own accord: every load ends in "no fill", so
 * show() does nothing and no reward is ever earned. Only a test's own call to
 * {@link #deliverForTest(RewardItem)} delivers a video, and with it a reward.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private RewardItem reward;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread, as the service's would. */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /** Plays a delivered video through: opened, started, then the reward if one was given, then closed. */
    public void show() {
        // Every callback runs within this call, unlike the real video, whose callbacks come as it
        // plays.
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        if (reward != null) {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(reward);
        }
        listener.onRewardedVideoAdClosed();
    }

    /**
     * For tests only: the service delivers a video, whose showing earns the given reward (none
     * when null, as when the user closes it early). No run of the app gets here.
     */
    public void deliverForTest(RewardItem reward) {
        this.reward = reward;
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }
}
