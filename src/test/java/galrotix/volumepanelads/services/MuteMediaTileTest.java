package galrotix.volumepanelads.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galrotix.volumepanelads.R;

/**
 * The mute-media tile (job 28) and the rule under it (MediaVolumeHelper.toggleMediaMute): muting
 * keeps the level in mediaVolSlider, unmuting brings it back, half the maximum when none is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteMediaTileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void clickMutesMediaThenRestoresIt() {
        // The level is set before the tile is built, so its first label shows 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        MuteMediaTile tile = Robolectric.buildService(MuteMediaTile.class).create().get();
        // The label is set only once the tile starts listening.
        tile.onStartListening();
        assertEquals("Media 4", tile.getQsTile().getLabel());

        tile.onClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The level before muting, 4, is what gets kept.
        assertEquals(4, prefs.getInt("mediaVolSlider", -1));
        assertEquals("Media 0", tile.getQsTile().getLabel());
        // Muted: the icon offers sound back.
        assertEquals(R.drawable.ic_baseline_music_note_24, tile.getQsTile().getIcon().getResId());

        tile.onClick();
        // Unmuting restores the kept 4 rather than a default.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Media 4", tile.getQsTile().getLabel());

        // Muted elsewhere, with no level kept: half the maximum.
        prefs.edit().remove("mediaVolSlider").apply();
        // The stream is muted directly, not through the tile, so only volume 0 tells the tile it
        // is muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tile.onClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
