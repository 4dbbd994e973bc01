package app.ads.bridge;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import remote.ObjectHandle;

/**
 * Client-side proxy for the remote client API; every factory call writes its arguments, makes one
 * transaction and wraps the returned binder.
 */
public final class AdsClientProxy extends BaseBinderProxy implements RemoteClientApi {
    public AdsClientProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IClientApi", 0);
    }

    @Override
    public final RemoteAdLoaderBuilder createAdLoaderBuilder(ObjectHandle wrapper, String adUnitId, AdapterCreator adapterCreator) {
        RemoteAdLoaderBuilder builder;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        data.writeString(adUnitId);
        ClassLoaders.writeInterface(data, adapterCreator);
        // Each request ends with this fixed int after its arguments; the remote side reads
        // arguments in this order, so it must stay last.
        data.writeInt(204890000);
        // Transaction codes differ per method: 3 builder, 2 secondary manager, 10 manager without
        // adapter, 6 rewarded, 8 overlay, 1 primary manager, 9 settings, 15 offline utils.
        Parcel reply = transactAndReadReply(data, 3);
        IBinder readStrongBinder = reply.readStrongBinder();
        // A null binder in the reply gives a null result, not an error.
        if (readStrongBinder == null) {
            builder = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
            // For an in-process object the local interface is returned as is, so calls skip
            // marshalling.
            if (queryLocalInterface instanceof RemoteAdLoaderBuilder) {
                builder = (RemoteAdLoaderBuilder) queryLocalInterface;
            } else {
                builder = new AdLoaderBuilderProxy(readStrongBinder);
            }
        }
        // The reply is recycled only after the binder has been read out of it.
        reply.recycle();
        return builder;
    }

    @Override
    public final RemoteAdManager createSecondaryAdManager(ObjectHandle wrapper, AdSizeSpec adSize, String adUnitId, AdapterCreator adapterCreator) {
        RemoteAdManager manager;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        ClassLoaders.writeParcelable(data, adSize);
        data.writeString(adUnitId);
        ClassLoaders.writeInterface(data, adapterCreator);
        data.writeInt(204890000);
        Parcel reply = transactAndReadReply(data, 2);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            manager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
            if (queryLocalInterface instanceof RemoteAdManager) {
                manager = (RemoteAdManager) queryLocalInterface;
            } else {
                manager = new AdManagerProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return manager;
    }

    @Override
    public final RemoteAdManager createAdManagerWithoutAdapter(ObjectHandle wrapper, AdSizeSpec adSize, String adUnitId) {
        RemoteAdManager manager;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        ClassLoaders.writeParcelable(data, adSize);
        data.writeString(adUnitId);
        // Same as the secondary manager call without the adapter creator, so argument count
        // differs and code 10 must match.
        data.writeInt(204890000);
        Parcel reply = transactAndReadReply(data, 10);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            manager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
            if (queryLocalInterface instanceof RemoteAdManager) {
                manager = (RemoteAdManager) queryLocalInterface;
            } else {
                manager = new AdManagerProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return manager;
    }

    @Override
    public final RemoteRewardedVideoAd createRewardedVideoAd(ObjectHandle wrapper, AdapterCreator adapterCreator) {
        RemoteRewardedVideoAd rewardedVideoAd;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        ClassLoaders.writeInterface(data, adapterCreator);
        data.writeInt(204890000);
        Parcel reply = transactAndReadReply(data, 6);
        IBinder readStrongBinder = reply.readStrongBinder();
        // This value is read but not used further here.
        int flags = RewardedVideoAdStub.DEFAULT_FLAGS;
        if (readStrongBinder == null) {
            rewardedVideoAd = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.reward.client.IRewardedVideoAd");
            if (queryLocalInterface instanceof RemoteRewardedVideoAd) {
                rewardedVideoAd = (RemoteRewardedVideoAd) queryLocalInterface;
            } else {
                rewardedVideoAd = new RewardedVideoAdProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return rewardedVideoAd;
    }

    @Override
    public final RemoteAdOverlay createAdOverlay(ObjectHandle wrapper) {
        RemoteAdOverlay overlay;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        // The overlay request is the only one that sends no trailing int.
        Parcel reply = transactAndReadReply(data, 8);
        IBinder readStrongBinder = reply.readStrongBinder();
        int flags = AdOverlayStub.DEFAULT_FLAGS;
        if (readStrongBinder == null) {
            overlay = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
            if (queryLocalInterface instanceof RemoteAdOverlay) {
                overlay = (RemoteAdOverlay) queryLocalInterface;
            } else {
                overlay = new AdOverlayProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return overlay;
    }

    @Override
    public final RemoteAdManager createPrimaryAdManager(ObjectHandle wrapper, AdSizeSpec adSize, String adUnitId, AdapterCreator adapterCreator) {
        RemoteAdManager manager;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        ClassLoaders.writeParcelable(data, adSize);
        data.writeString(adUnitId);
        ClassLoaders.writeInterface(data, adapterCreator);
        data.writeInt(204890000);
        Parcel reply = transactAndReadReply(data, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            manager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
            if (queryLocalInterface instanceof RemoteAdManager) {
                manager = (RemoteAdManager) queryLocalInterface;
            } else {
                manager = new AdManagerProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return manager;
    }

    @Override
    public final RemoteSettingManager getMobileAdsSettingManager(ObjectHandle wrapper) {
        RemoteSettingManager settingManager;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        data.writeInt(204890000);
        Parcel reply = transactAndReadReply(data, 9);
        IBinder readStrongBinder = reply.readStrongBinder();
        // Early return still recycles the reply before leaving.
        if (readStrongBinder == null) {
            reply.recycle();
            return null;
        }
        IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
        if (queryLocalInterface instanceof RemoteSettingManager) {
            settingManager = (RemoteSettingManager) queryLocalInterface;
        } else {
            settingManager = new SettingManagerProxy(readStrongBinder);
        }
        reply.recycle();
        return settingManager;
    }

    @Override
    public final RemoteOfflineUtils createOfflineUtils(ObjectHandle wrapper, AdapterCreator adapterCreator) {
        RemoteOfflineUtils offlineUtils;
        Parcel data = obtainRequest();
        ClassLoaders.writeInterface(data, wrapper);
        ClassLoaders.writeInterface(data, adapterCreator);
        data.writeInt(204890000);
        // Offline utils use code 15, the highest in this proxy.
        Parcel reply = transactAndReadReply(data, 15);
        IBinder readStrongBinder = reply.readStrongBinder();
        int flags = OfflineUtilsStub.DEFAULT_FLAGS;
        if (readStrongBinder == null) {
            offlineUtils = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            if (queryLocalInterface instanceof RemoteOfflineUtils) {
                offlineUtils = (RemoteOfflineUtils) queryLocalInterface;
            } else {
                offlineUtils = new OfflineUtilsProxy(readStrongBinder);
            }
        }
        reply.recycle();
        return offlineUtils;
    }
}
