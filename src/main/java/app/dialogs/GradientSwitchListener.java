/*
 * Switches between a single background colour and a gradient background. It stores the switch
 * state under "gradientBack" and changes which controls are shown: the plain colour label only
 * when the switch is off, and the gradient layout, animate switch and info label only when it is
 * on.
 */
package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

public final class GradientSwitchListener implements CompoundButton.OnCheckedChangeListener
{
  public final VolumePanelMain panel;
  public final TextView colourLabel;
  public final LinearLayout gradientLayout;
  public final SwitchMaterial animateSwitch;
  public final TextView infoLabel;
  public final RelativeLayout speedLayout;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    androidx.appcompat.widget.PrefTextCalls.putBoolean(this.panel.prefs, "gradientBack", isChecked);

    this.colourLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);

    this.gradientLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    this.animateSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    this.infoLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    // The speed row needs both the gradient and the animate switch on; for example, gradient on
    // with animation off keeps it hidden.
    this.speedLayout.setVisibility((isChecked) && (this.animateSwitch.isChecked()) ? View.VISIBLE : View.GONE);
  }

  /**
   * Only keeps references; no visibility is set until the first change event.
   */
  public GradientSwitchListener(VolumePanelMain panel, TextView colourLabel, LinearLayout gradientLayout, SwitchMaterial animateSwitch, TextView infoLabel, RelativeLayout speedLayout) {
    this.panel = panel;
    this.colourLabel = colourLabel;
    this.gradientLayout = gradientLayout;
    this.animateSwitch = animateSwitch;
    this.infoLabel = infoLabel;
    this.speedLayout = speedLayout;
  }
}
