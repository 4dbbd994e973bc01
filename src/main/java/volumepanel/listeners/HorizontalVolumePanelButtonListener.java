package volumepanel.listeners;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.HandlerCompat;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.volumepanel.util.CaptionsHelper;
import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Horizontal counterpart of VolumePanelButtonListener; action codes differ in meaning between the
 * two.
 */
public final class HorizontalVolumePanelButtonListener implements View.OnClickListener {
    public final int action;
    public final VolumePanelHorizontal panel;

    public HorizontalVolumePanelButtonListener(VolumePanelHorizontal panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        // Local copy so every branch reads the same panel reference.
        final VolumePanelHorizontal panel = this.panel;
        switch (action) {
            case 0:
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                // Restarting the hide timer keeps the panel open for a full hideDelay after each
                // tap.
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // In-call mode is set first so the speakerphone toggle applies to the call route.
                panel.audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (panel.audioManager.isSpeakerphoneOn()) {
                    // Turning the speaker off hands audio back to a wired headset if one is
                    // plugged in.
                    if (VolPanelUtils.hasWiredHeadsetConnected(panel.audioManager)) {
                        panel.audioManager.setWiredHeadsetOn(true);
                    }
                    panel.audioManager.setSpeakerphoneOn(false);
                    panel.callButton.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_call_black_24dp));
                } else {
                    if (VolPanelUtils.hasWiredHeadsetSink(panel.audioManager)) {
                        panel.audioManager.setWiredHeadsetOn(false);
                    }
                    panel.audioManager.setSpeakerphoneOn(true);
                    panel.callButton.setImageDrawable(AppCompatResources.getDrawable(panel, R.drawable.ring));
                }
                break;
            case 1: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance2 =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // Levels 0 and 1 count as muted, so only levels above 1 are saved before muting.
                if (panel.notifVolume > 1) {
                    panel.prefs.edit().putInt("notifVolSlider", panel.notifVolume).apply();
                    // The animated setProgress overload exists from API 24 on; older versions jump
                    // directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        panel.notifSeekBar.setProgress(0, true);
                    } else {
                        panel.notifSeekBar.setProgress(0);
                    }
                    panel.notifVolume = 0;
                } else {
                    // With nothing saved, the current level is the fallback.
                    int lastVolume = panel.prefs.getInt("notifVolSlider", panel.notifVolume);
                    if (Build.VERSION.SDK_INT >= 24) {
                        panel.notifSeekBar.setProgress(lastVolume, true);
                    } else {
                        panel.notifSeekBar.setProgress(lastVolume);
                    }
                    panel.notifVolume = lastVolume;
                }
                // The icon follows the new level after the toggle.
                if (panel.notifVolume >= 1) {
                    panel.notifButton.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_baseline_speaker_notes_24));
                } else {
                    panel.notifButton.setImageDrawable(AppCompatResources.getDrawable(panel,
                            R.drawable.ic_baseline_speaker_notes_off_24));
                }
                panel.resetDismissTimer();
                break;
            }
            case 2: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance3 =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                CaptionsHelper.toggleCaptions(panel.getApplicationContext());
                // The icon is read after the toggle so it reflects the new state.
                panel.liveCapIcon.setImageIcon(CaptionsHelper.getCaptionsIcon(panel));
                break;
            }
            case 3: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance4 =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                // Flips the mic mute; the delayed runnable refreshes the UI after the change
                // lands.
                panel.audioManager.setMicrophoneMute(!panel.audioManager.isMicrophoneMute());
                new Handler().postDelayed(new PanelActionRunnable(panel, 4), 400L);
                break;
            }
            case 4: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance5 =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                FlashlightHelper.toggleFlashlight(panel);
                // Delay gives the torch time to change state before the refresh.
                new Handler().postDelayed(new PanelRingerRunnable(panel, 3), 200L);
                break;
            }
            case 5: {
                if (panel.uiHandler != null) {
                    // The pending media refresh carries the panel as its token, so this removes
                    // it.
                    panel.uiHandler.removeCallbacksAndMessages(panel);
                    HandlerCompat.postDelayed(panel.uiHandler, new HorizontalVolumeTask(panel, 1), panel, 500L);
                    // Returns early only when a UI handler exists.
                    return;
                }
                break;
            }
            case 6: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance6 =
                        VolumePanelHorizontal.instance;
                // Past 10 seconds restart the track, otherwise skip to the previous one
                try {
                    // Position is in milliseconds; a null playback state throws and is swallowed,
                    // so the tap does nothing.
                    if (((long) Objects.requireNonNull(panel.activeController.getPlaybackState())
                            .getPosition()) > 10000) {
                        panel.activeController.getTransportControls().seekTo(0);
                    } else {
                        // A full press is a down event followed by an up event.
                        panel.activeController.dispatchMediaButtonEvent(new KeyEvent
                                (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        panel.activeController.dispatchMediaButtonEvent(new KeyEvent
                                (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                    }
                } catch (Exception ignored) {
                }
                if (panel.uiHandler != null) {
                    // As above, the pending refresh is removed by its token.
                    panel.uiHandler.removeCallbacksAndMessages(panel);
                    HandlerCompat.postDelayed(panel.uiHandler, new PanelRingerRunnable(panel, 5), panel, 500L);
                    return;
                }
                break;
            }
            default: {
                WeakReference<VolumePanelHorizontal> volumePanelHorizontalInstance7 =
                        VolumePanelHorizontal.instance;
                panel.vibrateFeedback();
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // Levels above 1 are saved then muted; 0 or 1 restores the saved level.
                if (panel.sysVolume > 1) {
                    panel.prefs.edit().putInt("sysVolSlider", panel.sysVolume).apply();
                    // The animated setProgress overload exists from API 24 on.
                    if (Build.VERSION.SDK_INT >= 24) {
                        panel.sysSeekBar.setProgress(0, true);
                    } else {
                        panel.sysSeekBar.setProgress(0);
                    }
                    panel.sysVolume = 0;
                } else {
                    int lastVolume = panel.prefs.getInt("sysVolSlider", panel.sysVolume);
                    if (Build.VERSION.SDK_INT >= 24) {
                        panel.sysSeekBar.setProgress(lastVolume, true);
                    } else {
                        panel.sysSeekBar.setProgress(lastVolume);
                    }
                    panel.sysVolume = lastVolume;
                }
                Drawable shortcutIcon = AppCompatResources.getDrawable(panel, R.drawable.ic_android_black_24dp);
                // Full alpha when on, dimmed to 130 of 255 when muted.
                if (panel.sysVolume >= 1) {
                    shortcutIcon.setAlpha(255);
                } else {
                    shortcutIcon.setAlpha(130);
                }
                panel.sysButton.setImageDrawable(shortcutIcon);
                panel.resetDismissTimer();
                break;
            }
        }
    }
}
