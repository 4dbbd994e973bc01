package app.ads.bridge;

import android.os.Bundle;
import android.os.IInterface;

import remote.ObjectHandle;

/**
 * Ad events keyed by the ad's handle, so one listener can serve several ads.
 */
public interface AdEventListener extends IInterface {
    void onAdClicked(ObjectHandle adWrapper);

    void onAdClosed(ObjectHandle adWrapper);

    void onAdCompleted(ObjectHandle adWrapper);

    void onAdFailedToLoad(ObjectHandle adWrapper, int errorCode);

    void onAdImpression(ObjectHandle adWrapper);

    void onAdLeftApplication(ObjectHandle adWrapper);

    void onAdLoadedWithData(ObjectHandle adWrapper, AdMetadata adMetadata);

    void onAdOpened(ObjectHandle adWrapper);

    void onAdRequested(ObjectHandle adWrapper);

    void onAdStarted(ObjectHandle adWrapper);

    /**
     * App events carry only a bundle and no ad handle.
     */
    void onAppEvent(Bundle bundle);
}
