package galrotix.volumepanelads.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The notification listener that lets the panels list the active media sessions
 * (MediaSessionManager needs an enabled listener component). It also keeps a snapshot of the
 * active notifications, whose packages the horizontal panel takes as the media apps.
 */
public class NotificationListener extends NotificationListenerService {
    // Read by VolPanelUtils, which rebinds the component when it is enabled but not connected.
    public static boolean listenerConnected = false;
    // Null while the listener is not connected; the panel then keeps its previous package list.
    public static StatusBarNotification[] activeNotifications;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // This is set before the first snapshot, so readers see the listener as connected once
        // notifications can be listed.
        listenerConnected = true;
        updateActiveNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        listenerConnected = false;
        // Clearing the snapshot marks it as stale; the panel then keeps its own last list.
        activeNotifications = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The whole snapshot is taken again on every post and removal instead of being patched.
        updateActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateActiveNotifications();
    }

    private void updateActiveNotifications() {
        try {
            // If the call fails, the previous snapshot stays in place.
            activeNotifications = getActiveNotifications();
        } catch (Exception e) {
            // the system refuses the call while the listener is being unbound
            e.printStackTrace();
        }
    }
}
