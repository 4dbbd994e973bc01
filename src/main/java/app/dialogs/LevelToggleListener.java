package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Shows or hides the level label and the level-in-fill switch when level display is toggled.
 */
public final class LevelToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SwitchMaterial mergeTextSwitch;
    /**
     * Fill width taken when the listener was created; it is not re-read, so later width changes do
     * not affect this check.
     */
    private final int fillWidth;
    private final SwitchMaterial levelSwitch;
    private final TextView label;
    private final VolumePanelMain main;

    public LevelToggleListener(VolumePanelMain volumePanelMain, SwitchMaterial switchMaterial, TextView view, SwitchMaterial mergeTextSwitch, int fillWidth) {
        this.main = volumePanelMain;
        this.levelSwitch = switchMaterial;
        this.label = view;
        this.mergeTextSwitch = mergeTextSwitch;
        this.fillWidth = fillWidth;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int mergeTextVisibility = View.GONE;
        this.main.showLevel = isChecked;
        // Saves the switch state, which should match isChecked when this switch is the source.
        this.main.prefs.edit().putBoolean("showLevel", this.levelSwitch.isChecked()).apply();
        this.label.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // Same rule as the fill-width listener: the merge text switch needs level display on, the
        // level drawn in the fill, and a width above 50.
        if (this.main.showLevel && this.main.fillStyle && this.fillWidth > 50) {
            mergeTextVisibility = View.VISIBLE;
        }
        this.mergeTextSwitch.setVisibility(mergeTextVisibility);
    }
}
