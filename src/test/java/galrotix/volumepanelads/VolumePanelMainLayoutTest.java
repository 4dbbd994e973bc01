/*
 * Opens the settings screen with its layout section expanded and checks the preference keys,
 * dialogs, permission requests and service restarts that each layout control produces. open()
 * marks the intro as seen, expands the section and drains every service the start queued, so a
 * later pop of the next started service returns only a click's result. click() returns the newest
 * dialog, which is the click's own only when the click opened one; otherwise it is an earlier
 * dialog or null. Several tests depend on click order, because switching to horizontal changes
 * which key the position dialog writes and which switches show.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

/** The layout section of the settings screen (job 5): what the panels read, and the asks and locks on the way. */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must name the same file the activity writes, or the checks read only their defaults.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);

    /** The screen with the layout section open and the start's own service calls taken off. */
    private VolumePanelMain open() {
        // Stored before the build so the start reads it.
        prefs.edit().putBoolean("introSeen", true).apply();
        VolumePanelMain main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
        // Expands the layout section. The empty loop after this pops started services until the
        // queue returns null, leaving it empty for the test.
        main.findViewById(R.id.layoutOptsClick).performClick();
        while (shadowOf(app).getNextStartedService() != null) ;
        return main;
    }

    /**
     * Returns the latest dialog shown anywhere, so a click that opens none returns whatever dialog
     * came before it.
     */
    private static Dialog click(VolumePanelMain main, int id) {
        main.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the dialog's layout has a TextView with id title; a dialog without one throws a
     * NullPointerException here.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void panelSideSwitchesCarryTheTriggerSidesUntilTheyAreStored() {
        VolumePanelMain main = open();
        // With no trigger sides stored, turning each panel side on also checks the matching
        // trigger side switch.
        main.findViewById(R.id.leftVol).performClick();
        main.findViewById(R.id.leftVolLand).performClick();
        assertTrue(prefs.getBoolean("leftVol", false));
        assertTrue(prefs.getBoolean("leftVolLand", false));
        assertTrue(((CompoundButton) main.findViewById(R.id.leftTrig)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.leftLandTrig)).isChecked());
    }

    @Test
    public void switchesStoreTheKeysThePanelsRead() {
        VolumePanelMain main = open();
        // ids and keys are parallel arrays: the switch at index i must write the key at index i,
        // so both lists must change together.
        int[] ids = {R.id.mergePanels, R.id.mergeShortcuts, R.id.shortcutsBelow, R.id.collapsed, R.id.clickOut,
                R.id.blockTouch, R.id.hideSets, R.id.ringPanel, R.id.notif, R.id.alarm, R.id.alwaysCall, R.id.lockRingvol,
                R.id.showShot, R.id.showRing, R.id.showLockA, R.id.showSplit, R.id.showVp, R.id.liveCap,
                R.id.showAssistant, R.id.showBluetooth};
        String[] keys = {"mergePanel", "mergeShortcuts", "shortcutsBelow", "VolStartCollapsed", "clickOut",
                "blockTouch", "hideSets", "showRingPanel", "showNotif", "showAlarmPanel", "alwaysCall", "lockRingSlider",
                "showShot", "showRing", "showLockA", "showSplit", "showVp", "showLiveCap",
                "showAssistant", "showBluetooth"};
        for (int i = 0; i < ids.length; i++) {
            TextView toggle = main.findViewById(ids[i]);
            click(main, ids[i]);
            // The state is read after the click, whatever it was before.
            boolean checked = ((CompoundButton) toggle).isChecked();
            assertTrue(keys[i], prefs.contains(keys[i]));
            // The default passed is the opposite of the switch state, so the check fails if the
            // key holds the other value. For example, with checked true and the key stored false,
            // getBoolean returns false and the assertion fails.
            assertEquals(keys[i], checked, prefs.getBoolean(keys[i], !checked));
        }
        // Closing on a tap outside is on by default: off, the touch blocker goes with it.
        assertEquals(View.GONE, main.findViewById(R.id.blockTouch).getVisibility());
        // The ring switch picks the slider the volume keys start on, stored as an int.
        click(main, R.id.ring);
        // A click on the ring switch stores 1 under volDefSlide.
        assertEquals(1, prefs.getInt("volDefSlide", 0));
    }

    @Test
    public void horizontalSwitchStoresItAndRestartsTheAccessibilityService() {
        VolumePanelMain main = open();
        TextView position = main.findViewById(R.id.vertPosVal);
        // With no position stored, the vertical summary reads 40%.
        assertEquals("40%", position.getText().toString());

        click(main, R.id.horizontalSliders);
        assertTrue(prefs.getBoolean("horizontal", false));
        // Switching orientation restarts QSAccService; this start is the first one queued after
        // open() drained the queue.
        assertEquals(QSAccService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The summary follows the horizontal panel's own key; the vertical-only switches go.
        assertEquals("0%", position.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mergePanels).getVisibility());

        // Back to vertical: the summary shows the position the vertical panel uses (40 until set).
        click(main, R.id.horizontalSliders);
        assertFalse(prefs.getBoolean("horizontal", true));
        assertEquals("40%", position.getText().toString());
    }

    @Test
    public void positionDialogStoresVertPosOrVertPosHWhenHorizontal() {
        VolumePanelMain main = open();
        Dialog dialog = click(main, R.id.vertPos);
        // The bottom option is hidden while the panel is vertical.
        assertEquals(View.GONE, dialog.findViewById(R.id.bottom).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(65);
        // Setting progress on the SeekBar stores the value at once and updates the summary, with
        // no confirm step.
        assertEquals(65, prefs.getInt("VertPos", 0));
        assertEquals("65%", ((TextView) main.findViewById(R.id.vertPosVal)).getText().toString());

        click(main, R.id.horizontalSliders);
        dialog = click(main, R.id.vertPos);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(20);
        assertEquals(20, prefs.getInt("VertPosH", 0));
        // The vertical position keeps its 65 after the horizontal dialog writes 20.
        assertEquals(65, prefs.getInt("VertPos", 0));
        // The horizontal panel can sit at the bottom of the screen.
        dialog.findViewById(R.id.bottom).performClick();
        assertTrue(prefs.getBoolean("bottom", false));
    }

    @Test
    public void marginAndDimDialogsStoreTheirValues() {
        VolumePanelMain main = open();
        ((SeekBar) click(main, R.id.margin).findViewById(R.id.seekbar)).setProgress(12);
        // The margin dialog stores the SeekBar progress as an int unchanged.
        assertEquals(12, prefs.getInt("marginval", 0));

        // Dimming asks how dark at once.
        Dialog dim = click(main, R.id.dimBehind);
        assertTrue(prefs.getBoolean("dimBehind", false));
        ((SeekBar) dim.findViewById(R.id.seekbar)).setProgress(75);
        // The dim level is stored as a float of progress over 100: 75 becomes 0.75, compared
        // within 0.001.
        assertEquals(0.75f, prefs.getFloat("dimLevel", 0), 0.001f);
    }

    @Test
    public void systemSliderIsStoredOnlyOnceConfirmed() {
        VolumePanelMain main = open();
        Dialog confirm = click(main, R.id.showSys);
        assertEquals(main.getString(R.string.show_system), title(confirm));
        // Opening the confirmation alone stores nothing.
        assertFalse(prefs.contains("showSysPanel"));
        confirm.findViewById(R.id.noButton).performClick();
        assertFalse(((CompoundButton) main.findViewById(R.id.showSys)).isChecked());
        // Declining stores false explicitly; the default true passed here would make the check
        // fail if the key were absent.
        assertFalse(prefs.getBoolean("showSysPanel", true));

        click(main, R.id.showSys).findViewById(R.id.yesButton).performClick();
        assertTrue(prefs.getBoolean("showSysPanel", false));
    }

    @Test
    public void brightnessSliderAsksForWriteSettingsFirst() {
        // MODE_ERRORED denies the write-settings op, so the screen asks before showing the slider.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        VolumePanelMain main = open();
        Dialog ask = click(main, R.id.bright);
        assertEquals(main.getString(R.string.additonal_perms_req), title(ask));
        ask.findViewById(R.id.yesButton).performClick();
        // The settings intent is read from the activity shadow, since it is started from the
        // activity.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The choice is kept for when the grant comes back: the panels show the slider only while
        // the app may write the settings.
        assertTrue(prefs.getBoolean("showbrightPanel", false));

        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the grant now allowed, two clicks toggle the switch twice without opening a new
        // dialog, so the latest dialog is still the earlier ask.
        click(main, R.id.bright);
        click(main, R.id.bright);
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.brightLay).getVisibility());
    }

    @Test
    public void flashlightAsksForTheCamera() {
        VolumePanelMain main = open();
        click(main, R.id.showTorch);
        // The click requests the camera permission with request code 2016 and stores false until
        // it is granted.
        assertEquals(2016, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(prefs.getBoolean("showFlashlight", true));

        // Delivers a granted result for the same request code, which is what stores true.
        main.onRequestPermissionsResult(2016, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("showFlashlight", false));
    }

    @Test
    public void mediaControlsAskForTheNotificationListener() {
        VolumePanelMain main = open();
        click(main, R.id.showMediaController);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Permissions.class.getName(), ask.getComponent().getClassName());
        // The Permissions screen is opened with CAST set, and the key stays absent until that
        // grant arrives.
        assertTrue(ask.getBooleanExtra("CAST", false));
        assertFalse(prefs.contains("showMediaController"));
    }

    @Test
    public void proOnlyOptionsStoreNothing() {
        VolumePanelMain main = open();
        // Each click opens an upsell dialog titled with the pro string.
        for (int id : new int[]{R.id.showPower, R.id.showMute, R.id.showOrient, R.id.orderTitle, R.id.orderTitleShorts}) {
            Dialog upsell = click(main, id);
            assertEquals(main.getString(R.string.pro), title(upsell));
            // Only the compound buttons have a checked state to test; the other rows are plain
            // views.
            if (main.findViewById(id) instanceof CompoundButton) {
                assertFalse(((CompoundButton) main.findViewById(id)).isChecked());
            }
            // Dismissed before the next click, so each iteration sees its own dialog.
            upsell.dismiss();
        }
        // None of the pro-only keys is ever written.
        assertFalse(prefs.contains("showPower"));
        assertFalse(prefs.contains("showMute"));
        assertFalse(prefs.contains("showOrient"));
    }
}
