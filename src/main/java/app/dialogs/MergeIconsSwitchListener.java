package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the merge icons setting and hides options it makes useless.
 */
public final class MergeIconsSwitchListener implements CompoundButton.OnCheckedChangeListener {
  public final VolumePanelMain panel;
  public final SwitchMaterial flipIconsSwitch;
  public final int fillWidth;
  public final SwitchMaterial splitIconsSwitch;

  public MergeIconsSwitchListener(VolumePanelMain panel, SwitchMaterial flipIconsSwitch, int fillWidth, SwitchMaterial splitIconsSwitch) {
    this.panel = panel;
    this.flipIconsSwitch = flipIconsSwitch;
    this.fillWidth = fillWidth;
    this.splitIconsSwitch = splitIconsSwitch;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    androidx.appcompat.widget.PrefTextCalls.putBoolean(this.panel.prefs, "mergeIcons", isChecked);
    // The flip icons switch is hidden only when merging, the fill style is on and the fill width is
    // above 50.
    this.flipIconsSwitch.setVisibility((isChecked) && (this.panel.fillStyle) && (this.fillWidth > 50) ? View.GONE : View.VISIBLE);

    // The split icons switch is also hidden while the panels are merged.
    this.splitIconsSwitch.setVisibility((this.panel.panelsMerged) || ((isChecked) && (this.panel.fillStyle) && (this.fillWidth > 50)) ? View.GONE : View.VISIBLE);

    this.panel.mergeIcons = isChecked;
  }
}
