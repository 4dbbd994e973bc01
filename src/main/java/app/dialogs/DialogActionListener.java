/*
 * Handles a click in one of the main screen's dialogs, choosing the response by the action code
 * fixed at construction. Action 0 replaces the dialog with a slider colour picker. Action 1 opens
 * the system page for writing settings, action 2 asks the user to enable the AdminService device
 * admin component, and any other code stores the "seenBatwarn" preference. The dialog is dismissed
 * in every branch except action 1 when no activity handles the settings intent.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.AdminService;

public final class DialogActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every code other than 0, 1 and 2 falls to the default branch.
     */
    public final int action; 
    public final VolumePanelMain main; 
    public final Dialog dialog;
    public DialogActionListener(VolumePanelMain main, Dialog dialog, int action) {
        this.action = action;
        this.main = main;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                Dialog dialogSlider = new ColorPickerDialog(main, main.slideTintListener, main.accentColor, main.getString(R.string.slider_colour), true);
                // requireNonNull throws if the picker has no window, so the animation style is set
                // before show is reached.
                Objects.requireNonNull(dialogSlider.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                dialogSlider.show();
                break;
            case 1:
                Intent settingsIntent;
                // From Android N the intent carries this package's URI, so the settings page opens
                // for this app; older releases get the same action with no data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.setData(Uri.parse("package:" + main.getPackageName()));
                } else {
                    settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                }
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    main.startActivity(settingsIntent);
                    // Dismissal comes after startActivity returns, so when no activity handles the
                    // intent the exception skips it and the dialog stays open.
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                }
                break;
            case 2:
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        new ComponentName(main, AdminService.class));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, main.getString(R.string.do_not_kill));
                // The request code is returned to main's onActivityResult along with the user's
                // answer.
                main.startActivityForResult(intent, 6759);
                dialog.dismiss();
                break;
            default: main.prefs.edit().putBoolean("seenBatwarn", true).apply();
                dialog.dismiss();
        }
    }
}
