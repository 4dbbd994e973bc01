package galrotix.volumepanelads.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.ToneGenerator;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.k1_2;

import graphics.DrawableLoader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.utilities.FlipSeekBar;
import volumepanel.listeners.ActiveSessionsListener;
import volumepanel.listeners.HorizontalAssistantTask;
import volumepanel.listeners.HorizontalVolumeTask;
import volumepanel.listeners.PanelActionRunnable;
import volumepanel.listeners.PanelRingerRunnable;
import app.dialogs.DeferredActionRunnable;
import app.dialogs.PanelTask;
import utils.AlarmHelper;
import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;

public class VolumePanelHorizontal extends Service {
    public static WeakReference<VolumePanelHorizontal> instance;
    public TextView notifLevelText;
    public TextView mediaLevelText;
    public TextView alarmLevelText;
    public TextView sysLevelText;
    public int notifMaxVolume;
    public TextView brightLevelText;
    public int sysMaxVolume;
    public TextView castLevelText;
    public TextView callLevelText;
    public FlipSeekBar ringSeekBar;
    public boolean showLevel;
    public FlipSeekBar notifSeekBar;
    public FlipSeekBar sysSeekBar;
    public ContentResolver contentResolver;
    public int ringMaxVolume;
    public LinearLayout panelLayout;
    public MediaController activeController;
    public Handler uiHandler;
    public Handler progressHandler;
    public Handler ringHandler;
    public VolumePanelHorizontal serviceInstance;
    public View panelView;
    public ImageView lockButton;
    public int panelWidth;
    public ImageView ringModeButton;
    public ImageView screenshotButton;
    public SharedPreferences prefs;
    // 0 after the media slider moved, 1 after the ring or notification slider moved
    public int lastSliderType;
    public ImageView flashButton;
    public int mediaVolume;
    public int callVolume;
    public ImageView assistantButton;
    public int ringVolume;
    public int callMaxVolume;
    public ImageView powerButton;
    public int panelHeight;
    public int notifVolume;
    public ImageView callIcon;
    public ImageView captionButton;
    public int alarmVolume;
    public ImageView settingsButton;
    public int sysVolume;
    public FlipSeekBar brightSeekBar;
    public ImageView expandButton;
    public int brightness;
    public ImageView ringIcon;
    public ImageView notifIcon;
    public LayerDrawable sliderDrawable;
    public ImageView mediaIcon;
    public ImageView alarmIcon;
    public ImageView sysIcon;
    public ImageView brightnessIcon;
    public int mediaMaxVolume;
    public ImageView castIcon;
    public TextView ringLevelText;
    public AudioManager audioManager;
    public int accentColor;
    public final VolumeChangeObserver configReceiver = new VolumeChangeObserver();
    // cleared while the ring slider moves, restored by ringUpdateRunnable
    public boolean ringSettled = true;
    public ArrayList<LinearLayout> sliderLayouts = new ArrayList<>();
    public boolean destroyed = false;
    public final String channelId = "volume_panel";
    public boolean expanded = false;
    public MediaController castController = null;
    public boolean castActive = false;
    public int castMaxVolume = 0;
    public int castVolume = 0;
    public boolean callActive = false;
    public int hideDelay = 4000;
    public boolean showScreenshot = false;
    public boolean showLock = false;
    public boolean showFlash = false;
    public boolean showRing = false;
    public boolean showLiveCap = false;
    public boolean showVp = false;
    public boolean showPower = false;
    public boolean showAssistant = false;
    public boolean showAdvanced = false;
    public boolean showMute = false;
    public boolean alwaysCall = false;
    public boolean detectKeys = false;
    public boolean animateExpand = false;
    public boolean clickOutside = true;
    public boolean animateCollapse = false;
    public boolean callChanged = false;
    public boolean split = false;
    public ToneGenerator toneGenerator = null;
    public boolean autoExpand = false;
    // keeps the bluetooth SCO stream in step with the media and call sliders
    public boolean linkBluetoothVolume = false;
    public boolean headsetReceiverRegistered = false;
    public boolean rotateBack = false;
    public boolean beepSuppressed = false;
    public boolean accessibilityEnabled = false;
    public List<MediaController> activeSessions = null;
    public final ArrayList<String> sessionPackages = new ArrayList<>();
    public long lastShowTime = 0L;
    public long lastHideTime = 0L;

