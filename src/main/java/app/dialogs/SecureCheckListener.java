/*
 * Allows the "setSecure" preference only when VolPanelUtils reports that main holds write secure
 * settings access.
 */
package app.dialogs;

import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.VolumePanelMain;

public final class SecureCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    /**
     * One-element array shared with the caller; index 0 receives the latest permission check.
     */
    public final boolean[] secureResult;
    public final SwitchMaterial secureSwitch;
    public SecureCheckListener(VolumePanelMain main, boolean[] secureResult, SwitchMaterial secureSwitch) {
        this.main = main;
        this.secureResult = secureResult;
        this.secureSwitch = secureSwitch;
    }
    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        secureResult[0] = VolPanelUtils.hasWriteSecureSettings(main);
        // The preference is true only when the switch is checked and access is held; without
        // access a dialog is shown and the switch is unchecked.
        main.prefs.edit().putBoolean("setSecure", isChecked && secureResult[0]).apply();
        if (!secureResult[0]) {
            main.showSecureDialog();
            secureSwitch.setChecked(false);
        }
    }
}
