package volumepanel.listeners;

import android.media.AudioManager;

import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.RingerModeHelper;
import galrotix.volumepanelads.services.VolumePanel;

/**
 * Delayed action of the vertical panel chosen by code: 0 is the auto-hide timer's dismissal;
 * codes 2, 5, 6 and any other code refresh the media card.
 */
public final class VolumePanelStateRunnable implements Runnable {
    public final VolumePanel panel;
    public final int action;

    public VolumePanelStateRunnable(VolumePanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void run() {
        // Codes 1, 2, 5, 6 and any unlisted code reach default.
        switch (action) {
            case 0:
                panel.dismissPanel();
                break;
            case 3:
                // The tile is opaque while the flashlight is on and half transparent while off.
                panel.flashIcon.setAlpha(FlashlightHelper.isFlashlightOn(panel) ? 1f : 0.5f);
                break;
            case 4:
                // Second step of resetStreamVolumes: the ringer goes silent through normal, which
                // forces a mode change, and both ringer icons follow.
                if (panel.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    // The slider goes to 0 before the mode change, so it already shows silent.
                    panel.ringSlider.setProgress(0);
                    try {
                        panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } catch (Exception e) {
                        // If either setRingerMode call throws, the ringer is left to
                        // openRingModeToggle and the icons below still refresh.
                        panel.openRingModeToggle();
                    }
                }
                // The icons update in every case, including when the ringer was already silent.
                panel.ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel));
                panel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel));
                break;
            default:
                panel.updateMediaController();
                break;
        }
    }
}
