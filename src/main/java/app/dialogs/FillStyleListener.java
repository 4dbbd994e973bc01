package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * The "filled slider" radio button of the slider style dialog, the counterpart of
 * OrientationSwitchListener's thin-slider button: checked means the fill style is on. The switches
 * are the screen's merge icons, merge text, show level, flip icons and split icons switches.
 */
public final class FillStyleListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumePanelMain panel;
    public final RadioButton thinButton;
    public final TextView fillOptions;
    public final SwitchMaterial mergeIcons;
    public final SwitchMaterial mergeText;
    public final SwitchMaterial showLevel;
    public final SwitchMaterial flipIcons;
    public final SwitchMaterial splitIcons;

    public FillStyleListener(VolumePanelMain panel, RadioButton thinButton, TextView fillOptions,
                             SwitchMaterial mergeIcons, SwitchMaterial mergeText, SwitchMaterial showLevel,
                             SwitchMaterial flipIcons, SwitchMaterial splitIcons) {
        this.panel = panel;
        this.thinButton = thinButton;
        this.fillOptions = fillOptions;
        this.mergeIcons = mergeIcons;
        this.mergeText = mergeText;
        this.showLevel = showLevel;
        this.flipIcons = flipIcons;
        this.splitIcons = splitIcons;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VolumePanelMain p = panel;
        // The field is set first, so that reads of fillStyle below and in other listeners see the
        // new style.
        p.fillStyle = isChecked;
        // The two buttons are not in a RadioGroup, so each one unchecks the other.
        thinButton.setChecked(!isChecked);
        p.prefs.edit().putBoolean("fillStyle", isChecked).apply();
        // The fill options exist only for the filled slider.
        fillOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        // The same rules as the thin-slider button: icons and text can only sit inside a fill
        // wider than half the slider.
        boolean wide = p.prefs.getInt("fillWidth", 90) / 100.0F > 0.5F;
        mergeIcons.setVisibility(isChecked && wide ? View.VISIBLE : View.GONE);
        mergeText.setVisibility(isChecked && showLevel.isChecked() && wide ? View.VISIBLE : View.GONE);
        // Reads the stored mergeIcons field, not the switch, which may be hidden.
        boolean iconsMerged = p.mergeIcons && isChecked && wide;
        flipIcons.setVisibility(iconsMerged ? View.GONE : View.VISIBLE);
        // Split icons also stay hidden while the panels are merged, whatever the fill.
        splitIcons.setVisibility(p.panelsMerged || iconsMerged ? View.GONE : View.VISIBLE);
    }
}
