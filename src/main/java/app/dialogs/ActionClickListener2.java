/*
 * Click handler whose mode picks one of four actions. Modes 0, 1 and 2 treat the context as a
 * VolumePanelMain and the payload as a Dialog: each dismisses that dialog and opens a
 * ColorPickerDialog given value (a colour in these modes), a different listener from the activity
 * and a different title string. Any other mode treats the context as a VolumePanelHorizontal and
 * the payload as LinearLayout.LayoutParams and resizes the cast seek bar. Because the casts depend
 * on mode, the constructor arguments must match the chosen mode or onClick throws
 * ClassCastException.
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

public final class ActionClickListener2 implements View.OnClickListener {
    private final ContextWrapper context;
    private final Object payload;
    private final int value;

    /**
     * Selects the branch in onClick: 0 uses the centre listener, 1 the start listener, 2 the end
     * listener, and any other value resizes the cast bar.
     */
    private final int mode;

    public ActionClickListener2(ContextWrapper contextWrapper, Object payload, int value, int mode) {
        this.mode = mode;
        this.context = contextWrapper;
        this.payload = payload;
        this.value = value;
    }

    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                VolumePanelMain volumePanelMain = (VolumePanelMain) this.context;
                Dialog dialog = (Dialog) this.payload;
                // The calling dialog is closed before the picker is built and shown.
                dialog.dismiss();
                Dialog colorPickerDialog = new ColorPickerDialog(volumePanelMain, volumePanelMain.gradMidListener, this.value, volumePanelMain.getString(R.string.center), true);
                // The animation style is set on the picker's window before show(), so the opening
                // already uses it.
                Objects.requireNonNull(colorPickerDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                colorPickerDialog.show();
                return;
            case 1:
                volumePanelMain = (VolumePanelMain) this.context;
                dialog = (Dialog) this.payload;
                dialog.dismiss();
                colorPickerDialog = new ColorPickerDialog(volumePanelMain, volumePanelMain.backGradStartListener, this.value, volumePanelMain.getString(R.string.start), true);
                Objects.requireNonNull(colorPickerDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                colorPickerDialog.show();
                return;
            case 2:
                volumePanelMain = (VolumePanelMain) this.context;
                dialog = (Dialog) this.payload;
                dialog.dismiss();
                colorPickerDialog = new ColorPickerDialog(volumePanelMain, volumePanelMain.backGradEndListener, this.value, volumePanelMain.getString(R.string.end), true);
                Objects.requireNonNull(colorPickerDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                colorPickerDialog.show();
                return;
            default:
                // Here value is a width in pixels, not a colour.
                VolumePanelHorizontal volumePanelHorizontal = (VolumePanelHorizontal) this.context;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.payload;
                // The vibration happens before the try, so it runs even if the resize below fails.
                volumePanelHorizontal.vibrateFeedback();
                // Any exception in these steps is swallowed and the remaining steps are skipped.
                try {
                    layoutParams.width = this.value;
                    volumePanelHorizontal.castSeekBar.setLayoutParams(layoutParams);
                    // The expand button is hidden once the bar has its new width, then the panel
                    // is shown again.
                    volumePanelHorizontal.expandCastButton.setVisibility(View.GONE);
                    volumePanelHorizontal.showPanel();
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
