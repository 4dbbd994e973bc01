/*
 * Reacts to settings switches, with the action code picking which preference to write. Code 0 asks
 * for confirmation through a dialog whose buttons take over when the switch turns on, and writes
 * false directly when it turns off. Codes 1 to 3 store the new state. Any other code stores the
 * landscape left-volume flag and mirrors it onto the trigger switch until that switch has a stored
 * value of its own.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.appcompat.content.res.AppCompatResources;
import app.volumepanel.util.DialogFactory;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class PanelToggleListener implements CompoundButton.OnCheckedChangeListener
{
	public final int action;
	public final VolumePanelMain panel;
	public final SwitchMaterial toggle;

	public PanelToggleListener(VolumePanelMain panel, SwitchMaterial toggle, int action)
	{
		this.action = action;
		this.panel = panel;
		this.toggle = toggle;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final int action = this.action;
		final SwitchMaterial toggle = this.toggle;
		final VolumePanelMain panel = this.panel;
		switch(action)
		{
			case 0:
				// This reads the switch's current state rather than isChecked. The preference is
				// not written on the "on" path; the dialog's buttons handle that.
				if(toggle.isChecked())
				{
					Dialog dialog = DialogFactory.createCustomDialog(panel, AppCompatResources.getDrawable(panel, R.drawable.ic_android_black_24dp),
							panel.getString(R.string.show_system), panel.getString(R.string.notif_panel),
							panel.getString(R.string.proceed), panel.getString(R.string.cancel), null, false);
					TextView proceedButton = dialog.findViewById(R.id.yesButton);
					proceedButton.setOnClickListener(new DialogClickListener(panel, dialog, 1));
					TextView cancelButton = dialog.findViewById(R.id.noButton);
					cancelButton.setOnClickListener(new PanelActionClickListener(panel, dialog, 4));
					dialog.show();
				}
				else
				{
					panel.prefs.edit().putBoolean("showSysPanel", false).apply();
					toggle.setChecked(false);
				}
				break;
			case 1:
				PrefTextCalls.putBoolean(panel.prefs, "clickOut", isChecked);
				// The held toggle shows only while clickOut is on.
				toggle.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
			case 2:
				panel.prefs.edit().putBoolean("hideTrig", toggle.isChecked()).apply();
				break;
			case 3:
				panel.prefs.edit().putBoolean("VolStartCollapsed", toggle.isChecked()).apply();
				break;
			default:
				panel.prefs.edit().putBoolean("leftVolLand", toggle.isChecked()).apply();
				// While "leftVolLandTrig" has never been saved, the trigger switch follows this
				// one. Setting it checked runs whatever listener that switch has attached.
				if (!panel.prefs.contains("leftVolLandTrig")) {
					SwitchMaterial leftLandTrigger = panel.findViewById(R.id.leftLandTrig);
					leftLandTrigger.setChecked(isChecked);
				}

		}

	}
}
