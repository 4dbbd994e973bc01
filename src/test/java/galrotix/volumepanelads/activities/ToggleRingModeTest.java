/*
 * Launches the ring-mode shortcut activity under Robolectric twice, once with notification-policy
 * access granted and once without, and checks the ringer mode held by the shared AudioManager.
 * With access the activity cycles the ringer itself and finishes. Without it a dialog appears, the
 * ringer stays put, and the dialog's yes button sends the user to the system's policy-access
 * settings.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galrotix.volumepanelads.R;

/** The ring-mode shortcut (job 18): it cycles the ringer with notification-policy access, else asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ToggleRingModeTest {

    /**
     * The application context the activity runs in, so the system services fetched here are the
     * same shadows the activity sees.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read back after launch to see what the activity did to the ringer.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void withAccessTheRingerGoesFromNormalToSilentAndTheActivityFinishes() {
        // The activity checks this grant before it touches the ringer.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // A fixed start point: from normal, the next step of the cycle is silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // setup() drives the activity through onCreate, onStart and onResume, so the whole launch
        // path has run before the asserts.
        ToggleRingMode activity = Robolectric.buildActivity(ToggleRingMode.class,
                new Intent(app, ToggleRingMode.class).setAction(Intent.ACTION_VIEW)).setup().get();

        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAccessItShowsTheDialogAndLeavesTheRinger() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // No grant is set in this test, so the access check fails and the dialog path runs.
        ToggleRingMode activity = Robolectric.buildActivity(ToggleRingMode.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ringer keeps its normal mode while the dialog waits for an answer.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Proceed leads to the access settings.
        dialog.findViewById(R.id.yesButton).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
