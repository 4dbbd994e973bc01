package volumepanel.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import app.dialogs.GlobalActionRunnable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.HandlerCompat;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.DismissKeyguard;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.services.VolumePanel;
import app.volumepanel.util.AlarmHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;

/**
 * Click handler for the vertical volume panel; actionId selects the button and any unknown id
 * reveals the expanded panel.
 */
public final class VolumePanelClickListener implements View.OnClickListener {
    public final int actionId;
    public final VolumePanel volumePanel;

    public VolumePanelClickListener(VolumePanel volumePanel, int actionId) {
        this.actionId = actionId;
        this.volumePanel = volumePanel;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                volumePanel.vibrate();
                // Each interaction restarts the auto-hide timer so the panel stays open while in
                // use.
                if (volumePanel.hideHandler != null) {
                    volumePanel.hideHandler.removeCallbacks(volumePanel.hideRunnable);
                    volumePanel.hideHandler.postDelayed(volumePanel.hideRunnable, volumePanel.hideDelay);
                }
                // Mutes the cast slider, or restores the stored level when it is already muted
                int castProgress = 0;
                // A positive cast level is saved and the slider goes to 0; at 0 the saved level is
                // restored, defaulting to the current value, 0, when nothing is saved.
                if (volumePanel.castVolume >= 1) {
                    volumePanel.prefs.edit().putInt("castVolSlider", volumePanel.castVolume).apply();
                } else {
                    castProgress = volumePanel.prefs.getInt("castVolSlider", volumePanel.castVolume);
                }
                volumePanel.castSlider.setProgress(castProgress);
                break;
            case 1:
                // Auto-hide is suspended during the ringer change, and the second hide timer is
                // re-armed to restore it.
                volumePanel.autoHide = false;
                if (volumePanel.hideHandler2 != null) {
                    volumePanel.hideHandler2.removeCallbacks(volumePanel.hideRunnable2);
                    volumePanel.hideHandler2.postDelayed(volumePanel.hideRunnable2, volumePanel.hideDelayMillis);
                }
                if (volumePanel.hideHandler != null) {
                    volumePanel.hideHandler.removeCallbacks(volumePanel.hideRunnable);
                    volumePanel.hideHandler.postDelayed(volumePanel.hideRunnable, volumePanel.hideDelay);
                }
                // Ring and notification levels are saved only in normal mode, because in silent or
                // vibrate they read 0 and would overwrite the levels to restore.
                if (volumePanel.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    volumePanel.prefs.edit().putInt("ringVolSlider", volumePanel.audioManager.getStreamVolume(AudioManager.STREAM_RING)).apply();
                    volumePanel.prefs.edit().putInt("notifVolSlider", volumePanel.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).apply();
                }
                // Fallback restore level is 65% of the ring maximum, truncated: max 7 gives 4, max
                // 15 gives 9.
                int fallbackVolume = (int) (((float) volumePanel.ringMaxVolume) * 0.65f);
                volumePanel.ringVolume = volumePanel.prefs.getInt("ringVolSlider", volumePanel.ringMaxVolume);
                // Saved levels of 2 or less count as near-silent and are replaced by the fallback
                // so unmuting is audible.
                if (volumePanel.ringVolume <= 2) {
                    volumePanel.ringVolume = fallbackVolume;
                }
                // The notification default uses the media maximum, not the ring maximum.
                volumePanel.notifVolume = volumePanel.prefs.getInt("notifVolSlider", volumePanel.mediaMaxVolume);
                if (volumePanel.notifVolume <= 2) {
                    volumePanel.notifVolume = fallbackVolume;
                }
                // Flags that a ringer change is underway before the mode is switched.
                volumePanel.pendingLock = true;
                int ringerMode = volumePanel.audioManager.getRingerMode();
                // Cycles normal to vibrate to silent-handled-by-reset to normal; the sliders
                // follow each step.
                if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                            volumePanel.notifSlider.setProgress(0);
                            volumePanel.ringSlider.setProgress(0);
                            try {
                                volumePanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            } catch (Exception e) {
                                // Without permission to change the ringer mode, a helper activity
                                // does it instead and the panel closes.
                                Intent intent = new Intent(volumePanel.getApplicationContext(), ToggleRingMode.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                volumePanel.startActivity(intent);
                                volumePanel.dismissPanel();
                            }
                        }
                    } else {
                        // From vibrate the stored levels are zeroed and the streams reset to them.
                        volumePanel.ringVolume = 0;
                        volumePanel.notifVolume = 0;
                        volumePanel.resetStreamVolumes();
                    }
                } else {
                    try {
                        volumePanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Intent intent = new Intent(volumePanel.getApplicationContext(), ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        volumePanel.startActivity(intent);
                        volumePanel.dismissPanel();
                    }
                    // Sliders are restored only after the mode is back to normal, since ring
                    // volume cannot rise while silent.
                    volumePanel.notifSlider.setProgress(volumePanel.notifVolume);
                    volumePanel.ringSlider.setProgress(volumePanel.ringVolume);
                }
                VolPanelUtils.updatePinnedShortcuts(volumePanel.getApplicationContext());
                volumePanel.activeStream = volumePanel.prefs.getInt("volDefSlide", 0);
                // With music playing, the default slider is forced to stream 0 regardless of the
                // preference.
                if (volumePanel.audioManager.isMusicActive()) {
                    volumePanel.activeStream = 0;
                }
                // Both ringer icons are rebuilt from the current mode, which may differ from the
                // one requested if the change failed.
                volumePanel.ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(volumePanel.getApplicationContext()));
                volumePanel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(volumePanel.getApplicationContext()));
                break;
            case 2:
                volumePanel.animDuration = 40;
                volumePanel.vibrate();
                volumePanel.dismissPanel();
                Handler handler = new Handler();
                // The delayed global action needs API 28; older versions only dismiss.
                if (Build.VERSION.SDK_INT >= 28) {
                    try {
                        handler.postDelayed(new GlobalActionRunnable(1, volumePanel.getApplicationContext()), 500);
                        return;
                    } catch (Exception exception) {
                        volumePanel.screenLockPanel.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                volumePanel.vibrate();
                volumePanel.dismissPanel();
                Intent intent = new Intent(volumePanel.getApplicationContext(), VolumePanelMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0, and
                // FLAG_IMMUTABLE is required on newer Android versions.
                PendingIntent settingsIntent = PendingIntent.getActivity(volumePanel.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    settingsIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e2) {
                    e2.printStackTrace();
                    return;
                }
            case 4:
                volumePanel.vibrate();
                volumePanel.dismissPanel();
                Handler voiceHandler = new Handler();
                // Delayed 500 ms so the panel has closed before the voice action starts.
                voiceHandler.postDelayed(new VolumePanelActionRunnable(volumePanel, 6), 500);
                break;
            case 5:
                if (volumePanel.hideHandler != null) {
                    volumePanel.hideHandler.removeCallbacks(volumePanel.hideRunnable);
                    volumePanel.hideHandler.postDelayed(volumePanel.hideRunnable, volumePanel.hideDelay);
                }
                volumePanel.vibrate();
                // The icon shows the state after the toggle: unmuted shows the microphone, muted
                // shows it crossed out.
                if (volumePanel.audioManager.isMicrophoneMute()) {
                    volumePanel.callSettingsIcon.setImageDrawable(AppCompatResources.getDrawable(volumePanel, R.drawable.ic_mic_black_24dp));
                    volumePanel.audioManager.setMicrophoneMute(false);
                    return;
                } else {
                    volumePanel.callSettingsIcon.setImageDrawable(AppCompatResources.getDrawable(volumePanel, R.drawable.ic_mic_off_black_24dp));
                    volumePanel.audioManager.setMicrophoneMute(true);
                    return;
                }
            case 6:
                try {
                    // Next-track is sent as a down and up pair to form one complete press.
                    volumePanel.mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                    volumePanel.mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (volumePanel.callbackHandler != null) {
                    // The metadata refresh runs 500 ms later so the player has switched tracks
                    // first.
                    volumePanel.callbackHandler.removeCallbacksAndMessages(volumePanel);
                    HandlerCompat.postDelayed(volumePanel.callbackHandler, new VolumePanelTask(volumePanel, 4), volumePanel, 500);
                    return;
                }
                return;
            case 7:
                // On a locked device the keyguard is dismissed first so the launched target is
                // visible.
                if (volumePanel.keyguardLocked) {
                    volumePanel.startActivity(new Intent(volumePanel, DismissKeyguard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                volumePanel.vibrate();
                AlarmHelper.openAlarmSettings(volumePanel);
                volumePanel.dismissPanel();
                break;
            default:
                volumePanel.vibrate();
                try {
                    // Hides the compact-row buttons before expanding; any failure leaves the panel
                    // as it was.
                    volumePanel.callButton.setVisibility(View.GONE);
                    volumePanel.castButton.setVisibility(View.GONE);
                    volumePanel.expandRingIcon.setVisibility(View.GONE);
                    volumePanel.defaultShortcut.setVisibility(View.GONE);
                    volumePanel.revealPanel();
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
