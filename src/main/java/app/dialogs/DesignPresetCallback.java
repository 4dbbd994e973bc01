package app.dialogs;

import callbacks.BlacklistRefreshCallback;

/**
 * Callback whose reset does nothing; mode is kept but never read.
 */
public final class DesignPresetCallback implements BlacklistRefreshCallback {

    private final int mode;

    public DesignPresetCallback(int i) {
        this.mode = i;
    }

    /**
     * Intentionally empty.
     */
    public void onPresetReset() {
        // Neither caller needs any action here
    }
}
