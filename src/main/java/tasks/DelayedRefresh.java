package tasks;

import android.content.Intent;
import android.os.Build;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Sends Trigger its "refresh" action on behalf of the settings screen (VolumePanelMain.refreshPanel
 * and updateTrigger); 1 is the only mode in use.
 */
public final class DelayedRefresh implements Runnable {
    public final int mode;
    public final VolumePanelMain main;
    public final Intent intent;

    /**
     * The intent is built by the caller and sent unchanged each time run executes.
     */
    public DelayedRefresh(int mode, VolumePanelMain main, Intent intent) {
        this.mode = mode;
        this.main = main;
        this.intent = intent;
    }

    /**
     * triggerEnabled is read when the task runs, not when it is posted, so a switch-off in between
     * still prevents the start.
     */
    @Override
    public void run() {
        // A refresh rebuilds a shown trigger; once the trigger has been switched off (the switch
        // stops the service) it must not start it again.
        if (!VolumePanelMain.triggerEnabled) {
            return;
        }
        // From Android O a service started from the app must be a foreground service; Trigger
        // calls startForeground when it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            main.startForegroundService(intent);
        } else {
            main.startService(intent);
        }
    }
}
