/*
 * Turns a tap on one of the horizontal panel's controls into an action on the panel service it
 * holds, picking the action by the mode fixed at construction. Every branch reads and writes the
 * panel's public fields directly (hide handler and runnable, media and brightness state, sliders
 * and icons) and calls its vibrateFeedback and dismissPanel. Branches that leave the panel open
 * (0, 3 and the default) restart the auto-hide timer first. Those that hand over to something else
 * (1, 2, 4) dismiss it instead.
 */
package volumepanel.listeners;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;

import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.MediaVolumeHelper;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Click handler of the horizontal panel's media row, media card and some shortcut tiles: 0 music
 * button (mute or restore media), 1 volume-panel tile (opens the app), 2 split screen, 3 bluetooth
 * tile, 4 artwork (opens the media app), any other mode the brightness button (auto brightness).
 * The horizontal counterpart of VolumePanelActionListener.
 */
public final class HorizontalClickListener implements View.OnClickListener {
    public final VolumePanelHorizontal panel;
    /**
     * Set by the caller for each control and never changed, so each control needs its own listener
     * instance.
     */
    public final int mode;

    public HorizontalClickListener(VolumePanelHorizontal panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Removing the pending hide and posting it again gives the user a full hideDelay
                // after the tap; without a hide handler nothing is rescheduled.
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                panel.vibrateFeedback();
                int volume = 0;
                // A media volume of 1 or more counts as unmuted: it is saved under mediaVolSlider
                // and volume stays 0, which mutes. At 0 the saved level comes back, or
                // mediaMaxVolume if none was saved. Example: at 7, a tap stores 7 and sets 0; the
                // next tap reads 7 back.
                if (panel.mediaVolume >= 1) {
                    panel.prefs.edit().putInt("mediaVolSlider", panel.mediaVolume).apply();
                } else {
                    volume = panel.prefs.getInt("mediaVolSlider", panel.mediaMaxVolume);
                }
                // The slider and the cached mediaVolume change together, so the next tap sees the
                // new state; the icon is rebuilt from the AudioManager after both.
                panel.mediaSeekBar.setProgress(volume);
                panel.mediaVolume = volume;
                panel.musicButton.setImageIcon(MediaVolumeHelper.buildMediaIcon(panel, panel.audioManager));
                break;
            }
            case 1: {
                panel.vibrateFeedback();
                panel.dismissPanel();
                Intent intent = new Intent(panel.getApplicationContext(), VolumePanelMain.class);
                // The panel is a service, so starting an activity needs FLAG_ACTIVITY_NEW_TASK;
                // REORDER_TO_FRONT brings an existing settings screen forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; CANCEL_CURRENT
                // replaces any earlier matching one with request code 0.
                PendingIntent settingsIntent = PendingIntent.getActivity(panel.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    settingsIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                // A short dismiss animation, so the panel is gone before split screen starts.
                panel.animDuration = 40;
                panel.vibrateFeedback();
                panel.dismissPanel();
                // Split screen needs Android N or later; older versions only get the dismissal.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    break;
                }
                try {
                    // The 500 ms delay outlasts the 40 ms dismiss animation; if creating or
                    // posting the runnable throws, the split-screen tile is hidden instead.
                    new Handler().postDelayed(new GlobalActionRunnable2(2, panel.getApplicationContext()), 500);
                } catch (Exception e) {
                    panel.splitPanel.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The state is read once before toggling, so the icon and the enable or disable
                // call both act on its opposite.
                boolean enabled = adapter.isEnabled();
                // The icon shows the state being switched to.
                panel.bluetoothIcon.setImageDrawable(AppCompatResources.getDrawable(panel,
                        enabled ? R.drawable.bluetooth_disabled : R.drawable.bluetooth_enabled));
                panel.vibrateFeedback();
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                // Any exception from enable or disable is dropped; the icon already shows the new
                // state and the pulse still runs.
                try {
                    if (!enabled) {
                        adapter.enable();
                    } else {
                        adapter.disable();
                    }
                } catch (Exception ignored) {
                }
                // The icon pulses while the adapter changes state; the bluetooth receiver then
                // sets the final icon.
                Animation pulse = new AlphaAnimation(1.0f, 0.4f);
                // Seven half-second passes (one plus six repeats), reversing each time, fade the
                // icon between full and 40% opacity for about 3.5 seconds.
                pulse.setDuration(500L);
                pulse.setInterpolator(new LinearInterpolator());
                pulse.setRepeatCount(6);
                pulse.setRepeatMode(Animation.REVERSE);
                panel.bluetoothIcon.startAnimation(pulse);
                break;
            }
            case 4: {
                // Any failure, such as a media app without a launch intent, is logged and the
                // panel still closes.
                try {
                    Intent launchIntent = panel.getPackageManager()
                            .getLaunchIntentForPackage(panel.activeController.getPackageName());
                    PendingIntent pendingIntent = PendingIntent.getActivity(panel.getApplicationContext(), 25454,
                            launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                panel.dismissPanel();
                break;
            }
            default: {
                // Every mode outside 0 to 4 lands here; the icon is rebuilt from the setting as it
                // stands after the toggle.
                if (panel.hideHandler2 != null) {
                    panel.hideHandler2.removeCallbacks(panel.hideRunnable);
                    panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
                }
                panel.vibrateFeedback();
                BrightnessHelper.toggleAutoBrightness(panel);
                panel.brightButton.setImageIcon(BrightnessHelper.getBrightnessIcon(panel));
                // The level is read back after the toggle so the slider matches it.
                try {
                    // If the setting is missing, the exception is logged and the slider gets the
                    // brightness value cached before.
                    panel.brightness = Settings.System.getInt(panel.contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                panel.brightSeekBar.setProgress(panel.brightness);
                break;
            }
        }
    }
}
