/*
 * Saves the trigger's vertical position under "VertposTrig", shows it in two labels and refreshes
 * the trigger while it is enabled.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class VertPosSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VolumePanelMain main;
    public final TextView label;

    public VertPosSeekListener(VolumePanelMain main, TextView label) {
        this.main = main;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        main.prefs.edit().putInt("VertposTrig", progress).apply();
        // This view is looked up from main on every change, so it must exist in main's current
        // layout.
        final TextView valueText = main.findViewById(R.id.trigVertVal);
        valueText.setText(main.getResources().getString(R.string.ver_posv, progress));
        label.setText(main.getResources().getString(R.string.ver_pos, progress));
        // The preference and labels update regardless, but the trigger refresh is skipped while
        // VolumePanelMain.triggerEnabled is false.
        if (VolumePanelMain.triggerEnabled) {
            main.updateTrigger();
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
