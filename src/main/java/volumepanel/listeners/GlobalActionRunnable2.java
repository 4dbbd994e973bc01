/*
 * Performs one deferred panel action when run: id 0 clears the Trigger suspension flag, id 1 asks
 * the accessibility service for the power dialog, and every other id asks it to toggle split
 * screen. If either service call throws, a short toast is shown on the stored context.
 */
package volumepanel.listeners;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.widget.Toast;

import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.Trigger;

public final class GlobalActionRunnable2 implements Runnable {
    /**
     * Set at construction and switched on in run(), so 0 and 1 have fixed meanings and any other
     * value falls through to split screen.
     */
    public final int actionId;
    /** The context of the panel that posted the action; failures are toasted on it. */
    public final Context context;

    /** For id 0, which touches no service and shows no toast. */
    public GlobalActionRunnable2(int actionId) {
        this(actionId, null);
    }

    public GlobalActionRunnable2(int actionId, Context context) {
        this.actionId = actionId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                Trigger.triggerSuspended = false;
                break;
            case 1: {
                // If this reference yields null, the NullPointerException from the next call is
                // caught below and shows the same toast.
                AccessibilityService service = QSAccService.instance.get();
                try {
                    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                } catch (Exception exception) {
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                AccessibilityService service = QSAccService.instance.get();
                try {
                    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                } catch (Exception exc) {
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
