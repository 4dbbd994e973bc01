/*
 * Toggles the camera torch and reports whether it is on. Both methods first read the secure
 * setting "flashlight_enabled". When that read fails they fall back to the "flashOn" preference,
 * which toggleFlashlight rewrites after each torch change that does not throw, so the preference
 * mirrors the last state this code set.
 */
package app.volumepanel.util;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;

public final class FlashlightHelper {
    public static void toggleFlashlight(Service service) {
        SharedPreferences prefs = service.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean isOn;

        try {
            // getInt without a default throws when the setting does not exist, and that is what
            // sends control to the preference fallback.
            int settingValue = Settings.Secure.getInt(service.getContentResolver(), "flashlight_enabled");
            // Only 1 means on; any other stored number counts as off.
            isOn = settingValue == 1;
        } catch (Exception e) {
            e.printStackTrace();
            isOn = prefs.getBoolean("flashOn", false);
        }

        CameraManager cameraManager = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);

        try {
            if (isOn) {
                // Always targets the first camera id; an empty id list or a first camera without
                // a flash unit throws, and the catch below then leaves the torch and "flashOn" as
                // they were.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                prefs.edit().putBoolean("flashOn", false).apply();
            } else {
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
                prefs.edit().putBoolean("flashOn", true).apply();
            }
        } catch (CameraAccessException | IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
        }
    }

    public static boolean isFlashlightOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean state = false;

        try {
            int systemFlashState = Settings.Secure.getInt(context.getContentResolver(), "flashlight_enabled");
            state = systemFlashState == 1;
        } catch (Exception e) {
            e.printStackTrace();
            // This is the same lookup toggleFlashlight uses, so the state reported here is the one
            // that method will flip.
            state = prefs.getBoolean("flashOn", false);
        }

        return state;
    }
}
