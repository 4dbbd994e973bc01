/*
 * Robolectric tests for the ToggleMinus activity. With the horizontal panel running, it lowers
 * STREAM_MUSIC by one step without starting a service. When the last app in front is excluded, it
 * shows the excluded toast. When the device is locked with showLock off, or the screen is off, it
 * leaves the level alone. In every case the activity finishes on its own.
 * VolumePanelHorizontal.isRunning is a static flag set when the panel starts, so closePanel()
 * resets it to keep it from leaking into the next test.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/** The volume-down shortcut (job 17): it steps the open horizontal panel, or is held back in an excluded app. */
@RunWith(RobolectricTestRunner.class)
public class ToggleMinusTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @After
    public void closePanel() {
        // A static field outlives the test's service instance, so it has to be reset by hand.
        VolumePanelHorizontal.isRunning = false;
    }

    @Test
    public void withAShownHorizontalPanelItLowersTheActiveStream() {
        ShadowSettings.setCanDrawOverlays(true);
        // commit() writes synchronously, so the service created next reads horizontal as true.
        app.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("horizontal", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // startCommand(0, 1) means flags 0 and startId 1, which brings the horizontal panel into
        // its running state.
        Robolectric.buildService(VolumePanelHorizontal.class).create().startCommand(0, 1);
        // Services started by the panel itself are cleared, so the assertNull below covers only
        // the activity.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        ToggleMinus activity = Robolectric.buildActivity(ToggleMinus.class).setup().get();

        // One step down: 5 becomes 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inAnExcludedAppItShowsTheExcludedToastInstead() {
        ShadowSettings.setCanDrawOverlays(true);
        // The setup is shared with the volume-up test and marks com.instagram.android as the last
        // app in front.
        TogglePlusTest.inExcludedApp(app);

        ToggleMinus activity = Robolectric.buildActivity(ToggleMinus.class).setup().get();

        assertEquals(app.getString(R.string.excluded), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedWithShowLockOffOrWithTheScreenOffItClosesAndLeavesTheVolume() {
        ShadowSettings.setCanDrawOverlays(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Locked with showLock off is the first reason to close early.
        app.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("showLock", false).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertTrue(Robolectric.buildActivity(ToggleMinus.class).setup().get().isFinishing());

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // Unlocked but not interactive is the second, separate reason.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertTrue(Robolectric.buildActivity(ToggleMinus.class).setup().get().isFinishing());

        // Across both launches the level stays at the 5 set above.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
