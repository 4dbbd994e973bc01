/*
 * Runs the settings activity and checks its toolbar menu items, the dialogs and links they open,
 * back handling, the defaults written on first run and the rate prompt counted by launches. pick()
 * fires a menu item's action directly on the toolbar's menu, and assertRelaunched() consumes the
 * next started activity to check that the screen restarted itself with FLAG_ACTIVITY_CLEAR_TASK.
 * Several tests open the activity more than once to see what a later start keeps, skips or shows.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import showcase.HintView;

/**
 * The settings screen's menu, dialogs and links (job 9), back, the first-run defaults and the rate
 * prompt, on the running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 equals Context.MODE_PRIVATE; the file name matches the one the activity writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);

    private VolumePanelMain open() {
        VolumePanelMain main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
        // Clears activities queued during the start so each test reads only what its clicks
        // started.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Picks an item of the toolbar's menu, as a tap on it does. */
    private static void pick(VolumePanelMain main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    /**
     * Consumes one queued activity. It fails if the next one is not the settings screen itself or
     * lacks the clear-task flag.
     */
    private void assertRelaunched() {
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(VolumePanelMain.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    @Config(qualifiers = "de")
    public void themeAndLanguageItemsStoreThePrefAndRelaunch() {
        // Following the system theme is switched off before the start so the manual theme item is
        // present.
        prefs.edit().putBoolean("autoDarkApp", false).commit();
        VolumePanelMain main = open();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Following the system theme is off, so the manual theme item shows; on a German system
        // English can be forced, and is not yet.
        assertFalse(menu.findItem(R.id.autoDarkApp).isChecked());
        assertFalse(menu.findItem(R.id.forceEnglish).isChecked());

        // The theme item stores appDark as false here and relaunches the screen.
        pick(main, R.id.theme);
        assertFalse(prefs.getBoolean("appDark", true));
        assertRelaunched();

        pick(main, R.id.autoDarkApp);
        assertTrue(prefs.getBoolean("autoDarkApp", false));
        assertRelaunched();

        pick(main, R.id.forceEnglish);
        assertTrue(prefs.getBoolean("forceEnglish", false));
        assertRelaunched();

        // With the system theme followed, the manual item goes.
        main = open();
        // autoDarkApp was stored true by the pick above, so this fresh start leaves the theme item
        // out of the menu.
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.theme));
    }

    @Test
    public void dialogItemsOpenTheirDialogs() {
        // Stored before the start so the screen's start-up behaviour is settled before the menu is
        // used.
        prefs.edit().putBoolean("introSeen", true).commit();
        VolumePanelMain main = open();
        pick(main, R.id.about);
        assertEquals("Volume Panel v1.0", dialogTitle());
        // The dialog's yes button opens the app's store page as a VIEW link.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        assertEquals("https://store.example/apps/details?id=galrotix.volumepanelads",
                shadowOf(app).getNextStartedActivity().getDataString());

        pick(main, R.id.changelog);
        assertEquals(main.getString(R.string.recent_changes), dialogTitle());

        pick(main, R.id.backup);
        Dialog backup = ShadowDialog.getLatestDialog();
        assertTrue(backup.isShowing());
        // The backup dialog proposes a file name that ends in .vpb.
        assertTrue(((EditText) backup.findViewById(R.id.editText)).getText().toString().endsWith(".vpb"));

        pick(main, R.id.restore);
        ShadowActivity.IntentForResult restore = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, restore.intent.getAction());
        // Restore picks a file through GET_CONTENT, with request code 1246 for the result.
        assertEquals(1246, restore.requestCode);

        // The tutorial's first hint goes over the screen.
        pick(main, R.id.tips);
        // The hint is found by its skip text anywhere in the window and must sit inside a
        // HintView.
        ArrayList<View> hints = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(hints, main.getString(R.string.skip), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hints.size());
        assertTrue(hints.get(0).getParent() instanceof HintView);
    }

    @Test
    public void emailAndLinksOpenTheirTargets() {
        VolumePanelMain main = open();
        pick(main, R.id.email);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail intent uses a bare mailto URI, so only the subject is filled in.
        assertEquals("mailto:", email.getDataString());
        assertEquals("Volume Panel V1.0 Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        pick(main, R.id.myapps);
        assertEquals("https://store.example/apps/dev?id=0000000000000000000", shadowOf(app).getNextStartedActivity().getDataString());

        // The rows at the end of the screen.
        for (String row : new String[]{"Telegram group", "Follow the developer"}) {
            // Each row is found by its text inside the container, and the first match is clicked.
            ArrayList<View> found = new ArrayList<>();
            main.findViewById(R.id.container).findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            Intent link = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString(), link.getDataString().startsWith("http"));
        }
    }

    @Test
    public void backCollapsesAnOpenSectionBeforeLeaving() {
        VolumePanelMain main = open();
        main.findViewById(R.id.designOptsClick).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.designOpts).getVisibility());

        // With a section open, the first back press collapses it instead of finishing.
        main.onBackPressed();
        // Advances the main looper 200 ms so any delayed collapse has run before the visibility
        // check.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, main.findViewById(R.id.designOpts).getVisibility());
        assertFalse(main.isFinishing());

        // With no section open, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunWritesTheDefaultsOnce() {
        open();
        // The first start writes the defaults and clears newInstall, so later starts skip this
        // step.
        assertFalse(prefs.getBoolean("newInstall", true));
        assertFalse(prefs.getBoolean("darkVol", true));
        assertFalse(prefs.getBoolean("autoDark", true));
        assertTrue(prefs.getBoolean("introSeen", false));

        // A later start keeps the user's choices.
        prefs.edit().putBoolean("darkVol", true).putBoolean("autoDark", true).commit();
        // The second start finds newInstall false and leaves the stored choices as they are.
        open();
        assertTrue(prefs.getBoolean("darkVol", false));
        assertTrue(prefs.getBoolean("autoDark", false));
    }

    @Test
    public void rateDialogShowsOnceFromTheTwentiethLaunch() {
        prefs.edit().putBoolean("introSeen", true).putInt("launches", 19).commit();
        // This start raises the count from 19 to 20 and shows no dialog.
        open();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(20, prefs.getInt("launches", 0));

        // The next start shows the rate prompt and records reviewseen, which keeps it from showing
        // again.
        VolumePanelMain main = open();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(main.getString(R.string.rate_it), ((TextView) rate.findViewById(R.id.message)).getText().toString());
        assertTrue(prefs.getBoolean("reviewseen", false));
        // Accepting the prompt opens a VIEW link.
        rate.findViewById(R.id.yesButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // A third start shows nothing new, so the latest dialog is still the earlier prompt.
        open();
        assertEquals(rate, ShadowDialog.getLatestDialog());
    }
}
