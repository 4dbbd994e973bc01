package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here, and an ad
 * service is not rebuilt): a request carries nothing, since no ad is ever served for it.
 */
public class AdRequest {
    /** The error code every load ends with: the service had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
