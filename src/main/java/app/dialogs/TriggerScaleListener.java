package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the trigger scale while the bar moves and refreshes both labels and the live preview.
 */
public final class TriggerScaleListener implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar bar;
    private final TextView label;
    private final VolumePanelMain main;
    private final TextView valueLabel;

    public TriggerScaleListener(VolumePanelMain volumePanelMain, TextView view, SeekBar seekBar, TextView view2) {
        this.main = volumePanelMain;
        this.label = view;
        this.bar = seekBar;
        this.valueLabel = view2;
    }

    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.main.prefs.edit().putInt("triggerScale", i).apply();
        // Averages the new value with the bar's current progress; when the callback comes from
        // that same bar, this is just i, e.g. (40+40)/2 = 40.
        String string = this.main.getResources().getString(R.string.trigger_scale_txv, new Object[]{Integer.valueOf((i + this.bar.getProgress()) / 2)});
        this.label.setText(string);
        string = this.main.getResources().getString(R.string.trigger_scale_ty, new Object[]{Integer.valueOf(i)});
        this.valueLabel.setText(string);
        // The preview is redrawn only while it is open, so that no redraw happens when it is not
        // shown.
        if (VolumePanelMain.triggerEnabled) {
            this.main.updateTrigger();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
