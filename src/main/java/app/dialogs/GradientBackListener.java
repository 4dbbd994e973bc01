package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Stores "gradientProgressBack" and shows the gradient back controls in place of the plain slider
 * layout.
 */
public final class GradientBackListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    public final RelativeLayout gradientBackLayout;
    public final TextView gradientBackLabel;
    public final RelativeLayout gradientBackBox;
    public GradientBackListener(VolumePanelMain main, RelativeLayout gradientBackLayout, TextView gradientBackLabel, RelativeLayout gradientBackBox) {
        this.main = main;
        this.gradientBackLayout = gradientBackLayout;
        this.gradientBackLabel = gradientBackLabel;
        this.gradientBackBox = gradientBackBox;
    }
    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        main.prefs.edit().putBoolean("gradientProgressBack", isChecked).apply();

        final int slideVis = isChecked ? View.GONE : View.VISIBLE;
        gradientBackLayout.setVisibility(slideVis);
        final int gradientVis = isChecked ?  View.VISIBLE : View.GONE;
        gradientBackLabel.setVisibility(gradientVis);
        final int boxVis = isChecked ?  View.VISIBLE : View.GONE;
        gradientBackBox.setVisibility(boxVis);
    }
}
