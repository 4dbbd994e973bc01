package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * The manual dark panel switch: stores "darkVol", switches the panel theme and reloads the colours
 * of that theme into the screen and its four swatches (background, icons, level text, trigger).
 * AutoDarkSwitchListener does the same when the system decides.
 */
public final class DarkThemeListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumePanelMain panel;
    public final SwitchMaterial darkSwitch;
    public final GradientDrawable backgroundCircle;
    public final TextView backgroundLabel;
    public final Drawable backgroundIcon;
    public final GradientDrawable iconCircle;
    public final TextView iconLabel;
    public final Drawable iconIcon;
    public final GradientDrawable textCircle;
    public final TextView textLabel;
    public final Drawable textIcon;
    public final GradientDrawable triggerCircle;
    public final TextView triggerLabel;
    public final Drawable triggerIcon;

    public DarkThemeListener(VolumePanelMain panel, SwitchMaterial darkSwitch,
                             GradientDrawable backgroundCircle, TextView backgroundLabel, Drawable backgroundIcon,
                             GradientDrawable iconCircle, TextView iconLabel, Drawable iconIcon,
                             GradientDrawable textCircle, TextView textLabel, Drawable textIcon,
                             GradientDrawable triggerCircle, TextView triggerLabel, Drawable triggerIcon) {
        this.panel = panel;
        this.darkSwitch = darkSwitch;
        this.backgroundCircle = backgroundCircle;
        this.backgroundLabel = backgroundLabel;
        this.backgroundIcon = backgroundIcon;
        this.iconCircle = iconCircle;
        this.iconLabel = iconLabel;
        this.iconIcon = iconIcon;
        this.textCircle = textCircle;
        this.textLabel = textLabel;
        this.textIcon = textIcon;
        this.triggerCircle = triggerCircle;
        this.triggerLabel = triggerLabel;
        this.triggerIcon = triggerIcon;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VolumePanelMain p = panel;
        // The preference is stored before anything is reloaded, so it holds the new state even if
        // a later step throws.
        PrefTextCalls.putBoolean(p.prefs, "darkVol", isChecked);
        p.darkVol = isChecked;
        // Every per-theme colour key ends in the suffix, so each theme keeps its own colours.
        p.panelStyle = isChecked ? R.style.DarkTheme : R.style.LightTheme;
        // For example, "slideTint" + "Dark" gives the key "slideTintDark"; the light and dark
        // values never overwrite each other.
        p.packageSuffix = isChecked ? "Dark" : "Light";
        // The theme defaults below must come from the new panel theme.
        p.themeWrapper = new ContextThemeWrapper(p, p.panelStyle);
        p.panelTheme = p.themeWrapper.getTheme();
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference is followed until value.data holds the final value
        // and not a resource id.
        p.panelTheme.resolveAttribute(R.attr.prefTop, value, true);
        p.accentColour = value.data;
        value = new TypedValue();
        p.panelTheme.resolveAttribute(R.attr.prefIconTint, value, true);
        p.panelIconTint = value.data;

        // The same keys and defaults as onCreate; the level text default needs the background
        // and slider colours first.
        String suffix = p.packageSuffix;
        // accentColour (the theme's prefTop) and accentColor (the slider tint) are different
        // fields. The background falls back to the first; the level text falls back to the second.
        p.accentColor = p.prefs.getInt("slideTint" + suffix, p.getColor(R.color.teal));
        p.backgroundColor = p.prefs.getInt("vol_background" + suffix, p.accentColour);
        // fillStyle is read as it stands now; a filled slider defaults the text to the background
        // colour so that it shows on the fill.
        p.levelTextColour = p.prefs.getInt("vol_text_colour" + suffix, p.fillStyle ? p.backgroundColor : p.accentColor);
        p.iconColour = p.prefs.getInt("vol_icon_tint" + suffix, p.panelIconTint);
        p.boarderColour = p.prefs.getInt("vol_boarder_tint" + suffix, p.panelIconTint);
        // The default is the background at alpha 180 of 255. For example, a background of
        // 0xFF112233 gives 0xB4112233.
        p.triggerColour = p.prefs.getInt("trigColor" + suffix, Color.argb(180,
                Color.red(p.backgroundColor), Color.green(p.backgroundColor), Color.blue(p.backgroundColor)));

        // Each label shows its icon at the start and its swatch at the end. The drawables are set
        // again after each colour change.
        backgroundCircle.setColor(p.backgroundColor);
        backgroundLabel.setCompoundDrawablesWithIntrinsicBounds(backgroundIcon, null, backgroundCircle, null);
        iconCircle.setColor(p.iconColour);
        iconLabel.setCompoundDrawablesWithIntrinsicBounds(iconIcon, null, iconCircle, null);
        textCircle.setColor(p.levelTextColour);
        textLabel.setCompoundDrawablesWithIntrinsicBounds(textIcon, null, textCircle, null);
        triggerCircle.setColor(p.triggerColour);
        triggerLabel.setCompoundDrawablesWithIntrinsicBounds(triggerIcon, null, triggerCircle, null);

        // A panel on screen is shown again in the new theme.
        p.refreshPreview();
    }
}
