/*
 * Seek bar listener for the fill width. It clamps the value, stores it as "fillWidth", updates the
 * label with the fill_level string, and sets the visibility of both merge switches from the
 * activity's fillStyle flag and the width.
 */
package app.dialogs;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the fill width and keeps the merge icons and merge text switches in step with it.
 */
public final class FillLevelListener implements SeekBar.OnSeekBarChangeListener {
    private final SwitchMaterial mergeTextSwitch;
    private final TextView label;
    private final VolumePanelMain main;
    private final SwitchMaterial mergeIconsSwitch;

    public FillLevelListener(VolumePanelMain main, SwitchMaterial mergeIconsSwitch, SwitchMaterial mergeTextSwitch, TextView label) {
        this.main = main;
        this.mergeIconsSwitch = mergeIconsSwitch;
        this.mergeTextSwitch = mergeTextSwitch;
        this.label = label;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Outside horizontal mode the width cannot go below 20. For example, dragging to 12
        // rewrites progress to 20 and moves the bar back, so 20 is stored. setProgress may fire
        // this callback again with 20, which then passes through unchanged.
        if (progress <= 20 && !this.main.horizontal) {
            progress = 20;
            seekBar.setProgress(20);
        }
        // The merge switches appear only with fillStyle on and a width over 50. At exactly 50 they
        // stay hidden.
        this.mergeIconsSwitch.setVisibility((this.main.fillStyle && progress > 50) ? View.VISIBLE : View.GONE);
        this.mergeTextSwitch.setVisibility((this.main.fillStyle && progress > 50) ? View.VISIBLE : View.GONE);
        this.main.prefs.edit().putInt("fillWidth", progress).apply();
        this.label.setText(this.main.getResources().getString(R.string.fill_level, progress));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
