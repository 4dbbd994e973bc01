package app.dialogs;

import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the merge icons setting and hides options it makes useless.
 */
public final class MergeIconsSwitchListener implements CompoundButton.OnCheckedChangeListener {
  public final VolumePanelMain panel;
  public final SwitchMaterial mergeSwitch;
  public final int threshold;
  public final SwitchMaterial secondarySwitch;

  public MergeIconsSwitchListener(VolumePanelMain paramVolumePanelMain, SwitchMaterial paramSwitchMaterial1, int paramInt, SwitchMaterial paramSwitchMaterial2) {
    this.panel = paramVolumePanelMain;
    this.mergeSwitch = paramSwitchMaterial1;
    this.threshold = paramInt;
    this.secondarySwitch = paramSwitchMaterial2;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    androidx.appcompat.widget.PrefTextCalls.putBoolean(this.panel.prefs, "mergeIcons", isChecked);
    // The switch is hidden only when merging, the fill style is on and the threshold is above 50.
    this.mergeSwitch.setVisibility((isChecked) && (this.panel.fillStyle) && (this.threshold > 50) ? 8 : 0);

    // The second switch is also hidden whenever the option is marked hidden.
    this.secondarySwitch.setVisibility((this.panel.panelsMerged) || ((isChecked) && (this.panel.fillStyle) && (this.threshold > 50)) ? 8 : 0);

    this.panel.mergeIcons = isChecked;
  }
}
