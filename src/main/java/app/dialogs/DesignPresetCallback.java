package app.dialogs;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Ads initialisation callback that does nothing; mode is kept but never read.
 */
public final class DesignPresetCallback implements OnInitializationCompleteListener {

    private final int mode;

    public DesignPresetCallback(int mode) {
        this.mode = mode;
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onInitializationComplete(InitializationStatus status) {
        // No caller needs any action here
    }
}
