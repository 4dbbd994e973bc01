package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The menu's backup and restore (jobs 8 and 34): the backup is shared through the FileProvider, and
 * the restore reads back the file picked under request 1246, in full or the theme keys alone.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainBackupTest {

    private SharedPreferences prefs;
    private VolumePanelMain main;

    /**
     * FileProvider keeps the folders of its paths in a static cache, and Robolectric gives every
     * test a new data folder in the same class loader: the cache is emptied before each test.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // The field is read by its private name sCache. If FileProvider has no such field, this
        // throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void start() throws Exception {
        forgetFileProviderRoots();
        // Mode 0 is MODE_PRIVATE. The screen keeps its settings in this same file.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VolPanelSettings", 0);
        // One value of every preference type, a string set included, so the full restore shows
        // that each type comes back from the file.
        prefs.edit().putBoolean("introSeen", true).putInt("volTimeout", 7).putLong("lastRun", 12345L)
                .putFloat("dimLevel", 0.4f).putString("storageDir", "/sdcard/VP")
                .putInt("vol_backgroundLight", 0xff102030).putBoolean("gradientProgress", true)
                .putStringSet("volBlacklist", new HashSet<>(Arrays.asList("com.a", "com.b"))).commit();
        main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
    }

    /** Saves a backup through the menu and returns the content URI it shares. */
    private Uri backup() {
        shadowOf(main).clickMenuItem(R.id.backup);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Intent share;
        // The menu may start other activities first, and those are skipped. If no ACTION_SEND
        // intent comes, getNextStartedActivity returns null and share.getAction() throws.
        do {
            share = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(share.getAction()));
        assertEquals("application/octet-stream", share.getType());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Picks the file through the menu's restore and returns the confirm dialog. */
    private Dialog restore(Uri file) {
        shadowOf(main).clickMenuItem(R.id.restore);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(1246, pick.requestCode);
        // Answers the picker as if the user chose the file, under the same request code.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBackupRestoredInFullGivesBackEveryPref() throws Exception {
        Uri file = backup();
        assertEquals("com.example.volumepanelads.provider", file.getAuthority());
        Map<String, ?> saved = new HashMap<>(prefs.getAll());
        // The start command imports this file: mvn test -Dtest=Launch -Dlaunch=activities.importConfig -Ddata=target/backup.vpb
        Files.copy(new File(main.getFilesDir(), file.getLastPathSegment()).toPath(),
                new File("target/backup.vpb").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A changed value and a key the backup lacks: the full restore must bring volTimeout back
        // to 7 and drop "added".
        prefs.edit().clear().putInt("volTimeout", 1).putString("added", "later").commit();

        // yesButton restores everything. neutralButton, used below, restores the theme keys only.
        restore(file).findViewById(R.id.yesButton).performClick();

        assertEquals(saved, prefs.getAll());
    }

    @Test
    public void aThemeRestoreChangesOnlyTheThemeKeys() {
        Uri file = backup();
        prefs.edit().putInt("vol_backgroundLight", 0xffffffff).putBoolean("gradientProgress", false)
                .putInt("gradStartLight", 0xff00ff00).putInt("volTimeout", 2).commit();

        restore(file).findViewById(R.id.neutralButton).performClick();

        // The light marker of the backup picks the light theme keys.
        assertEquals(0xff102030, prefs.getInt("vol_backgroundLight", 0));
        assertTrue(prefs.getBoolean("gradientProgress", false));
        // A theme key that the backup lacks goes back to its default.
        assertFalse(prefs.contains("gradStartLight"));
        // volTimeout is no theme key, so it keeps the 2 set after the backup instead of the
        // backup's 7.
        assertEquals(2, prefs.getInt("volTimeout", 0));
    }
}
