/*
 * Applies shortcut-related switch changes on the main panel, with the switch identified by the int
 * mode, mostly by storing the checked state under one preference key. Enabling the ring or
 * live-caption shortcut also ensures its token is in the comma-separated volumeShortcuts list,
 * prepending it when absent. Disabling leaves the list unchanged.
 */
package app.dialogs;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

public final class ShortcutToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final VolumePanelMain panel;

    public ShortcutToggleListener(VolumePanelMain panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final VolumePanelMain p = panel;
        switch (mode) {
            case 0:
                PrefTextCalls.putBoolean(p.prefs, "lockRingSlider", isChecked);
                break;
            case 1:
                PrefTextCalls.putBoolean(p.prefs, "showRing", isChecked);
                if (isChecked) {
                    // The default list already holds "ring", so nothing is written while the key
                    // is unset. contains is a substring test, so any entry containing "ring"
                    // counts as present.
                    String list = p.prefs.getString("volumeShortcuts", "liveCap,vp,power,mute,rotate,split,lock,bt,flash,assist,shot,ring");
                    if (!list.contains("ring"))
                        p.prefs.edit().putString("volumeShortcuts", "ring," + list).apply();
                }
                break;
            case 2:
                // When button override is missing, Permissions opens with NEW and OVERRIDE set,
                // and showSplit is still written.
                if (!p.buttonOverrideAvailable) {
                    Intent intent = new Intent(p, Permissions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NEW", true);
                    intent.putExtra("OVERRIDE", true);
                    intent.putExtra("BLACKLIST", false);
                    intent.putExtra("CAST", false);
                    p.startActivity(intent);
                    p.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                PrefTextCalls.putBoolean(p.prefs, "showSplit", isChecked);
                break;
            case 3:
                PrefTextCalls.putBoolean(p.prefs, "showLiveCap", isChecked);
                String list = p.prefs.getString("volumeShortcuts", "liveCap,vp,power,mute,rotate,split,lock,bt,flash,assist,shot,ring");
                // This uses the same substring test as the ring case. With "vp,power" stored and
                // the switch on, the list becomes "liveCap,vp,power".
                if (!list.contains("liveCap") && isChecked) {
                    list = "liveCap," + list;
                    p.prefs.edit().putString("volumeShortcuts", list).apply();
                }
                break;
            case 4:
                PrefTextCalls.putBoolean(p.prefs, "blockTouch", isChecked);
                break;
            case 5:
                PrefTextCalls.putBoolean(p.prefs, "showLock", isChecked);
                // Exceptions from starting QSAccService are dropped, so the stored flag stays.
                try {
                    p.startService(new Intent(p, QSAccService.class));
                } catch (Exception ignored) {
                }
                break;
            case 6:
                PrefTextCalls.putBoolean(p.prefs, "flipIcons", isChecked);
                break;
            case 7:
                PrefTextCalls.putBoolean(p.prefs, "showAssistant", isChecked);
                break;
            default:
                // Mode 8 and any other unlisted value store detectKeys.
                PrefTextCalls.putBoolean(p.prefs, "detectKeys", isChecked);
                break;
        }
    }
}
