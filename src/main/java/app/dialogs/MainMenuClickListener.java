/*
 * Routes clicks on the main panel's menu entries to VolumePanelMain, with each entry picked by the
 * int mode. Two entries are gated by panel flags: until the flag is set, the click shows an ad
 * prompt tagged with the feature name instead of the feature itself. The other entries open the
 * Pro dialog or the AppBlacklist activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.AppBlacklist;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final VolumePanelMain panel;

    public MainMenuClickListener(VolumePanelMain panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = panel;
        switch (mode) {
            case 0:
                // While ringChanged is false, the "timeout" ad prompt is shown instead of the
                // timeout dialog.
                if (!p.ringChanged)
                    p.showAdPrompt("timeout");
                else
                    p.showTimeoutDialog();
                break;
            case 1:
                p.showProDialog();
                break;
            case 2:
                if (p.iconColourChanged) {
                    Dialog picker = new ColorPickerDialog(p, p.iconTintListener, p.iconColour, p.getString(R.string.icon_colour), true);
                    // requireNonNull throws if the dialog has no window. The animation style is
                    // set before show() so it covers the opening transition.
                    Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    picker.show();
                } else {
                    p.showAdPrompt("icon");
                }
                break;
            default:
                // Any mode other than 0 to 2 lands here. The intent is built from the application
                // context and carries FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(p.getApplicationContext(), AppBlacklist.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                p.startActivity(intent);
                break;
        }
    }
}
