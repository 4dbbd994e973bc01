package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import app.volumepanel.util.SettingsBackup;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves a backup under the name typed in, into the given folder, then closes the dialog.
 */
public final class SaveFileClickListener implements View.OnClickListener {
    public final VolumePanelMain panel;
    public final EditText input;
    public final File folder;
    public final Dialog dialog;

    public SaveFileClickListener(VolumePanelMain panel, EditText input, File folder, Dialog dialog) {
        this.panel = panel;
        this.input = input;
        this.folder = folder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = panel;
        String file = input.getText().toString();

        // ".vpb" is added unless already present anywhere in the name, so "a.vpb.txt" is left as
        // it is; an empty entry becomes ".vpb".
        p.saveFileName = file + (file.contains(".vpb") ? "" : ".vpb");
        // backupName is kept on the panel, so a later folder change saves again under this same
        // name.
        SettingsBackup.backupSettings(p, folder, p.saveFileName);
        dialog.dismiss();
    }
}
