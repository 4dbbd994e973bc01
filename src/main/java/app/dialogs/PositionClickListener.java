/*
 * Each branch casts context and target to the types it needs, so the pair passed at construction
 * must match the action. The colour branches need a VolumePanelMain and a Dialog, and the default
 * branch needs a VolumePanelHorizontal and LinearLayout.LayoutParams.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Actions 0 to 2 close the dialog in target and open a colour picker for the gradient's start, end
 * or center colour; any other action widens the media slider of a horizontal panel.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final int action;
    public final ContextWrapper context;
    public final Object target;
    /**
     * For the default branch this is the new media slider width, applied as given.
     */
    public final int value;
    public PositionClickListener(final ContextWrapper context, final Object target, final int value, final int action) {
        this.action = action;
        this.context = context;
        this.target = target;
        this.value = value;
    }
    @Override
    public void onClick(final View v) {
        switch (action) {
            case 0: {
                VolumePanelMain main = (VolumePanelMain) context;
                Dialog dialog = (Dialog) target;
                // value is the current colour handed to the picker.
                dialog.dismiss();
                Dialog picker = new ColorPickerDialog(main, main.gradStartListener, value, main.getString(R.string.start), true);
                // requireNonNull throws if the picker has no window, so the animation style is set
                // before show.
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break; }
            case 1: {
                VolumePanelMain main = (VolumePanelMain) context;
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                Dialog picker = new ColorPickerDialog(main, main.gradEndListener, value, main.getString(R.string.end), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break; }
            // This case has no braces, so main, dialog and picker live in the switch's shared
            // scope, and a later case reusing those names would not compile.
            case 2: VolumePanelMain main = (VolumePanelMain) context;
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                Dialog picker = new ColorPickerDialog(main, main.backGradMidListener, value, main.getString(R.string.center), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            default: 
                final VolumePanelHorizontal p = (VolumePanelHorizontal) context;
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target;
                // The feedback vibration runs outside the try, so it happens even if the resize
                // throws.
                p.vibrateFeedback();
                    try {
                        // The same params object is changed and reapplied on each click; an
                        // exception at any step silently skips the ones after it, such as hiding
                        // the expand button.
                        params.width = value;
                        p.mediaSeekBar.setLayoutParams(params);
                        p.expandMediaButton.setVisibility(View.GONE);
                        p.showPanel();
                    } catch (Exception ignored) {
                    }
                break;
        }
    }
}
