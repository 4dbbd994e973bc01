/*
 * Seek bar listener that, on each progress change, writes the progress to preferences as
 * "fillboarder" and shows it in the label through the border_thickness format string. Touch start
 * and stop are ignored.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class BorderThicknessListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView label;
    private final VolumePanelMain main;

    public BorderThicknessListener(VolumePanelMain volumePanelMain, TextView view) {
        this.main = volumePanelMain;
        this.label = view;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // apply() writes asynchronously, so a stream of drag updates does not block the UI thread.
        this.main.prefs.edit().putInt("fillboarder", progress).apply();
        this.label.setText(this.main.getResources().getString(R.string.border_thickness, progress));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
