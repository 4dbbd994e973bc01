/*
 * Robolectric tests for DesignPresets, where each row's text names a preset and tapping it opens a
 * confirm dialog. pick() finds the row by its text through PermissionsTest.find and returns the
 * dialog it opened. On yesButton the preset's keys are written to "VolPanelSettings" and the
 * screen returns to VolumePanelMain and finishes, which assertBackToMain checks. noButton only
 * closes the dialog. Skip and Close also return to the main screen.
 */
package galrotix.volumepanelads.activities;

import static galrotix.volumepanelads.activities.PermissionsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/** Design presets (job 11): a preset row, once the overwrite dialog is confirmed, writes its keys. */
@RunWith(RobolectricTestRunner.class)
public class DesignPresetsTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("VolPanelSettings", 0);

    private static Dialog pick(DesignPresets screen, String row) {
        // The match ignores case and returns the first TextView with that text in a depth-first
        // walk of the window.
        find(screen.getWindow().getDecorView(), TextView.class, row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertBackToMain(DesignPresets screen) {
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolumePanelMain.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmedPresetWritesItsKeysAndKeepsTheOthers() {
        // These two keys are not part of preset 2, so they show whether a preset keeps values it
        // does not set.
        prefs.edit().putBoolean("bottom", true).putBoolean("splitIcons", true).apply();
        DesignPresets screen = Robolectric.buildActivity(DesignPresets.class).setup().get();
        pick(screen, "2. Vertical, filled with level text").findViewById(R.id.yesButton).performClick();

        // Each default is the opposite of the expected value, so only a value actually written
        // passes.
        assertFalse(prefs.getBoolean("horizontal", true));
        assertTrue(prefs.getBoolean("fillStyle", false));
        assertTrue(prefs.getBoolean("shortcutsBelow", false));
        assertEquals(90, prefs.getInt("fillWidth", 0));
        assertEquals(40, prefs.getInt("cornerScale", 0));
        assertEquals(50, prefs.getInt("fillRadii", 0));
        // The default of -1 separates a stored 0 from an absent key.
        assertEquals(0, prefs.getInt("vol_boarder_thickness", -1));
        assertEquals(100, prefs.getInt("sliderWidth", 0));
        // Keys the preset leaves alone keep the stored value.
        assertTrue(prefs.getBoolean("bottom", false));
        assertTrue(prefs.getBoolean("splitIcons", false));
        assertBackToMain(screen);
    }

    @Test
    public void cancelWritesNothingAndAHorizontalPresetStoresItsSizeAsSliderHeightH() {
        DesignPresets screen = Robolectric.buildActivity(DesignPresets.class).setup().get();
        Dialog dialog = pick(screen, "5. Horizontal, filled with level text");
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        // Nothing was stored beforehand, so an empty map shows that cancelling wrote no key.
        assertTrue(prefs.getAll().isEmpty());

        pick(screen, "5. Horizontal, filled with level text").findViewById(R.id.yesButton).performClick();
        assertTrue(prefs.getBoolean("horizontal", false));
        // The horizontal preset stores its size of 90 as sliderHeightH and never writes
        // sliderWidth, the key the vertical preset 2 sets to 100.
        assertEquals(90, prefs.getInt("sliderHeightH", 0));
        assertFalse(prefs.contains("sliderWidth"));
    }

    @Test
    public void skipAndCloseReturnToTheMainScreen() {
        for (String button : new String[]{"Skip", "Close"}) {
            // Each button gets a fresh screen, because the first one finishes the activity.
            DesignPresets screen = Robolectric.buildActivity(DesignPresets.class).setup().get();
            find(screen.getWindow().getDecorView(), TextView.class, button).performClick();
            assertBackToMain(screen);
        }
    }
}
