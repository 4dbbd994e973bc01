/*
 * Mutes and restores the media stream, and builds the icon and label a tile or shortcut shows for
 * it. Before setting the volume to 0, toggleMediaMute saves the current volume through
 * PrefTextCalls under "mediaVolSlider", and it reads that key back to unmute. Each method that
 * uses the static AudioManager reassigns it first.
 */
package app.volumepanel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;

import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.R;

public final class MediaVolumeHelper {
    public static AudioManager audioManager;

    public static void toggleMediaMute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // This is the restore value used when no volume was saved: half the maximum, with integer
        // division, so a maximum of 15 gives 7.
        int fallbackVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;

        if (currentVol >= 1) {
            //not muted
            PrefTextCalls.putInt(prefs, "mediaVolSlider", currentVol);
            // Flags 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            //muted
            int savedVol = prefs.getInt("mediaVolSlider", fallbackVol);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVol, 0);
        }

        VolPanelUtils.updatePinnedShortcuts(context);
    }

    /**
     * Returns the icon for the action a tap would take: the muted-note icon while media plays and
     * the plain note icon once the volume is 0. Bluetooth variants are used when
     * hasBluetoothOutput reports one.
     */
    public static Icon getMediaTileIcon(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean isBluetooth = VolPanelUtils.hasBluetoothOutput(audioManager);
        int iconRes = isBluetooth ? R.drawable.mute_media_bt : R.drawable.ic_baseline_music_off_24;

        Icon icon = Icon.createWithResource(context, iconRes);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            isBluetooth = VolPanelUtils.hasBluetoothOutput(audioManager);
            iconRes = isBluetooth ? R.drawable.media_bt : R.drawable.ic_baseline_music_note_24;
            icon = Icon.createWithResource(context, iconRes);
        }

        return icon;
    }

    public static String getMediaLabel(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return context.getString(R.string.media) + " " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the current state instead of the action, the reverse of getMediaTileIcon: the note
     * icon at volume 1 or more and the muted icon below 1.
     */
    public static Icon buildMediaIcon(Context context, AudioManager audioManager) {
        boolean isBluetooth = VolPanelUtils.hasBluetoothOutput(audioManager);
        int iconRes = isBluetooth ? R.drawable.media_bt : R.drawable.ic_baseline_music_note_24;

        Icon icon = Icon.createWithResource(context, iconRes);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
            isBluetooth = VolPanelUtils.hasBluetoothOutput(audioManager);
            iconRes = isBluetooth ? R.drawable.mute_media_bt : R.drawable.ic_baseline_music_off_24;
            icon = Icon.createWithResource(context, iconRes);
        }

        return icon;
    }
}
