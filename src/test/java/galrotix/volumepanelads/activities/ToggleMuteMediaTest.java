/*
 * Launches the ToggleMuteMedia activity twice with the same ACTION_VIEW intent. The first launch
 * drops STREAM_MUSIC to 0 and shows a toast naming the media stream and the new level; the second
 * sets the earlier level back.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galrotix.volumepanelads.R;

/** The mute-media shortcut (job 19): the first press mutes media, the next gives the level back. */
@RunWith(RobolectricTestRunner.class)
public class ToggleMuteMediaTest {

    @Test
    public void itMutesMediaThenRestoresTheSavedLevel() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A nonzero start of 6 lets the restore be told apart from the muted 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        Intent shortcut = new Intent(app, ToggleMuteMedia.class).setAction(Intent.ACTION_VIEW);

        Robolectric.buildActivity(ToggleMuteMedia.class, shortcut).setup();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The toast carries its own layout, so its text is read from the R.id.text child, e.g. the
        // media string followed by " 0".
        TextView label = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(app.getString(R.string.media) + " 0", label.getText().toString());

        // This is a new activity instance, so the 6 it restores must have been kept outside the
        // first instance.
        Robolectric.buildActivity(ToggleMuteMedia.class, shortcut).setup();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
