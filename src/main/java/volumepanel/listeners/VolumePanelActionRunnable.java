package volumepanel.listeners;

import app.volumepanel.util.AutoRotateHelper;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanel;

/**
 * Delayed action of the vertical panel chosen by code; codes 3, 4 and any other code refresh the
 * media card.
 */
public final class VolumePanelActionRunnable implements Runnable {
    public final VolumePanel panel;
    public final int action;

    public VolumePanelActionRunnable(VolumePanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void run() {
        // Codes 1 to 4 have no case of their own and reach default.
        switch (action) {
            case 0:
                // Code 0 clears pendingLock once the delay has passed.
                panel.pendingLock = false;
                break;
            case 5: {
                // The microphone state after a mute toggle, on the tile and in the call column.
                int icon = panel.audioManager.isMicrophoneMute() ? R.drawable.ic_mic_off_black_24dp
                        : R.drawable.ic_mic_black_24dp;
                panel.muteIcon.setImageResource(icon);
                panel.callSettingsIcon.setImageResource(icon);
                break;
            }
            case 6:
                // The assistant tile, as on the horizontal panel.
                HorizontalAssistantTask.openAssistant(panel);
                break;
            case 7:
                // Code 7 rereads the auto-rotate setting so the tile icon follows it.
                panel.rotateIcon.setImageIcon(AutoRotateHelper.getAutoRotateIcon(panel));
                break;
            default:
                panel.updateMediaController();
                break;
        }
    }
}
