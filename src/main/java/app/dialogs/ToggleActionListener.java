/*
 * Handles switches whose listener also needs a target object, cast per action code: a
 * SwitchMaterial for codes 0 to 2, and a DevicePolicyManager for any other code. The switch codes
 * copy the target switch's state into a preference, with code 1 storing it as 1 or 0. The
 * device-admin code shows a confirmation dialog on enable and removes the app's admin component on
 * disable.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.appcompat.content.res.AppCompatResources;
import app.volumepanel.util.DialogFactory;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.AdminService;

public final class ToggleActionListener implements CompoundButton.OnCheckedChangeListener
{
	public final int action;
	public final VolumePanelMain panel;
	public final Object target;

	public ToggleActionListener(VolumePanelMain panel, Object target, int action)
	{
		this.action = action;
		this.panel = panel;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final int action = this.action;
		final VolumePanelMain panel = this.panel;
		switch(action)
		{
			case 0:
				// The cast throws ClassCastException if the caller passed a target of another type
				// for this code.
				SwitchMaterial alarmSwitch = (SwitchMaterial) target;
				panel.prefs.edit().putBoolean("showAlarmPanel", alarmSwitch.isChecked()).apply();
				break;
			case 1:
				SwitchMaterial defaultSlideSwitch = (SwitchMaterial) target;
				PrefTextCalls.putInt(panel.prefs, "volDefSlide", defaultSlideSwitch.isChecked() ? 1 : 0);
				break;
			case 2:
				SwitchMaterial leftVolSwitch = (SwitchMaterial) target;
				panel.prefs.edit().putBoolean("leftVol", leftVolSwitch.isChecked()).apply();
				// Until "leftVolTrig" is stored, the trigger switch is kept in step with this one.
				if (!panel.prefs.contains("leftVolTrig")) {
					SwitchMaterial leftTrigger = panel.findViewById(R.id.leftTrig);
					leftTrigger.setChecked(isChecked);
				}

				break;
			default:
				DevicePolicyManager policyManager = (DevicePolicyManager) target;
				// Enabling only opens the dialog; its buttons decide the outcome, so nothing is
				// activated here.
				if(isChecked)
				{
					Dialog dialog = DialogFactory.createCustomDialog(panel, AppCompatResources.getDrawable(panel, R.drawable.ic_security_black_24dp),
							panel.getString(R.string.do_not_kill), panel.getString(R.string.do_not_kill_desc),
							panel.getString(R.string.proceed), panel.getString(R.string.cancel), null, false);
					TextView proceedButton= dialog.findViewById(R.id.yesButton);
					proceedButton.setOnClickListener(new DialogActionListener(panel, dialog, 2));
					TextView cancelButton= dialog.findViewById(R.id.noButton);
					cancelButton.setOnClickListener(new DialogClickListener(panel, dialog, 2));
					dialog.show();
				}
				else
				{
					// Disabling removes the admin component at once, without asking.
					policyManager.removeActiveAdmin(new ComponentName(panel, AdminService.class));
				}
		}
	}
}
