package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' reward of a watched video; the app only takes it as a sign that
 * the reward was earned.
 */
public interface RewardItem {
}
