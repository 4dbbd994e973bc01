package listeners;

import android.app.Dialog;
import android.view.View;

import galrotix.volumepanelads.activities.ToggleRingMode;

/**
 * Cancel button of ToggleRingMode's notification-policy dialog: closes the dialog and the
 * activity, leaving the ringer as it was. kind is 1, the only caller.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final ToggleRingMode activity;
    public final Dialog dialog;
    public final int kind;

    public DialogActionClickListener(ToggleRingMode activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before finish, so its window does not outlive the activity.
        dialog.dismiss();
        // No ringer call is made here, so the mode stays as it was.
        activity.finish();
    }
}
