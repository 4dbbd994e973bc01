/*
 * Robolectric tests for the TogglePlus activity, which raises STREAM_MUSIC by one step while the
 * VolumePanel is shown. It shows the excluded toast when the last app in front is on the
 * blacklist, and it closes without a change when locked with showLock off or with the screen off.
 * Every case ends with the activity finishing and checks that no service was started.
 * VolumePanel.isPanelVisible is static, so closePanel() clears it after each test. inExcludedApp()
 * builds the excluded-app state and is shared with ToggleMinusTest.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanel;

/** The volume-up shortcut (job 16): it steps the open panel, or is held back in an excluded app. */
@RunWith(RobolectricTestRunner.class)
public class TogglePlusTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @After
    public void closePanel() {
        // Static state outlives the service instance and would otherwise carry over into the next
        // test.
        VolumePanel.isPanelVisible = false;
    }

    @Test
    public void withAShownPanelItRaisesTheActiveStream() {
        ShadowSettings.setCanDrawOverlays(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Running the service brings the panel up before the shortcut fires; its own starts are
        // cleared next.
        Robolectric.buildService(VolumePanel.class).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        TogglePlus activity = Robolectric.buildActivity(TogglePlus.class).setup().get();

        // One step up: 5 becomes 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The shown panel is stepped, not started again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    /** Usage access is granted and the default excluded app was the last one in front. */
    static void inExcludedApp(Context app) {
        // The blacklist check only runs with blackListEnable on, and commit() stores it before the
        // activity reads it.
        app.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("blackListEnable", true).commit();
        // Usage-stats access is allowed for this process's uid, so the app in front can be read
        // from usage stats.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The record covers the last minute (now minus 60000 ms up to now), with
        // com.instagram.android last used 1000 ms ago, placing it last in front. That package is
        // one of the two entries AppBlacklistTest shows the blacklist starting with.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName("com.instagram.android").setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
    }

    @Test
    public void inAnExcludedAppItShowsTheExcludedToastInstead() {
        ShadowSettings.setCanDrawOverlays(true);
        inExcludedApp(app);

        TogglePlus activity = Robolectric.buildActivity(TogglePlus.class).setup().get();

        // The toast text must equal R.string.excluded exactly.
        assertEquals(app.getString(R.string.excluded), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedWithShowLockOffOrWithTheScreenOffItClosesAndLeavesTheVolume() {
        ShadowSettings.setCanDrawOverlays(true);
        // A known level of 5 shows that neither early exit changes it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("showLock", false).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Locked with showLock off: the activity only finishes.
        assertTrue(Robolectric.buildActivity(TogglePlus.class).setup().get().isFinishing());

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        // Unlocked but not interactive: again the activity only finishes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertTrue(Robolectric.buildActivity(TogglePlus.class).setup().get().isFinishing());

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Neither early exit starts a service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
