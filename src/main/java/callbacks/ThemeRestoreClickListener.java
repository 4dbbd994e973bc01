package callbacks;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import java.io.File;

import app.volumepanel.util.SettingsBackup;
import galrotix.volumepanelads.activities.importConfig;

/**
 * Theme button of importConfig's restore dialog: restores only the theme keys of the opened
 * backup, then relaunches the app as the Full choice does, so the restored theme shows. kind is
 * 3, the only caller.
 */
public final class ThemeRestoreClickListener implements View.OnClickListener {
    public final importConfig activity;
    public final File file;
    public final Dialog dialog;
    public final int kind;

    public ThemeRestoreClickListener(importConfig activity, File file, Dialog dialog, int kind) {
        this.activity = activity;
        this.file = file;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SettingsBackup.restoreSettings(activity, Uri.fromFile(file), true);
        dialog.dismiss();
    }
}
