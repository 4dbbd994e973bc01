/*
 * Reacts to the background gradient switch by saving its state and swapping which settings rows
 * are visible.
 */
package app.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galrotix.volumepanelads.VolumePanelMain;

/**
 * Stores "gradientProgressBack" and shows the transparency label and slider in place of the
 * single colour row.
 */
public final class GradientBackListener implements CompoundButton.OnCheckedChangeListener {

    public final VolumePanelMain main;
    public final RelativeLayout singleColourLayout;
    public final TextView transparencyLabel;
    public final RelativeLayout transparencyLayout;
    public GradientBackListener(VolumePanelMain main, RelativeLayout singleColourLayout, TextView transparencyLabel, RelativeLayout transparencyLayout) {
        this.main = main;
        this.singleColourLayout = singleColourLayout;
        this.transparencyLabel = transparencyLabel;
        this.transparencyLayout = transparencyLayout;
    }
    @Override
    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
        // The preference is written before the views change, and apply makes the write
        // asynchronous.
        main.prefs.edit().putBoolean("gradientProgressBack", isChecked).apply();

        // The two states exclude each other: checked hides the single colour row and shows both
        // transparency views, and unchecked does the reverse.
        singleColourLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        transparencyLabel.setVisibility(isChecked ?  View.VISIBLE : View.GONE);
        transparencyLayout.setVisibility(isChecked ?  View.VISIBLE : View.GONE);
    }
}
