/*
 * Creates the ring-mode tile service, starts listening, then taps it twice, checking both the
 * AudioManager's ringer mode and the tile label after each tap. From normal the cycle goes to
 * silent, then to vibrate, and the label follows the mode each time.
 */
package galrotix.volumepanelads.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ring-mode tile (job 29): a tap cycles the ringer, and the tile names the new mode. */
@RunWith(RobolectricTestRunner.class)
public class RingModeTileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void clickCyclesTheRingerAndRelabelsTheTile() {
        // Granted so that the tile's ringer changes go ahead.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        RingModeTile tile = Robolectric.buildService(RingModeTile.class).create().get();
        // The label is checked only after onStartListening(), which shows the current mode: Ring
        // for normal.
        tile.onStartListening();
        assertEquals("Ring", tile.getQsTile().getLabel());

        // First tap: normal becomes silent.
        tile.onClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Silent", tile.getQsTile().getLabel());
        // Second tap: silent becomes vibrate.
        tile.onClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("Vibrate", tile.getQsTile().getLabel());
    }
}
