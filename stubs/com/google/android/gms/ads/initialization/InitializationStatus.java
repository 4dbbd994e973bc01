package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation status, handed to the completion listener; the
 * app reads nothing from it.
 */
public interface InitializationStatus {
}
