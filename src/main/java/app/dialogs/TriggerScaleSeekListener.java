/*
 * Saves the trigger width scale, updates both labels, and refreshes the live trigger while
 * VolumePanelMain.triggerEnabled is set.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class TriggerScaleSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumePanelMain main;
    public final TextView scaleLabel;
    public final SeekBar scaleBar;
    public final TextView scaleValueLabel;

    public TriggerScaleSeekListener(VolumePanelMain main, TextView scaleLabel, SeekBar scaleBar, TextView scaleValueLabel) {
        this.main = main;
        this.scaleLabel = scaleLabel;
        this.scaleBar = scaleBar;
        this.scaleValueLabel = scaleValueLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        main.prefs.edit().putInt("triggerScaleW", progress).apply();
        // The summary shows the average of scaleBar's progress and this width: scaleBar at 40 with
        // width 60 gives 50, and integer division makes 40 with 61 give 50 as well.
        scaleLabel.setText(main.getResources().getString(R.string.trigger_scale_txv, (scaleBar.getProgress() + progress) / 2));
        scaleValueLabel.setText(main.getResources().getString(R.string.trigger_scale_tx, progress));
        // The trigger is refreshed only after the preference and labels are updated, and only
        // while the static triggerEnabled flag is set.
        if (VolumePanelMain.triggerEnabled) main.updateTrigger();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
