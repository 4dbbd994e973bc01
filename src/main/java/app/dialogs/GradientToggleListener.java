package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Switches the settings screen between plain and gradient slider options and stores the choice
 * under "gradientProgress".
 */
public final class GradientToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    public final TextView gradientLabel;
    public final LinearLayout gradientPanel;
    public final SwitchMaterial gradientSwitch;
    public final TextView gradientValue;
    public final RelativeLayout gradientLayout;
    public final ImageView gradientIconA;
    public final ImageView gradientIconB;
    public final SwitchMaterial gradientOptionSwitch;
    public final SwitchMaterial gradientMirrorSwitch;
    public final RelativeLayout gradientBox;
    public GradientToggleListener(VolumePanelMain main,
            TextView gradientLabel, LinearLayout gradientPanel,
            SwitchMaterial gradientSwitch, TextView gradientValue,
            RelativeLayout gradientLayout, ImageView gradientIconA,
            ImageView gradientIconB, SwitchMaterial gradientOptionSwitch,
            SwitchMaterial gradientMirrorSwitch, RelativeLayout gradientBox) {
        this.main = main;
        this.gradientLabel = gradientLabel;
        this.gradientPanel = gradientPanel;
        this.gradientSwitch = gradientSwitch;
        this.gradientValue = gradientValue;
        this.gradientLayout = gradientLayout;
        this.gradientIconA = gradientIconA;
        this.gradientIconB = gradientIconB;
        this.gradientOptionSwitch = gradientOptionSwitch;
        this.gradientMirrorSwitch = gradientMirrorSwitch;
        this.gradientBox = gradientBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        main.prefs.edit().putBoolean("gradientProgress", isChecked).apply();

        final int slideVis = isChecked ? View.GONE : View.VISIBLE;
        gradientLabel.setVisibility(slideVis);
        final int gradientVis = isChecked ? View.VISIBLE : View.GONE;
        gradientPanel.setVisibility(gradientVis);
        final int gVis = isChecked ? View.VISIBLE : View.GONE;
        gradientSwitch.setVisibility(gVis);
        final int gaVis = isChecked ? View.VISIBLE : View.GONE;
        gradientValue.setVisibility(gaVis);
        final int gValVis = isChecked ? View.VISIBLE : View.GONE;
        gradientLayout.setVisibility(gValVis);
        final int gaIconVis = isChecked ? View.VISIBLE : View.GONE;
        gradientIconA.setVisibility(gaIconVis);
        final int gbIconVis = isChecked ? View.VISIBLE : View.GONE;
        gradientIconB.setVisibility(gbIconVis);
        // The option switch is hidden in compact mode even when gradients are on.
        final int gObVis = main.fillStyle || !isChecked ? View.GONE : View.VISIBLE;
        gradientOptionSwitch.setVisibility(gObVis);
        // Keeps the mirror switch in step with this one.
        gradientMirrorSwitch.setChecked(isChecked);

        // This runs after the visibility updates above, so the box shows only when the gradient
        // switch is visible and checked.
        final int gBoxVis = gradientSwitch.getVisibility() == View.VISIBLE && gradientSwitch.isChecked() ? View.VISIBLE : View.GONE;
        gradientBox.setVisibility(gBoxVis);
    }
}
