package galrotix.volumepanelads.activities;

import ads.AdCallback;

/**
 * Ad load errors are ignored, so a failed ad leaves its slide unchanged.
 */
public class AdLoadListener extends AdCallback {
    @Override
    public void onAdError(int i) {
    }

}
