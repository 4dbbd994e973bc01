/*
 * Stores the ring switch's state as "showRingPanel", and in mode 1 also resets "volDefSlide" to 0.
 */
package app.dialogs;

import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

public final class RingPanelListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    public final SwitchMaterial ringSwitch;
    public final int mode;
    public RingPanelListener(VolumePanelMain main, SwitchMaterial ringSwitch, int mode) {
        this.main = main;
        this.ringSwitch = ringSwitch;
        this.mode = mode;
    }
    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        // The saved value is read from ringSwitch rather than from the isChecked argument.
        main.prefs.edit().putBoolean("showRingPanel", ringSwitch.isChecked()).apply();
        // Only mode 1 resets, and it does so on every change, whether the switch turns on or off.
        if (mode == 1) {
            main.prefs.edit().putInt("volDefSlide", 0).apply();
        }
    }
}
