package volumepanel.listeners;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.HandlerCompat;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.DismissKeyguard;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.services.VolumePanelHorizontal;
import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.AlarmHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;

/**
 * Click handler for the horizontal panel's volume buttons; actionId selects the button and unknown
 * ids launch the configured app.
 */
public final class HorizontalVolumeClickListener implements View.OnClickListener {
    public final int actionId;
    public final VolumePanelHorizontal horizontalPanel;

    public HorizontalVolumeClickListener(VolumePanelHorizontal horizontalPanel, int actionId) {
        this.actionId = actionId;
        this.horizontalPanel = horizontalPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                horizontalPanel.vibrateFeedback();
                // Each interaction restarts the hide timer so the panel stays open while in use.
                if (horizontalPanel.hideHandler2 != null) {
                    horizontalPanel.hideHandler2.removeCallbacks(horizontalPanel.hideRunnable);
                    horizontalPanel.hideHandler2.postDelayed(horizontalPanel.hideRunnable, horizontalPanel.hideDelay);
                }
                // Mutes the cast slider, or restores the stored level when it is already muted
                if (horizontalPanel.castVolume >= 1) {
                    horizontalPanel.prefs.edit().putInt("castVolSlider", horizontalPanel.castVolume).apply();
                    // Animated setProgress exists only from API 24, so older devices jump
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.castSeekBar.setProgress(0, true);
                    } else {
                        horizontalPanel.castSeekBar.setProgress(0);
                    }
                } else {
                    int storedCastVolume = horizontalPanel.prefs.getInt("castVolSlider", horizontalPanel.castVolume);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.castSeekBar.setProgress(storedCastVolume, true);
                    } else {
                        horizontalPanel.castSeekBar.setProgress(storedCastVolume);
                    }
                }
                break;
            case 1:
                // Brightness updates pause during the ringer change and resume when
                // ringUpdateRunnable fires after ringUpdateDelay.
                horizontalPanel.allowBrightnessUpdate = false;
                if (horizontalPanel.hideHandler != null) {
                    horizontalPanel.hideHandler.removeCallbacks(horizontalPanel.ringUpdateRunnable);
                    horizontalPanel.hideHandler.postDelayed(horizontalPanel.ringUpdateRunnable, horizontalPanel.ringUpdateDelay);
                }
                if (horizontalPanel.hideHandler2 != null) {
                    horizontalPanel.hideHandler2.removeCallbacks(horizontalPanel.hideRunnable);
                    horizontalPanel.hideHandler2.postDelayed(horizontalPanel.hideRunnable, horizontalPanel.hideDelay);
                }
                // Levels are saved only in normal mode; in silent or vibrate they read 0 and would
                // overwrite the restore values.
                if (horizontalPanel.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    horizontalPanel.prefs.edit().putInt("ringVolSlider", horizontalPanel.audioManager.getStreamVolume(AudioManager.STREAM_RING)).apply();
                    horizontalPanel.prefs.edit().putInt("notifVolSlider", horizontalPanel.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).apply();
                }
                // Fallback is 65% of the ring maximum, truncated: max 7 gives 4, max 15 gives 9.
                int fallbackVolume = (int) (((float) horizontalPanel.ringMaxVolume) * 0.65f);
                horizontalPanel.ringVolume = horizontalPanel.prefs.getInt("ringVolSlider", horizontalPanel.ringMaxVolume);
                // Saved levels of 2 or less are treated as near-silent and replaced by the
                // fallback.
                if (horizontalPanel.ringVolume <= 2) {
                    horizontalPanel.ringVolume = fallbackVolume;
                }
                // The notification default uses the media maximum, not the ring maximum.
                horizontalPanel.notifVolume = horizontalPanel.prefs.getInt("notifVolSlider", horizontalPanel.mediaMaxVolume);
                if (horizontalPanel.notifVolume <= 2) {
                    horizontalPanel.notifVolume = fallbackVolume;
                }
                // Marked muted before switching so the change is attributed to this button.
                horizontalPanel.ringMuted = true;
                int ringerMode = horizontalPanel.audioManager.getRingerMode();
                // Cycles normal to vibrate, vibrate to the reset streams, and silent back to
                // normal.
                if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                horizontalPanel.notifSeekBar.setProgress(0, true);
                            } else {
                                horizontalPanel.notifSeekBar.setProgress(0);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                horizontalPanel.ringSeekBar.setProgress(0, true);
                            } else {
                                horizontalPanel.ringSeekBar.setProgress(0);
                            }
                            try {
                                horizontalPanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            } catch (Exception e) {
                                Intent intent = new Intent(horizontalPanel.getApplicationContext(), ToggleRingMode.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                horizontalPanel.startActivity(intent);
                                horizontalPanel.dismissPanel();
                            }
                        }
                    } else {
                        // From vibrate the stored levels are zeroed and the streams reset to them.
                        horizontalPanel.ringVolume = 0;
                        horizontalPanel.notifVolume = 0;
                        horizontalPanel.muteRingStreams();
                    }
                } else {
                    try {
                        horizontalPanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Intent intent = new Intent(horizontalPanel.getApplicationContext(), ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        horizontalPanel.startActivity(intent);
                        horizontalPanel.dismissPanel();
                    }
                    // Bars are restored only after leaving silent, since ring volume cannot rise
                    // while silent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.notifSeekBar.setProgress(horizontalPanel.notifVolume, true);
                    } else {
                        horizontalPanel.notifSeekBar.setProgress(horizontalPanel.notifVolume);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.ringSeekBar.setProgress(horizontalPanel.ringVolume, true);
                    } else {
                        horizontalPanel.ringSeekBar.setProgress(horizontalPanel.ringVolume);
                    }
                }
                VolPanelUtils.updatePinnedShortcuts(horizontalPanel.getApplicationContext());
                horizontalPanel.defaultSlide = horizontalPanel.prefs.getInt("volDefSlide", 0);
                // With music playing, the default slide is forced to 0 regardless of the
                // preference.
                if (horizontalPanel.audioManager.isMusicActive()) {
                    horizontalPanel.defaultSlide = 0;
                }
                // Both icons are rebuilt from the actual mode, which may differ from the requested
                // one if the change failed.
                horizontalPanel.ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontalPanel.getApplicationContext()));
                horizontalPanel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontalPanel.getApplicationContext()));
                break;
            case 2:
                // Same ringer cycle as case 1 with a shorter animation, but the default slide is
                // left unchanged.
                horizontalPanel.animDuration = 40;
                horizontalPanel.vibrateFeedback();
                horizontalPanel.allowBrightnessUpdate = false;
                if (horizontalPanel.hideHandler != null) {
                    horizontalPanel.hideHandler.removeCallbacks(horizontalPanel.ringUpdateRunnable);
                    horizontalPanel.hideHandler.postDelayed(horizontalPanel.ringUpdateRunnable, horizontalPanel.ringUpdateDelay);
                }
                if (horizontalPanel.hideHandler2 != null) {
                    horizontalPanel.hideHandler2.removeCallbacks(horizontalPanel.hideRunnable);
                    horizontalPanel.hideHandler2.postDelayed(horizontalPanel.hideRunnable, horizontalPanel.hideDelay);
                }
                if (horizontalPanel.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    horizontalPanel.prefs.edit().putInt("ringVolSlider", horizontalPanel.audioManager.getStreamVolume(AudioManager.STREAM_RING)).apply();
                    horizontalPanel.prefs.edit().putInt("notifVolSlider", horizontalPanel.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).apply();
                }
                int fallbackVolume2 = (int) (((float) horizontalPanel.ringMaxVolume) * 0.65f);
                horizontalPanel.ringVolume = horizontalPanel.prefs.getInt("ringVolSlider", horizontalPanel.ringMaxVolume);
                if (horizontalPanel.ringVolume <= 2) {
                    horizontalPanel.ringVolume = fallbackVolume2;
                }
                horizontalPanel.notifVolume = horizontalPanel.prefs.getInt("notifVolSlider", horizontalPanel.mediaMaxVolume);
                if (horizontalPanel.notifVolume <= 2) {
                    horizontalPanel.notifVolume = fallbackVolume2;
                }
                horizontalPanel.ringMuted = true;
                int currentRingerMode = horizontalPanel.audioManager.getRingerMode();
                if (currentRingerMode != AudioManager.RINGER_MODE_SILENT) {
                    if (currentRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                horizontalPanel.notifSeekBar.setProgress(0, true);
                            } else {
                                horizontalPanel.notifSeekBar.setProgress(0);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                horizontalPanel.ringSeekBar.setProgress(0, true);
                            } else {
                                horizontalPanel.ringSeekBar.setProgress(0);
                            }
                            try {
                                horizontalPanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            } catch (Exception e) {
                                Intent intent = new Intent(horizontalPanel.getApplicationContext(), ToggleRingMode.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                horizontalPanel.startActivity(intent);
                                horizontalPanel.dismissPanel();
                            }
                        }
                    } else {
                        horizontalPanel.ringVolume = 0;
                        horizontalPanel.notifVolume = 0;
                        horizontalPanel.muteRingStreams();
                    }
                } else {
                    try {
                        horizontalPanel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Intent intent = new Intent(horizontalPanel.getApplicationContext(), ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        horizontalPanel.startActivity(intent);
                        horizontalPanel.dismissPanel();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.notifSeekBar.setProgress(horizontalPanel.notifVolume, true);
                    } else {
                        horizontalPanel.notifSeekBar.setProgress(horizontalPanel.notifVolume);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        horizontalPanel.ringSeekBar.setProgress(horizontalPanel.ringVolume, true);
                    } else {
                        horizontalPanel.ringSeekBar.setProgress(horizontalPanel.ringVolume);
                    }
                }
                VolPanelUtils.updatePinnedShortcuts(horizontalPanel.getApplicationContext());
                horizontalPanel.ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontalPanel.getApplicationContext()));
                horizontalPanel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontalPanel.getApplicationContext()));
                break;
            case 3:
                horizontalPanel.vibrateFeedback();
                AutoRotateHelper.toggleAutoRotate(horizontalPanel);
                // The panel refresh is delayed 300 ms so it shows the rotation setting after the
                // toggle applies.
                new Handler().postDelayed(new HorizontalVolumeTask(horizontalPanel, 4), 300L);
                break;
            case 4:
                horizontalPanel.vibrateFeedback();
                horizontalPanel.dismissPanel();
                // Delayed 500 ms so the panel has closed before the assistant task runs.
                new Handler().postDelayed(new HorizontalAssistantTask(horizontalPanel, 5), 500L);
                break;
            case 5:
                if (horizontalPanel.hideHandler2 != null) {
                    horizontalPanel.hideHandler2.removeCallbacks(horizontalPanel.hideRunnable);
                    horizontalPanel.hideHandler2.postDelayed(horizontalPanel.hideRunnable, horizontalPanel.hideDelay);
                }
                horizontalPanel.vibrateFeedback();
                // The icon shows the state after the toggle: unmuted shows the microphone, muted
                // shows it crossed out.
                if (horizontalPanel.audioManager.isMicrophoneMute()) {
                    horizontalPanel.callSettingsButton.setImageDrawable(AppCompatResources.getDrawable(horizontalPanel, R.drawable.ic_mic_black_24dp));
                    horizontalPanel.audioManager.setMicrophoneMute(false);
                    return;
                } else {
                    horizontalPanel.callSettingsButton.setImageDrawable(AppCompatResources.getDrawable(horizontalPanel, R.drawable.ic_mic_off_black_24dp));
                    horizontalPanel.audioManager.setMicrophoneMute(true);
                    return;
                }
            case 6:
                try {
                    // Next-track is sent as a down and up pair to form one complete press.
                    horizontalPanel.activeController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                    horizontalPanel.activeController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (horizontalPanel.uiHandler != null) {
                    // The refresh is scheduled 500 ms later so the player has changed tracks
                    // first.
                    horizontalPanel.uiHandler.removeCallbacksAndMessages(horizontalPanel);
                    HandlerCompat.postDelayed(horizontalPanel.uiHandler, new PanelActionRunnable(horizontalPanel,2), horizontalPanel, 500L);
                    return;
                }
                return;
            default:
                // When calls are muted, the keyguard is dismissed first so the launched target can
                // appear.
                if (horizontalPanel.keyguardLocked) {
                    horizontalPanel.startActivity(new Intent(horizontalPanel, DismissKeyguard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                horizontalPanel.vibrateFeedback();
                AlarmHelper.openAlarmSettings(horizontalPanel.serviceInstance);
                horizontalPanel.dismissPanel();
                break;
        }
    }
}
