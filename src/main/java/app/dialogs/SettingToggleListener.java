/*
 * Handles permission- and feature-related switches, each instance bound to one action code. Most
 * codes write the new state into a preference. Codes 0 and 9 send the user either to the system
 * notification-listener settings or to the Permissions activity, and code 7 makes its preference
 * depend on the camera permission. Codes 3, 4 and any unknown code show the pro dialog. Code 2
 * also starts QSAccService, and code 6 reschedules the panel's trigger refresh.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.PrefTextCalls;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener
{
	public final int action;
	public final VolumePanelMain panel;

	public SettingToggleListener(VolumePanelMain panel, int action)
	{
		this.action = action;
		this.panel = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		final int action = this.action;
		final VolumePanelMain panel = this.panel;
		switch(action)
		{
			case 0:
				// When ensureNotificationListenerEnabled returns true and the switch went off, the
				// user is sent to system settings. In every other case, including switching on,
				// the Permissions activity opens with the CAST extra set.
				if(VolPanelUtils.ensureNotificationListenerEnabled(panel.getApplicationContext()) && !isChecked)
				{
					Toast.makeText(panel, R.string.disable_notif, Toast.LENGTH_LONG).show();
					Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					// A new task, as the start comes from the application-context check path.
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A device without that settings screen gets a toast instead of a crash.
					try
					{
						panel.startActivity(settingsIntent);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(panel, R.string.not_found, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Intent authIntent = new Intent(panel, Permissions.class);
					// If Permissions is already in the task, CLEAR_TOP removes the activities
					// above it instead of adding another copy.
					authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					authIntent.putExtra("CAST", true);
					authIntent.putExtra("NEW", false);
					authIntent.putExtra("OVERRIDE", false);
					authIntent.putExtra("BLACKLIST", false);
					panel.startActivity(authIntent);
					// The fade transition applies to the activity just started, so it has to
					// follow startActivity.
					panel.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				break;
			case 1:
				PrefTextCalls.putBoolean(panel.prefs, "detectKeys", isChecked);
				break;
			case 2:
				PrefTextCalls.putBoolean(panel.prefs, "blockVolDownLP", isChecked);
				// Starting the service can throw, for example when background starts are refused.
				// Any failure is ignored, and the preference stays written.
				try
				{
					panel.startService(new Intent(panel, QSAccService.class));
				}
				catch(Exception e)
				{
				}
				break;
			case 3:
			case 4:
				// Pro-only shortcuts: the switch goes back off (no second callback from inside
				// this one) and only the upsell shows.
				buttonView.setChecked(false);
				panel.showProDialog();
				break;
			case 5:
				PrefTextCalls.putBoolean(panel.prefs, "splitIcons", isChecked);
				break;
			case 6:
				panel.prefs.edit().putBoolean("swipeIn", isChecked).apply();
				// The write is applied first, so the scheduled refresh reads the new swipeIn
				// value.
				panel.scheduleTriggerRefresh();
				break;
			case 7:
				// Without the camera permission it is requested and
				// the option stays off until the switch is turned on again.
				if(panel.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)
				{
					panel.prefs.edit().putBoolean("showFlashlight", isChecked).apply();
				}
				else
				{
					panel.requestPermissions(new String[]{"android.permission.CAMERA"}, 2016);
					panel.prefs.edit().putBoolean("showFlashlight", false).apply();
				}
				break;
			case 8:
				PrefTextCalls.putBoolean(panel.prefs, "audibleFeedback", isChecked);
				break;
			case 9:
				// This repeats code 0; only the order of the extras differs, which does not change
				// the Intent.
				if(VolPanelUtils.ensureNotificationListenerEnabled(panel.getApplicationContext()) && !isChecked)
				{
					Toast.makeText(panel, R.string.disable_notif, Toast.LENGTH_LONG).show();
					Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
						panel.startActivity(settingsIntent);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(panel, R.string.not_found, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Intent authIntent = new Intent(panel, Permissions.class);
					authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					authIntent.putExtra("NEW", false);
					authIntent.putExtra("CAST", true);
					authIntent.putExtra("OVERRIDE", false);
					authIntent.putExtra("BLACKLIST", false);
					panel.startActivity(authIntent);
					panel.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				break;
			default:
				// Unknown codes show the pro dialog without resetting the switch, unlike codes 3
				// and 4.
				panel.showProDialog();
				break;
		}
	}
}
