/*
 * Robolectric tests for AppBlacklist, a screen that lists launcher activities from the package
 * manager in a GridView and keeps the tapped package names in the "volBlacklist" string set.
 * launcherApps() registers three launcher entries whose labels are unsorted and mixed in case. It
 * also makes AsyncTask work run inline, so by the end of setup() the list is loaded and the
 * loading dialog is closed. tap() builds a row through the adapter and fires the grid's item
 * click, and saved() reads the stored set back. Together these check the sort order, the ticks,
 * toggling, tapping inside search results, searching while loading, and saving on exit.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.QSAccService;

/** The app blacklist (job 12): the launcher apps in a grid, each tap toggling it in volBlacklist. */
@RunWith(RobolectricTestRunner.class)
public class AppBlacklistTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the name matches the file the screen writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);

    @Before
    public void launcherApps() {
        // Plain String order would put "Beta" first, since 'B' (66) sorts before 'a' (97); the
        // expected alpha, Beta, charlie order shows the sort ignores case.
        for (String label : new String[]{"charlie", "Beta", "alpha"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // The package name comes from the lowercased label, e.g. "Beta" gives
            // "com.example.beta", the name preset in the first test.
            info.activityInfo.packageName = "com.example." + label.toLowerCase();
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            // A nonLocalizedLabel is returned by loadLabel without any resource lookup, so the
            // grid shows exactly these strings.
            info.activityInfo.nonLocalizedLabel = label;
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            // The entries match only an ACTION_MAIN intent with CATEGORY_LAUNCHER, the same intent
            // the later count check queries.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        // The apps load in the task's own thread: here they load at once, and the loading
        // dialog is gone before the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private AppBlacklist start() {
        return Robolectric.buildActivity(AppBlacklist.class).setup().get();
    }

    private static void tap(AppBlacklist screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView);
        // getView builds the row the way the grid would, and performItemClick hands it to the
        // grid's click listener with the position as both index and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private Set<String> saved() {
        // An absent key reads as an empty set, not null.
        return prefs.getStringSet("volBlacklist", Collections.emptySet());
    }

    @Test
    public void gridListsTheLauncherAppsByLabelWithTheExcludedOnesTicked() {
        // Storing the set before start() lets the load mark the matching row as ticked.
        prefs.edit().putStringSet("volBlacklist", Collections.singleton("com.example.beta")).apply();
        AppBlacklist screen = start();
        // With the inline executor, loading has finished and the dialog has closed by the time
        // setup() returns.
        assertFalse(screen.loadingDialog.isShowing());
        assertEquals("alpha", screen.adapter.getItem(0).label);
        assertEquals("Beta", screen.adapter.getItem(1).label);
        assertEquals("charlie", screen.adapter.getItem(2).label);
        // Ticks follow the stored set: only Beta's package was saved.
        assertFalse(screen.adapter.getItem(0).selected);
        assertTrue(screen.adapter.getItem(1).selected);
    }

    @Test
    public void tappingAnAppAddsItToTheBlacklistAndTappingAgainRemovesIt() {
        AppBlacklist screen = start();
        tap(screen, 0);
        // With nothing stored, the first tap saves alpha along with com.instagram.android and
        // com.sonos.acr, so the list starts from those two entries.
        assertEquals(new HashSet<>(Arrays.asList("com.instagram.android", "com.sonos.acr", "com.example.alpha")), saved());
        assertTrue(screen.adapter.getItem(0).selected);
        tap(screen, 0);
        // The second tap removes only the tapped package and leaves the two starting entries.
        assertEquals(new HashSet<>(Arrays.asList("com.instagram.android", "com.sonos.acr")), saved());
        assertFalse(screen.adapter.getItem(0).selected);
    }

    @Test
    public void aTapInSearchResultsTogglesTheAppShownThere() {
        AppBlacklist screen = start();
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("CHAR", false);
        // "CHAR" matches "charlie" regardless of case, leaving one row.
        assertEquals(1, screen.adapter.getCount());
        // Position 0 now means charlie; the checks that follow show the tap resolves through the
        // filtered rows and not through the full list, where position 0 is alpha.
        tap(screen, 0);
        assertTrue(saved().contains("com.example.charlie"));
        assertFalse(saved().contains("com.example.alpha"));
    }

    @Test
    public void aSearchTypedWhileTheAppsLoadKeepsThemAllInTheFullList() {
        List<Runnable> loading = new ArrayList<>();
        // The executor only collects the loading work, so the apps stay unloaded until the test
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        // Only create() runs, so the loading dialog can be cancelled before the screen is started.
        ActivityController<AppBlacklist> controller = Robolectric.buildActivity(AppBlacklist.class).create();
        AppBlacklist screen = controller.get();
        // The user sends the loading dialog away and searches before the apps are in.
        screen.loadingDialog.cancel();
        controller.start().resume().visible();
        SearchView search = screen.findViewById(R.id.searchView);
        search.setQuery("CHAR", false);
        // The load finishes while the "CHAR" filter is active; idling the main looper then
        // delivers its result to the screen.
        loading.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // Clearing the search must bring back every launcher entry (three here), not only the one
        // that matched while loading.
        search.setQuery("", false);
        assertEquals(app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size(), screen.adapter.getCount());
    }

    @Test
    public void backAndDoneSaveTheListAndRestartTheAccessibilityService() {
        for (boolean back : new boolean[]{true, false}) {
            // Preferences are cleared on each pass, so both exits start from nothing stored.
            prefs.edit().clear().apply();
            AppBlacklist screen = start();
            if (back) screen.onBackPressed();
            else screen.findViewById(R.id.cancel).performClick();
            // Leaving without a tap still writes the two starting entries.
            assertEquals(new HashSet<>(Arrays.asList("com.instagram.android", "com.sonos.acr")), saved());
            // Saving is followed by a start of QSAccService.
            Intent restart = shadowOf(app).getNextStartedService();
            assertEquals(QSAccService.class.getName(), restart.getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
