/*
 * Saves the vibration slider's raw progress as "vibeDuration" and shows the value divided by 100
 * in two labels.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class VibeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumePanelMain main;
    public final TextView label;

    public VibeSeekListener(VolumePanelMain main, TextView label) {
        this.main = main;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        main.prefs.edit().putInt("vibeDuration", progress).apply();
        final TextView valueText = main.findViewById(R.id.vibeVal);
        // The stored value stays the raw progress; the labels get progress / 100 as a float, so 75
        // gives 0.75 where integer division would give 0.
        float seconds = (float) progress / 100;
        valueText.setText(main.getResources().getString(R.string.vibe_durationv, seconds));
        label.setText(main.getResources().getString(R.string.vibe_duration, seconds));
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
