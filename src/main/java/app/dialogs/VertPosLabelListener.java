/*
 * Saves a vertical position for one side under "VertPos" plus that side, and shows it in two
 * labels, with a different format when main.horizontal is set.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class VertPosLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final VolumePanelMain main;
    /**
     * Appended to "VertPos" to form the preference key; for example, side "A" stores "VertPosA".
     */
    public final String side;
    public final TextView label;

    public VertPosLabelListener(VolumePanelMain main, String side, TextView label) {
        this.main = main;
        this.side = side;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        main.prefs.edit().putInt("VertPos" + side, progress).apply();
        // The value view is looked up by id on each change rather than being held like label.
        final TextView valueText = main.findViewById(R.id.vertPosVal);
        valueText.setText(main.getResources().getString(R.string.ver_posv, progress));
        // In horizontal mode the margin string is reused with " dp" replaced by "%", so text
        // ending in "30 dp" becomes "30%".
        final String text = main.horizontal
                ? main.getResources().getString(R.string.margin, progress).replaceAll(" dp", "%")
                : main.getResources().getString(R.string.ver_pos, progress);
        label.setText(text);
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
