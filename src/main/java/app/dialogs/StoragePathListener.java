package app.dialogs;

import android.widget.Toast;

import java.io.File;

import app.volumepanel.util.SettingsBackup;
import app.volume.FilePicker;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Receives the folder chosen in the file picker.
 */
public final class StoragePathListener implements FilePicker.FileChooserListener {
    public final VolumePanelMain panel;

    public StoragePathListener(VolumePanelMain panel) {
        this.panel = panel;
    }

    @Override
    public void onFileSelected(String path, File file) {
        final VolumePanelMain p = panel;
        // The backup is written into the new folder before the path is stored, under the current
        // backup name.
        SettingsBackup.backupSettings(p, new File(path), p.saveFileName);
        p.prefs.edit().putString("storageDir", path).apply();
        Toast.makeText(p, p.getString(R.string.change_path) + ": " + path, Toast.LENGTH_SHORT).show();
    }
}
