/*
 * Restores app settings from a backup file only after the user picks an option in a themed dialog
 * that offers a full restore, a theme restore or cancel. With both storage permissions granted,
 * onCreate finds the file. On Android 11 and later it copies the shared content URI into the app's
 * VPFiles folder; on older versions it rewrites the URI's encoded path into a storage path.
 * Without the permissions, it requests them and finishes. Only paths containing "vpb" reach
 * showRestoreDialog, which passes the file to the button listeners while the activity stays open
 * behind the dialog.
 */
package galrotix.volumepanelads.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;

import callbacks.ThemeRestoreClickListener;
import app.dialogs.DialogDismissClickListener;

import volumepanel.ui.ActivityDismissListener;

import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import galrotix.volumepanelads.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.volume.DialogClickListener;

public class importConfig extends Activity {

    public static final int IMPORT_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_toolbox);
        // Each check gives 0 when granted and -1 when denied, so the sum equals PERMISSION_GRANTED
        // only when both are granted. For example, one denial gives -1, which leads to the request
        // branch.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck += ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPerms = PackageManager.PERMISSION_GRANTED == permissionCheck;
        if (!hasPerms) {
            // Finishing right after the request means no dialog is shown in this launch, whatever
            // the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            finish();
        } else {
            Uri userPath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                userPath = getIntent().getData();

                // Only the display name from the first row is used; it becomes the name of the
                // local copy.
                Cursor returnCursor =
                        getContentResolver().query(userPath, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);

                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                String fileName = returnCursor.getString(nameIndex);
                returnCursor.close();

                // The copy is written to VPFiles/<name>, and new File(fileName).getName() keeps
                // only the last segment of the display name. For example, docs/home.vpb is stored
                // as VPFiles/home.vpb.
                File backupDir = new File(getFilesDir() + "/VPFiles");
                if (!backupDir.exists()) {
                    if (backupDir.mkdir()) {
                        Log.v("VP New DIR", backupDir.getName());
                    }
                }

                // Copy the shared content into the app's own files directory
                File file = new File(getFilesDir() + "/VPFiles/" + new File(fileName).getName());
                boolean copied = false;
                try (InputStream in = getContentResolver().openInputStream(userPath);
                     FileOutputStream out = new FileOutputStream(file)) {
                    // Reads and writes in 1024-byte chunks until read returns -1. The copied flag
                    // is set only once the whole input has been written.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    copied = true;
                } catch (Exception e) {
                    Log.e("VPB Exception", String.valueOf(e.getMessage()));
                }
                // A copy that failed before its end is not imported; a failure only in closing
                // the streams afterwards leaves the copied file whole.
                if (!copied) {
                    finish();
                    return;
                }

                String path = file.getPath();

                // Only a path containing "vpb", such as .../VPFiles/home.vpb, leads to the restore
                // dialog.
                if (!path.contains("vpb")) {
                    return;
                }
                File importFile = new File(path);
                showRestoreDialog(importFile);
            } else {
                userPath = getIntent().getData();

                if (userPath != null) {

                    // Map the encoded URI path to a local storage path
                    String path = userPath.getEncodedPath();
                    // Example: /media/Download/my%20set.vpb becomes
                    // /storage/emulated/0/Download/my set.vpb, and a /root/storage/ prefix is
                    // shortened to /storage/. Each rewrite runs only when its text is present, in
                    // this order.
                    if (!path.contains("vpb")) {
                        return;
                    }
                    if (path.contains("/media/")) {
                        path = path.replaceAll("/media/", "/storage/emulated/0/");
                    }
                    if (path.contains("%20")) {
                        path = path.replaceAll("%20", " ");
                    }
                    if (path.contains("/root/storage/")) {
                        path = path.replaceAll("/root/storage/", "/storage/");
                    }
                    File importFile = new File(path);
                    showRestoreDialog(importFile);
                }
            }
        }
    }

    /**
     * Builds and shows the restore confirmation for restoreFile. The file reaches the restore
     * listeners on the yes and neutral buttons, and dismissal is handed to ActivityDismissListener
     * with 1.
     */
    public final void showRestoreDialog(File restoreFile) {


        SharedPreferences prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // Both preferences default to true. On Android 9 and later with auto dark on, the system
        // dark-mode result replaces the stored choice, and a dark result selects AppTheme over
        // AppThemeLight.
        boolean appDark = prefs.getBoolean("appDark", true);
        boolean autoDark = prefs.getBoolean("autoDarkApp", true);
        int theme = R.style.AppThemeLight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (autoDark) {
                appDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), appDark);
            }
        }
        if (appDark) {
            theme = R.style.AppTheme;
        }

        // Names the backup without its extension, so home.vpb shows as "home". The overwrite
        // warning follows after a blank line.
        String message = getString(R.string.restore) + ": " + restoreFile.getName().replaceAll(".vpb", "") + "\n\n" +
                getString(R.string.overwrite);

        Drawable image = AppCompatResources.getDrawable(this, R.drawable.ic_warning_black_24dp);
        image.setTint(Color.RED);

        Dialog dialog = DialogFactory.createCustomDialog(new ContextThemeWrapper(this, theme), image, getString(R.string.restore), message, getString(R.string.full), getString(R.string.cancel), getString(R.string.theme), true);

        dialog.setOnDismissListener(new ActivityDismissListener(this, 1));

        // The yes button gets DialogClickListener and the neutral button gets
        // ThemeRestoreClickListener, both with the file and the dialog. The no button gets
        // DialogDismissClickListener with only the dialog.
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new DialogClickListener(this, restoreFile, dialog, 2));

        TextView neutralButton = dialog.findViewById(R.id.neutralButton);
        neutralButton.setOnClickListener(new ThemeRestoreClickListener(this, restoreFile, dialog, 3));

        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setOnClickListener(new DialogDismissClickListener(dialog, 6));

        dialog.show();
    }
}
