/*
 * Hands a serialized map to the quick-import activity as a content URI, then checks the shared
 * prefs. Only keys the import treats as theme keys are written: the dark background colour
 * changes, volTimeout keeps its old value, and the activity finishes right after.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import galrotix.volumepanelads.VolumePanelMainBackupTest;

/** The quick theme import of a .vpb file (job 14): the theme keys are applied at once. */
@RunWith(RobolectricTestRunner.class)
public class autoImportConfigTest {

    @Test
    public void itAppliesTheThemeKeysOfTheFileAndCloses() throws Exception {
        // Called before any URI is built through FileProvider, as the other import test's setup
        // also does.
        VolumePanelMainBackupTest.forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the import goes ahead instead of asking for storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);
        // Old values: a black dark background and a timeout of 3.
        prefs.edit().putInt("vol_backgroundDark", 0xff000000).putInt("volTimeout", 3).commit();
        HashMap<String, Object> theme = new HashMap<>();
        // The file's map holds the darkExport entry, one theme key and one key that is not a theme
        // key.
        theme.put("darkExport", "darkExport");
        theme.put("vol_backgroundDark", 0xff224466);
        // The file says 9, but the pref reads back as 3 afterwards.
        theme.put("volTimeout", 9);

        autoImportConfig activity = Robolectric.buildActivity(autoImportConfig.class, new Intent(Intent.ACTION_VIEW,
                importConfigTest.share(app, "Night.vpb", importConfigTest.serialized(theme)))).setup().get();

        assertEquals(0xff224466, prefs.getInt("vol_backgroundDark", 0));
        assertEquals(3, prefs.getInt("volTimeout", 0));
        assertTrue(activity.isFinishing());
    }
}
