package app.dialogs;

import android.widget.Toast;

import java.io.File;

import app.volume.FilePicker;
import config.ConfigLoader;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Imports a chosen configuration file when its path contains ".vpb".
 */
public final class ConfigFileCallback implements FilePicker.FileChooserListener, ConfigLoader.ConfigLoadListener {
    private final VolumePanelMain main;

    public ConfigFileCallback(VolumePanelMain volumePanelMain) {
        this.main = volumePanelMain;
    }

    public void onFileSelected(String str, File file) {
        VolumePanelMain volumePanel = this.main;
        // A plain substring test: any path containing ".vpb", even in a folder name, is accepted.
        if (file.toString().contains(".vpb")) {
            volumePanel.importConfig(file);
        } else {
            Toast.makeText(volumePanel, "Invalid \".vpb\" Configuration File", Toast.LENGTH_SHORT).show();
        }
    }
}
