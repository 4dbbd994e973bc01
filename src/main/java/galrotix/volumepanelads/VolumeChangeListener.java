package galrotix.volumepanelads;

import com.google.android.gms.ads.AdListener;

/**
 * Banner ad callback whose load failure hook does nothing.
 */
public final class VolumeChangeListener extends AdListener {
    public VolumeChangeListener() {
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
    }
}
