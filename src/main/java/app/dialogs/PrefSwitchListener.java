/*
 * Saves one of three boolean preferences from a settings switch, chosen by mode. Modes 0 and 1
 * then start QSAccService and ignore any failure to start it. The default mode may also copy its
 * state onto the left trigger switch.
 */
package app.dialogs;

import android.content.Intent;
import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

public final class PrefSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final VolumePanelMain main;
    public final SwitchMaterial prefSwitch;
    public PrefSwitchListener(VolumePanelMain main, SwitchMaterial prefSwitch, int mode) {
        this.mode = mode;
        this.main = main;
        this.prefSwitch = prefSwitch;
    }
    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        switch (mode) {
            // The saved value is read from prefSwitch, not from the b argument.
            case 0: main.prefs.edit().putBoolean("ignoreVolD", prefSwitch.isChecked()).apply();
                try {
                    // startService is called on each change, and any exception it throws is caught
                    // so the preference write still stands.
                    main.startService(new Intent(main, QSAccService.class));
                } catch (Exception e) {}
                break;
            case 1: main.prefs.edit().putBoolean("invertButtons", prefSwitch.isChecked()).apply();
                try {
                    main.startService(new Intent(main, QSAccService.class));
                } catch (Exception e) {}
                break;
            default: main.prefs.edit().putBoolean("leftVol", prefSwitch.isChecked()).apply();
                // Until "leftVolTrig" has been stored, the left trigger switch is set to follow
                // this one; after that the two change independently.
                if (!main.prefs.contains("leftVolTrig")) {
                    final SwitchMaterial leftTrigger = main.findViewById(R.id.leftTrig);
                    leftTrigger.setChecked(isChecked);
                }
        }
    }
}
