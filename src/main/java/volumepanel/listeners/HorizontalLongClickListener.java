package volumepanel.listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import galrotix.volumepanelads.activities.DismissKeyguard;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Long-press handler of the horizontal panel: 0 the music button opens the sound settings (the
 * media row has no settings button of its own), any other mode the bluetooth tile opens the
 * bluetooth settings.
 */
public final class HorizontalLongClickListener implements View.OnLongClickListener {
    public final VolumePanelHorizontal panel;
    public final int mode;

    public HorizontalLongClickListener(VolumePanelHorizontal panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0:
                // The long press reuses the shortcut listener's mode 0, the sound-settings opener,
                // so both paths behave the same.
                new HorizontalShortcutClickListener(panel, 0).onClick(view);
                break;
            default:
                // On the lock screen the keyguard goes first so the settings screen can show.
                if (panel.keyguardLocked) {
                    // NEW_TASK is needed because a service has no activity task to start into.
                    panel.startActivity(new Intent(panel, DismissKeyguard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                panel.vibrateFeedback();
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                panel.startActivity(intent);
                // The panel closes after the start calls, so it is gone while settings opens.
                panel.dismissPanel();
                break;
        }
        // Returning true consumes the long press, so no click follows on release.
        return true;
    }
}
