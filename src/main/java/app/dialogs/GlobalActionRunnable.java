package app.dialogs;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.widget.Toast;

import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

/**
 * Deferred actions by mode: 0 clears the pending-action flag, 1 and any other mode run a global
 * action through the accessibility service.
 */
public final class GlobalActionRunnable implements Runnable {

    private final int mode;
    /** The context of the panel that posted the action; failures are toasted on it. */
    private final Context context;

    /** For mode 0, which touches no service and shows no toast. */
    public GlobalActionRunnable(int mode) {
        this(mode, null);
    }

    public GlobalActionRunnable(int mode, Context context) {
        this.mode = mode;
        this.context = context;
    }

    public void run() {
        switch (this.mode) {
            case 0:
                VolumePanelMain.previewMode = false;
                return;
            case 1:
                // If the service instance is gone, the null call throws and the toast is shown on
                // the panel's context.
                AccessibilityService accessibilityService = QSAccService.instance.get();
                try {
                    accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                    return;
                } catch (Exception e) {
                    // Any exception from the action is reported as a device incompatibility.
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                accessibilityService = QSAccService.instance.get();
                try {
                    accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    return;
                } catch (Exception e) {
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
