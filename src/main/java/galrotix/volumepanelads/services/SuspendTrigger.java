package galrotix.volumepanelads.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.dialogs.DeferredActionRunnable;

/**
 * The trigger notification's "Suspend" action: the handle leaves the screen for a while, the same
 * way the trigger suspends itself in an excluded app, and DeferredActionRunnable 2 puts it back
 * and clears the suspension.
 */
public class SuspendTrigger extends BroadcastReceiver {
    /** As long as the trigger's own suspension in an excluded app. */
    public static final long SUSPEND_MILLIS = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Trigger trigger = Trigger.instance == null ? null : Trigger.instance.get();
        if (trigger == null) {
            return;
        }
        try {
            trigger.windowManager.removeView(trigger.triggerView);
        } catch (Exception e) {
            // The handle is already off the screen (suspended, or excluded app): nothing to hide.
            return;
        }
        Trigger.triggerSuspended = true;
        new Handler().postDelayed(new DeferredActionRunnable(2, trigger), SUSPEND_MILLIS);
    }
}
