/*
 * Robolectric tests drive the VolumePanelMain settings screen and check two things: the values its
 * trigger controls write to the "VolPanelSettings" preferences, and when it sends a "refresh"
 * start to the Trigger service. Every test opens the screen through start(), which grants overlay
 * and notification-policy access, marks the intro as seen and sets floatingTrigger before the
 * activity exists. start() then empties the queue of started services. nextRefresh() pops that
 * queue one entry at a time, so each assertion counts only the starts caused since the previous
 * pop. The order of clicks, drains and looper idles therefore decides what each check sees.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import galrotix.volumepanelads.services.Trigger;

/** The trigger section of the settings screen (job 6): what Trigger reads, and its refreshes. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainTriggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file name must match the one the screen writes, or every read below would only return
     * its default.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);

    /** The screen with the trigger on and granted, and the start's own service calls taken off. */
    private ActivityController<VolumePanelMain> start(boolean trigger) {
        // All three grants and flags are in place before buildActivity, because setup() runs the
        // whole create, start and resume sequence at once.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        prefs.edit().putBoolean("introSeen", true).putBoolean("floatingTrigger", trigger).apply();
        // setup() can start services on its own; the bodiless loop that follows polls
        // getNextStartedService until it returns null, so later checks see only starts caused by
        // the test.
        ActivityController<VolumePanelMain> screen = Robolectric.buildActivity(VolumePanelMain.class).setup();
        while (shadowOf(app).getNextStartedService() != null) ;
        return screen;
    }

    /** The next "refresh" sent to Trigger, or null. */
    private Intent nextRefresh() {
        // getNextStartedService removes the entry it returns, so a second call sees the next start
        // or null.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(Trigger.class.getName(), started.getComponent().getClassName());
            assertEquals("refresh", started.getAction());
        }
        // Null means nothing was started since the last pop; assertNull(nextRefresh()) relies on
        // this.
        return started;
    }

    @Test
    public void sectionStoresWhatTriggerReads() {
        VolumePanelMain main = start(true).get();
        // Opening the section redraws the handle in the preview tint.
        main.findViewById(R.id.trigSets).performClick();
        // previewTrigger is a static field on the screen class, so it is read without the activity
        // instance.
        assertTrue(VolumePanelMain.previewTrigger);
        assertTrue(nextRefresh() != null);

        main.findViewById(R.id.leftTrig).performClick();
        // The default of false makes the check pass only if the click really stored true.
        assertTrue(prefs.getBoolean("leftVolTrig", false));
        main.findViewById(R.id.leftLandTrig).performClick();
        assertTrue(prefs.getBoolean("leftVolLandTrig", false));
        main.findViewById(R.id.hideTrig).performClick();
        assertTrue(prefs.getBoolean("hideTrig", false));
        main.findViewById(R.id.clickTrig).performClick();
        assertTrue(prefs.getBoolean("clickTrig", false));
        // The gestures take effect at once: the trigger is rebuilt.
        main.findViewById(R.id.longPressTrig).performClick();
        // Here the default is true, so only a stored false passes; this key starts on and one
        // click turns it off.
        assertFalse(prefs.getBoolean("longPressTrig", true));
        // Unlike the four toggles above, the gesture switches are each followed by a refresh, and
        // each refresh is popped before the next click.
        assertTrue(nextRefresh() != null);
        main.findViewById(R.id.swipeIn).performClick();
        assertFalse(prefs.getBoolean("swipeIn", true));
        assertTrue(nextRefresh() != null);
    }

    @Test
    public void dialogsStoreTheHandlesPlaceSizeAndVibration() {
        VolumePanelMain main = start(true).get();
        main.findViewById(R.id.vertposTrig).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(70);
        // No confirm button is pressed: setProgress fires the dialog's listener at once, and the
        // value is already stored.
        assertEquals(70, prefs.getInt("VertposTrig", 0));
        assertEquals("70%", ((TextView) main.findViewById(R.id.trigVertVal)).getText().toString());
        // The handle moves while the bar does.
        assertTrue(nextRefresh() != null);

        // Two bars in one dialog write separate keys: seekbar goes to triggerScaleW and seekbar1
        // to triggerScale.
        main.findViewById(R.id.trigx).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.seekbar)).setProgress(150);
        ((SeekBar) size.findViewById(R.id.seekbar1)).setProgress(250);
        assertEquals(150, prefs.getInt("triggerScaleW", 0));
        assertEquals(250, prefs.getInt("triggerScale", 0));
        // With 150 and 250 stored, the shared label reads 200%, a value neither bar shows on its
        // own.
        assertEquals("200%", ((TextView) main.findViewById(R.id.trigXval)).getText().toString());

        main.findViewById(R.id.vibe).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(80);
        // The vibration dialog reuses the seekbar id, so the same setProgress path stores
        // vibeDuration.
        assertEquals(80, prefs.getInt("vibeDuration", 0));
    }

    @Test
    public void leavingRefreshesTheTriggerOncePerChangeAndOnlyWhileItIsOn() {
        ActivityController<VolumePanelMain> screen = start(true);
        screen.pause();
        // The departure refresh is not sent during pause(); idling the paused main looper for 500
        // ms lets the delayed work run.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(nextRefresh() != null);
        // Back on the screen, a change marks the trigger for a refresh at the next departure too.
        screen.resume();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The gesture toggle refreshes at once (next line) and also marks the trigger for a second
        // refresh when the screen is left.
        screen.get().findViewById(R.id.longPressTrig).performClick();
        assertTrue(nextRefresh() != null);
        screen.pause();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(nextRefresh() != null);
        // No change follows the last departure, so finishing and idling again must produce no
        // further refresh.
        screen.get().finish();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(nextRefresh());

        // With floatingTrigger stored false, leaving the screen starts nothing.
        screen = start(false);
        screen.pause();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The raw queue is read instead of nextRefresh(), so a start of any service, not only a
        // Trigger refresh, fails this check.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
