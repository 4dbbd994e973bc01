/*
 * Ad listener whose load-failure callback does nothing, so a failed ad load is simply ignored.
 */
package galrotix.volumepanelads.activities;

import com.google.android.gms.ads.AdListener;

public class AdLoadListener extends AdListener {
    @Override
    public void onAdFailedToLoad(int i) {
    }

}
