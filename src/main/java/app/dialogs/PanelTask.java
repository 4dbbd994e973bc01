/*
 * Runnable whose type code decides what it does to target, which must be the matching class for
 * that code. Type 0 shows a View, and type 2 marks a Trigger as long-pressed and shows its panel.
 * Any other type refreshes a horizontal panel's bluetooth icon and its call and media sliders from
 * AudioManager. That refresh first reads stream levels into fields on VolumePanelHorizontal, then
 * pushes them to the seek bars and preferences.
 */
package app.dialogs;

import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.bluetooth.BluetoothStateHelper;
import androidx.appcompat.content.res.AppCompatResources;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.Trigger;
import galrotix.volumepanelads.services.VolumePanelHorizontal;
import galrotix.volumepanelads.services.VolumePanelHorizontal.BrightnessSliderListener;

// Posted work for the main screen, the accessibility service, the trigger and the horizontal panel; type selects which.
public final class PanelTask implements Runnable {

    /**
     * Decides the cast applied to target in run; a mismatched pair throws ClassCastException.
     */
    public final int type;
    public final Object target;

    public PanelTask(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: ((View) target).setVisibility(View.VISIBLE);
                    break;
            case 1: // nothing to update for the accessibility service
                    final QSAccService qs = ((QSAccService) target);
                    break;
            // target is the trigger's touch handler; the trigger reached through it is flagged,
            // shown and vibrated in that order.
            case 2: Trigger t = ((Trigger.TouchHandler) target).trigger;
                    t.longPressActive = true;
                    t.showPanel();
                    Trigger.vibrate(t);
                    Log.d("VPMOVE", "LPFIRED");
                    break;
            default: { // refresh the bluetooth icon and the call and media sliders
                    VolumePanelHorizontal p = ((BrightnessSliderListener) target).panel;
                    ((ImageView) p.panelView.findViewById(R.id.bt)).setImageIcon(BluetoothStateHelper.getIcon(p.getApplicationContext()));
                    // btScoActive needs both a bluetooth output on the audio manager and a
                    // connected bluetooth state; it decides below which stream feeds both sliders.
                    p.btScoActive = VolPanelUtils.hasBluetoothOutput(p.audioManager)
                            && BluetoothStateHelper.isConnected();
                    if (p.btScoActive) {
                        ((ImageView) p.panelView.findViewById(R.id.bt)).setImageIcon(Icon.createWithResource(p.getApplicationContext(), R.drawable.ic_bluetooth_connected_black_24dp));
                    }
                    // The call slider is refreshed only during a call or when alwaysCall is set,
                    // while the media slider below is refreshed on every run.
                    if (p.callActive || p.alwaysCall) {
                        if (p.btScoActive) {
                            // stream 6 is the bluetooth SCO stream
                            int callMax = p.audioManager.getStreamMaxVolume(6);
                            // Under SCO the stored maximum and level only rise: for example,
                            // stored 5 of 7 with SCO reporting 3 of 15 gives a maximum of 15 but
                            // keeps the level at 5.
                            if (callMax >= p.callMaxVolume) {
                                p.callMode = true;
                                p.callMaxVolume = p.audioManager.getStreamMaxVolume(6);
                                int bt = p.audioManager.getStreamVolume(6);
                                if (bt >= p.callVolume) {
                                    p.callVolume = p.audioManager.getStreamVolume(6);
                                }
                            }
                            p.callButton.setImageDrawable(AppCompatResources.getDrawable(p.serviceInstance, R.drawable.call_bt));
                        } else {
                            p.callButton.setImageDrawable(AppCompatResources.getDrawable(p.serviceInstance, R.drawable.ic_call_black_24dp));
                            // Without SCO the call slider follows the voice call stream and always
                            // takes its current level and maximum.
                            p.callMode = false;
                            p.callVolume = p.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                            p.callMaxVolume = p.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        }
                        // Max is set before progress so the new level is not clamped to the old
                        // maximum.
                        p.callSeekBar.setMax(p.callMaxVolume);
                        p.callSeekBar.setProgress(p.callVolume);
                        p.prefs.edit().putInt("callVolSlider", p.callVolume).apply();
                        if (p.showLevel)
                            p.callLevelText.setText(p.callVolume + "/" + p.callMaxVolume);
                    }
                    // The media slider follows the same rule as the call slider: values only rise
                    // under SCO, and without SCO they are read directly from the music stream.
                    if (p.btScoActive) {
                        int mediaMax = p.audioManager.getStreamMaxVolume(6);
                        if (mediaMax >= p.mediaMaxVolume) {
                            p.mediaUnmuted = true;
                            p.mediaMaxVolume = p.audioManager.getStreamMaxVolume(6);
                            int bt = p.audioManager.getStreamVolume(6);
                            if (bt >= p.mediaVolume)
                                p.mediaVolume = p.audioManager.getStreamVolume(6);
                        }
                    } else {
                        p.mediaUnmuted = false;
                        p.mediaVolume = p.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        p.mediaMaxVolume = p.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                    p.mediaSeekBar.setMax(p.mediaMaxVolume);
                    p.mediaSeekBar.setProgress(p.mediaVolume);
                    // A zero media level is not saved, so "mediaVolSlider" keeps the last non-zero
                    // value.
                    if (p.mediaVolume >= 1)
                        p.prefs.edit().putInt("mediaVolSlider", p.mediaVolume).apply();
                    // The music button icon is rebuilt from the current audio state after the
                    // levels are applied.
                    p.musicButton.setImageIcon(MediaVolumeHelper.buildMediaIcon(p.serviceInstance, p.audioManager));
                    break; }
        }
    }
}
