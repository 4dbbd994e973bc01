/*
 * Reads the system brightness mode, flips it between automatic and manual, and picks an icon to
 * match. toggleAutoBrightness keeps the manual brightness level in the "VolPanelSettings"
 * preferences under "oldBrightnessVal". It stores the level when switching to automatic and writes
 * it back when switching to manual.
 */
package app.volumepanel.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.provider.Settings;

import galrotix.volumepanelads.R;

public final class BrightnessHelper {

    public static Icon getBrightnessIcon(Context context){
        // If the mode setting is not found, the exception is only logged, isAutoBrightness stays
        // false and the manual icon is returned.
        boolean isAutoBrightness = false;
        try {
            isAutoBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if(!isAutoBrightness)
            return Icon.createWithResource(context, R.drawable.brightness_manual);
        else
            return Icon.createWithResource(context, R.drawable.brightness_auto);
    }

    public static void toggleAutoBrightness(Service service){
        SharedPreferences mPrefs = service.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        ContentResolver cResolver = service.getContentResolver();
        boolean isAutoBrightness = false;
        try {
            isAutoBrightness = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The mode is written first. If writing system settings is not permitted, the
            // exception lands in the empty catch below, which also skips the save and restore
            // steps, so nothing changes.
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    isAutoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if(isAutoBrightness) {
                // back to manual: restore the brightness saved when auto mode was enabled
                if(mPrefs.contains("oldBrightnessVal"))
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS,
                            mPrefs.getInt("oldBrightnessVal", 180));
            } else {
                // This is recorded on each switch to automatic and overwrites any earlier value.
                // With no stored value, a switch to manual leaves the brightness as the system has
                // it.
                int oldBrightnessVal = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
                mPrefs.edit().putInt("oldBrightnessVal", oldBrightnessVal).apply();
            }
        } catch (Exception ignored) {
        }
    }

}
