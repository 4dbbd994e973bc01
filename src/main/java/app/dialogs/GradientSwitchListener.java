package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the gradient background setting and shows either the plain label or the gradient controls.
 */
public final class GradientSwitchListener implements CompoundButton.OnCheckedChangeListener
{
  public final VolumePanelMain panel;
  public final TextView gradientLabel;
  public final LinearLayout gradientLayout;
  public final SwitchMaterial gradientAdvancedSwitch;
  public final TextView gradientSecondaryLabel;
  public final RelativeLayout gradientAdvancedLayout;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    androidx.appcompat.widget.PrefTextCalls.putBoolean(this.panel.prefs, "gradientBack", isChecked);

    this.gradientLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);

    // The gradient controls and the plain label are always shown one at a time.
    this.gradientLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    this.gradientAdvancedSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    this.gradientSecondaryLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    // The advanced layout needs both the gradient and its advanced switch on.
    this.gradientAdvancedLayout.setVisibility((isChecked) && (this.gradientAdvancedSwitch.isChecked()) ? View.VISIBLE : View.GONE);
  }

  public GradientSwitchListener(VolumePanelMain panel, TextView gradientLabel, LinearLayout gradientLayout, SwitchMaterial gradientAdvancedSwitch, TextView gradientSecondaryLabel, RelativeLayout gradientAdvancedLayout) {
    this.panel = panel;
    this.gradientLabel = gradientLabel;
    this.gradientLayout = gradientLayout;
    this.gradientAdvancedSwitch = gradientAdvancedSwitch;
    this.gradientSecondaryLabel = gradientSecondaryLabel;
    this.gradientAdvancedLayout = gradientAdvancedLayout;
  }
}
