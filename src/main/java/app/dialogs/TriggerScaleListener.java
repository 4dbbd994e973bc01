/*
 * Seek bar listener for the trigger scale. Each change stores the progress as "triggerScale",
 * rewrites two labels, and calls updateTrigger on the activity only while the static
 * triggerEnabled flag is set.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class TriggerScaleListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * This may be a different seek bar from the one reporting; its progress feeds the averaged
     * label.
     */
    private final SeekBar bar;
    private final TextView label;
    private final VolumePanelMain main;
    private final TextView valueLabel;

    public TriggerScaleListener(VolumePanelMain volumePanelMain, TextView view, SeekBar seekBar, TextView valueLabel) {
        this.main = volumePanelMain;
        this.label = view;
        this.bar = seekBar;
        this.valueLabel = valueLabel;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.main.prefs.edit().putInt("triggerScale", progress).apply();
        // Averages the new value with the bar's current progress; when the callback comes from
        // that same bar, this is just progress, e.g. (40+40)/2 = 40.
        this.label.setText(this.main.getResources().getString(R.string.trigger_scale_txv, (progress + this.bar.getProgress()) / 2));
        // valueLabel shows the raw progress, while label shows the averaged value computed above.
        this.valueLabel.setText(this.main.getResources().getString(R.string.trigger_scale_ty, progress));
        // When the flag is off, only the stored value and the labels change.
        if (VolumePanelMain.triggerEnabled) {
            this.main.updateTrigger();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
