/*
 * Responds to the gradient switch by storing "gradientProgress" and switching a group of settings
 * views between the single colour and gradient layouts. It also pushes the new state onto the
 * background gradient switch. Last, it derives the speed row's visibility from the animate
 * switch's visibility and checked state. The view updates must come before that final step.
 */
package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.VolumePanelMain;

public final class GradientToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    public final TextView colourLabel;
    public final LinearLayout gradientColourLayout;
    public final SwitchMaterial animateSwitch;
    public final TextView infoLabel;
    public final RelativeLayout backGradientLayout;
    public final ImageView spacer;
    public final ImageView secondSpacer;
    public final SwitchMaterial matchThumbSwitch;
    public final SwitchMaterial backGradientSwitch;
    public final RelativeLayout speedLayout;
    /**
     * Every view to toggle is passed in once and held for the listener's lifetime, so none is
     * looked up again on a change.
     */
    public GradientToggleListener(VolumePanelMain main,
            TextView colourLabel, LinearLayout gradientColourLayout,
            SwitchMaterial animateSwitch, TextView infoLabel,
            RelativeLayout backGradientLayout, ImageView spacer,
            ImageView secondSpacer, SwitchMaterial matchThumbSwitch,
            SwitchMaterial backGradientSwitch, RelativeLayout speedLayout) {
        this.main = main;
        this.colourLabel = colourLabel;
        this.gradientColourLayout = gradientColourLayout;
        this.animateSwitch = animateSwitch;
        this.infoLabel = infoLabel;
        this.backGradientLayout = backGradientLayout;
        this.spacer = spacer;
        this.secondSpacer = secondSpacer;
        this.matchThumbSwitch = matchThumbSwitch;
        this.backGradientSwitch = backGradientSwitch;
        this.speedLayout = speedLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        main.prefs.edit().putBoolean("gradientProgress", isChecked).apply();

        // Checked hides the colour label and shows the gradient colour row, animate switch, info
        // label, background gradient row and both spacers; unchecked reverses each of these.
        colourLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        gradientColourLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The visibility set here is read again at the end to decide the speed row; for example,
        // unchecking hides the animate switch, so the speed row hides even if animation is still
        // checked.
        animateSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        infoLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        backGradientLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        spacer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        secondSpacer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The match thumb switch is hidden for the filled slider even when gradients are on.
        matchThumbSwitch.setVisibility(main.fillStyle || !isChecked ? View.GONE : View.VISIBLE);
        // Keeps the background gradient switch in step with this one.
        backGradientSwitch.setChecked(isChecked);

        // This runs after the visibility updates above, so the speed row shows only when the
        // animate switch is visible and checked.
        speedLayout.setVisibility(animateSwitch.getVisibility() == View.VISIBLE && animateSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}
