package app.ads.bridge;

import adsapi.AdCallback;
import adsapi.AdError2;

/**
 * Forwards ad lifecycle callbacks to an optional delegate; load outcomes also refresh the holder's
 * controller first.
 */
public final class AdListenerForwarder extends AdCallback {

    public final AdConfig holder;
    public AdCallback delegate;
    public final Object lock = new Object();

    public AdListenerForwarder(AdConfig holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Refresh the holder's controller before forwarding the event.
        holder.controller.update(holder.currentState());
        // Reading and calling the delegate under lock keeps a concurrent swap from landing
        // mid-dispatch; a null delegate silently drops the event.
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdFailedToLoad(errorCode);
            }
        }
    }

    /**
     * Same order as the int overload: controller update runs even when no delegate is set.
     */
    @Override
    public final void onAdFailedToLoad(AdError2 error) {
        holder.controller.update(holder.currentState());
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdFailedToLoad(error);
            }
        }
    }

    @Override
    public final void onAdLoaded() {
        holder.controller.update(holder.currentState());
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdLoaded();
            }
        }
    }

    /**
     * Close, impression, leave and open events only forward; they never touch the controller.
     */
    @Override
    public final void onAdClosed() {
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdClosed();
            }
        }
    }

    @Override
    public final void onAdImpression() {
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdImpression();
            }
        }
    }

    @Override
    public final void onAdLeftApplication() {
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdLeftApplication();
            }
        }
    }

    @Override
    public final void onAdOpened() {
        synchronized (lock) {
            AdCallback delegate = this.delegate;
            if (delegate != null) {
                delegate.onAdOpened();
            }
        }
    }
}