    /**
     * Polls the media session once a second while it is playing. When playback stops, or any
     * lookup throws (no controller, state or metadata), polling simply ends.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Checked first so a paused or stopped session ends the loop instead of
                // rescheduling itself.
                if (activeController.getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressRunnable);
                    }
                    return;
                }
                // Both values are in milliseconds. lastShowTime holds the track duration and
                // lastHideTime the playback position, whatever the field names suggest.
                lastShowTime = activeController.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION);
                lastHideTime = activeController.getPlaybackState().getPosition();
                ((TextView) panelView.findViewById(R.id.progress)).setText(formatTime(lastHideTime));
                ((TextView) panelView.findViewById(R.id.duration)).setText(formatTime(lastShowTime));
                SeekBar seekBar = panelView.findViewById(R.id.seekBar);
                // The seek bar works in whole seconds. For example, a duration of 245000 ms gives
                // a max of 245, and a position of 61500 ms gives progress 61.
                seekBar.setMax(((int) lastShowTime) / 1000);
                seekBar.setProgress(((int) lastHideTime) / 1000);
                if (progressHandler != null) {
                    // Removing before posting keeps only one pending tick, even if the runnable
                    // was also posted from elsewhere.
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler.postDelayed(progressRunnable, 1000);
                }
            } catch (Exception ignore) {
            }
        }
    };
    public boolean trackingTouch = false;
    public int expandedHeight = 0;
    public final HorizontalAssistantTask ringUpdateRunnable = new HorizontalAssistantTask(this, 0);
    public long ringUpdateDelay = 1000L;
    public int playbackState = 0;
    public boolean autoHide = true;
    public boolean audibleFeedback = false;
    public boolean firstClickDone = false;
    public int keyRepeatCount = 0;
    public boolean volKeyLock = false;
    public boolean ringKeyLock = false;
    public boolean callMode = false;
    public boolean btScoActive = false;
    public boolean mediaUnmuted = false;
    public boolean dismissed = false;
    public boolean findCapButtons = false;

    /**
     * Keeps the brightness slider in step with brightness changes made outside the panel.
     */
    public final ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                brightSeekBar.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            super.onChange(selfChange);
        }
    };
    public Handler hideHandler = null;
    public PanelRingerRunnable hideRunnable = null;

    /**
     * Each listener writes its stream, updates the level text, and restarts the auto-hide timer.
     * The icon is only redrawn when the level crosses zero.
     */
    public final SeekBar.OnSeekBarChangeListener mediaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int previous = mediaVolume;
            // the icon only changes when the level moves to or away from zero
            boolean crossedZero = previous == 0 && progress != 0 || progress == 0 && previous != 0;
            (audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE))
                    .setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            // If the stream did not land on the slider value, it is stepped one unit at a time
            // toward it. This stops as soon as it matches, or once a step no longer moves the
            // stream.
            adjust:
            if (progress != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Direction is +1 when the target is above the current level and -1 when it is
                // below.
                int direction = progress > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) ? 1 : -1;
                do {
                    if (progress == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                        break adjust;
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
                } while (streamVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                // the stream would not move, so the slider goes back to the real level
                seekBar.setProgress(streamVolume);
                Toast.makeText(VolumePanelHorizontal.this, "Do Not Disturb Active", Toast.LENGTH_SHORT).show();
                progress = streamVolume;
            }
            onStreamAdjusted(AudioManager.STREAM_MUSIC);
            if (linkBluetoothVolume) {
                // Stream 6 is set to the same index as media. If it does not land there, it gets a
                // single adjust step toward the slider value.
                audioManager.setStreamVolume(6, progress, 0);
                if (progress != audioManager.getStreamVolume(6)) {
                    int direction = progress <= audioManager.getStreamVolume(6) ? -1 : 1;
                    audioManager.adjustStreamVolume(6, direction, 0);
                }
            }
            // Stored after the read-back correction, so mediaVolume matches the stream rather than
            // the raw drag.
            mediaVolume = progress;
            if (showLevel) {
                k1_2.g(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
            }
            // Records that the media slider was the last one moved.
            lastSliderType = 0;
            // Any slider movement pushes the auto-hide back by the full hideDelay.
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                mediaIcon.setImageIcon(MediaVolumeHelper.buildMediaIcon(serviceInstance, audioManager));
                VolPanelUtils.refreshStatus(serviceInstance);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final SeekBar.OnSeekBarChangeListener alarmSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioManager manager = audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            int previous = alarmVolume;
            boolean crossedZero = previous == 0 && progress != 0 || progress == 0 && previous != 0;
            manager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
            onStreamAdjusted(AudioManager.STREAM_ALARM);
            alarmVolume = progress;
            if (showLevel) {
                alarmLevelText.setText(alarmVolume + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                int drawable;
                // With a non-zero level, the icon shows whether an alarm is already set.
                if (alarmVolume >= 1) {
                    if (AlarmHelper.hasAlarmSet(serviceInstance)) {
                        drawable = R.drawable.alarm;
                    } else {
                        drawable = R.drawable.addalarm;
                    }
                } else {
                    drawable = R.drawable.ic_baseline_alarm_off_24;
                }
                alarmIcon.setImageDrawable(DrawableLoader.getDrawable(serviceInstance, drawable));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final SeekBar.OnSeekBarChangeListener sysSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioManager manager = audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            int previous = sysVolume;
            boolean crossedZero = previous == 0 && progress != 0 || progress == 0 && previous != 0;
            manager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
            onStreamAdjusted(AudioManager.STREAM_SYSTEM);
            sysVolume = progress;
            if (showLevel) {
                k1_2.g(new StringBuilder().append(sysVolume).append("/"), sysMaxVolume, sysLevelText);
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                Drawable drawable;
                int alpha;
                if (sysVolume >= 1) {
                    drawable = sysIcon.getDrawable();
                    alpha = 255;
                } else {
                    drawable = sysIcon.getDrawable();
                    alpha = 130;
                }
                // A muted system stream dims the existing icon to alpha 130 out of 255 instead of
                // swapping the drawable.
                drawable.setAlpha(alpha);
            }
            // linked streams follow the system slider
            if (ringVolume != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                (ringSeekBar = (FlipSeekBar) panelView.findViewById(R.id.ring)).setProgress(progress);
            }
            if (notifVolume != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                (notifSeekBar = (FlipSeekBar) panelView.findViewById(R.id.notif)).setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")
                        || action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")
                        || action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")
                        || action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    // The bluetooth refresh waits hideDelay, capped at 3000 ms. For example, a
                    // 4000 ms hideDelay gives 3000, while 2000 stays 2000.
                    int delay = hideDelay >= 3000 ? 3000 : hideDelay;
                    new Handler().postDelayed(new PanelTask(3, this), delay);
                    // The hide timer restarts so the panel stays open while the bluetooth change
                    // is shown.
                    if (hideHandler != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, hideDelay);
                    }
                }
            }
        }
    };
    public boolean switchToManualBrightness = false;

    public final SeekBar.OnSeekBarChangeListener castSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int previous = castVolume;
            boolean crossedZero = previous == 0 && progress != 0 || progress == 0 && previous != 0;
            MediaController controller = castController;
            // Without a cast session nothing is sent, and castVolume keeps its old value.
            if (controller != null) {
                controller.setVolumeTo(progress, 0);
                castVolume = progress;
                if (showLevel) {
                    k1_2.g(new StringBuilder().append(castVolume).append("/"), castMaxVolume, castLevelText);
                }
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                int drawable;
                // The icon choice uses castVolume, so with no controller it reflects the previous
                // level.
                if (castVolume <= 0) {
                    drawable = R.drawable.ic_cast_black_24dp;
                } else {
                    drawable = R.drawable.ic_baseline_cast_connected_24;
                }
                castIcon.setImageDrawable(DrawableLoader.getDrawable(serviceInstance, drawable));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final SeekBar.OnSeekBarChangeListener callSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioManager manager = audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            int previous = callVolume;
            boolean crossedZero = previous == 0 && progress != 0 || progress == 0 && previous != 0;
            // outside a call the voice stream is only adjustable in call mode
            if (!callActive) {
                // Failures from setMode are swallowed so the slider still updates the cached level
                // and text.
                try {
                    manager.setMode(AudioManager.MODE_IN_CALL);
                } catch (Exception ignore) {
                }
            }
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
            } catch (Exception ignore) {
            }
            onStreamAdjusted(AudioManager.STREAM_VOICE_CALL);
            if (linkBluetoothVolume) {
                try {
                    audioManager.setStreamVolume(6, progress, 0);
                } catch (Exception ignore) {
                }
            }
            callVolume = progress;
            if (showLevel) {
                k1_2.g(new StringBuilder().append(callVolume).append("/"), callMaxVolume, callLevelText);
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                Drawable drawable;
                int alpha;
                if (callVolume >= 1) {
                    drawable = callIcon.getDrawable();
                    alpha = 255;
                } else {
                    drawable = callIcon.getDrawable();
                    alpha = 130;
                }
                drawable.setAlpha(alpha);
            }
            // Normal mode is restored only when this listener set call mode itself; a real call is
            // left untouched.
            if (!callActive) {
                try {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final SeekBar.OnSeekBarChangeListener brightSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brightness = progress;
            if (showLevel) {
                int maxBrightness = prefs.getInt("maxBrightness", VolPanelUtils.getMaxBrightness(serviceInstance));
                // The level is shown as a percentage of the stored or device maximum. For example,
                // 128 out of 255 gives 50.
                int percent = (int) ((float) ((double) brightness / maxBrightness) * 100.0F);
                brightLevelText.setText(getResources().getString(R.string.corner_scalev, Integer.valueOf(percent)));
            }
            try {
                // Automatic brightness is switched to manual only for user drags while automatic
                // mode (1) is on. Otherwise the written level could be overridden.
                if (switchToManualBrightness && fromUser
                        && Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == 1) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                    brightnessIcon.setImageDrawable(BrightnessHelper.getModeIcon(serviceInstance).loadDrawable(serviceInstance));
                }
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
                // The last slider brightness is saved even when mode switching was not needed. Any
                // failure skips both writes.
                prefs.edit().putInt("brightVolSlider", brightness).apply();
            } catch (Exception ignore) {
            }
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onPlaybackStateChanged(PlaybackState state) {
            // The play/pause icon follows only STATE_PLAYING; every other state shows play.
            playbackState = state.getState();
            if (uiHandler != null) {
                uiHandler.removeCallbacks(new HorizontalVolumeTask(VolumePanelHorizontal.this, 6));
                uiHandler.postDelayed(new PanelActionRunnable(VolumePanelHorizontal.this, 6), 500);
            }
            ((ImageView) panelView.findViewById(R.id.play)).setImageDrawable(DrawableLoader.getDrawable(serviceInstance, playbackState == PlaybackState.STATE_PLAYING ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp));
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            if (uiHandler != null) {
                uiHandler.removeCallbacks(new PanelRingerRunnable(VolumePanelHorizontal.this, 6));
                uiHandler.postDelayed(new HorizontalAssistantTask(VolumePanelHorizontal.this, 6), 500);
            }
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            uiHandler.post(new DeferredActionRunnable(4, this));
        }
    };
    public final ActiveSessionsListener sessionsListener = new ActiveSessionsListener(this, 1);

    /**
     * Ring slider: it can be locked to 0, it is debounced through ringUpdateRunnable, and it may
     * carry the notification stream and ringer mode with it.
     */
    public final SeekBar.OnSeekBarChangeListener ringSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int previous = ringVolume;
            boolean crossedZero;
            if (previous == 0 && progress != 0 || progress == 0 && previous != 0) {
                crossedZero = true;
            } else {
                crossedZero = false;
            }
            // The hide timer restarts before the lock check, so a locked slider still keeps the
            // panel open.
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            // While locked, the slider snaps back to 0 and no stream is touched.
            if (shouldLockRingSlider()) {
                ringSeekBar.setProgress(0);
                return;
            }
            // ringSettled stays false until ringUpdateRunnable runs ringUpdateDelay after the last
            // movement. Each move pushes that run back.
            ringSettled = false;
            if (ringHandler != null) {
                ringHandler.removeCallbacks(ringUpdateRunnable);
                ringHandler.postDelayed(ringUpdateRunnable, ringUpdateDelay);
            }
            audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            boolean showNotif = prefs.getBoolean("showNotif", false);
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                onStreamAdjusted(AudioManager.STREAM_RING);
                // Unless notifications have their own slider, the notification stream follows the
                // ring level.
                if (!showNotif) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                }
            } catch (Exception e) {
                // changing the ringer needs Do Not Disturb access
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The panel closes so the Do Not Disturb access screen opened above is not
                // covered.
                closePanel();
            }
            ringVolume = progress;
            if (showLevel) {
                k1_2.g(new StringBuilder().append(ringVolume).append("/"), ringMaxVolume, ringLevelText);
            }
            if (crossedZero) {
                // Raising the ring level from zero returns the ringer to normal mode. Lowering it
                // to zero keeps whatever mode the system now reports.
                if (ringVolume >= 1 && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    try {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    } catch (Exception e) {
                        Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        closePanel();
                    }
                    Icon icon = Icon.createWithResource(serviceInstance, R.drawable.ring_new);
                    ringIcon.setImageDrawable(icon.loadDrawable(serviceInstance));
                    ringModeButton.setImageDrawable(icon.loadDrawable(serviceInstance));
                } else {
                    ringIcon.setImageDrawable(RingerModeHelper.getRingerIcon(serviceInstance).loadDrawable(serviceInstance));
                    ringModeButton.setImageDrawable(RingerModeHelper.getRingerIcon(serviceInstance).loadDrawable(serviceInstance));
                }
            }
            // Ring and notification both mark the ringer group as last moved.
            lastSliderType = 1;
            // Same guard as in the system slider: only a real mismatch updates the linked slider,
            // which keeps the listeners from looping.
            if (notifVolume != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
                (notifSeekBar = (FlipSeekBar) panelView.findViewById(R.id.notif)).setProgress(progress);
            }
            if (sysVolume != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
                (sysSeekBar = (FlipSeekBar) panelView.findViewById(R.id.sys)).setProgress(progress);
            }
            // The status refresh runs only on a zero crossing, after the icons and linked sliders
            // have changed.
            if (crossedZero) {
                VolPanelUtils.refreshStatus(serviceInstance);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    public final SeekBar.OnSeekBarChangeListener notifSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioManager manager = audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            int previous = notifVolume;
            boolean crossedZero;
            if (previous == 0 && progress != 0 || progress == 0 && previous != 0) {
                crossedZero = true;
            } else {
                crossedZero = false;
            }
            try {
                manager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                onStreamAdjusted(AudioManager.STREAM_NOTIFICATION);
            } catch (Exception e) {
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                closePanel();
            }
            notifVolume = progress;
            if (showLevel) {
                k1_2.g(new StringBuilder().append(notifVolume).append("/"), notifMaxVolume, notifLevelText);
            }
            if (crossedZero) {
                int drawable;
                if (notifVolume >= 1) {
                    drawable = R.drawable.ic_baseline_speaker_notes_24;
                } else {
                    drawable = R.drawable.ic_baseline_speaker_notes_off_24;
                }
                notifIcon.setImageDrawable(DrawableLoader.getDrawable(serviceInstance, drawable));
            }
            lastSliderType = 1;
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, hideDelay);
            }
            // ringVolume was updated before the ring slider moved the notification slider. The
            // ring slider is therefore not pushed back here, and the two stop after one round.
            if (ringVolume != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                (ringSeekBar = (FlipSeekBar) panelView.findViewById(R.id.ring)).setProgress(progress);
            }
            if (sysVolume != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
                (sysSeekBar = (FlipSeekBar) panelView.findViewById(R.id.sys)).setProgress(progress);
            }
            if (crossedZero) {
                VolPanelUtils.refreshStatus(serviceInstance);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trackingTouch = false;
        }
    };

    /**
     * Any observed setting change re-reads the panel settings. Self-made changes are not
     * delivered.
     */
    public final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshSettings();
            super.onChange(selfChange);
        }
    };

    public final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ignore = intent.getBooleanExtra("IGNORE", false);
            // A broadcast flagged with the IGNORE extra leaves the panel open. Any other
            // close-dialogs broadcast hides it.
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS") && !ignore) {
                closePanel();
            }
        }
    };

    public VolumePanelHorizontal() {
        // The static reference always points at the most recently constructed panel. Being weak,
        // it does not keep a destroyed service alive.
        instance = new WeakReference<>(this);
    }
}
