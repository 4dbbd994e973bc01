/*
 * Saves the animation-duration slider to the "animDuration" preference on each progress change. It
 * then formats the value into two text views: one in the panel's own layout, and the dialog label
 * given at construction.
 */
package app.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class AnimDurationSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public final VolumePanelMain panel;
	public final TextView label;

	public AnimDurationSeekListener(VolumePanelMain panel, TextView label)
	{
		this.panel = panel;
		this.label = label;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		VolumePanelMain panel = this.panel;
		panel.prefs.edit().putInt("animDuration", progress).apply();
		TextView valueText = panel.findViewById(R.id.animVal);
		// The raw integer is stored but shown divided by 100: progress 40 (the caller's default)
		// prints as 0.4, and the 500 maximum prints as 5.0.
		float duration= progress / 100.0F;
		valueText.setText(panel.getResources().getString(R.string.anim_durationv,duration));
		label.setText(panel.getResources().getString(R.string.anim_duration,duration));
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
