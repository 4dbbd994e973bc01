package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Switch handler of the settings screen; each mode stores one key: 0 leftVolLandTrig, 1 showNotif,
 * 2 hideSets, 3 mergePanel, 4 leftVolTrig, any other "bottom". The held switch is the split icons
 * switch for mode 3 and the switch itself otherwise.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumePanelMain main;
    public final SwitchMaterial target;
    public final int mode;

    public SwitchCheckedListener(VolumePanelMain main, SwitchMaterial target, int mode) {
        this.main = main;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final VolumePanelMain p = main;
        // Every case stores the key at once, so the stored value always follows the switch.
        switch (mode) {
            case 0:
                // The trigger's own side in landscape; once stored, leftVolLand no longer moves it.
                PrefTextCalls.putBoolean(p.prefs, "leftVolLandTrig", isChecked);
                break;
            case 1:
                PrefTextCalls.putBoolean(p.prefs, "showNotif", isChecked);
                break;
            case 2:
                PrefTextCalls.putBoolean(p.prefs, "hideSets", isChecked);
                break;
            case 3:
                PrefTextCalls.putBoolean(p.prefs, "mergePanel", isChecked);
                // The in-memory flag is kept in step with the stored key.
                p.panelsMerged = isChecked;
                // Merged panels have no separate icons to split, and neither do icons merged into
                // a filled slider wider than half (the rule onCreate applies).
                boolean iconsMerged = p.prefs.getBoolean("mergeIcons", true) && p.fillStyle
                        && p.prefs.getInt("fillWidth", 90) > 50;
                // The split icons switch is hidden when either merge applies, and shown again only
                // when both are off.
                target.setVisibility(isChecked || iconsMerged ? View.GONE : View.VISIBLE);
                break;
            case 4:
                // The trigger's own side in portrait; once stored, leftVol no longer moves it.
                PrefTextCalls.putBoolean(p.prefs, "leftVolTrig", isChecked);
                break;
            // Any mode above 4 lands here.
            default:
                PrefTextCalls.putBoolean(p.prefs, "bottom", isChecked);
                break;
        }
    }
}
