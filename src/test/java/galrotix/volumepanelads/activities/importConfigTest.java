/*
 * Drives the import activity with a .vpb file shared as a content URI, then works its restore
 * dialog. share() writes bytes under the app's files directory and wraps them in a FileProvider
 * URI, serialized() produces the bytes of a Java-serialized object, and open() launches the
 * activity and returns the dialog it shows. Each test starts from prefs holding volTimeout 3 and a
 * storageDir, with both storage permissions granted. A full restore must make the prefs equal the
 * file's map, bad files must leave the prefs untouched, and a missing permission must lead to a
 * permission request and a finished activity.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMainBackupTest;

/** Opening a .vpb file (job 13): the restore dialog, whose Full choice imports the file. */
@RunWith(RobolectricTestRunner.class)
public class importConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp() before each test, from the same prefs file the activity writes.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        VolumePanelMainBackupTest.forgetFileProviderRoots();
        prefs = app.getSharedPreferences("VolPanelSettings", 0);
        // commit() makes sure the values are stored before the activity reads them.
        prefs.edit().putInt("volTimeout", 3).putString("storageDir", "/sdcard/VP").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file under the app's files, as another app would hand it on: a content URI. */
    static Uri share(Application app, String name, byte[] content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content);
        // The authority must match the one the provider is registered under, and the file must lie
        // in a directory it serves, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(app, "com.example.volumepanelads.provider", file);
    }

    static byte[] serialized(Object map) throws Exception {
        // Written through a temporary file and read back, so the bytes are exactly what
        // ObjectOutputStream produces.
        File file = File.createTempFile("map", ".vpb");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(map);
        }
        return Files.readAllBytes(file.toPath());
    }

    private Dialog open(Uri file) {
        // setup() carries the activity through onResume, and by then its dialog is showing.
        Robolectric.buildActivity(importConfig.class, new Intent(Intent.ACTION_VIEW, file)).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void itsDialogNamesTheFileAndTheFullChoiceImportsIt() throws Exception {
        HashMap<String, Object> backup = new HashMap<>();
        backup.put("volTimeout", 9);
        backup.put("horizontal", true);
        backup.put("volBlacklist", new HashSet<>(Arrays.asList("com.a")));

        Dialog dialog = open(share(app, "Evening.vpb", serialized(backup)));
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // The extension is dropped from the name: Evening.vpb shows as Evening after the restore
        // label.
        assertTrue(message, message.startsWith(app.getString(R.string.restore) + ": Evening"));
        dialog.findViewById(R.id.yesButton).performClick();

        // A full restore replaces every pref. volTimeout goes from 3 to 9, storageDir disappears,
        // and the set comes back as a string set equal to the HashSet.
        assertEquals(backup, prefs.getAll());
    }

    @Test
    public void aFileThatIsNotABackupLeavesThePrefsAsTheyWere() throws Exception {
        // Copied so that the later comparison runs against a fixed snapshot.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        HashMap<String, Object> foreign = new HashMap<>();
        // A Date is not a type SharedPreferences can store.
        foreign.put("volTimeout", new Date());

        // Two bad files: plain text that is not a serialized stream at all, and a well-formed map
        // holding a value of the wrong type.
        for (byte[] content : new byte[][]{"plain text".getBytes(StandardCharsets.UTF_8), serialized(foreign)}) {
            open(share(app, "notes.vpb", content)).findViewById(R.id.yesButton).performClick();
            assertEquals(before, prefs.getAll());
        }
    }

    @Test
    public void withoutTheStoragePermissionsItAsksForThemAndCloses() throws Exception {
        // Denying only the read permission is enough to take the request path.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        importConfig activity = Robolectric.buildActivity(importConfig.class,
                new Intent(Intent.ACTION_VIEW, share(app, "Evening.vpb", serialized(new HashMap<>())))).setup().get();

        // Pins the request code the activity passes when it asks for the permissions.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(activity.isFinishing());
    }
}
