/*
 * Applies a settings switch change on the main panel, with the switch identified by the int mode.
 * Most modes store the checked state under one preference key. A few also start QSAccService, open
 * the Permissions activity when a capability is missing, refresh the trigger, or turn the switch
 * back off and show the Pro dialog.
 */
package app.dialogs;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PrefTextCalls;

import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final VolumePanelMain panel;

    public SettingsToggleListener(VolumePanelMain panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final VolumePanelMain p = panel;
        switch (mode) {
            case 0:
                // PrefTextCalls.putBoolean is given the preferences, a key and the new checked state
                // for every plain toggle here.
                PrefTextCalls.putBoolean(p.prefs, "shortcutsBelow", isChecked);
                break;
            case 1:
                PrefTextCalls.putBoolean(p.prefs, "alwaysCall", isChecked);
                break;
            case 2:
                PrefTextCalls.putBoolean(p.prefs, "blockVolUpLP", isChecked);
                // Any exception from startService is dropped, for instance when the app may not
                // start services from the background, and the stored preference still stands.
                try {
                    p.startService(new Intent(p, QSAccService.class));
                } catch (Exception ignored) {
                }
                break;
            case 3:
                // Without button override, the Permissions screen opens with NEW and OVERRIDE set.
                // The preference is written either way, so it can read true before the permission
                // is granted.
                if (!p.buttonOverrideAvailable) {
                    Intent intent = new Intent(p, Permissions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NEW", true);
                    intent.putExtra("OVERRIDE", true);
                    intent.putExtra("BLACKLIST", false);
                    intent.putExtra("CAST", false);
                    p.startActivity(intent);
                    // overridePendingTransition follows startActivity so the fades apply to that
                    // transition.
                    p.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                PrefTextCalls.putBoolean(p.prefs, "showLockA", isChecked);
                break;
            case 4:
                // This mode writes no preference at all and ignores isChecked.
                // The Pro-only switch goes back off (no second callback from inside this one).
                buttonView.setChecked(false);
                p.showProDialog();
                break;
            case 5:
                // Written directly rather than through PrefTextCalls.putBoolean, and the trigger is
                // updated only after apply, so it reads the new value.
                p.prefs.edit().putBoolean("longPressTrig", isChecked).apply();
                p.scheduleTriggerRefresh();
                break;
            case 6:
                PrefTextCalls.putBoolean(p.prefs, "mergeShortcuts", isChecked);
                break;
            case 7:
                PrefTextCalls.putBoolean(p.prefs, "showBluetooth", isChecked);
                break;
            case 8:
                // Here the preference is written only when the notification listener check passes.
                // Otherwise Permissions opens with CAST set, and showMediaController keeps its old
                // value while the switch shows the new state.
                if (!VolPanelUtils.ensureNotificationListenerEnabled(p.getApplicationContext())) {
                    Intent intent = new Intent(p, Permissions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NEW", false);
                    intent.putExtra("CAST", true);
                    intent.putExtra("OVERRIDE", false);
                    intent.putExtra("BLACKLIST", false);
                    p.startActivity(intent);
                    p.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else
                    PrefTextCalls.putBoolean(p.prefs, "showMediaController", isChecked);
                break;
            default:
                // Mode 9 and any other unlisted value, negative ones included, store roundTop.
                PrefTextCalls.putBoolean(p.prefs, "roundTop", isChecked);
                break;
        }
    }
}
