package volumepanel.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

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
        switch (action) {
            case 0:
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
                // Opens a voice-command handler; without one a toast shows and the store listing of
                // the assistant app opens, through the market: scheme or else the web page.
                try {
                    panel.startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Toast.makeText(panel, "Assistant Not Found", Toast.LENGTH_SHORT).show();
                    String id = "com.google.android.googlequicksearchbox";
                    try {
                        panel.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            panel.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            case 7:
                panel.rotateIcon.setImageIcon(AutoRotateHelper.getAutoRotateIcon(panel));
                break;
            default:
                panel.updateMediaController();
                break;
        }
    }
}
