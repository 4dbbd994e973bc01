/*
 * Launches the open-panel shortcut with and without the overlay grant, then reads the app shadow's
 * record of started services and activities. With the grant it starts whichever panel service the
 * horizontal pref picks and finishes. Without the grant, the dialog's yes button opens this app's
 * overlay-permission screen, and the dismissed dialog then ends the activity.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/** The open-panel shortcut (job 15): it starts the chosen panel, or asks for the overlay grant first. */
@RunWith(RobolectricTestRunner.class)
public class ToggleVolPanelTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void itStartsThePanelThatHorizontalNamesAndFinishes() {
        // The activity checks this grant before it starts any panel.
        ShadowSettings.setCanDrawOverlays(true);
        // commit() writes synchronously, so the pref is in place before the activity reads it.
        app.getSharedPreferences("VolPanelSettings", 0).edit().putBoolean("horizontal", true).commit();

        ToggleVolPanel activity = Robolectric.buildActivity(ToggleVolPanel.class).setup().get();

        // With horizontal set to true, the activity starts VolumePanelHorizontal rather than
        // VolumePanel.
        assertEquals(VolumePanelHorizontal.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheOverlayGrantItsDialogLeadsToTheGrant() {
        ShadowSettings.setCanDrawOverlays(false);

        ToggleVolPanel activity = Robolectric.buildActivity(ToggleVolPanel.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yesButton).performClick();

        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // The package URI points the settings screen at this app's own entry, not the full list of
        // apps.
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // The dismissed dialog closes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
