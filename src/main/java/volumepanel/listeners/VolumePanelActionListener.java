/*
 * Handles taps on the vertical panel's controls, with an action code fixed at construction
 * choosing the branch in onClick. Branches mute or restore media, step the ringer mode while
 * remembering ring and notification levels in preferences, toggle auto-rotate, Bluetooth and
 * auto-brightness, bring the media app to the front, and expand the panel. The panel owns all
 * shared state; this class reads and writes its fields and restarts its hide timers around user
 * activity.
 */
package volumepanel.listeners;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import androidx.appcompat.content.res.AppCompatResources;

import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.services.VolumePanel;

public final class VolumePanelActionListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0 media level, 1 ringer mode, 2 auto-rotate, 3 Bluetooth, 4
     * open media app, 5 auto-brightness, any other value expands the panel.
     */
    public final int action;
    public final VolumePanel panel;

    public VolumePanelActionListener(VolumePanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Removing and re-posting the hide keeps one pending hide and restarts its full
                // delay while the user is interacting.
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                panel.vibrate();
                // Mute media and remember the level, or restore the remembered level
                int volume = 0;
                // Example: media at 8 is saved and the slider set to 0; the next tap finds 0 and
                // restores 8, or the media maximum if nothing was saved. The mute path relies on
                // volume already being 0.
                if (panel.mediaVolume >= 1) {
                    panel.prefs.edit().putInt("mediaVolSlider", panel.mediaVolume).apply();
                } else {
                    volume = panel.prefs.getInt("mediaVolSlider", panel.mediaMaxVolume);
                }
                panel.mediaVolume = volume;
                panel.mediaSlider.setProgress(volume);
                panel.mediaIcon.setImageIcon(MediaVolumeHelper.buildMediaIcon(panel.context, panel.audioManager));
                break;
            }
            case 1: {
                // Auto-hide is switched off and both hide timers restarted, the second with
                // hideDelayMillis rather than hideDelay.
                panel.autoHide = false;
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable2);
                    panel.hideHandler2.postDelayed(panel.hideRunnable2, panel.hideDelayMillis);
                }
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // Levels are saved only in normal mode, so values read while silent or vibrating
                // do not overwrite the remembered ones.
                if (panel.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    panel.prefs.edit().putInt("ringVolSlider", panel.audioManager.getStreamVolume(
                            AudioManager
                                    .STREAM_RING)).apply();
                    panel.prefs.edit().putInt("notifVolSlider", panel.audioManager.getStreamVolume
                            (AudioManager
                                    .STREAM_NOTIFICATION)).apply();
                }
                // Fallback for remembered levels of 2 or less, truncated toward zero: with a ring
                // maximum of 7, 0.65 × 7 = 4.55 gives 4.
                final int refVolume = (int) (0.65f * panel.ringMaxVolume);
                panel.ringVolume = panel.prefs.getInt("ringVolSlider", panel.ringMaxVolume);
                if (panel.ringVolume <= 2) {
                    panel.ringVolume = refVolume;
                }
                // When nothing is stored the notification level defaults to the media maximum, not
                // the ring maximum.
                panel.notifVolume = panel.prefs.getInt("notifVolSlider", panel.mediaMaxVolume);
                if (panel.notifVolume <= 2) {
                    panel.notifVolume = refVolume;
                }
                panel.pendingLock = true;
                // Cycle silent -> normal, normal -> vibrate, vibrate -> silent
                switch (panel.audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        // If the system refuses the mode change, the ToggleRingMode activity is
                        // started in a new task and the panel dismissed; the sliders below are set
                        // either way.
                        try {
                            panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        } catch (final Exception ignored) {
                            final Intent intent = new Intent(panel.getApplicationContext(),
                                    ToggleRingMode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            panel.startActivity(intent);
                            panel.dismissPanel();
                        }
                        panel.notifSlider.setProgress(panel.notifVolume);
                        panel.ringSlider.setProgress(panel.ringVolume);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        // The sliders are zeroed before the mode change, so they read 0 even when
                        // the change fails and the activity takes over.
                        panel.notifSlider.setProgress(0);
                        panel.ringSlider.setProgress(0);
                        try {
                            panel.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        } catch (final Exception ignored) {
                            final Intent intent = new Intent(panel.getApplicationContext(),
                                    ToggleRingMode.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            panel.startActivity(intent);
                            panel.dismissPanel();
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        // This branch sets no ringer mode here; it zeroes both levels and leaves
                        // the rest to resetStreamVolumes.
                        panel.ringVolume = 0;
                        panel.notifVolume = 0;
                        panel.resetStreamVolumes();
                        break;
                }
                // Shortcuts and both ringer icons are refreshed after the switch so they match
                // whatever mode resulted.
                VolPanelUtils.updatePinnedShortcuts(panel.getApplicationContext());
                panel.ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel
                        .getApplicationContext()));
                panel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel
                        .getApplicationContext()));
                break;
            }
            case 2: {
                panel.vibrate();
                AutoRotateHelper.toggleAutoRotate(panel);
                // The follow-up with code 7 runs 300 ms after the toggle, on the main thread that
                // delivered the click.
                new Handler().postDelayed(new VolumePanelActionRunnable(panel, 7),
                        300);
                break;
            }
            case 3: {
                // The icon is chosen from the state before toggling, so it already shows the
                // coming state: an enabled adapter gets the disabled drawable.
                Drawable btIconDrawable = AppCompatResources.getDrawable(panel, R
                        .drawable.bluetooth_enabled);
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    btIconDrawable = AppCompatResources.getDrawable(panel, R.drawable.bluetooth_disabled);
                }
                panel.btIcon.setImageDrawable(btIconDrawable);
                panel.vibrate();
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                boolean isBtEnabled = bt.isEnabled();
                // Failures to enable or disable are swallowed; the icon set above stays as chosen.
                try {
                    if (!isBtEnabled) {
                        bt.enable();
                    } else {
                        bt.disable();
                    }
                } catch (final Exception ignored) {
                }
                // Pulses the icon between full and 40% opacity: one pass plus 6 reversed repeats
                // of 500 ms gives 7 passes, about 3.5 s.
                final Animation btAnim = new AlphaAnimation(1.0f, 0.4f);
                btAnim.setDuration(500L);
                btAnim.setInterpolator(new LinearInterpolator());
                btAnim.setRepeatCount(6);
                btAnim.setRepeatMode(AlphaAnimation.REVERSE);
                panel.btIcon.startAnimation(btAnim);
                break;
            }
            case 4: {
                try {
                    // Builds the launch intent for the app that owns the media controller and
                    // fires it through a PendingIntent with request code 25454; any exception is
                    // printed and the panel is still dismissed.
                    final Intent focusIntent = panel.getPackageManager()
                            .getLaunchIntentForPackage
                            (panel.mediaController.getPackageName());
                    final PendingIntent mPendingIntent = PendingIntent.getActivity
                            (panel.getApplicationContext(), 25454, focusIntent,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent
                                            .FLAG_UPDATE_CURRENT);
                    mPendingIntent.send();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                panel.dismissPanel();
                break;
            }
            case 5: {
                if (panel.hideHandler != null) {
                    panel.hideHandler.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                panel.vibrate();
                // After the toggle, icon and slider are reloaded from the system; if
                // SCREEN_BRIGHTNESS cannot be read, the slider shows the brightness the panel
                // already held.
                BrightnessHelper.toggleAutoBrightness(panel);
                panel.brightIcon.setImageDrawable(BrightnessHelper.getBrightnessIcon(panel).loadDrawable(panel));
                try {
                    panel.brightness = Settings.System.getInt(panel.contentResolver, Settings.System
                            .SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                panel.brightSlider.setProgress(panel.brightness);
                break;
            }
            default: {
                panel.vibrate();
                try {
                    // The call, cast and two expand buttons are hidden before the panel is
                    // revealed; any exception here is swallowed.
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
