/*
 * Flips the system auto-rotate setting and picks a tile icon that reflects it. A missing setting
 * is read as 0, off. Turning auto-rotate off also pins user_rotation to the display's current
 * rotation, so the screen stays as it is. Each write is wrapped so that a refused settings write
 * ends in a toast and not an exception.
 */
package app.volumepanel.util;

import android.app.Service;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import galrotix.volumepanelads.R;

public final class AutoRotateHelper {

    public static void toggleAutoRotate(Service service) {
        boolean isAutoRotateEnabled = Settings.System.getInt(
                service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 1;

        // Only 1 counts as on, so the switch sees exactly "1" or "0" and one of the two cases
        // always runs.
        String statusCode = "" + (isAutoRotateEnabled ? "1" : "0");

        switch (statusCode) {
            case "0": // Currently OFF -> Turn ON and set the locked orientation to 0
                try {
                    Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    Settings.System.putInt(service.getContentResolver(), "user_rotation", 0);

                } catch (Exception e) {
                    // Writing system settings needs an extra permission
                    Toast.makeText(service, R.string.additonal_perms_req, Toast.LENGTH_LONG).show();
                }
                break;

            case "1": // Currently ON -> Turn OFF and lock current orientation
                // The rotation is read before any setting changes. It is the display's Surface
                // rotation constant, the kind of value user_rotation holds.
                int currentRotation = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();
                try {
                    // Disable auto-rotation and set the rotation to the current orientation
                    Settings.System.putInt(service.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);

                    Settings.System.putInt(service.getContentResolver(),
                            "user_rotation", currentRotation);

                } catch (Exception ex) {
                    // Writing system settings needs an extra permission
                    Toast.makeText(service, R.string.additonal_perms_req, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public static Icon getAutoRotateIcon(Context context) {
        int currentAutoRotateSetting = Settings.System.getInt(
                context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0
        );

        Icon icon = Icon.createWithResource(context, R.drawable.auto_rotate);
        // Any value other than 1, including the default 0 for a missing setting, swaps in the
        // rotation-lock icon.
        if (currentAutoRotateSetting != 1) {
            icon = Icon.createWithResource(context, R.drawable.ic_screen_lock_rotation_black_24dp);
        }

        return icon;
    }
}
