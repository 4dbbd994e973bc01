/*
 * Seek bar listener that stores corner rounding under one of two keys. In horizontal or
 * custom-size layouts the progress goes to "fillRadii" and the label uses corner_scale. Otherwise
 * it goes to "cornerScale", the label uses background_corner_scale, and the activity's cornerValv
 * text view is updated too.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class CornerScaleListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView label;
    private final VolumePanelMain main;

    public CornerScaleListener(VolumePanelMain volumePanelMain, TextView view) {
        this.main = volumePanelMain;
        this.label = view;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The flags are read on every change, so switching layout mode sends later updates to the
        // other key.
        if (this.main.horizontal || this.main.customSize) {
            this.main.prefs.edit().putInt("fillRadii", progress).apply();
            this.label.setText(this.main.getResources().getString(R.string.corner_scale, progress));
            return;
        }
        this.main.prefs.edit().putInt("cornerScale", progress).apply();
        this.label.setText(this.main.getResources().getString(R.string.background_corner_scale, progress));
        ((TextView) this.main.findViewById(R.id.cornerValv)).setText(this.main.getResources().getString(R.string.corner_scalev, progress));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
