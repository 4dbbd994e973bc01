/*
 * Carries out one small horizontal-panel action chosen by the code given at construction: 0 clears
 * ringMuted, 1 releases the panel's tone generator, and 4 refreshes the mute tile icon. Codes 2, 3
 * and 5, and any other code, refresh the media sessions. Code 5 is what the media refresh fallback
 * in MultiTaskRunnable posts 500 ms after a failed update.
 */
package volumepanel.listeners;

import androidx.appcompat.content.res.AppCompatResources;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

final public class PanelActionRunnable implements Runnable {

    public final VolumePanelHorizontal panel;
    public final int action;

    public PanelActionRunnable(VolumePanelHorizontal panel, int action)
    {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void run() {

        switch (this.action)
        {
            case 0:
                panel.ringMuted = false;
                break;
            case 1:
                panel.toneGenerator.release();
                break;
            case 2:
                panel.updateMediaSessions();
                break;
            case 3:
                panel.updateMediaSessions();
                break;
            case 4:
                // Shows the microphone state on the mute tile.
                panel.muteIcon.setImageDrawable(AppCompatResources.getDrawable(panel, panel.audioManager.isMicrophoneMute() ? R.drawable.ic_mic_off_black_24dp : R.drawable.ic_mic_black_24dp));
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
