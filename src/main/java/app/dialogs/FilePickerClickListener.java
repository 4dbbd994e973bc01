/*
 * On confirm, turns the typed name into the panel's save file name. If checkStoragePermissions
 * passes, it opens a file picker rooted at the given folder, creating the folder first if needed.
 * The picker is filtered to that name and reports the chosen path to a StoragePathListener. The
 * owning dialog is dismissed either way.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import app.filter.FileNameFilter;
import app.volume.FilePicker;
import galrotix.volumepanelads.VolumePanelMain;

public final class FilePickerClickListener implements View.OnClickListener
{
	public final VolumePanelMain panel;
	public final EditText nameInput;
	public final File folder;
	public final Dialog dialog;

	public FilePickerClickListener(VolumePanelMain panel, EditText nameInput, File folder, Dialog dialog)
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
		// The extension is added only when ".vpb" appears nowhere in the text: "backup" becomes
		// "backup.vpb", while "a.vpb.txt" is left as is.
		panel.saveFileName = inputText + (inputText.contains(".vpb") ? "" : ".vpb");
		if(panel.checkStoragePermissions())
		{
			File folder = this.folder;
			if(!folder.exists())
			{
				folder.mkdirs();
			}
			FilePicker picker = new FilePicker(panel);
			picker.setStartPath(folder.getAbsolutePath());
			picker.optionsEnabled = true;
			picker.newFolderEnabled = true;
			picker.folderSelectable = true;
			picker.filterEnabled = true;
			picker.fileFilter = new FileNameFilter(new String[]{panel.saveFileName});
			picker.chosenListener = new StoragePathListener(panel);
			picker.cancelListener = DialogInterface::cancel;
			picker.build();
			picker.show();
		}
		dialog.dismiss();
	}
}
