/*
 * Checked-change listener with two modes, both writing a boolean into main's shared preferences.
 * Mode 0 stores the state of the view, cast to CheckBox, under "autoDisable" instead of using the
 * isChecked argument. Other modes set main.addBorder, pass isChecked to PrefTextCalls under
 * "addBoarder" and show or hide the view.
 */
package app.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.VolumePanelMain;

public final class BoolToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final TextView view;

    private final int mode;
    private final VolumePanelMain main;

    public BoolToggleListener(VolumePanelMain main, TextView view, int mode) {
        this.mode = mode;
        this.main = main;
        this.view = view;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // In mode 0 the view must be a CheckBox, otherwise this cast throws.
                this.main.prefs.edit().putBoolean("autoDisable", ((CheckBox) this.view).isChecked()).apply();
                return;
            default:
                this.main.addBorder = isChecked;
                PrefTextCalls.putBoolean(this.main.prefs, "addBoarder", isChecked);
                // The view is shown only while the border option is on.
                this.view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
