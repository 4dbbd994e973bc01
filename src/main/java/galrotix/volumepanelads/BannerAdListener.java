package galrotix.volumepanelads;

import com.google.android.gms.ads.AdListener;

/**
 * Banner ad callback whose load failure hook does nothing.
 */
public final class BannerAdListener extends AdListener {
    public BannerAdListener() {
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
    }
}
