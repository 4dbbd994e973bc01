package galrotix.volumepanelads.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Sent by the main screen at start and after a restore, so that the running services take up the
 * settings again: the trigger is rebuilt when it is switched on and its grants (overlay and Do Not
 * Disturb access, as the main screen's trigger switch needs) are there, and the accessibility
 * service re-reads its settings.
 */
public class RestartServices extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The trigger is rebuilt only when it is switched on and both the overlay grant and Do Not
        // Disturb access are present.
        if (context.getSharedPreferences("VolPanelSettings", 0).getBoolean("floatingTrigger", false)
                && Settings.canDrawOverlays(context)
                && ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            // The "refresh" action asks a running trigger to rebuild itself rather than start
            // anew.
            Intent trigger = new Intent(context, Trigger.class).setAction("refresh");
            // From Android 8 (O) the trigger must be started as a foreground service, and it must
            // then call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(trigger);
            } else {
                context.startService(trigger);
            }
        }
        // A failure to start it is ignored, as by the settings screen's own calls.
        try {
            // This runs whether or not the trigger was started.
            context.startService(new Intent(context, QSAccService.class));
        } catch (Exception ignored) {
        }
    }
}
