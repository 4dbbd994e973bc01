/*
 * Imports a settings backup opened from another app straight away by handing a local file to
 * UriUtils.restoreSettings, without the confirmation dialog that importConfig shows. Both storage
 * permissions must be granted first; otherwise they are requested and the activity finishes. On
 * Android 11 and later the shared content URI is copied into the app's VPFiles folder under its
 * display name. On older versions the URI's encoded path is rewritten into a storage path instead.
 * In either case only paths containing "vpb" reach importFile.
 */
package galrotix.volumepanelads.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import app.volumepanel.util.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import galrotix.volumepanelads.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class autoImportConfig extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_toolbox);

        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when both are granted. A single denial gives -1 and takes the request branch.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCheck += ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPerms = PackageManager.PERMISSION_GRANTED == permissionCheck;
        if (!hasPerms) {
            // The activity finishes right after asking, so the import does not continue in this
            // launch, whatever the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            finish();
        } else {
            Uri userPath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                userPath = getIntent().getData();

                // Only the display name from the first row is read; it names the local copy.
                Cursor returnCursor =
                        getContentResolver().query(userPath, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);

                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                String fileName = returnCursor.getString(nameIndex);
                returnCursor.close();

                // The copy goes to VPFiles/<name>, where new File(fileName).getName() keeps only
                // the last path segment. For example, a display name of docs/home.vpb is written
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
                    // Copies in 1024-byte chunks until read returns -1. The copied flag is set
                    // only after the loop reaches the end of the input.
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

                // Only a copy whose path contains "vpb", such as .../VPFiles/home.vpb, is passed
                // on to importFile.
                if (!path.contains("vpb")) {
                    return;
                }
                File importFile = new File(path);
                importFile(importFile);
            } else {
                userPath = getIntent().getData();

                if (userPath != null) {

                    // Map the encoded URI path to a local storage path
                    String path = userPath.getEncodedPath();
                    // Example: the encoded path /media/Download/my%20set.vpb becomes
                    // /storage/emulated/0/Download/my set.vpb. A /root/storage/ prefix becomes
                    // /storage/. The rewrites run in this order, and each runs only when its text
                    // is present.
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
                    importFile(importFile);

                }
            }

        }
    }


    /**
     * Restores settings from the given file through UriUtils, passing its Uri and false, and then
     * finishes, so the activity closes once the restore call returns.
     */
    public final void importFile(File restoreFile) {
        UriUtils.restoreSettings(this, Uri.fromFile(restoreFile), false);
        finish();
    }
}
