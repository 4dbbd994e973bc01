/*
 * Closes an activity when a dialog is dismissed, choosing which activity type to cast to by an int
 * mode fixed at construction.
 */
package app.dialogs;

import android.content.DialogInterface;

import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.TogglePlus;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity target;

    public DismissCallbackListener(androidx.appcompat.app.AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Mode 0 needs target to be a VolumePanelMain and any other mode needs a TogglePlus. A
        // mismatched pair throws ClassCastException when the dialog closes, not when the listener
        // is built.
        switch (mode) {
            case 0:
                ((VolumePanelMain) target).finish();
                break;
            default:
                ((TogglePlus) target).finish();
                break;
        }
    }
}
