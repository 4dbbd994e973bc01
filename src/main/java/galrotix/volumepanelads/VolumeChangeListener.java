package galrotix.volumepanelads;

import ads.AdCallback;

/**
 * Ad callback whose volume change hook does nothing.
 */
public final class VolumeChangeListener extends AdCallback {
    public VolumeChangeListener() {
    }

    @Override
    public final void onVolumeChanged(int vol) {
    }
}
