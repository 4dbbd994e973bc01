package galrotix.volumepanelads.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The trigger notification's "Disable" action: the trigger is switched off in the settings, as the
 * main screen's trigger switch does, and its service stopped.
 */
public class DisableTrigger extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The key is written before the service stops, so a later check of floatingTrigger no
        // longer rebuilds the trigger.
        context.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("floatingTrigger", false).apply();
        context.stopService(new Intent(context, Trigger.class));
    }
}
