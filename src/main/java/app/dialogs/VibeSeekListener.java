package app.dialogs;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Saves the vibration duration on each move and shows it in seconds, progress divided by 100.
 */
public final class VibeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumePanelMain main;
    public final TextView label;

    public VibeSeekListener(VolumePanelMain main, TextView label) {
        this.main = main;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final SharedPreferences.Editor e = main.prefs.edit();
        e.putInt("vibeDuration", progress).apply();
        final TextView t7 = main.findViewById(R.id.vibeVal);
        // The float division gives 250 progress as 2.5.
        float v = (float) progress / 100;
        t7.setText(main.getResources().getString(R.string.vibe_durationv, v));
        final String vdy = main.getResources().getString(R.string.vibe_duration, v);
        label.setText(vdy);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
