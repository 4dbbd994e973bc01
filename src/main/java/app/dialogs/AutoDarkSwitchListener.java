/*
 * Stores the automatic dark mode switch and rebuilds the panel's theme and colours from it. The
 * steps run in a fixed order: pick dark or light, set the style and the "Dark"/"Light" suffix,
 * resolve theme attributes for defaults, then read each suffixed colour preference and paint it
 * into its swatch circle beside its label. All colour state is written to the shared panel object.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class AutoDarkSwitchListener implements CompoundButton.OnCheckedChangeListener
{
  public final VolumePanelMain panel;
  public final SwitchMaterial darkSwitch;
  public final GradientDrawable backgroundCircle;
  public final TextView backgroundLabel;
  public final Drawable backgroundIcon;
  public final GradientDrawable textCircle;
  public final TextView textLabel;
  public final Drawable textIcon;
  public final GradientDrawable iconCircle;
  public final TextView iconLabel;
  public final Drawable iconIcon;
  public final GradientDrawable triggerBackground;
  public final TextView triggerLabel;
  public final Drawable triggerIcon;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    SharedPreferences prefs = this.panel.prefs;
    androidx.appcompat.widget.PrefTextCalls.putBoolean(prefs, "autoDark", isChecked);

    SwitchMaterial darkSwitch = this.darkSwitch;
    boolean dark;
    // With auto on, the manual switch is hidden and VolPanelUtils decides from the panel and the
    // switch state; with auto off, the stored darkVol preference decides, using the switch state
    // as its default.
    if (isChecked) {
      darkSwitch.setVisibility(View.GONE);
      dark = VolPanelUtils.isSystemDarkMode(this.panel, darkSwitch.isChecked());
    } else {
      darkSwitch.setVisibility(View.VISIBLE);
      dark = this.panel.prefs.getBoolean("darkVol", darkSwitch.isChecked());
    }

    this.panel.darkVol = dark;
    VolumePanelMain panel;
    String themeName;
    // The suffix must be set before any colour key is built, because every key below appends it;
    // for example, dark mode reads "slideTintDark" and light mode reads "slideTintLight".
    if (this.panel.darkVol) {
      panel = this.panel;
      panel.panelStyle = R.style.DarkTheme;
      themeName = "Dark";
    } else {
      panel = this.panel;
      panel.panelStyle = R.style.LightTheme;
      themeName = "Light";
    }

    panel.packageSuffix = themeName;
    // A new ContextThemeWrapper for the chosen style is built so that the attribute lookups below
    // resolve against that style.
    this.panel.themeWrapper = new ContextThemeWrapper(this.panel.getApplicationContext(), this.panel.panelStyle);

    this.panel.theme = this.panel.themeWrapper.getTheme();
    TypedValue typedValue = new TypedValue();
    // These two attributes supply the theme defaults: accentColour is the fallback for the
    // background and trigger colours, and panelIconTint is the fallback for the icon and border
    // colours.
    this.panel.theme.resolveAttribute(R.attr.prefTop, typedValue, true);
    this.panel.accentColour = typedValue.data;
    typedValue = new TypedValue();
    this.panel.theme.resolveAttribute(R.attr.prefIconTint, typedValue, true);
    this.panel.panelIconTint = typedValue.data;

    // The slider tint falls back to the teal colour resource rather than a theme attribute, so its
    // default is the same in both modes.
    this.panel.accentColor = this.panel.prefs.getInt("slideTint" + this.panel.packageSuffix, this.panel.getColor(R.color.teal));

    this.panel.backgroundColor = this.panel.prefs.getInt("vol_background" + this.panel.packageSuffix, this.panel.accentColour);
    // Each swatch circle is recoloured and then set again as its label's end drawable, with the
    // icon at the start, so the label shows the stored colour.
    GradientDrawable backgroundDrawable = this.backgroundCircle;
    backgroundDrawable.setColor(this.panel.backgroundColor);
    this.backgroundLabel.setCompoundDrawablesWithIntrinsicBounds(this.backgroundIcon, null, backgroundDrawable, null);

    int textColorDefault;
    // The default text colour depends on fillStyle: with fill on it follows the background colour
    // just read, otherwise it follows the slider tint, so this step must come after both are
    // loaded.
    if (this.panel.fillStyle) {
      textColorDefault = this.panel.backgroundColor;
    } else {
      textColorDefault = this.panel.accentColor;
    }
    this.panel.levelTextColour = this.panel.prefs.getInt("vol_text_colour" + this.panel.packageSuffix, textColorDefault);
    backgroundDrawable = this.textCircle;
    backgroundDrawable.setColor(this.panel.levelTextColour);
    this.textLabel.setCompoundDrawablesWithIntrinsicBounds(this.textIcon, null, backgroundDrawable, null);

    this.panel.iconColour = this.panel.prefs.getInt("vol_icon_tint" + this.panel.packageSuffix, this.panel.panelIconTint);
    backgroundDrawable = this.iconCircle;
    backgroundDrawable.setColor(this.panel.iconColour);
    this.iconLabel.setCompoundDrawablesWithIntrinsicBounds(this.iconIcon, null, backgroundDrawable, null);

    this.panel.boarderColour = this.panel.prefs.getInt("vol_boarder_tint" + this.panel.packageSuffix, this.panel.panelIconTint);
    this.panel.prefs.getInt("vol_fill_boarder_tint" + this.panel.packageSuffix, this.panel.panelIconTint);

    this.panel.triggerColour = this.panel.prefs.getInt("trigColor" + this.panel.packageSuffix, this.panel.accentColour);
    backgroundDrawable = this.triggerBackground;
    backgroundDrawable.setColor(this.panel.triggerColour);
    this.triggerLabel.setCompoundDrawablesWithIntrinsicBounds(this.triggerIcon, null, backgroundDrawable, null);

    // The preview is refreshed last so that it picks up every colour set above.
    this.panel.refreshPreview();
  }

  public AutoDarkSwitchListener(VolumePanelMain panel, SwitchMaterial darkSwitch, GradientDrawable backgroundCircle, TextView backgroundLabel, Drawable backgroundIcon, GradientDrawable textCircle, TextView textLabel, Drawable textIcon, GradientDrawable iconCircle, TextView iconLabel, Drawable iconIcon, GradientDrawable triggerBackground, TextView triggerLabel, Drawable triggerIcon)
  {
    this.panel = panel;
    this.darkSwitch = darkSwitch;
    this.backgroundCircle = backgroundCircle;
    this.backgroundLabel = backgroundLabel;
    this.backgroundIcon = backgroundIcon;
    this.textCircle = textCircle;
    this.textLabel = textLabel;
    this.textIcon = textIcon;
    this.iconCircle = iconCircle;
    this.iconLabel = iconLabel;
    this.iconIcon = iconIcon;
    this.triggerBackground = triggerBackground;
    this.triggerLabel = triggerLabel;
    this.triggerIcon = triggerIcon;
  }
}
