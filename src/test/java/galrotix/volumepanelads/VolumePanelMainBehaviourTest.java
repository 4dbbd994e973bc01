/*
 * Robolectric tests for the behaviour section of the settings screen. Each test gets the screen
 * from open(), then clicks its views and checks three things: what lands in the "VolPanelSettings"
 * preferences, which services the application was asked to start, and which dialog or activity
 * comes up next. Because open() drains the started-service queue, any service intent a test reads
 * afterwards comes only from its own clicks. The tests cover three things: the key switches that
 * restart QSAccService, the timeout row that opens only after a delivered reward, and the cast and
 * exclusion rows that launch Permissions before storing anything.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

/** The behaviour section of the settings screen (job 7): the key options, the timeout lock and the asks. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainBehaviourTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same named preferences file the activity is built against, so values a test writes here
     * are what the screen reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);

    /** The screen with the behaviour section open and the start's own service calls taken off. */
    private VolumePanelMain open() {
        prefs.edit().putBoolean("introSeen", true).apply();
        VolumePanelMain main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
        main.findViewById(R.id.behaviourOptsClick).performClick();
        while (shadowOf(app).getNextStartedService() != null) ;
        return main;
    }

    @Test
    public void keyOptionsAreStoredAndRestartTheAccessibilityService() {
        VolumePanelMain main = open();
        // The two arrays run in parallel: index i pairs a switch with the preference key it
        // writes, so they must stay the same length and order.
        int[] ids = {R.id.showLock, R.id.ignoreVolD, R.id.blockVolDownLP, R.id.blockVolUpLP, R.id.invertButtons, R.id.firstClick};
        String[] keys = {"showLock", "ignoreVolD", "blockVolDownLP", "blockVolUpLP", "invertButtons", "firstClick"};
        for (int i = 0; i < ids.length; i++) {
            CompoundButton toggle = main.findViewById(ids[i]);
            toggle.performClick();
            // The default passed is the opposite of the switch state. A missing key therefore
            // fails the check instead of matching by chance.
            assertEquals(keys[i], toggle.isChecked(), prefs.getBoolean(keys[i], !toggle.isChecked()));
            Intent restart = shadowOf(app).getNextStartedService();
            assertEquals(keys[i], QSAccService.class.getName(), restart.getComponent().getClassName());
        }
        // The label beside the volume-down switch flips it too.
        main.findViewById(R.id.ignoteVDLay).performClick();
        // The loop left ignoreVolD on. A flip through the label must therefore store false, and
        // the default of true makes a missing key fail.
        assertFalse(prefs.getBoolean("ignoreVolD", true));
        assertEquals(QSAccService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The panels read these themselves: no restart.
        main.findViewById(R.id.detectKeys).performClick();
        assertTrue(prefs.getBoolean("detectKeys", false));
        main.findViewById(R.id.audibleFeedback).performClick();
        assertTrue(prefs.getBoolean("audibleFeedback", false));
        // Null proves neither of the two clicks above queued a service start.
        assertNull(shadowOf(app).getNextStartedService());

        main.findViewById(R.id.anim).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(120);
        assertEquals(120, prefs.getInt("animDuration", 0));
        // Progress 120 is stored as is, and the label shows it divided by 100 with two decimals:
        // 1.20 s.
        assertEquals("1.20 s", ((TextView) main.findViewById(R.id.animVal)).getText().toString());
    }

    @Test
    public void timeoutStaysLockedUntilAWatchedAd() {
        VolumePanelMain main = open();
        main.findViewById(R.id.timeOut).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ad_click), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        assertFalse(main.ringChanged);

        // The stand-in serves no ad of its own: the load ends in no fill and the row stays locked.
        prompt.findViewById(R.id.yesButton).performClick();
        // Runs main-looper tasks one at a time until the loading dialog hides. The cap of 20 keeps
        // the test from spinning forever if it never does.
        for (int i = 0; i < 20 && main.loadingDialog.isShowing(); i++) shadowOf(app.getMainLooper()).runOneTask();
        assertFalse(main.loadingDialog.isShowing());
        main.findViewById(R.id.timeOut).performClick();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ad_click), ((TextView) prompt.findViewById(R.id.title)).getText().toString());

        // Only a test's own delivery plays a video: watched, it opens the dialog.
        prompt.findViewById(R.id.yesButton).performClick();
        // The delivered reward is what unlocks the row. The dialog it opens becomes the latest
        // dialog, whose seekbar the next line moves.
        main.adConsent.deliverForTest(new RewardItem() {
        });
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(9);
        assertEquals(9, prefs.getInt("volTimeout", 0));
        assertEquals("9 s", ((TextView) main.findViewById(R.id.timeOutVal)).getText().toString());
    }

    @Test
    public void castAndExclusionsAskForTheirAccessFirst() {
        // Marks usage-stats access as ignored for this app's own uid, so the screen sees the
        // access as not granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        VolumePanelMain main = open();
        main.findViewById(R.id.cast).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Permissions.class.getName(), ask.getComponent().getClassName());
        // The default of false means the check passes only if the launch really carries CAST set
        // to true.
        assertTrue(ask.getBooleanExtra("CAST", false));

        main.findViewById(R.id.blacklist).performClick();
        ask = shadowOf(main).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("BLACKLIST", false));
        assertFalse(prefs.contains("blackListEnable"));
    }
}
