/*
 * Performs one horizontal-panel action chosen by its code: 0 dismisses the panel, 2 silences the
 * ringer and refreshes its icons, and 3 sets the flashlight tile's opacity from the torch state.
 * Codes 1, 4 and 5, and any other code, refresh the media sessions.
 */
package volumepanel.listeners;

import android.content.Intent;
import android.media.AudioManager;

import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.RingerModeHelper;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class PanelRingerRunnable implements Runnable {

    public final VolumePanelHorizontal panel;
    public final int action;

    public PanelRingerRunnable(VolumePanelHorizontal panel, int action)
    {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void run() {

        switch (this.action)
        {
            case 0:
                panel.dismissPanel();
                break;
            case 1:
                panel.updateMediaSessions();
                break;
            case 2:
                if (panel.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

                    // The ring slider is zeroed before the mode change, so it reads 0 even when
                    // switching to silent fails and the fallback activity opens.
                    panel.ringSeekBar.setProgress(0);

                    try {
                        if (panel.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                    } catch (Exception e) {
                        // When the mode cannot be set, the ToggleRingMode activity is started as a
                        // new task, using the service as the intent's context, and the panel is
                        // then dismissed.
                        Intent intent = new Intent(panel.serviceInstance, ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        panel.startActivity(intent);
                        panel.dismissPanel();
                    }
                }
                // Both ringer icons are refreshed on every run of this case, whether or not the
                // mode changed, including when the ringer was already silent.
                panel.ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(panel.serviceInstance));
                panel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel.serviceInstance));

                break;
            case 3:
                boolean on = FlashlightHelper.isFlashlightOn(panel.serviceInstance);

                // Full opacity while the flashlight is on, half opacity while it is off.
                panel.flashIcon.setAlpha(on ? 1F : 0.50F);

                break;
            case 4:
                panel.updateMediaSessions();
                break;
            case 5:
                panel.updateMediaSessions();
                break;
            default:
                panel.updateMediaSessions();
                break;
        }
    }
}
