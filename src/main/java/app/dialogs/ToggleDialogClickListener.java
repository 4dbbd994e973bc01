package app.dialogs;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Confirm buttons of two notices: mode 0 the brightness calibration, 1 the write secure settings
 * check.
 */
public final class ToggleDialogClickListener implements View.OnClickListener {
    public final VolumePanelMain main;
    public final Dialog dialog;
    public final int mode;

    public ToggleDialogClickListener(VolumePanelMain main, Dialog dialog, int mode) {
        this.main = main;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = main;
        switch (mode) {
            case 0:
                // The user has turned the screen to full brightness: that level is the top of the
                // panel's brightness slider.
                PrefTextCalls.putInt(p.prefs, "maxBrightness", Settings.System.getInt(p.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255));
                // The dialog closes only after the level has been stored.
                dialog.dismiss();
                break;
            default:
                // "Check": the switch turns on only once the permission has really been granted.
                boolean granted = VolPanelUtils.hasWriteSecureSettings(p);
                // A failed check stores false, even if the switch was on before.
                PrefTextCalls.putBoolean(p.prefs, "setSecure", granted);
                ((SwitchMaterial) p.findViewById(R.id.setSecure)).setChecked(granted);
                dialog.dismiss();
                break;
        }
    }
}
