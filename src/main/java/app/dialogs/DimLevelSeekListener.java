/*
 * Stores the dim slider as a fraction in "dimLevel" on every progress change, logs it, and shows
 * the raw progress in the label given by the caller.
 */
package app.dialogs;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class DimLevelSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public final VolumePanelMain panel;
	public final TextView label;

	public DimLevelSeekListener(VolumePanelMain panel, TextView label)
	{
		this.panel = panel;
		this.label = label;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		VolumePanelMain panel = this.panel;
		// Progress 75 is stored as 0.75 while the label still shows 75, so storage and display use
		// different scales.
		float level = progress / 100.0F;
		panel.prefs.edit().putFloat("dimLevel", level).apply();
		Log.d("VPDIM", "LEV" + level);
		label.setText(panel.getResources().getString(R.string.dim_amount, progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
