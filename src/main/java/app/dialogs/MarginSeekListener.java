/*
 * Saves the margin slider's value under "marginval" on every progress change and shows it in the
 * label.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class MarginSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumePanelMain main;
    public final TextView label;

    public MarginSeekListener(VolumePanelMain main, TextView label) {
        this.main = main;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a programmatic setProgress that changes the value is stored
        // as well.
        main.prefs.edit().putInt("marginval", progress).apply();
        label.setText(main.getResources().getString(R.string.margin, progress));
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
