package app.ads.bridge;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.ads.mediation.AbstractAdViewAdapter;

import mediation.NativeAdLoadListener;

/**
 * Binder stub that receives a loaded content ad over IPC and hands it to the mediation adapter's
 * listener.
 */
public abstract class ContentAdLoadedListenerStub extends BaseBinderStub implements ContentAdLoadedListener {
    public ContentAdLoadedListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        switch (code) {
            // Transaction 1 carries the ad binder; a null binder still produces a callback with a
            // null ad.
            case 1:
                IBinder binder = data.readStrongBinder();
                RemoteContentAd contentAd;
                if (binder == null) {
                    contentAd = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeContentAd");
                    // A same-process binder yields its local object directly; otherwise a proxy
                    // wraps the remote binder.
                    contentAd = localInterface instanceof RemoteContentAd ? (RemoteContentAd) localInterface : new RemoteContentAdProxy(binder);
                }
                // Assumes this stub is also a ContentAdLoadedCallback whose listener is the
                // adapter's f_2; any other subclass fails the cast.
                ContentAdLoadedCallback callback = (ContentAdLoadedCallback) this;
                ContentAdData adData = new ContentAdData(contentAd);
                AbstractAdViewAdapter.f_2 adapterListener = (AbstractAdViewAdapter.f_2) callback.listener;
                AbstractAdViewAdapter.c_2 mapper = new AbstractAdViewAdapter.c_2(adData);
                ((NativeAdLoadListener) adapterListener.b).onNativeAdLoaded(adapterListener.a, mapper);
                reply.writeNoException();
                return true;
            // Unknown codes return false so the base stub can handle or reject them.
            default:
                return false;
        }
    }
}
