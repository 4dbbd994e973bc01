package app.dialogs;

import android.widget.ImageView;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Posted by onCreate 2.5 s after the services were restarted: by then the accessibility service
 * has had time to come up, so the button override icon is tinted from a fresh check.
 */
public final class RefreshRunnable implements Runnable {
    public final VolumePanelMain main;
    public final boolean overrideButtons;
    public final ImageView icon;

    public RefreshRunnable(VolumePanelMain main, boolean overrideButtons, ImageView icon) {
        this.main = main;
        this.overrideButtons = overrideButtons;
        this.icon = icon;
    }

    @Override
    public void run() {
        // Override needs the accessibility service, notification-policy access and the overlay
        // permission, as in onCreate.
        main.overrideAvailable = VolPanelUtils.isAccessibilityServiceEnabled(main.getApplicationContext())
                && main.notificationPolicyGranted && main.canDrawOverlays;
        // The icon shows the override as on only when the user's choice is on and every
        // requirement holds. A missing grant tints it as off even while overrideButtons is set.
        main.applyIconTint(main.overrideAvailable && overrideButtons, icon);
    }
}
