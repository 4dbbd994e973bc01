/*
 * Handles taps on the vertical panel's buttons, each instance carrying an action code fixed at
 * construction that onClick switches on. Branches flip call audio between speaker and wired route,
 * mute or restore notification and system levels through preferences, dismiss the panel and post
 * delayed global actions, toggle the flashlight, step back in media or schedule a refresh, and
 * reveal the expanded panel. All state lives on the panel, whose fields are read and written
 * directly; several branches restart its hide timer or post follow-up runnables.
 */
package volumepanel.listeners;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.HandlerCompat;

import java.util.Objects;

import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanel;

public final class VolumePanelButtonListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0 speaker, 1 notification level, 2 and 3 delayed global
     * actions, 4 flashlight, 5 refresh, 6 previous track, 7 system level, any other value expands
     * the panel.
     */
    public final int action;
    public final VolumePanel panel;

    public VolumePanelButtonListener(VolumePanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                panel.vibrate();
                if (panel.hideHandler != null) {
                    // Removing before re-posting keeps one pending hide and restarts its full
                    // delay.
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // The in-call mode is set first so the speaker and headset changes apply to call
                // routing; each tap flips the speaker and swaps the icon.
                panel.audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (panel.audioManager.isSpeakerphoneOn()) {
                    if (VolPanelUtils.hasWiredHeadsetConnected(panel.audioManager)) {
                        panel.audioManager.setWiredHeadsetOn(true);
                    }
                    panel.audioManager.setSpeakerphoneOn(false);
                    panel.callIcon.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_call_black_24dp));
                } else {
                    if (VolPanelUtils.hasWiredHeadsetSink(panel.audioManager)) {
                        panel.audioManager.setWiredHeadsetOn(false);
                    }
                    panel.audioManager.setSpeakerphoneOn(true);
                    panel.callIcon.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ring));
                }
                break;
            case 1: {
                panel.vibrate();
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // A level of 2 or more is saved under "notifVolSlider" and zeroed, anything lower
                // restores the saved value: 5 becomes 0, then 5 again. A level of exactly 1 is not
                // saved.
                if (panel.notifVolume > 1) {
                    panel.prefs.edit().putInt("notifVolSlider", panel.notifVolume).apply();
                    panel.notifSlider.setProgress(0);
                    panel.notifVolume = 0;
                } else {
                    int lastVolume = panel.prefs.getInt("notifVolSlider", panel.notifVolume);
                    panel.notifSlider.setProgress(lastVolume);
                    panel.notifVolume = lastVolume;
                }
                if (panel.notifVolume >= 1) {
                    panel.notifIcon.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_baseline_speaker_notes_24));
                } else {
                    panel.notifIcon.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_baseline_speaker_notes_off_24));
                }
                panel.resetPanel();
                break;
            }
            case 2: {
                // The shorter animation duration is set before dismissPanel so the dismissal uses
                // it.
                panel.animDuration = 40;
                panel.vibrate();
                panel.dismissPanel();
                final Handler handler = new Handler();
                // Below Android P (API 28) nothing is posted and the tap only dismisses the panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        // The catch covers posting only; screenshotPanel is hidden if posting
                        // throws, not if the action fails later.
                        handler.postDelayed(new GlobalActionRunnable(0, panel.getApplicationContext()), 500);
                    } catch (final Exception ignored) {
                        panel.screenshotPanel.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 3: {
                panel.vibrate();
                panel.dismissPanel();
                final Handler handler = new Handler();
                try {
                    // Unlike action 2 there is no version check; the action is posted 500 ms after
                    // dismissPanel.
                    handler.postDelayed(new GlobalActionRunnable2(1, panel.getApplicationContext()), 500);
                } catch (final Exception ignored) {
                    panel.powerMenuPanel.setVisibility(View.GONE);
                }

                break;
            }
            case 4: {
                panel.vibrate();
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                FlashlightHelper.toggleFlashlight(panel);
                // The follow-up with code 3 runs 200 ms after the flashlight toggle.
                new Handler().postDelayed(new VolumePanelStateRunnable(panel, 3), 200);
                break;
            }
            case 5: {
                if (panel.callbackHandler != null) {
                    // The pending media refresh carries the panel as its token, so this removes
                    // it.
                    panel.callbackHandler.removeCallbacksAndMessages(panel);
                    // Repeated taps within 500 ms collapse into one task with code 2; without a
                    // callbackHandler the branch does nothing.
                    HandlerCompat.postDelayed(panel.callbackHandler, new VolumePanelTask
                            (panel, 2), panel, 500);
                    return;
                }
                break;
            }
            case 6: {
                // Past 10 seconds restart the track, otherwise skip to the previous one
                try {
                    // A missing playback state throws inside requireNonNull and is swallowed, yet
                    // the refresh is still scheduled. Example: at 12 s the track seeks to 0; at 4
                    // s a previous-track press is sent.
                    if (Objects.requireNonNull(panel.mediaController.getPlaybackState())
                            .getPosition() > 10000) {
                        panel.mediaController.getTransportControls().seekTo(0);
                    } else {
                        panel.mediaController.dispatchMediaButtonEvent(new KeyEvent
                                (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        panel.mediaController.dispatchMediaButtonEvent
                                (new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                    }
                } catch (Exception ignored) {
                }
                if (panel.callbackHandler != null) {
                    // As above, the pending refresh is removed by its token.
                    panel.callbackHandler.removeCallbacksAndMessages(panel);
                    // Same token rule: taps within 500 ms leave a single follow-up with code 5.
                    HandlerCompat.postDelayed(panel.callbackHandler, new VolumePanelStateRunnable(panel, 2), panel, 500);
                    return;
                }
                break;
            }
            case 7: {
                panel.vibrate();
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // Same rule as action 1 under "sysVolSlider": level 6 is saved and cleared, and
                // the next tap restores 6.
                if (panel.sysVolume > 1) {
                    panel.prefs.edit().putInt("sysVolSlider", panel.sysVolume).apply();
                    panel.sysSlider.setProgress(0);
                    panel.sysVolume = 0;
                } else {
                    int lastVolume = panel.prefs.getInt("sysVolSlider", panel.sysVolume);
                    panel.sysSlider.setProgress(lastVolume);
                    panel.sysVolume = lastVolume;
                }
                Drawable shortcutIcon = AppCompatResources.getDrawable(panel, R.drawable.ic_android_black_24dp);
                // Alpha 255 marks the level as on; 130, about half opacity, marks it muted.
                if (panel.sysVolume >= 1) {
                    shortcutIcon.setAlpha(255);
                } else {
                    shortcutIcon.setAlpha(130);
                }
                panel.sysIcon.setImageDrawable(shortcutIcon);
                panel.resetPanel();
                break;
            }
            default: {
                panel.vibrate();
                try {
                    // The highlight applies only when the panels are not merged; the four buttons
                    // are hidden either way before the reveal, and exceptions are swallowed.
                    if (!panel.mergePanel) {
                        panel.callSettingsIcon.setForeground(panel.highlightDrawable);
                    }
                    panel.callButton.setVisibility(View.GONE);
                    panel.castButton.setVisibility(View.GONE);
                    panel.expandRingIcon.setVisibility(View.GONE);
                    panel.expandMediaIcon.setVisibility(View.GONE);
                    panel.revealPanel();
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
