/*
 * Cycles the ringer mode from silent to vibrate to normal and back to silent, and supplies the
 * matching tile icon and label. The "useClassic" preference picks one of two routes in
 * toggleRingerMode. The classic route reaches silence by muting and lowering the ring and
 * notification streams. The other route sets the mode directly and, if silent does not take,
 * retries it through normal. After a change, pinned shortcuts are refreshed; an exception that
 * reaches the outer catch opens the notification policy access screen.
 */
package app.volumepanel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.Toast;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleRingMode;
import volumepanel.listeners.MultiTaskRunnable;

public final class RingerModeHelper {

    public static void toggleRingerMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean useClassic = prefs.getBoolean("useClassic", false);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            // This is the next mode in the cycle, taken from mapRingerMode; for example, normal
            // gives silent.
            int newMode = mapRingerMode(audioManager.getRingerMode());

            if (useClassic) {
                if (newMode == AudioManager.RINGER_MODE_SILENT) {
                    try {
                        // Mute ring and notification streams
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                        // After the mutes, ADJUST_LOWER with FLAG_ALLOW_RINGER_MODES lets the
                        // lowering change the ringer mode as well as the volume.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } catch (Exception e) {
                        // Fall back to the ToggleRingMode activity
                        Intent intent = new Intent(context, ToggleRingMode.class);
                        // NEW_TASK is needed because context may not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    // This runs 200 ms later whether the stream calls worked or the activity was
                    // started. The Handler uses the looper of the calling thread.
                    new Handler().postDelayed(
                            new MultiTaskRunnable(4, audioManager, context),
                            200
                    );
                } else {
                    // Classic mode only differs for silent; vibrate and normal are set directly.
                    audioManager.setRingerMode(newMode);
                }
            } else {
                audioManager.setRingerMode(newMode);
                // If silent mode did not take, go through normal mode and try again
                if (newMode == AudioManager.RINGER_MODE_SILENT && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    // This tries once more, passing through normal first; the result is not
                    // checked again.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
            }

            // Skipped when an exception escapes to the outer catch below.
            VolPanelUtils.updatePinnedShortcuts(context);
        } catch (Exception e) {
            // Requires Do Not Disturb permission
            Toast.makeText(context, R.string.need_dnd, Toast.LENGTH_LONG).show();

            try {
                context.startActivity(
                        new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                );
            } catch (Exception ignored) {
            }
        }
    }

    public static Icon getRingerModeIcon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // The same default as toggleRingerMode, so the icon matches the silent mode it sets.
        boolean useClassic = prefs.getBoolean("useClassic", false);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        int drawRes;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                // Classic silence gets its own icon, and every other silence gets the DND one.
                drawRes = useClassic ? R.drawable.silent_mode : R.drawable.dnd_new;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                drawRes = R.drawable.vibrate;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                drawRes = R.drawable.ring_new;
                break;
            default:
                // Any other mode value shows the vibrate icon.
                drawRes = R.drawable.vibrate;
        }

        return Icon.createWithResource(context, drawRes);
    }

    public static String getRingerModeLabel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        int resId;

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                resId = R.string.ring;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                resId = R.string.vibrate;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                resId = R.string.silent;
                break;
            default:
                // An unknown mode gives an empty label without a resource lookup.
                return "";
        }

        return context.getString(resId);
    }

    /**
     * Maps each known mode to the next one in the silent, vibrate, normal cycle.
     */
    public static int mapRingerMode(int mode) {
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                return AudioManager.RINGER_MODE_VIBRATE;
            case AudioManager.RINGER_MODE_VIBRATE:
                return AudioManager.RINGER_MODE_NORMAL;
            case AudioManager.RINGER_MODE_NORMAL:
                return AudioManager.RINGER_MODE_SILENT;
            default:
                return mapRingerMode(mode);
        }
    }
}
