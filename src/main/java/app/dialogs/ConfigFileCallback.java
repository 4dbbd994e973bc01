package app.dialogs;

import android.widget.Toast;

import androidx.palette.graphics.Palette;

import java.io.File;

import app.volume.FilePicker;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Imports a chosen configuration file when its path contains ".vpb".
 * Also stores the wallpaper's palette swatches, which the colour picker offers as presets.
 */
public final class ConfigFileCallback implements FilePicker.FileChooserListener, Palette.PaletteAsyncListener {
    private final VolumePanelMain main;

    public ConfigFileCallback(VolumePanelMain volumePanelMain) {
        this.main = volumePanelMain;
    }

    @Override
    public void onFileSelected(String path, File file) {
        VolumePanelMain volumePanel = this.main;
        // A plain substring test: any path containing ".vpb", even in a folder name, is accepted.
        if (file.toString().contains(".vpb")) {
            volumePanel.confirmRestore(file);
        } else {
            Toast.makeText(volumePanel, "Invalid \".vpb\" Configuration File", Toast.LENGTH_SHORT).show();
        }
    }

    /** A swatch the wallpaper lacks is stored as 0, which the colour picker leaves out. */
    @Override
    public void onGenerated(Palette palette) {
        this.main.prefs.edit()
                .putInt("vibrant", palette.getVibrantColor(0))
                .putInt("vibrantLight", palette.getLightVibrantColor(0))
                .putInt("vibrantDark", palette.getDarkVibrantColor(0))
                .putInt("muted", palette.getMutedColor(0))
                .putInt("mutedLight", palette.getLightMutedColor(0))
                .putInt("mutedDark", palette.getDarkMutedColor(0))
                .apply();
    }
}
