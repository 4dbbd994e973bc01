package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import app.volumepanel.util.SettingsBackup;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Save button of the backup-name dialog: builds the file name, writes the backup, then closes the
 * dialog.
 */
public final class FileSaveClickListener implements View.OnClickListener
{
	public final VolumePanelMain panel;
	public final EditText nameInput;
	public final File folder;
	public final Dialog dialog;

	public FileSaveClickListener(VolumePanelMain panel, EditText nameInput, File folder, Dialog dialog)
	{
		this.panel = panel;
		this.nameInput = nameInput;
		this.folder = folder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		VolumePanelMain panel = this.panel;
		String inputText = this.nameInput.getText().toString();
		// Appends ".vpb" unless the text already contains it anywhere; an empty input becomes just
		// ".vpb".
		panel.saveFileName = new StringBuilder().append(inputText).append(inputText.contains(".vpb") ? "" : ".vpb").toString();
		if(panel.checkStoragePermissions())
		{
			File folder = this.folder;
			boolean folderExists = folder.exists();
			// The backup is written only when the folder exists or could be created; the dialog
			// closes either way.
			if(folderExists || folder.mkdirs()) SettingsBackup.backupSettings(panel, folder, panel.saveFileName);
		}
		dialog.dismiss();
	}
}
