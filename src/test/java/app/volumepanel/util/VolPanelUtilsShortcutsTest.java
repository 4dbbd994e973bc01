/*
 * Puts the audio state into a known shape (ringer silent, media volume 0), calls
 * VolPanelUtils.updatePinnedShortcuts on the Robolectric application, then reads back the dynamic
 * shortcuts it published to check their targets and icons.
 */
package app.volumepanel.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleMuteMedia;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.activities.ToggleVolPanel;

/** The launcher shortcuts (job 22): open panel, ring mode and mute media, with icons of the state. */
@RunWith(RobolectricTestRunner.class)
public class VolPanelUtilsShortcutsTest {

    @Test
    public void updatePinnedShortcutsPublishesTheThreeShortcuts() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The icon assertions below rely on this state being in place before the update runs.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        VolPanelUtils.updatePinnedShortcuts(app);

        // Keying by id makes the checks independent of the order the shortcuts come back in; a
        // repeated id would collapse and fail the size check.
        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(shortcut.getId(), shortcut);
        }
        assertEquals(3, shortcuts.size());
        assertEquals(ToggleVolPanel.class.getName(), shortcuts.get("voPanel-pinned").getIntent().getComponent().getClassName());
        assertEquals(ToggleRingMode.class.getName(), shortcuts.get("ring-pinned").getIntent().getComponent().getClassName());
        assertEquals(ToggleMuteMedia.class.getName(), shortcuts.get("mute-pinned").getIntent().getComponent().getClassName());
        // The icons show the state: ringer silent, media muted.
        assertEquals(R.mipmap.silent_icon, shortcuts.get("ring-pinned").getIcon().getResId());
        // getResId works only on resource-backed icons, so both icon checks also require that the
        // shortcuts use resource icons rather than bitmaps.
        assertEquals(R.mipmap.media_icon, shortcuts.get("mute-pinned").getIcon().getResId());
    }
}
