/*
 * Handles two settings switches that share one set of fields, with the mode fixed by the
 * constructor used. For the layout switch it swaps the switch icon, stores the orientation on the
 * panel and in preferences, hides four switches when horizontal, starts QSAccService and shows the
 * matching position summary. For the fill style switch it stores the inverse of the switch,
 * mirrors that value onto a radio button and recomputes the visibility of the related switches
 * from the saved fill width.
 */
package app.dialogs;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.appcompat.content.res.AppCompatResources;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

// kind 0 handles the horizontal layout switch, any other kind the fill style switch.
public final class OrientationSwitchListener implements CompoundButton.OnCheckedChangeListener {
  public final Object target;

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    switch (this.kind) {
    case 0:
      Resources resources = (Resources)this.target;

      Drawable verticalIcon = AppCompatResources.getDrawable(this.panel, R.drawable.ic_swap_vert_black_24dp);
      this.horizontalSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(isChecked ? AppCompatResources.getDrawable(this.panel, R.drawable.ic_swap_horiz_black_24dp) : verticalIcon, null, null, null);

      this.panel.horizontal = isChecked;

      this.panel.refreshPreview();

      this.lockSwitch.setVisibility(this.panel.horizontal ? View.GONE : View.VISIBLE);

      this.centerSwitch.setVisibility(this.panel.horizontal ? View.GONE : View.VISIBLE);

      this.edgeSwitch.setVisibility(this.panel.horizontal ? View.GONE : View.VISIBLE);

      this.hideSwitch.setVisibility(this.panel.horizontal ? View.GONE : View.VISIBLE);

      androidx.appcompat.widget.PrefTextCalls.putBoolean(this.panel.prefs, "horizontal", isChecked);

      // Any exception from startService is swallowed, so the summary below is still updated.
      try {
        this.panel.startService(new Intent(this.panel, QSAccService.class));
      }
      catch (Exception localException)
      {
      }

      // Horizontal and vertical keep separate position keys, with defaults 0 and 40 as the panels read them.
      if (this.panel.horizontal) {
        this.summary.setText(resources.getString(R.string.ver_posv, new Object[] { Integer.valueOf(this.panel.prefs.getInt("VertPosH", 0)) }));
      }
      else
      {
        this.summary.setText(resources.getString(R.string.ver_posv, new Object[] { Integer.valueOf(this.panel.prefs.getInt("VertPos", 40)) }));
      }

      break;
    default:
      // The switch is inverted: checked means fill style off, while the radio button shows the
      // fill state itself.
      this.panel.fillStyle = (!isChecked);
      ((RadioButton)this.target).setChecked(this.panel.fillStyle);

      this.panel.prefs.edit().putBoolean("fillStyle", this.panel.fillStyle).apply();

      this.summary.setVisibility(this.panel.fillStyle ? View.VISIBLE : View.GONE);

      // fillWidth is a percentage with default 90, which gives 0.9; several switches below depend
      // on the value exceeding 0.5, which means a saved width above 50.
      float multi = this.panel.prefs.getInt("fillWidth", 90) / 100.0F;

      this.horizontalSwitch.setVisibility(this.panel.fillStyle ? (multi > 0.5F ? View.VISIBLE : View.GONE) : View.GONE);

      // Lock is shown only with fill on, centering checked and width over half; for example, fill
      // on with width 40 hides it whatever the center switch says.
      this.lockSwitch.setVisibility((this.panel.fillStyle) && (this.centerSwitch.isChecked()) && (multi > 0.5F) ? View.VISIBLE : View.GONE);

      this.edgeSwitch.setVisibility((this.panel.mergeIcons) && (this.panel.fillStyle) && (multi > 0.5F) ? View.GONE : View.VISIBLE);

      // Hide also stays gone whenever the panels are merged, whatever the fill settings are.
      this.hideSwitch.setVisibility((this.panel.panelsMerged) || ((this.panel.mergeIcons) && (this.panel.fillStyle) && (multi > 0.5F)) ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Constructor for kind 0: target is the Resources used for the summary text.
   */
  public OrientationSwitchListener(VolumePanelMain panel, SwitchMaterial horizontalSwitch, SwitchMaterial lockSwitch, SwitchMaterial centerSwitch, SwitchMaterial edgeSwitch, SwitchMaterial hideSwitch, TextView summary, Resources resources)
  {
    this.kind = 0;
    this.panel = panel;
    this.horizontalSwitch = horizontalSwitch;
    this.lockSwitch = lockSwitch;
    this.centerSwitch = centerSwitch;
    this.edgeSwitch = edgeSwitch;
    this.hideSwitch = hideSwitch;
    this.summary = summary;
    this.target = resources;
  }

  /**
   * Constructor for kind 1: target is the radio button that mirrors fillStyle.
   */
  public OrientationSwitchListener(VolumePanelMain panel, RadioButton fillButton, TextView summary, SwitchMaterial horizontalSwitch, SwitchMaterial lockSwitch, SwitchMaterial centerSwitch, SwitchMaterial edgeSwitch, SwitchMaterial hideSwitch)
  {
    this.kind = 1;
    this.panel = panel;
    this.target = fillButton;
    this.summary = summary;
    this.horizontalSwitch = horizontalSwitch;
    this.lockSwitch = lockSwitch;
    this.centerSwitch = centerSwitch;
    this.edgeSwitch = edgeSwitch;
    this.hideSwitch = hideSwitch;
  }

  public final int kind;

  public final TextView summary;

  public final VolumePanelMain panel;

  public final SwitchMaterial horizontalSwitch;

  public final SwitchMaterial lockSwitch;

  public final SwitchMaterial centerSwitch;

  public final SwitchMaterial edgeSwitch;

  public final SwitchMaterial hideSwitch;
}
