package galrotix.volumepanelads.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.ToneGenerator;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PrefTextCalls;
import androidx.fragment.app.SliderPrefCalls;

import volumepanel.listeners.ActiveSessionsListener;
import volumepanel.listeners.HorizontalAssistantTask;
import volumepanel.listeners.HorizontalClickListener;
import volumepanel.listeners.HorizontalKeyListener;
import volumepanel.listeners.HorizontalLongClickListener;
import volumepanel.listeners.HorizontalShortcutClickListener;
import volumepanel.listeners.HorizontalVolumeClickListener;
import volumepanel.listeners.HorizontalVolumePanelButtonListener;
import volumepanel.listeners.PanelRingerRunnable;
import volumepanel.listeners.HorizontalVolumeTask;
import volumepanel.listeners.PanelActionRunnable;
import volumepanel.listeners.PanelUpdateRunnable;
import volumepanel.listeners.MultiTaskRunnable;
import volumepanel.listeners.HorizontalLayoutRunnable;
import volumepanel.listeners.HorizontalShowListener;
import volumepanel.listeners.HorizontalLayoutTask;
import volumepanel.listeners.LayoutParamsClickListener;
import volumepanel.listeners.LayoutWidthClickListener;

import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.AlarmHelper;
import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.CaptionsHelper;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;
import app.dialogs.ActionClickListener2;
import app.dialogs.DeferredActionRunnable;
import app.dialogs.PanelTask;
import app.dialogs.PositionClickListener;

import java.lang.ref.WeakReference;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.utilities.FlipSeekBar;
import galrotix.volumepanelads.activities.ToggleRingMode;


import app.bluetooth.BluetoothStateHelper;

/**
 * Overlay service that builds the horizontal volume panel in onCreate from the "VolPanelSettings"
 * preferences. It adds sliders for call, cast, ring, notification, media, alarm, system and
 * brightness, a row area for shortcut tiles, and an optional media controller card. The static
 * flags and colours are shared with other parts of the app through this class.
 * <p>
 * Foreground service that drives the horizontal volume panel; hardware volume presses arrive as
 * start intents carrying "down"/"up" extras.
 */
public class VolumePanelHorizontal extends Service {
    // AudioManager.STREAM_BLUETOOTH_SCO is hidden from the public API
    private static final int STREAM_BLUETOOTH_SCO = 6;

    /**
     * True while the panel's windows are attached: showPanel sets it, restartPanel clears it (and
     * onCreate, before the panel is built again).
     */
    public static boolean panelOpening;
    public static boolean isRunning;
    public static int thumbColor;
    /**
     * Three-stop gradient used by thumbs when gradientThumb is true: start, middle, end. It is
     * only rewritten when a gradient is actually in use, so it keeps the previous values
     * otherwise.
     */
    public static int[] gradientColors;
    public static boolean gradientThumb;
    public TextView notifLevelText;
    public boolean startCollapsed;
    public boolean showBrightPanel;
    public TextView mediaLevelText;
    public int iconTint;
    public boolean showAlarmPanel;
    public TextView alarmLevelText;
    public PorterDuff.Mode tintMode;
    public boolean showSysPanel;
    public TextView sysLevelText;
    public int notifMaxVolume;
    public boolean showNotifPanel;
    public TextView brightLevelText;
    public int sysMaxVolume;
    public boolean showRingPanel;
    public TextView castLevelText;
    public FlipSeekBar castSeekBar;
    public TextView callLevelText;
    public FlipSeekBar ringSeekBar;
    public boolean showLevel;
    public FlipSeekBar notifSeekBar;
    public WindowManager windowManager;
    public LinearLayout screenshotPanel;
    public FlipSeekBar alarmSeekBar;
    public View keyCatcherView;
    public LinearLayout ringModePanel;
    public FlipSeekBar sysSeekBar;
    public ContentResolver contentResolver;
    public LinearLayout liveCapPanel;
    public int ringMaxVolume;
    public boolean darkTheme;
    public LinearLayout volPanelShortcut;
    public LinearLayout powerMenuPanel;
    public Vibrator vibrator;
    public LinearLayout orientationPanel;
    public LinearLayout mutePanel;
    public LinearLayout lockPanel;
    public LinearLayout splitPanel;
    public int backgroundColor;
    public LinearLayout assistantPanel;
    public LinearLayout flashlightPanel;
    public LinearLayout bluetoothPanel;
    public MediaSessionManager mediaSessionManager;
    public LinearLayout ringPanel;
    public LinearLayout mediaPanel;
    public MediaController activeController;
    public LinearLayout notifPanel;
    public Handler uiHandler;
    public LinearLayout brightPanel;
    public LinearLayout slidersContainer;
    public LinearLayout alarmPanel;
    public ImageView expandMediaButton;
    public Handler progressHandler;
    public LinearLayout sysPanel;
    public ImageView expandRingButton;
    public LinearLayout castPanel;
    public ImageView expandCallButton;
    public VolumePanelHorizontal serviceInstance;
    public int textColor;
    public LinearLayout callPanel;
    public ImageView expandCastButton;
    public View panelView;
    public LinearLayout callContainer;
    public ImageView ringSettingsButton;
    public LinearLayout castContainer;
    public ImageView callSettingsButton;
    public int screenHeight;
    public LinearLayout ringContainer;
    public ImageView brightSettingsButton;
    public int screenWidth;
    public LinearLayout notifContainer;
    public ImageView screenshotIcon;
    public LinearLayout mediaContainer;
    public ImageView ringModeIcon;
    public WindowManager.LayoutParams touchLayoutParams;
    public LinearLayout alarmContainer;
    public ImageView liveCapIcon;
    public WindowManager.LayoutParams panelLayoutParams;
    public LinearLayout sysContainer;
    public ImageView volPanelIcon;
    public SharedPreferences prefs;
    public LinearLayout brightContainer;
    public ImageView powerIcon;
    public int defaultSlide;
    public ImageView orientationIcon;
    public int mediaVolume;
    public int callVolume;
    public ImageView muteIcon;
    public int ringVolume;
    public int callMaxVolume;
    public ImageView lockIcon;
    public int animDuration;
    public int notifVolume;
    public ImageView callButton;
    public ImageView splitIcon;
    public int alarmVolume;
    public FlipSeekBar callSeekBar;
    public ImageView assistantIcon;
    public int sysVolume;
    public FlipSeekBar brightSeekBar;
    public ImageView flashIcon;
    public int brightness;
    public ImageView bluetoothIcon;
    public ImageView ringButton;
    public LayerDrawable topBackground;
    public ImageView notifButton;
    public LayerDrawable slidersBackground;
    public ImageView musicButton;
    public LayerDrawable bottomBackground;
    public ImageView alarmButton;
    public FlipSeekBar mediaSeekBar;
    public LayerDrawable middleBackground;
    public ImageView sysButton;
    public ImageView brightButton;
    public int mediaMaxVolume;
    public String themeSuffix;
    public ImageView castButton;
    public ContextThemeWrapper themeWrapper;
    public TextView ringLevelText;
    public AudioManager audioManager;
    public int layoutId;
    /**
     * Registered in onCreate for noisy-audio and headset-plug broadcasts.
     */
    public final AudioRouteReceiver audioRouteReceiver = new AudioRouteReceiver();

    /**
     * A headset was plugged in or pulled (or audio is about to become noisy): the output route, and
     * with it the media and call levels, changed. The sliders and their icons are read again the way
     * PanelTask does after a bluetooth change.
     */
    public final class AudioRouteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new PanelTask(3, bluetoothReceiver));
        }
    }
    /**
     * Shortcut tiles in display order; onCreate rebuilds it from the "volumeShortcuts" preference
     * and only adds tiles whose show flag is set.
     */
    public ArrayList<LinearLayout> shortcutPanels = new ArrayList<>();
    public boolean hideSettings = false;
    public boolean keyguardLocked;
    public MediaController castController;
    public boolean castActive;
    public int castMaxVolume;
    public int castVolume;
    public boolean showScreenshot;
    public boolean showRingMode;
    public boolean showLiveCap;
    public boolean showVolPanel;
    public boolean showPower;
    public boolean showOrientation;
    public boolean showMute;
    public boolean showSplit;
    public boolean showLock;
    public boolean showAssistant;
    public boolean showFlashlight;
    public boolean showBluetooth;
    public boolean detectKeys;
    public boolean accessibilityEnabled;
    public boolean audibleFeedback;
    public boolean callUsesBtStream;
    public boolean bluetoothAudio;
    public boolean mediaUsesBtStream;
    public boolean alwaysCall;
    public boolean hasActiveController;
    public int sliderWidth;
    /**
     * onCreate only lowers this to the panel timeout, never raises it.
     */
    public long shortestDelay;
    public int playbackState;
    public boolean filterMediaApps;
    public boolean dismissed;
    public boolean showMediaController;
    public int itemSize;
    public boolean bottomPosition;
    public boolean blockTouch;
    public boolean musicActive;
    public boolean autoDisable;

    public static WeakReference<VolumePanelHorizontal> instance;
    public LinearLayout panelLayout;
    public ImageView lockButton;
    public int panelWidth;
    public ImageView screenshotButton;
    // 0 after the media slider moved, 1 after the ring or notification slider moved
    public int lastSliderType;
    public ImageView flashButton;
    public ImageView assistantButton;
    public ImageView powerButton;
    public int panelHeight;
    public ImageView captionButton;
    public ImageView settingsButton;
    public ImageView expandButton;
    public LayerDrawable sliderDrawable;
    public int accentColor;
    public ArrayList<LinearLayout> sliderLayouts = new ArrayList<>();
    public boolean destroyed = false;
    public final String channelId = "volume_panel";
    public boolean expanded = false;
    public int hideDelay = 4000;
    public boolean showFlash = false;
    public boolean showRing = false;
    public boolean showVp = false;
    public boolean showAdvanced = false;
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
    public List<MediaController> activeSessions = null;
    public final ArrayList<String> mediaPackages = new ArrayList<>();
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
    public boolean autoHide = true;
    public boolean firstClickDone = false;
    public int keyRepeatCount = 0;
    public boolean volKeyLock = false;
    public boolean ringKeyLock = false;
    public boolean callMode = false;
    public boolean btScoActive = false;
    public boolean mediaUnmuted = false;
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
    // Debounce timer of the ring and brightness sliders (it runs ringUpdateRunnable); the
    // auto-hide timer is hideHandler2 with hideRunnable.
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
                    streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
                } while (streamVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                // the stream would not move, so the slider goes back to the real level
                seekBar.setProgress(streamVolume);
                Toast.makeText(VolumePanelHorizontal.this, "Do Not Disturb Active", Toast.LENGTH_SHORT).show();
                progress = streamVolume;
            }
            playToneBeep(AudioManager.STREAM_MUSIC);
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
                PrefTextCalls.showText(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
            }
            // Records that the media slider was the last one moved.
            lastSliderType = 0;
            // Any slider movement pushes the auto-hide back by the full hideDelay.
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                musicButton.setImageIcon(MediaVolumeHelper.buildMediaIcon(serviceInstance, audioManager));
                VolPanelUtils.updatePinnedShortcuts(serviceInstance);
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
            playToneBeep(AudioManager.STREAM_ALARM);
            alarmVolume = progress;
            if (showLevel) {
                alarmLevelText.setText(alarmVolume + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            }
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                int drawable;
                // With a non-zero level, the icon shows whether an alarm is already set.
                if (alarmVolume >= 1) {
                    if (AlarmHelper.hasNextAlarm(serviceInstance)) {
                        drawable = R.drawable.alarm;
                    } else {
                        drawable = R.drawable.addalarm;
                    }
                } else {
                    drawable = R.drawable.ic_baseline_alarm_off_24;
                }
                alarmButton.setImageDrawable(AppCompatResources.getDrawable(serviceInstance, drawable));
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
            playToneBeep(AudioManager.STREAM_SYSTEM);
            sysVolume = progress;
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(sysVolume).append("/"), sysMaxVolume, sysLevelText);
            }
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                Drawable drawable;
                int alpha;
                if (sysVolume >= 1) {
                    drawable = sysButton.getDrawable();
                    alpha = 255;
                } else {
                    drawable = sysButton.getDrawable();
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

    public final BrightnessSliderListener bluetoothReceiver = new BrightnessSliderListener();

    /**
     * Bluetooth connection receiver. It is a named class because PanelTask, posted below, casts its
     * target to it and reads the panel field.
     */
    public final class BrightnessSliderListener extends BroadcastReceiver {
        public final VolumePanelHorizontal panel = VolumePanelHorizontal.this;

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
                    if (hideHandler2 != null) {
                        hideHandler2.removeCallbacks(hideRunnable);
                        hideHandler2.postDelayed(hideRunnable, hideDelay);
                    }
                }
            }
        }
    }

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
                    PrefTextCalls.showText(new StringBuilder().append(castVolume).append("/"), castMaxVolume, castLevelText);
                }
            }
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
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
                castButton.setImageDrawable(AppCompatResources.getDrawable(serviceInstance, drawable));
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
            playToneBeep(AudioManager.STREAM_VOICE_CALL);
            if (linkBluetoothVolume) {
                try {
                    audioManager.setStreamVolume(6, progress, 0);
                } catch (Exception ignore) {
                }
            }
            callVolume = progress;
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(callVolume).append("/"), callMaxVolume, callLevelText);
            }
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }
            if (crossedZero) {
                Drawable drawable;
                int alpha;
                if (callVolume >= 1) {
                    drawable = callButton.getDrawable();
                    alpha = 255;
                } else {
                    drawable = callButton.getDrawable();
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
                int maxBrightness = prefs.getInt("maxBrightness", VolPanelUtils.getPowerBrightnessOn(serviceInstance));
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
                    brightButton.setImageDrawable(BrightnessHelper.getBrightnessIcon(serviceInstance).loadDrawable(serviceInstance));
                }
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
                // The last slider brightness is saved even when mode switching was not needed. Any
                // failure skips both writes.
                prefs.edit().putInt("brightVolSlider", brightness).apply();
            } catch (Exception ignore) {
            }
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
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
                uiHandler.removeCallbacksAndMessages(VolumePanelHorizontal.this);
                HandlerCompat.postDelayed(uiHandler, new PanelActionRunnable(VolumePanelHorizontal.this, 6), VolumePanelHorizontal.this, 500);
            }
            ((ImageView) panelView.findViewById(R.id.play)).setImageDrawable(AppCompatResources.getDrawable(serviceInstance, playbackState == PlaybackState.STATE_PLAYING ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp));
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(VolumePanelHorizontal.this);
                HandlerCompat.postDelayed(uiHandler, new HorizontalAssistantTask(VolumePanelHorizontal.this, 6), VolumePanelHorizontal.this, 500);
            }
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            uiHandler.post(new DeferredActionRunnable(4, VolumePanelHorizontal.this));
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
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }
            // While locked, the slider snaps back to 0 and no stream is touched.
            if (shouldLockRingSlider()) {
                ringSeekBar.setProgress(0);
                return;
            }
            // allowBrightnessUpdate stays false until ringUpdateRunnable runs ringUpdateDelay after
            // the last movement. Each move pushes that run back.
            allowBrightnessUpdate = false;
            if (hideHandler != null) {
                hideHandler.removeCallbacks(ringUpdateRunnable);
                hideHandler.postDelayed(ringUpdateRunnable, ringUpdateDelay);
            }
            audioManager = (AudioManager) serviceInstance.getSystemService(Context.AUDIO_SERVICE);
            boolean showNotif = prefs.getBoolean("showNotif", false);
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                playToneBeep(AudioManager.STREAM_RING);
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
                dismissPanel();
            }
            ringVolume = progress;
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(ringVolume).append("/"), ringMaxVolume, ringLevelText);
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
                        dismissPanel();
                    }
                    Icon icon = Icon.createWithResource(serviceInstance, R.drawable.ring_new);
                    ringButton.setImageDrawable(icon.loadDrawable(serviceInstance));
                    ringModeIcon.setImageDrawable(icon.loadDrawable(serviceInstance));
                } else {
                    ringButton.setImageDrawable(RingerModeHelper.getRingerModeIcon(serviceInstance).loadDrawable(serviceInstance));
                    ringModeIcon.setImageDrawable(RingerModeHelper.getRingerModeIcon(serviceInstance).loadDrawable(serviceInstance));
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
                VolPanelUtils.updatePinnedShortcuts(serviceInstance);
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
                playToneBeep(AudioManager.STREAM_NOTIFICATION);
            } catch (Exception e) {
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dismissPanel();
            }
            notifVolume = progress;
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(notifVolume).append("/"), notifMaxVolume, notifLevelText);
            }
            if (crossedZero) {
                int drawable;
                if (notifVolume >= 1) {
                    drawable = R.drawable.ic_baseline_speaker_notes_24;
                } else {
                    drawable = R.drawable.ic_baseline_speaker_notes_off_24;
                }
                notifButton.setImageDrawable(AppCompatResources.getDrawable(serviceInstance, drawable));
            }
            lastSliderType = 1;
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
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
                VolPanelUtils.updatePinnedShortcuts(serviceInstance);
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
            updateStreamSliders();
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
                dismissPanel();
            }
        }
    };

    public LinearLayout rootLayout;
    public ImageView ringMuteIcon;
    public int notifTimeout;
    public WindowManager.LayoutParams wLayoutParams;
    public WindowManager.LayoutParams foreLayParams;
    public int musicVolume;
    public int mainColorValue;
    public ImageView albumArt;
    public TextView mediaPlayingTitle;
    // cleared while the ring slider moves, restored by ringUpdateRunnable
    public boolean allowBrightnessUpdate = true;
    public ArrayList<LinearLayout> layoutStack = new ArrayList<>();
    public boolean mediaListShown = false;
    public boolean callActive;
    public boolean headsetListenerRegistered;
    public boolean ringMuted;
    public boolean dismissPending;
    public Handler hideHandler2;

    public ImageView capButton;
    public ImageView ringIconB;
    public ImageView callMuteIcon;
    public boolean downPressed;
    public boolean upPressed;

    public VolumePanelHorizontal() {
        // The static reference always points at the most recently constructed panel. Being weak,
        // it does not keep a destroyed service alive.
        instance = new WeakReference<>(this);
    }

    /**
     * Builds the whole panel and shows it. The steps run in a fixed order: read preferences, pick
     * the window manager and window type, read stream volumes, look up media sessions, order the
     * slider rows, style and size every view, then show the window. Later steps read fields set by
     * earlier ones (themeSuffix, iconColor, castActive, callActive, itemSize), so reordering them
     * changes the result.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public final void onCreate() {
        super.onCreate();
        // Mark the service as created before anything else so a second start request sees it is
        // already up.
        panelOpening = false;
        isRunning = true;
        contentResolver = getContentResolver();
        serviceInstance = this;
        // The dark flag from preferences is the starting value; on API 28+ with "autoDark" it is
        // then replaced by the system night mode.
        darkTheme = (prefs = getSharedPreferences("VolPanelSettings", 0)).getBoolean("darkVol", false);
        boolean autoDark = prefs.getBoolean("autoDark", true);
        // Following the system theme needs API 28 or later; on older releases the stored "darkVol"
        // choice always wins.
        boolean followSystemTheme = Build.VERSION.SDK_INT < 28 ? false : autoDark;
        keyguardLocked = ((KeyguardManager) getSystemService("keyguard")).isKeyguardLocked();
        // The brightness slider is shown only if it is enabled and the app may write system
        // settings; without that permission the slider could not change anything.
        showBrightPanel = prefs.getBoolean("showbrightPanel", false) && Settings.System.canWrite(this);
        blockTouch = prefs.getBoolean("blockTouch", false);
        showMediaController = prefs.getBoolean("showMediaController", false);
        detectKeys = prefs.getBoolean("detectKeys", false);
        autoDisable = prefs.getBoolean("autoDisable", false);
        showAlarmPanel = prefs.getBoolean("showAlarmPanel", true);
        showSysPanel = prefs.getBoolean("showSysPanel", false);
        showNotifPanel = prefs.getBoolean("showNotif", false);
        showRingPanel = prefs.getBoolean("showRingPanel", true);
        showLevel = prefs.getBoolean("showLevel", false);
        filterMediaApps = prefs.getBoolean("showMediaControllerAdv", true);
        // Stored value is scaled by three, so the default 40 gives 120.
        animDuration = prefs.getInt("animDuration", 40) * 3;
        if (followSystemTheme) {
            darkTheme = VolPanelUtils.isSystemDarkMode(getApplicationContext(), darkTheme);
        }
        Settings.System.canWrite(this);
        // Stored in seconds, used in milliseconds: the default 3 becomes 3000.
        long timeout = hideDelay = prefs.getInt("volTimeout", 3) * 1000;
        if (timeout < shortestDelay) {
            shortestDelay = timeout;
        }
        // Best effort only. Writing a global setting needs a permission the app may not hold, so
        // any failure is swallowed and the panel still opens.
        if (prefs.getBoolean("setSecure", false)) {
            try {
                Settings.Global.putInt(getApplicationContext().getContentResolver(), "audio_safe_volume_state", 2);
            } catch (Exception ignored) {}
        }
        // The suffix picks the per-theme preference keys used below, such as "vol_background" +
        // "Dark".
        themeSuffix = "Light";
        int themeRes;
        if (darkTheme) {
            themeSuffix = "Dark";
            themeRes = R.style.DarkTheme;
        } else {
            themeRes = R.style.LightTheme;
        }
        bottomPosition = prefs.getBoolean("bottom", false);
        Configuration configuration = getResources().getConfiguration();
        clickOutside = prefs.getBoolean("clickOut", true);
        boolean leftVolLand = prefs.getBoolean("leftVolLand", false);
        boolean leftVol = prefs.getBoolean("leftVol", false);
        // With a right-to-left layout the side choices are mirrored so "left" still means the
        // visual left.
        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            leftVol = !leftVol;
            leftVolLand = !leftVolLand;
        }
        // Watch the ringer mode so the ringer icon can follow changes made outside the panel.
        contentResolver.registerContentObserver(Settings.System.getUriFor("mode_ringer"), false, settingsObserver);
        // The brightness observer is registered only when the slider exists.
        if (showBrightPanel) {
            contentResolver.registerContentObserver(Settings.System.getUriFor("screen_brightness"), false,
                    brightnessObserver);
        }
        // Portrait default before the stored position overrides it: the panel hugs the chosen
        // side.
        int panelGravity = leftVol ? Gravity.START : Gravity.END;
        int shortcutGravity;
        // Orientation 2 is landscape, where the "landPos" position is used instead of "portPos".
        if (configuration.orientation == 2) {
            // Position 0 means start, 1 centre and 2 end. If the side was never set, the panel
            // defaults to centre; otherwise the old left/right flag decides the default.
            int defaultPos = !prefs.contains("leftVolLand") ? 1 : (leftVolLand ? 2 : 0);
            int position = prefs.getInt("landPos", defaultPos);
            if (position == 0) {
                panelGravity = Gravity.START;
                // At the start or end the shortcut rows lean toward or away from the panel,
                // depending on the side flag.
                shortcutGravity = leftVolLand ? Gravity.END : Gravity.START;
            } else if (position == 1) {
                panelGravity = Gravity.CENTER;
                shortcutGravity = Gravity.CENTER;
            } else if (position == 2) {
                panelGravity = Gravity.END;
                shortcutGravity = leftVolLand ? Gravity.START : Gravity.END;
            } else {
                shortcutGravity = Gravity.END;
            }
            // From here on leftVol holds the landscape choice, which later controls the view
            // layout direction.
            leftVol = leftVolLand;
        } else {
            int defaultPos = !prefs.contains("leftVol") ? 1 : (leftVol ? 2 : 0);
            int position = prefs.getInt("portPos", defaultPos);
            if (position == 0) {
                shortcutGravity = leftVol ? Gravity.END : Gravity.START;
                panelGravity = Gravity.START;
            } else if (position == 1) {
                shortcutGravity = Gravity.CENTER;
                panelGravity = Gravity.CENTER;
            } else if (position == 2) {
                shortcutGravity = leftVol ? Gravity.START : Gravity.END;
                panelGravity = Gravity.END;
            } else {
                shortcutGravity = Gravity.END;
            }
        }
        // The window sits at the top unless the bottom layout is chosen, in which case the bottom
        // layout file is inflated too.
        int windowGravity = panelGravity | Gravity.TOP;
        if (bottomPosition) {
            layoutId = R.layout.volume_panel_horizontal_bottom;
            windowGravity = panelGravity | Gravity.BOTTOM;
        } else {
            layoutId = R.layout.volume_panel_horizontal;
        }
        (panelView = LayoutInflater.from(themeWrapper = new ContextThemeWrapper(getApplicationContext(), themeRes))
                .inflate(layoutId, null, false)).setClipToOutline(false);
        WindowManager manager;
        // When the accessibility service is on and exposes its window manager, the panel is added
        // through it. That lets the window use the accessibility overlay type chosen below.
        if (!VolPanelUtils.isAccessibilityServiceEnabled(this) || (manager = QSAccService.windowManager) == null) {
            manager = (WindowManager) getSystemService("window");
        }
        windowManager = manager;
        audibleFeedback = prefs.getBoolean("audibleFeedback", false);
        // Handlers are created only once and reused if the fields already hold one.
        if (hideHandler2 == null) {
            hideHandler2 = new Handler(Looper.getMainLooper());
        }
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        if (progressHandler == null) {
            progressHandler = new Handler(Looper.getMainLooper());
        }
        if (hideHandler == null) {
            hideHandler = new Handler(Looper.getMainLooper());
        }
        if (hideRunnable == null) {
            hideRunnable = new PanelRingerRunnable(this, 0);
        }
        int sdk = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26; the channel is created with importance 1
        // (minimum).
        if (sdk >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            String name = getString(R.string.app_name);
            String description = getString(R.string.volumeui);
            NotificationChannel channel = new NotificationChannel(channelId, name, 1);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Overlay window type, or the accessibility overlay when the accessibility service provides the window manager
        int overlayType = sdk >= 26 ? 2038 : 2002;
        // This test must match the window manager choice above. An accessibility overlay type
        // added through the plain window manager, or the reverse, would be refused.
        int windowType = VolPanelUtils.isAccessibilityServiceEnabled(this) && QSAccService.windowManager != null
                ? 2032 : overlayType;
        castLevelText = (TextView) panelView.findViewById(R.id.castLevel);
        callLevelText = (TextView) panelView.findViewById(R.id.callLevel);
        ringLevelText = (TextView) panelView.findViewById(R.id.ringLevel);
        mediaLevelText = (TextView) panelView.findViewById(R.id.mediaLevel);
        notifLevelText = (TextView) panelView.findViewById(R.id.notifLevel);
        sysLevelText = (TextView) panelView.findViewById(R.id.sysLevel);
        brightLevelText = (TextView) panelView.findViewById(R.id.brightLevel);
        alarmLevelText = (TextView) panelView.findViewById(R.id.alarmLevel);
        // Read whether music is already playing when the panel opens.
        musicActive = (audioManager = (AudioManager) serviceInstance.getSystemService("audio")).isMusicActive();
        // Media sessions can only be listed by an app with an enabled notification listener.
        // Without one, cast and controller features are turned off below.
        boolean listenerEnabled = VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext());
        if (listenerEnabled) {
            // Fills mediaPackages, which the controller filter below checks against.
            loadNotificationPackages();
            ComponentName listenerComponent = new ComponentName(this, NotificationListener.class);
            (mediaSessionManager = (MediaSessionManager) getSystemService("media_session"))
                    .addOnActiveSessionsChangedListener(sessionsListener, listenerComponent);
            // If listing fails, activeSessions keeps its previous value. The loop below then throws
            // on a null list and is caught by the outer catch.
            try {
                activeSessions = mediaSessionManager.getActiveSessions(listenerComponent);
            } catch (Exception e) {
                e.printStackTrace();
                castActive = false;
                hasActiveController = false;
            }
            try {
                // Look for a remote (cast) session of another app
                for (MediaController controller : activeSessions) {
                    try {
                        // A session counts as cast only if it plays remotely and belongs to
                        // another app. Any error for one session just skips it, and the first
                        // match wins.
                        castActive = Objects.requireNonNull(controller.getPlaybackInfo()).getPlaybackType()
                                == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE
                                && !controller.getPackageName().equals(getPackageName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (castActive) {
                        castController = controller;
                        break;
                    }
                }
                if (showMediaController) {
                    loadNotificationPackages();
                    for (MediaController controller : activeSessions) {
                        if (controller != null) {
                            try {
                                // A controller is eligible when it plays media or is remote, is
                                // playing or paused, and belongs to a known media app (unless
                                // filtering is off), and is not this app. Any null along the way
                                // throws and makes this session ineligible.
                                hasActiveController = (Objects.requireNonNull(controller.getPlaybackInfo())
                                        .getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA
                                        || Objects.requireNonNull(controller.getPlaybackInfo()).getPlaybackType()
                                        == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE)
                                        && (Objects.requireNonNull(controller.getPlaybackState()).getState()
                                        == PlaybackState.STATE_PLAYING
                                        || Objects.requireNonNull(controller.getPlaybackState()).getState()
                                        == PlaybackState.STATE_PAUSED)
                                        && (mediaPackages.contains(controller.getPackageName()) || !filterMediaApps)
                                        && !controller.getPackageName().equals(getPackageName());
                            } catch (Exception e) {
                                hasActiveController = false;
                            }
                        }
                        if (hasActiveController) {
                            activeController = controller;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasActiveController = false;
            }
            // The cast slider range comes from the remote session; if it cannot be read, the cast
            // slider is dropped.
            MediaController cast = castController;
            if (cast != null) {
                try {
                    castMaxVolume = Objects.requireNonNull(cast.getPlaybackInfo()).getMaxVolume();
                    castVolume = Objects.requireNonNull(castController.getPlaybackInfo()).getCurrentVolume();
                } catch (Exception e) {
                    e.printStackTrace();
                    castActive = false;
                }
            }
        } else {
            castActive = false;
            hasActiveController = false;
        }
        // The controller card is shown only if the preference is on, even when a session was
        // found.
        hasActiveController = prefs.getBoolean("showMediaController", false) && hasActiveController;
        // Flag 8 is not-focusable; 10 adds dim-behind, and the dim level below then applies.
        int panelFlags = prefs.getBoolean("dimBehind", false) ? 10 : 8;
        (panelLayoutParams = new WindowManager.LayoutParams(-2, -2, windowType, panelFlags, -3)).dimAmount =
                prefs.getFloat("dimLevel", 0.4F);
        // The key-catching window needs different flags when the panel itself must receive volume
        // keys. That is the case when detectKeys is on and no accessibility service is delivering
        // them.
        int touchFlags = !(accessibilityEnabled = VolPanelUtils.isAccessibilityServiceEnabled(this)) && detectKeys
                ? 268697632 : 262152;
        // Preview always blocks touch and closes on an outside tap, whatever the user set.
        if (VolumePanelMain.previewMode) {
            blockTouch = true;
            clickOutside = true;
        }
        // Match-parent (-1) covers the screen so an outside touch can be caught; otherwise the
        // window wraps its content (-2).
        int touchSize = blockTouch && clickOutside ? -1 : -2;
        touchLayoutParams = new WindowManager.LayoutParams(touchSize, touchSize, windowType, touchFlags, -3);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the sizes below are the whole display.
        defaultDisplay.getRealMetrics(metrics);
        int height = screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        boolean landscape = configuration.orientation == 2;
        // In landscape the width is taken from the height, so sizing is based on the shorter side.
        // For example, on 2400x1080 landscape the width used is 1080.
        if (landscape) {
            screenWidth = height;
        }
        // The width preference is capped at 100 percent; 100 gives a scale of 1.0.
        float widthSetting = prefs.getInt("sliderWidthH", 100) / 100.0F;
        float widthScale = widthSetting > 1.0F ? 1.0F : widthSetting;
        float width = screenWidth;
        // The panel takes 95 percent of the width and the rest is split as two side margins. For
        // example, a width of 1080 gives a panel of 1026 and a margin of 27.
        int panelWidth = (int) (0.95F * width);
        int sliderAreaWidth = (int) (panelWidth * widthScale);
        int sideMargin = (int) (width * 0.05F) / 2;
        View wrapper = (LinearLayout) panelView.findViewById(R.id.wrapper);
        PanelTouchListener touchListener = new PanelTouchListener(this);
        LinearLayout shortcutContainer = (LinearLayout) panelView.findViewById(R.id.shortcutContainer);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) shortcutContainer.getLayoutParams();
        containerParams.gravity = shortcutGravity;
        shortcutContainer.setLayoutParams(containerParams);
        wrapper.setOnTouchListener(touchListener);
        shortcutContainer.setOnTouchListener(touchListener);
        (slidersContainer = (LinearLayout) panelView.findViewById(R.id.slidersContainer))
                .setOnTouchListener(touchListener);
        touchLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        (keyCatcherView = LayoutInflater.from(themeWrapper).inflate(R.layout.activity_back, null, false))
                .setOnTouchListener(touchListener);
        // Modes 2 and 3 are in-call and in-communication; either one shows the call slider.
        callActive = audioManager.getMode() == 2 || audioManager.getMode() == 3;
        alwaysCall = prefs.getBoolean("alwaysCall", false);
        TypedValue value = new TypedValue();
        Resources.Theme theme = themeWrapper.getTheme();
        theme.resolveAttribute(R.attr.prefTop, value, true);
        String backgroundKey = "vol_background";
        // Each colour key first looks for a theme-specific variant such as "vol_background" plus
        // the suffix, and falls back to the plain key.
        if (SliderPrefCalls.hasKey(new StringBuilder("vol_background"), themeSuffix, prefs)) {
            backgroundKey = "vol_background" + themeSuffix;
        }
        backgroundColor = prefs.getInt(backgroundKey, value.data);
        TypedValue tintValue = new TypedValue();
        theme.resolveAttribute(R.attr.prefIconTint, tintValue, true);
        String iconTintKey = "vol_icon_tint";
        if (SliderPrefCalls.hasKey(new StringBuilder("vol_icon_tint"), themeSuffix, prefs)) {
            iconTintKey = "vol_icon_tint" + themeSuffix;
        }
        int iconColor = prefs.getInt(iconTintKey, tintValue.data);
        String mergedTintKey = "vol_icon_tint2";
        if (SliderPrefCalls.hasKey(new StringBuilder("vol_icon_tint2"), themeSuffix, prefs)) {
            mergedTintKey = "vol_icon_tint2" + themeSuffix;
        }
        // The icon colour for icons merged into a filled slider defaults to the background colour,
        // so they stand out on the fill.
        int mergedIconColor = prefs.getInt(mergedTintKey, backgroundColor);
        iconTint = iconColor;
        startCollapsed = prefs.getBoolean("VolStartCollapsed", false);
        // Preview forces the cast and call sliders on so every row can be seen, and shows a themed
        // toast.
        if (VolumePanelMain.previewMode) {
            castActive = true;
            alwaysCall = true;
            Toast toast = new Toast(this);
            View toastView = LayoutInflater.from(themeWrapper).inflate(R.layout.toast2, null, false);
            TextView toastText = (TextView) toastView.findViewById(R.id.text);
            Drawable toastBackground = toastText.getBackground();
            toastBackground.setTint(backgroundColor);
            toastText.setBackground(toastBackground);
            toastText.setTextColor(iconColor);
            toast.setView(toastView);
            toast.setDuration(1);
            toast.show();
        }
        vibrator = (Vibrator) getSystemService("vibrator");
        bluetoothAudio = VolPanelUtils.hasBluetoothOutput(audioManager);
        (callSeekBar = (FlipSeekBar) panelView.findViewById(R.id.call)).setOnTouchListener(touchListener);
        // Stream 0 is voice call.
        callVolume = audioManager.getStreamVolume(0);
        callMaxVolume = audioManager.getStreamMaxVolume(0);
        // The call slider is only wired up when a call is active or "alwaysCall" is set; otherwise
        // it keeps its layout defaults.
        if (callActive || alwaysCall) {
            // Stream 6 is the Bluetooth SCO stream
            if (bluetoothAudio && audioManager.getStreamMaxVolume(6) >= callMaxVolume) {
                callUsesBtStream = true;
                callMaxVolume = audioManager.getStreamMaxVolume(6);
                if (audioManager.getStreamVolume(6) >= callVolume) {
                    callVolume = audioManager.getStreamVolume(6);
                }
            }
            callSeekBar.setMax(callMaxVolume);
            callSeekBar.setProgress(callVolume);
            // The last slider value is saved for the listeners to read back.
            prefs.edit().putInt("callVolSlider", callVolume).apply();
            callSeekBar.setOnSeekBarChangeListener(callSeekListener);
        }
        if (showLevel) {
            PrefTextCalls.showText(new StringBuilder().append(callVolume).append("/"), callMaxVolume, callLevelText);
        }
        (castSeekBar = (FlipSeekBar) panelView.findViewById(R.id.cast)).setOnTouchListener(touchListener);
        if (castActive) {
            castSeekBar.setMax(castMaxVolume);
            castSeekBar.setProgress(castVolume);
            prefs.edit().putInt("castVolSlider", castVolume).apply();
            castSeekBar.setOnSeekBarChangeListener(castSeekListener);
        }
        if (showLevel) {
            PrefTextCalls.showText(new StringBuilder().append(castVolume).append("/"), castMaxVolume, castLevelText);
        }
        (alarmSeekBar = (FlipSeekBar) panelView.findViewById(R.id.alarm)).setOnTouchListener(touchListener);
        alarmButton = (ImageView) panelView.findViewById(R.id.alarmClick);
        if (showAlarmPanel) {
            // Stream 4 is alarm.
            alarmVolume = audioManager.getStreamVolume(4);
            int streamMaxVolume = audioManager.getStreamMaxVolume(4);
            alarmSeekBar.setMax(streamMaxVolume);
            alarmSeekBar.setProgress(alarmVolume);
            prefs.edit().putInt("alarmVolSlider", alarmVolume).apply();
            alarmSeekBar.setOnSeekBarChangeListener(alarmSeekListener);
            alarmButton.setImageDrawable(AlarmHelper.getAlarmIcon(this).loadDrawable(this));
            alarmButton.setOnTouchListener(touchListener);
            alarmButton.setOnClickListener(new HorizontalVolumeClickListener(this, 7));
            if (showLevel) {
                alarmLevelText.setText(alarmVolume + "/" + streamMaxVolume);
            }
        }
        (sysSeekBar = (FlipSeekBar) panelView.findViewById(R.id.sys)).setOnTouchListener(touchListener);
        sysButton = (ImageView) panelView.findViewById(R.id.sysClick);
        // Stream 1 is system. It is read even when the slider is hidden because sysMaxVolume is
        // used elsewhere.
        sysVolume = audioManager.getStreamVolume(1);
        int sysMax = sysMaxVolume = audioManager.getStreamMaxVolume(1);
        if (showSysPanel) {
            sysSeekBar.setMax(sysMax);
            sysSeekBar.setProgress(sysVolume);
            prefs.edit().putInt("sysVolSlider", sysVolume).apply();
            sysSeekBar.setOnSeekBarChangeListener(sysSeekListener);
            sysButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_android_black_24dp));
            sysButton.setOnTouchListener(touchListener);
            sysButton.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 7));
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(sysVolume).append("/"), sysMaxVolume, sysLevelText);
            }
        }
        brightPanel = (LinearLayout) panelView.findViewById(R.id.brightPanel);
        alarmPanel = (LinearLayout) panelView.findViewById(R.id.alarmPanel);
        sysPanel = (LinearLayout) panelView.findViewById(R.id.sysPanel);
        mediaPanel = (LinearLayout) panelView.findViewById(R.id.mediaPanel);
        ringPanel = (LinearLayout) panelView.findViewById(R.id.ringPanel);
        notifPanel = (LinearLayout) panelView.findViewById(R.id.notifPanel);
        castPanel = (LinearLayout) panelView.findViewById(R.id.castPanel);
        callPanel = (LinearLayout) panelView.findViewById(R.id.callPanel);
        LinearLayout mainContainer = (LinearLayout) panelView.findViewById(R.id.mainContainer);
        View mediaControllerView = panelView.findViewById(R.id.mediaController);
        // In landscape the controller card goes first, left of the sliders, instead of stacked
        // above them.
        if (landscape && hasActiveController) {
            mainContainer.removeView(mediaControllerView);
            mainContainer.addView(mediaControllerView, 0);
        }
        mainContainer.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mainContainer.setOnTouchListener(touchListener);
        try {
            // The stored order lists panel keys. If parsing fails, the whole block is skipped and
            // the layout file's own order stays.
            String items = prefs.getString("volumePanelItemsHo", "bright,sys,alarm,media,notif,ring,cast,call");
            List<String> order = new ArrayList<>(Arrays.asList(items.split(",")));
            // No stored order yet: build one from the older "<item>PanPos" integers and save it,
            // so this runs only once.
            if (!prefs.contains("volumePanelItemsHo")) {
                // Build the stored order from the older per-panel positions
                ArrayList<String> migrated = new ArrayList<>(Arrays.asList(
                        "call,cast,ring,notif,media,alarm,sys,bright".split(",")));
                for (String item : order) {
                    // If no old position is stored, the default is the item's index in the default
                    // order, mirrored for the bottom layout.
                    int position = prefs.getInt(item + "PanPos",
                            bottomPosition ? VolPanelUtils.reverseIndex(order.indexOf(item)) : order.indexOf(item));
                    try {
                        // Remove then insert puts the item at that slot and drops whatever was
                        // there. A position out of range throws, and the item is appended instead.
                        migrated.remove(position);
                        migrated.add(position, item);
                    } catch (Exception e) {
                        migrated.add(migrated.size(), item);
                    }
                }
                // Items dropped by the slot replacement are appended so all eight keys are always
                // present.
                if (!migrated.contains("call")) {
                    migrated.add("call");
                }
                if (!migrated.contains("cast")) {
                    migrated.add("cast");
                }
                if (!migrated.contains("ring")) {
                    migrated.add("ring");
                }
                if (!migrated.contains("notif")) {
                    migrated.add("notif");
                }
                if (!migrated.contains("media")) {
                    migrated.add("media");
                }
                if (!migrated.contains("alarm")) {
                    migrated.add("alarm");
                }
                if (!migrated.contains("sys")) {
                    migrated.add("sys");
                }
                if (!migrated.contains("bright")) {
                    migrated.add("bright");
                }
                prefs.edit().putString("volumePanelItemsHo", TextUtils.join(",", migrated)).apply();
                order = migrated;
            }
            // addView appends at the end, so the list is reversed for the top layout: the first
            // stored key ends up nearest the screen edge.
            if (!bottomPosition) {
                Collections.reverse(order);
            }
            for (String item : order) {
                // Each key moves its panel to the end of the container. Unknown keys match
                // nothing, and duplicates just move the panel again.
                try {
                    if (item.equals("call")) {
                        slidersContainer.removeView(callPanel);
                        slidersContainer.addView(callPanel);
                    }
                    if (item.equals("cast")) {
                        slidersContainer.removeView(castPanel);
                        slidersContainer.addView(castPanel);
                    }
                    if (item.equals("ring")) {
                        slidersContainer.removeView(ringPanel);
                        slidersContainer.addView(ringPanel);
                    }
                    if (item.equals("notif")) {
                        slidersContainer.removeView(notifPanel);
                        slidersContainer.addView(notifPanel);
                    }
                    if (item.equals("media")) {
                        slidersContainer.removeView(mediaPanel);
                        slidersContainer.addView(mediaPanel);
                    }
                    if (item.equals("sys")) {
                        slidersContainer.removeView(sysPanel);
                        slidersContainer.addView(sysPanel);
                    }
                    if (item.equals("alarm")) {
                        slidersContainer.removeView(alarmPanel);
                        slidersContainer.addView(alarmPanel);
                    }
                    if (item.equals("bright")) {
                        slidersContainer.removeView(brightPanel);
                        slidersContainer.addView(brightPanel);
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        (brightSeekBar = (FlipSeekBar) panelView.findViewById(R.id.bright)).setOnTouchListener(touchListener);
        brightButton = (ImageView) panelView.findViewById(R.id.brightClick);
        brightSettingsButton = (ImageView) panelView.findViewById(R.id.brightSet);
        if (showBrightPanel) {
            // If the brightness setting is missing, the error is printed and brightness keeps its
            // previous value.
            try {
                brightness = Settings.System.getInt(contentResolver, "screen_brightness");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // A stored "maxBrightness" overrides the device maximum.
            int maxBrightness = prefs.getInt("maxBrightness", VolPanelUtils.getPowerBrightnessOn(serviceInstance));
            brightSeekBar.setMax(maxBrightness);
            brightSeekBar.setProgress(brightness);
            prefs.edit().putInt("brightVolSlider", brightness).apply();
            brightSeekBar.setOnSeekBarChangeListener(brightSeekListener);
            brightButton.setImageDrawable(BrightnessHelper.getBrightnessIcon(this).loadDrawable(this));
            brightButton.setOnTouchListener(touchListener);
            brightButton.setOnClickListener(new HorizontalClickListener(this, 5));
            brightSettingsButton.setOnClickListener(new HorizontalShortcutClickListener(this, 5));
            if (showLevel) {
                // Percent of the maximum. For example, 128 of 255 gives 50.
                int percent = (int) ((float) ((double) brightness / maxBrightness) * 100.0F);
                brightLevelText.setText(getResources().getString(R.string.corner_scalev, Integer.valueOf(percent)));
            }
        }
        (ringSeekBar = (FlipSeekBar) panelView.findViewById(R.id.ring)).setOnTouchListener(touchListener);
        ringSettingsButton = (ImageView) panelView.findViewById(R.id.ringSettings);
        // Stream 2 is ring.
        ringVolume = audioManager.getStreamVolume(2);
        int ringMax = ringMaxVolume = audioManager.getStreamMaxVolume(2);
        if (showRingPanel) {
            ringSeekBar.setMax(ringMax);
            ringSeekBar.setProgress(ringVolume);
            ringSeekBar.setOnSeekBarChangeListener(ringSeekListener);
            ringSettingsButton.setOnClickListener(new HorizontalShortcutClickListener(this, 0));
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(ringVolume).append("/"), ringMaxVolume, ringLevelText);
            }
        }
        (notifSeekBar = (FlipSeekBar) panelView.findViewById(R.id.notif)).setOnTouchListener(touchListener);
        // Stream 5 is notification.
        notifVolume = audioManager.getStreamVolume(5);
        int notifMax = notifMaxVolume = audioManager.getStreamMaxVolume(5);
        if (showNotifPanel) {
            notifSeekBar.setMax(notifMax);
            notifSeekBar.setProgress(notifVolume);
            // Only a non-zero level is saved, so the stored value can restore sound after a mute.
            if (notifVolume >= 1) {
                prefs.edit().putInt("notifVolSlider", notifVolume).apply();
            }
            notifSeekBar.setOnSeekBarChangeListener(notifSeekListener);
            if (showLevel) {
                PrefTextCalls.showText(new StringBuilder().append(notifVolume).append("/"), notifMaxVolume, notifLevelText);
            }
        }
        (mediaSeekBar = (FlipSeekBar) panelView.findViewById(R.id.media)).setOnTouchListener(touchListener);
        // Stream 3 is music. The media slider is always shown, so it is set up without a
        // preference check.
        mediaVolume = audioManager.getStreamVolume(3);
        mediaMaxVolume = audioManager.getStreamMaxVolume(3);
        // Same Bluetooth stream switch as the call slider, here for media.
        if (bluetoothAudio && audioManager.getStreamMaxVolume(6) >= mediaMaxVolume) {
            mediaUsesBtStream = true;
            mediaMaxVolume = audioManager.getStreamMaxVolume(6);
            if (audioManager.getStreamVolume(6) >= mediaVolume) {
                mediaVolume = audioManager.getStreamVolume(6);
            }
        }
        if (showLevel) {
            PrefTextCalls.showText(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
        }
        mediaSeekBar.setMax(mediaMaxVolume);
        mediaSeekBar.setProgress(mediaVolume);
        // As for notifications, zero is not saved so unmuting can return to the last audible
        // level.
        if (mediaVolume >= 1) {
            prefs.edit().putInt("mediaVolSlider", mediaVolume).apply();
        }
        mediaSeekBar.setOnSeekBarChangeListener(mediaSeekListener);
        ImageView castClick = castButton = (ImageView) panelView.findViewById(R.id.castClick);
        if (castActive) {
            castClick.setOnTouchListener(touchListener);
            castButton.setOnClickListener(new HorizontalVolumeClickListener(this, 0));
        }
        callButton = (ImageView) panelView.findViewById(R.id.callClick);
        if (callActive) {
            int callIcon = audioManager.isSpeakerphoneOn() ? R.drawable.ring : R.drawable.ic_call_black_24dp;
            callButton.setImageDrawable(AppCompatResources.getDrawable(this, callIcon));
            callButton.setOnTouchListener(touchListener);
            callButton.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 0));
        }
        (musicButton = (ImageView) panelView.findViewById(R.id.musicClick)).setOnTouchListener(touchListener);
        musicButton.setOnClickListener(new HorizontalClickListener(this, 0));
        musicButton.setOnLongClickListener(new HorizontalLongClickListener(this, 0));
        ImageView ringClick = ringButton = (ImageView) panelView.findViewById(R.id.ringclick);
        if (showRingPanel) {
            ringClick.setImageDrawable(RingerModeHelper.getRingerModeIcon(this).loadDrawable(this));
            ringButton.setOnTouchListener(touchListener);
            ringButton.setOnClickListener(new HorizontalVolumeClickListener(this, 1));
        }
        if (showNotifPanel) {
            (notifButton = (ImageView) panelView.findViewById(R.id.notifclick))
                    .setImageDrawable(AppCompatResources.getDrawable(this,
                    notifVolume >= 1 ? R.drawable.ic_baseline_speaker_notes_24
                    : R.drawable.ic_baseline_speaker_notes_off_24));
            notifButton.setOnTouchListener(touchListener);
            notifButton.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 1));
        }
        // The key catcher takes focus only when the panel itself must receive the volume keys.
        if (!accessibilityEnabled && detectKeys) {
            keyCatcherView.setFocusableInTouchMode(true);
            keyCatcherView.setFocusable(true);
        }
        boolean invertButtons = prefs.getBoolean("invertButtons", false);
        keyCatcherView.setOnKeyListener(new HorizontalKeyListener(this, invertButtons));
        // Icon priority: a Bluetooth output overrides a wired headset, which overrides the in-call
        // icon.
        if (VolPanelUtils.hasWiredHeadsetConnected(audioManager)) {
            callButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_headset_mic_black_24dp));
        }
        if (bluetoothAudio) {
            callButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.call_bt));
        }
        int borderThickness = prefs.getInt("vol_boarder_thickness", 1);
        int borderColor = prefs.getInt("vol_boarder_tint" + themeSuffix, iconTint);
        boolean fillSlider = prefs.getBoolean("fillStyle", false);
        boolean fillVertical = prefs.getBoolean("fillVertically", false) && fillSlider && showLevel;
        float fillWidth = prefs.getInt("fillWidth", 90) / 100.0F;
        // Height preference times 1.2 scales the corner radii. For example, 100 and 30 give a
        // radius of 36.
        float sizeScale = prefs.getInt("sliderHeightH", 100) / 100.0F * 1.2F;
        int cornerRadius = (int) (prefs.getInt("cornerScale", 30) * sizeScale);
        int fillRadius = (int) (prefs.getInt("fillRadii", 20) * sizeScale);
        // Wide fills get a smaller outer corner so the fill's corner stays inside it. For example,
        // 36 becomes 28.
        if (fillWidth > 0.75F) {
            cornerRadius = (int) (cornerRadius * 0.8F);
        }
        hideSettings = prefs.getBoolean("hideSets", false);
        topBackground = VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderColor, borderThickness,
                cornerRadius);
        slidersBackground = VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderColor,
                borderThickness, cornerRadius);
        bottomBackground = VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderColor,
                borderThickness, cornerRadius);
        middleBackground = VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderColor,
                borderThickness, cornerRadius);
        LayerDrawable controllerBackground = VolPanelUtils.createBackgroundDrawable(this, backgroundColor,
                borderColor, borderThickness, cornerRadius);
        int background = backgroundColor;
        // The inner card background has no border and a radius reduced by the border width, so it
        // fits inside the outer outline.
        LayerDrawable controllerInnerBackground = VolPanelUtils.createBackgroundDrawable(this, background,
                background, 0, cornerRadius - borderThickness);
        GradientDrawable controllerOutline = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.round_back_vol);
        controllerOutline.setCornerRadius(cornerRadius);
        controllerOutline.setColor(0);
        int sliderColor = SliderPrefCalls.hasKey(new StringBuilder("slideTint"), themeSuffix, prefs)
                ? prefs.getInt("slideTint" + themeSuffix, getColor(R.color.teal))
                : prefs.getInt("slideTint", getColor(R.color.teal));
        // The default track colour is the slider colour at alpha 155.
        int sliderOffColor = prefs.getInt("slideTintOff" + themeSuffix,
                Color.argb(155, Color.red(sliderColor), Color.green(sliderColor), Color.blue(sliderColor)));
        thumbColor = prefs.getInt("thumbTint" + themeSuffix, sliderColor);
        // Filled sliders hide the thumb, so its colour is forced to the slider colour.
        if (fillSlider) {
            thumbColor = sliderColor;
        }
        // Visibility 8 is GONE, so hidden level labels take no room.
        if (!showLevel) {
            castLevelText.setVisibility(8);
            callLevelText.setVisibility(8);
            ringLevelText.setVisibility(8);
            mediaLevelText.setVisibility(8);
            notifLevelText.setVisibility(8);
            sysLevelText.setVisibility(8);
            brightLevelText.setVisibility(8);
            alarmLevelText.setVisibility(8);
            // The media card's texts take this colour as well, so it is read with the levels
            // hidden too (left at 0 they would be transparent).
            textColor = prefs.getInt(SliderPrefCalls.hasKey(new StringBuilder("vol_text_colour"), themeSuffix, prefs)
                    ? "vol_text_colour" + themeSuffix : "vol_text_colour", sliderColor);
        } else {
            int defaultTextColor;
            // With text drawn on top of a vertical fill, the text uses the background colour and a
            // bold typeface (1) so it reads on the fill. A merged icon colour of -1 (white) is
            // used instead.
            if (fillVertical) {
                defaultTextColor = backgroundColor;
                if (mergedIconColor == -1) {
                    defaultTextColor = mergedIconColor;
                }
                castLevelText.setTypeface(null, 1);
                callLevelText.setTypeface(null, 1);
                ringLevelText.setTypeface(null, 1);
                mediaLevelText.setTypeface(null, 1);
                notifLevelText.setTypeface(null, 1);
                sysLevelText.setTypeface(null, 1);
                brightLevelText.setTypeface(null, 1);
                alarmLevelText.setTypeface(null, 1);
            } else {
                defaultTextColor = sliderColor;
            }
            String textColorKey;
            if (SliderPrefCalls.hasKey(new StringBuilder("vol_text_colour"), themeSuffix, prefs)) {
                textColorKey = "vol_text_colour" + themeSuffix;
            } else {
                textColorKey = "vol_text_colour";
            }
            int levelColor = textColor = prefs.getInt(textColorKey, defaultTextColor);
            castLevelText.setTextColor(levelColor);
            callLevelText.setTextColor(textColor);
            ringLevelText.setTextColor(textColor);
            mediaLevelText.setTextColor(textColor);
            notifLevelText.setTextColor(textColor);
            sysLevelText.setTextColor(textColor);
            brightLevelText.setTextColor(textColor);
            alarmLevelText.setTextColor(textColor);
        }
        tintMode = PorterDuff.Mode.SRC_IN;
        callSettingsButton = (ImageView) panelView.findViewById(R.id.callSettings);
        expandMediaButton = (ImageView) panelView.findViewById(R.id.expandmedia);
        expandRingButton = (ImageView) panelView.findViewById(R.id.expandring);
        expandCallButton = (ImageView) panelView.findViewById(R.id.expandcall);
        expandCastButton = (ImageView) panelView.findViewById(R.id.expandcast);
        callContainer = (LinearLayout) panelView.findViewById(R.id.callCont);
        castContainer = (LinearLayout) panelView.findViewById(R.id.castCont);
        ringContainer = (LinearLayout) panelView.findViewById(R.id.ringCont);
        notifContainer = (LinearLayout) panelView.findViewById(R.id.notifCont);
        mediaContainer = (LinearLayout) panelView.findViewById(R.id.mediaCont);
        alarmContainer = (LinearLayout) panelView.findViewById(R.id.alarmCont);
        sysContainer = (LinearLayout) panelView.findViewById(R.id.sysCont);
        brightContainer = (LinearLayout) panelView.findViewById(R.id.brightCont);
        slidersContainer.setBackground(slidersBackground);
        if (hideSettings) {
            ringSettingsButton.setVisibility(8);
            brightSettingsButton.setVisibility(8);
            callSettingsButton.setVisibility(8);
        }
        // Merging icons needs the fill style and a fill at least half the row high. Merged icons
        // cannot also sit beside the slider.
        boolean mergeIcons = prefs.getBoolean("mergeIcons", true) && fillSlider;
        boolean nextToSlider = prefs.getBoolean("flipIcons", false);
        if (fillWidth < 0.5F) {
            mergeIcons = false;
            fillVertical = false;
        }
        if (mergeIcons) {
            nextToSlider = false;
        }
        // Icons either sit inside the filled slider (merged) or beside it
        if (callActive || alwaysCall) {
            // Moving a button into its container at index 2 puts it beside or over the slider.
            // Merged icons use the merged colour so they show on the fill.
            if (mergeIcons || nextToSlider) {
                callPanel.removeView(callButton);
                callContainer.addView(callButton, 2);
                if (mergeIcons) {
                    callButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    callButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                callButton.setColorFilter(iconColor, tintMode);
            }
            callSettingsButton.setColorFilter(iconColor, tintMode);
        }
        if (castActive) {
            if (mergeIcons || nextToSlider) {
                castPanel.removeView(castButton);
                castContainer.addView(castButton, 2);
                if (mergeIcons) {
                    castButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    castButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                castButton.setColorFilter(iconColor, tintMode);
            }
        }
        if (showRingPanel) {
            if (mergeIcons || nextToSlider) {
                ringPanel.removeView(ringButton);
                ringContainer.addView(ringButton, 2);
                if (mergeIcons) {
                    ringButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    ringButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                ringButton.setColorFilter(iconColor, tintMode);
            }
            ringSettingsButton.setColorFilter(iconColor, tintMode);
        }
        if (showNotifPanel) {
            if (mergeIcons || nextToSlider) {
                notifPanel.removeView(notifButton);
                notifContainer.addView(notifButton, 2);
                if (mergeIcons) {
                    notifButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    notifButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                notifButton.setColorFilter(iconColor, tintMode);
            }
        }
        if (mergeIcons || nextToSlider) {
            mediaPanel.removeView(musicButton);
            mediaContainer.addView(musicButton, 2);
            if (mergeIcons) {
                musicButton.setColorFilter(mergedIconColor, tintMode);
            } else {
                musicButton.setColorFilter(iconColor, tintMode);
            }
        } else {
            musicButton.setColorFilter(iconColor, tintMode);
        }
        if (showAlarmPanel) {
            if (mergeIcons || nextToSlider) {
                alarmPanel.removeView(alarmButton);
                alarmContainer.addView(alarmButton, 2);
                if (mergeIcons) {
                    alarmButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    alarmButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                alarmButton.setColorFilter(iconColor, tintMode);
            }
        }
        if (showSysPanel) {
            if (mergeIcons || nextToSlider) {
                sysPanel.removeView(sysButton);
                sysContainer.addView(sysButton, 2);
                if (mergeIcons) {
                    sysButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    sysButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                sysButton.setColorFilter(iconColor, tintMode);
            }
        }
        if (showBrightPanel) {
            if (mergeIcons || nextToSlider) {
                brightPanel.removeView(brightButton);
                brightContainer.addView(brightButton, 2);
                if (mergeIcons) {
                    brightButton.setColorFilter(mergedIconColor, tintMode);
                } else {
                    brightButton.setColorFilter(iconColor, tintMode);
                }
            } else {
                brightButton.setColorFilter(iconColor, tintMode);
            }
            brightSettingsButton.setColorFilter(iconColor, tintMode);
        }
        if (startCollapsed) {
            // The collapsed arrow points toward where the panel expands: down for the top layout,
            // up for the bottom one.
            Drawable expandArrow = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
            if (bottomPosition) {
                expandArrow = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_up_black_24dp);
            }
            expandMediaButton.setImageDrawable(expandArrow);
            expandMediaButton.setColorFilter(iconColor, tintMode);
            expandRingButton.setImageDrawable(expandArrow);
            expandRingButton.setColorFilter(iconColor, tintMode);
            if (callActive) {
                expandCallButton.setImageDrawable(expandArrow);
                expandCallButton.setColorFilter(iconColor, tintMode);
            }
            if (castActive) {
                expandCastButton.setImageDrawable(expandArrow);
                expandCastButton.setColorFilter(iconColor, tintMode);
            }
        }
        int sdkInt = Build.VERSION.SDK_INT;
        boolean atLeastP = sdkInt >= 28;
        boolean atLeastQ = sdkInt >= 29;
        boolean atLeastN = sdkInt >= 24;
        boolean canWriteSecure = VolPanelUtils.hasWriteSecureSettings(this);
        // Screenshot, lock, split and power act through the accessibility service, so they need it
        // enabled. Screenshot and lock also need API 28, split needs API 24, and live caption
        // needs API 29 plus secure-settings write access.
        showScreenshot = prefs.getBoolean("showShot", false) && accessibilityEnabled && atLeastP;
        screenshotIcon = (ImageView) panelView.findViewById(R.id.shot);
        screenshotPanel = (LinearLayout) panelView.findViewById(R.id.screenshot);
        showRingMode = prefs.getBoolean("showRing", false);
        ringModeIcon = (ImageView) panelView.findViewById(R.id.ringm);
        ringModePanel = (LinearLayout) panelView.findViewById(R.id.ringMode);
        showLiveCap = prefs.getBoolean("showLiveCap", false) && canWriteSecure && atLeastQ;
        liveCapIcon = (ImageView) panelView.findViewById(R.id.cap);
        liveCapPanel = (LinearLayout) panelView.findViewById(R.id.liveCap);
        showVolPanel = prefs.getBoolean("showVp", false);
        volPanelIcon = (ImageView) panelView.findViewById(R.id.vp);
        volPanelShortcut = (LinearLayout) panelView.findViewById(R.id.volPanel);
        showPower = prefs.getBoolean("showPower", false) && accessibilityEnabled;
        powerIcon = (ImageView) panelView.findViewById(R.id.power);
        powerMenuPanel = (LinearLayout) panelView.findViewById(R.id.powerMenu);
        showOrientation = prefs.getBoolean("showOrient", false) && Settings.System.canWrite(this);
        orientationIcon = (ImageView) panelView.findViewById(R.id.orient);
        orientationPanel = (LinearLayout) panelView.findViewById(R.id.orientation);
        showMute = prefs.getBoolean("showMute", false);
        muteIcon = (ImageView) panelView.findViewById(R.id.mute);
        mutePanel = (LinearLayout) panelView.findViewById(R.id.muteMicrophone);
        showLock = prefs.getBoolean("showLockA", false) && accessibilityEnabled && atLeastP;
        lockIcon = (ImageView) panelView.findViewById(R.id.lock);
        lockPanel = (LinearLayout) panelView.findViewById(R.id.screenLock);
        showSplit = prefs.getBoolean("showSplit", false) && accessibilityEnabled && atLeastN;
        splitIcon = (ImageView) panelView.findViewById(R.id.split);
        splitPanel = (LinearLayout) panelView.findViewById(R.id.splitScreen);
        showAssistant = prefs.getBoolean("showAssistant", false);
        assistantIcon = (ImageView) panelView.findViewById(R.id.assistant);
        assistantPanel = (LinearLayout) panelView.findViewById(R.id.googleAssistant);
        showFlashlight = prefs.getBoolean("showFlashlight", false);
        flashIcon = (ImageView) panelView.findViewById(R.id.flash);
        flashlightPanel = (LinearLayout) panelView.findViewById(R.id.flashLight);
        showBluetooth = prefs.getBoolean("showBluetooth", false);
        bluetoothIcon = (ImageView) panelView.findViewById(R.id.bt);
        bluetoothPanel = (LinearLayout) panelView.findViewById(R.id.blueTooth);
        LinearLayout topShortcuts = (LinearLayout) panelView.findViewById(R.id.topShortcuts);
        LinearLayout middleShortcuts = (LinearLayout) panelView.findViewById(R.id.middleShortcuts);
        LinearLayout bottomShortcuts = (LinearLayout) panelView.findViewById(R.id.bottomShortcuts);
        shortcutContainer.setOnTouchListener(touchListener);
        // All three shortcut rows share one params object, so they take the same gravity.
        LinearLayout.LayoutParams shortcutRowParams = (LinearLayout.LayoutParams) topShortcuts.getLayoutParams();
        shortcutRowParams.gravity = shortcutGravity;
        topShortcuts.setBackground(topBackground);
        topShortcuts.setLayoutParams(shortcutRowParams);
        bottomShortcuts.setBackground(bottomBackground);
        bottomShortcuts.setLayoutParams(shortcutRowParams);
        middleShortcuts.setBackground(middleBackground);
        middleShortcuts.setLayoutParams(shortcutRowParams);
        // Each shortcut is styled only when shown; the else branches hide it if its permission
        // check fails.
        if (showScreenshot) {
            screenshotIcon.setColorFilter(iconColor, tintMode);
            if (accessibilityEnabled) {
                screenshotPanel.setOnTouchListener(touchListener);
                screenshotPanel.setOnClickListener(new HorizontalShortcutClickListener(this, 1));
            } else {
                screenshotPanel.setVisibility(8);
            }
        }
        if (showRingMode) {
            ringModeIcon.setColorFilter(iconColor, tintMode);
            ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(serviceInstance));
            ringModePanel.setOnTouchListener(touchListener);
            ringModePanel.setOnClickListener(new HorizontalVolumeClickListener(this, 2));
        }
        if (showLiveCap) {
            liveCapIcon.setImageIcon(CaptionsHelper.getCaptionsIcon(this));
            liveCapIcon.setColorFilter(iconColor, tintMode);
            if (canWriteSecure) {
                liveCapPanel.setOnTouchListener(touchListener);
                liveCapPanel.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 2));
            } else {
                liveCapPanel.setVisibility(8);
            }
        }
        if (showVolPanel) {
            volPanelIcon.setColorFilter(iconColor, tintMode);
            volPanelShortcut.setOnTouchListener(touchListener);
            volPanelShortcut.setOnClickListener(new HorizontalClickListener(this, 1));
        }
        if (showPower) {
            powerIcon.setColorFilter(iconColor, tintMode);
            if (accessibilityEnabled) {
                powerMenuPanel.setOnTouchListener(touchListener);
                powerMenuPanel.setOnClickListener(new HorizontalShortcutClickListener(this, 2));
            } else {
                powerMenuPanel.setVisibility(8);
            }
        }
        if (showOrientation) {
            orientationIcon.setImageIcon(AutoRotateHelper.getAutoRotateIcon(this));
            orientationIcon.setColorFilter(iconColor, tintMode);
            if (Settings.System.canWrite(this)) {
                orientationPanel.setOnTouchListener(touchListener);
                orientationPanel.setOnClickListener(new HorizontalVolumeClickListener(this, 3));
            } else {
                orientationPanel.setVisibility(8);
            }
        }
        if (showMute) {
            muteIcon.setImageDrawable(AppCompatResources.getDrawable(this,
                    audioManager.isMicrophoneMute() ? R.drawable.ic_mic_off_black_24dp
                    : R.drawable.ic_mic_black_24dp));
            muteIcon.setColorFilter(iconColor, tintMode);
            mutePanel.setOnTouchListener(touchListener);
            mutePanel.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 3));
        }
        if (showSplit) {
            splitIcon.setColorFilter(iconColor, tintMode);
            if (accessibilityEnabled) {
                splitPanel.setOnTouchListener(touchListener);
                splitPanel.setOnClickListener(new HorizontalClickListener(this, 2));
            } else {
                splitPanel.setVisibility(8);
            }
        }
        if (showLock) {
            lockIcon.setColorFilter(iconColor, tintMode);
            if (accessibilityEnabled) {
                lockPanel.setOnTouchListener(touchListener);
                lockPanel.setOnClickListener(new HorizontalShortcutClickListener(this, 3));
            } else {
                lockPanel.setVisibility(8);
            }
        }
        if (showAssistant) {
            assistantIcon.setColorFilter(iconColor, tintMode);
            assistantPanel.setOnTouchListener(touchListener);
            assistantPanel.setOnClickListener(new HorizontalVolumeClickListener(this, 4));
        }
        if (showFlashlight) {
            flashIcon.setImageIcon(Icon.createWithResource(this, R.drawable.flashon));
            flashIcon.setColorFilter(iconColor, tintMode);
            flashIcon.setAlpha(FlashlightHelper.isFlashlightOn(this) ? 1.0F : 0.5F);
            flashlightPanel.setOnTouchListener(touchListener);
            flashlightPanel.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 4));
        }
        // The Bluetooth tile watches adapter and device connection changes to keep its icon
        // current. The receiver is only registered when the tile is shown.
        if (showBluetooth) {
            IntentFilter bluetoothFilter =
                    new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
            bluetoothFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            bluetoothFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            registerReceiver(bluetoothReceiver, bluetoothFilter);
            headsetListenerRegistered = true;
            Icon icon;
            if (bluetoothAudio) {
                icon = Icon.createWithResource(getApplicationContext(),
                        R.drawable.ic_bluetooth_connected_black_24dp);
            } else {
                icon = BluetoothStateHelper.getIcon(this);
            }
            bluetoothIcon.setImageIcon(icon);
            bluetoothIcon.setColorFilter(iconColor, tintMode);
            bluetoothPanel.setOnTouchListener(touchListener);
            bluetoothPanel.setOnClickListener(new HorizontalClickListener(this, 3));
            bluetoothPanel.setOnLongClickListener(new HorizontalLongClickListener(this, 1));
        }
        String shortcuts = prefs.getString("volumeShortcuts",
                "liveCap,vp,power,mute,rotate,split,lock,bt,flash,assist,shot,ring");
        List<String> shortcutOrder = new ArrayList<>(Arrays.asList(shortcuts.split(",")));
        // Reversed to match the row filling order used below.
        Collections.reverse(shortcutOrder);
        shortcutPanels = new ArrayList<>();
        for (String item : shortcutOrder) {
            if (showScreenshot && item.equals("shot")) {
                shortcutPanels.add(screenshotPanel);
            }
            if (showRingMode && item.equals("ring")) {
                shortcutPanels.add(ringModePanel);
            }
            if (showLiveCap && item.equals("liveCap")) {
                shortcutPanels.add(liveCapPanel);
            }
            if (showPower && item.equals("power")) {
                shortcutPanels.add(powerMenuPanel);
            }
            if (showAssistant && item.equals("assist")) {
                shortcutPanels.add(assistantPanel);
            }
            if (showFlashlight && item.equals("flash")) {
                shortcutPanels.add(flashlightPanel);
            }
            if (showBluetooth && item.equals("bt")) {
                shortcutPanels.add(bluetoothPanel);
            }
            if (showOrientation && item.equals("rotate")) {
                shortcutPanels.add(orientationPanel);
            }
            if (showMute && item.equals("mute")) {
                shortcutPanels.add(mutePanel);
            }
            if (showLock && item.equals("lock")) {
                shortcutPanels.add(lockPanel);
            }
            if (showSplit && item.equals("split")) {
                shortcutPanels.add(splitPanel);
            }
            if (showVolPanel && item.equals("vp")) {
                shortcutPanels.add(volPanelShortcut);
            }
        }
        // Sizes in dp are turned into pixels (unit 1); the base text size is already in pixels
        // (unit 0).
        int basePadding = (int) TypedValue.applyDimension(1, 14.0F, getResources().getDisplayMetrics());
        itemSize = (int) TypedValue.applyDimension(1, 52.0F, getResources().getDisplayMetrics());
        int controllerHeight = (int) TypedValue.applyDimension(1, 132.0F, getResources().getDisplayMetrics());
        int baseTextSize = (int) TypedValue.applyDimension(0, 14.0F, getResources().getDisplayMetrics());
        float heightScale = prefs.getInt("sliderHeightH", 90) / 100.0F;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int spacing = (int) TypedValue.applyDimension(1, 8.0F, displayMetrics);
        // The media row is always counted, hence the constant 1. Cast and call add a row when
        // active, the rest when enabled.
        int sliderCount = (castActive ? 1 : 0) + 1 + (!callActive && !alwaysCall ? 0 : 1) + (showRingPanel ? 1 : 0)
                + (showNotifPanel ? 1 : 0) + (showBrightPanel ? 1 : 0) + (showAlarmPanel ? 1 : 0)
                + (showSysPanel ? 1 : 0);
        // Shortcuts add one row, and a second row from six tiles on. For example, 3 sliders and 7
        // tiles give 5 rows.
        int rowCount = sliderCount + (shortcutPanels.size() >= 1 ? 1 : 0) + (shortcutPanels.size() >= 6 ? 1 : 0);
        int baseItemSize = itemSize;
        // Height per row is (52dp + 8dp) times the height scale. The controller card is added in
        // portrait only, since in landscape it sits beside the sliders.
        int panelHeight = (int) ((baseItemSize + spacing) * heightScale) * rowCount
                + (hasActiveController && !landscape ? controllerHeight + sideMargin : 0);
        int totalHeight = panelHeight + sideMargin;
        int availableHeight = screenHeight;
        // Shrink everything when the panel would not fit on screen
        if (totalHeight > availableHeight) {
            heightScale *= (float) availableHeight / totalHeight * 0.95F;
        }
        float fillScale = fillWidth > 100.0F ? (int) (fillWidth * 0.33F) : fillWidth;
        int iconPadding = heightScale < 1.0F ? (int) (basePadding * heightScale) : basePadding;
        // The fill is the scaled row height times the fill fraction, centred by the inset below.
        int fillSize = (int) (baseItemSize * heightScale * fillScale);
        int fillBorder = prefs.getInt("fillboarder", 2);
        itemSize = (int) (itemSize * heightScale);
        int textSize = (int) (baseTextSize * heightScale);
        int smallSpacing = (int) TypedValue.applyDimension(1, 4.0F, getResources().getDisplayMetrics());
        int scaledItemSize = itemSize;
        int fillInset = (scaledItemSize - fillSize) / 2;
        // Integer division, so a partial tile does not count. For example, 1026 / 156 gives 6
        // tiles per row.
        int perRow = Math.round(sliderAreaWidth / scaledItemSize);
        boolean bottom = bottomPosition;
        // The first row is the one nearest the sliders in each layout, so tiles fill outward from
        // them.
        ViewGroup firstRow;
        if (bottom) {
            firstRow = bottomShortcuts;
        } else {
            firstRow = topShortcuts;
        }
        ViewGroup lastRow;
        if (bottom) {
            lastRow = topShortcuts;
        } else {
            lastRow = bottomShortcuts;
        }
        for (LinearLayout shortcut : shortcutPanels) {
            shortcutContainer.removeView(shortcut);
            // Tiles go to the first row until it holds perRow, then the middle row. Any overflow
            // all goes to the last row without a limit.
            if (firstRow.getChildCount() < perRow) {
                firstRow.addView(shortcut);
            } else if (middleShortcuts.getChildCount() < perRow) {
                middleShortcuts.addView(shortcut);
            } else {
                lastRow.addView(shortcut);
            }
        }
        // Empty rows are hidden so they leave no gap or border.
        if (topShortcuts.getChildCount() <= 0) {
            topShortcuts.setVisibility(8);
        }
        if (middleShortcuts.getChildCount() <= 0) {
            middleShortcuts.setVisibility(8);
        }
        if (bottomShortcuts.getChildCount() <= 0) {
            bottomShortcuts.setVisibility(8);
        }
        // The tiles that are switched off stay behind in the container; they are hidden.
        for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
            View child = shortcutContainer.getChildAt(i);
            if (child != topShortcuts && child != middleShortcuts && child != bottomShortcuts) {
                child.setVisibility(8);
            }
        }
        float freeHeight = screenHeight - panelHeight / 2;
        // The preference is halved with integer division before becoming a percent of the free
        // height. For example, 50 gives 25 percent, and 1 gives 0.
        int offsetY = (int) (prefs.getInt("VertPosH", 1) / 2 / 100.0F * freeHeight);
        // An offset that would push the panel past the screen edge is dropped.
        if (panelHeight + offsetY > screenHeight) {
            offsetY = 0;
        }
        WindowManager.LayoutParams windowParams = panelLayoutParams;
        windowParams.gravity = windowGravity;
        windowParams.y = offsetY;
        // A centred window ignores x, so the side margin only applies at the start or end.
        if (panelGravity != Gravity.CENTER) {
            windowParams.x = sideMargin;
        }
        // In landscape the window wraps its content, since the controller may sit beside the
        // sliders.
        if (!landscape) {
            windowParams.width = panelWidth;
        }
        LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        wrapperParams.width = sliderAreaWidth;
        wrapperParams.gravity = windowGravity;
        if (bottomPosition) {
            wrapperParams.bottomMargin = offsetY;
        } else {
            wrapperParams.topMargin = offsetY;
        }
        wrapperParams.gravity = bottomPosition && leftVol ? shortcutGravity | Gravity.BOTTOM
                : shortcutGravity | Gravity.TOP;
        wrapper.setLayoutParams(wrapperParams);
        LinearLayout.LayoutParams controllerParams =
                (LinearLayout.LayoutParams) mediaControllerView.getLayoutParams();
        controllerParams.width = panelWidth;
        controllerParams.gravity = windowGravity;
        if (landscape) {
            controllerParams.leftMargin = sideMargin;
            controllerParams.rightMargin = sideMargin;
        } else {
            controllerParams.leftMargin = 0;
            controllerParams.rightMargin = 0;
        }
        if (landscape) {
            if (bottomPosition) {
                controllerParams.bottomMargin = offsetY;
            } else {
                controllerParams.topMargin = offsetY;
            }
        }
        mediaControllerView.setLayoutParams(controllerParams);
        float levelTextSize = textSize;
        // Unit 2 is sp, so the size scales with the user's font setting.
        callLevelText.setTextSize(2, levelTextSize);
        castLevelText.setTextSize(2, levelTextSize);
        ringLevelText.setTextSize(2, levelTextSize);
        notifLevelText.setTextSize(2, levelTextSize);
        mediaLevelText.setTextSize(2, levelTextSize);
        sysLevelText.setTextSize(2, levelTextSize);
        brightLevelText.setTextSize(2, levelTextSize);
        alarmLevelText.setTextSize(2, levelTextSize);
        isRunning = true;
        if (!fillSlider) {
            boolean gradientProgress = prefs.getBoolean("gradientProgress", false) && !fillSlider;
            boolean matchThumb = prefs.getBoolean("matchThumb", false);
            // Colours are carried as decimal strings. The middle defaults to the start colour and
            // the end to the middle, so with no gradient keys all three match and no gradient is
            // used.
            String startColor = Integer.toString(prefs.getInt("gradStart" + themeSuffix, sliderColor));
            String midColor = Integer.toString(prefs.getInt("gradMid" + themeSuffix, Integer.parseInt(startColor)));
            String endColor = Integer.toString(prefs.getInt("gradEnd" + themeSuffix, Integer.parseInt(midColor)));
            boolean sameColors = startColor.equals(midColor) && midColor.equals(endColor);
            boolean useGradient = gradientProgress && matchThumb && !sameColors;
            gradientThumb = useGradient;
            // If only an end colour is stored, the middle becomes a half blend of start and end.
            // If an explicit middle exists, it is kept and the end is the last stop.
            if (useGradient && !sameColors) {
                String middle;
                if (!SliderPrefCalls.hasKey(new StringBuilder("gradEnd"), themeSuffix, prefs)) {
                    if (SliderPrefCalls.hasKey(new StringBuilder("gradMid"), themeSuffix, prefs)) {
                        middle = Integer.toString(VolPanelUtils.blendColors(Integer.parseInt(startColor), 0.5F,
                                Integer.parseInt(midColor)));
                    } else {
                        middle = midColor;
                        midColor = endColor;
                    }
                } else {
                    middle = midColor;
                    midColor = endColor;
                }
                if (SliderPrefCalls.hasKey(new StringBuilder("gradEnd"), themeSuffix, prefs)
                        && !SliderPrefCalls.hasKey(new StringBuilder("gradMid"), themeSuffix, prefs)) {
                    middle = Integer.toString(VolPanelUtils.blendColors(Integer.parseInt(startColor), 0.5F,
                            Integer.parseInt(midColor)));
                }
                ArrayList<String> colors = new ArrayList<>();
                colors.add(startColor);
                colors.add(middle);
                colors.add(midColor);
                gradientColors = new int[colors.size()];
                for (String color : colors) {
                    gradientColors[colors.indexOf(color)] = Integer.parseInt(color);
                }
            }
        } else {
            gradientThumb = false;
        }
        int fillBorderColor = prefs.getInt("vol_fill_boarder_tint" + themeSuffix, sliderColor);
        if (showRingPanel) {
            if (fillSlider) {
                // Filled style: a full-height progress drawable sized from the current bounds, no
                // split track, and an invisible thumb.
                Rect bounds = ringSeekBar.getProgressDrawable().getBounds();
                ringSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                ringSeekBar.setSplitTrack(false);
                ringSeekBar.getThumb().setAlpha(0);
            } else {
                // Thin style: a small track and a thumb drawn from the current fraction. For
                // example, 5 of 15 gives about 0.33.
                ringSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                ringSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) ringSeekBar.getProgress() / ringSeekBar.getMax()));
            }
            ringSeekBar.setBackgroundColor(0);
        }
        if (showNotifPanel) {
            if (fillSlider) {
                Rect bounds = notifSeekBar.getProgressDrawable().getBounds();
                notifSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                notifSeekBar.setSplitTrack(false);
                notifSeekBar.getThumb().setAlpha(0);
            } else {
                notifSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                notifSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) notifSeekBar.getProgress() / notifSeekBar.getMax()));
            }
            notifSeekBar.setBackgroundColor(0);
        }
        if (showAlarmPanel) {
            if (fillSlider) {
                Rect bounds = alarmSeekBar.getProgressDrawable().getBounds();
                alarmSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                alarmSeekBar.setSplitTrack(false);
                alarmSeekBar.getThumb().setAlpha(0);
            } else {
                alarmSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                alarmSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) alarmSeekBar.getProgress() / alarmSeekBar.getMax()));
            }
            alarmSeekBar.setBackgroundColor(0);
        }
        if (showSysPanel) {
            if (fillSlider) {
                Rect bounds = sysSeekBar.getProgressDrawable().getBounds();
                sysSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                sysSeekBar.setSplitTrack(false);
                sysSeekBar.getThumb().setAlpha(0);
            } else {
                sysSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                sysSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) sysSeekBar.getProgress() / sysSeekBar.getMax()));
            }
            sysSeekBar.setBackgroundColor(0);
        }
        if (showBrightPanel) {
            if (fillSlider) {
                Rect bounds = brightSeekBar.getProgressDrawable().getBounds();
                brightSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                brightSeekBar.setSplitTrack(false);
                brightSeekBar.getThumb().setAlpha(0);
            } else {
                brightSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                brightSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) brightSeekBar.getProgress() / brightSeekBar.getMax()));
            }
            brightSeekBar.setBackgroundColor(0);
        }
        if (fillSlider) {
            Rect bounds = mediaSeekBar.getProgressDrawable().getBounds();
            mediaSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                    bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
            mediaSeekBar.setSplitTrack(false);
            mediaSeekBar.getThumb().setAlpha(0);
        } else {
            mediaSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                    sliderOffColor));
            mediaSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                    (float) mediaSeekBar.getProgress() / mediaSeekBar.getMax()));
        }
        mediaSeekBar.setBackgroundColor(0);
        if (castActive) {
            if (fillSlider) {
                Rect bounds = castSeekBar.getProgressDrawable().getBounds();
                castSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                castSeekBar.setSplitTrack(false);
                castSeekBar.getThumb().setAlpha(0);
            } else {
                castSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                castSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) castSeekBar.getProgress() / castSeekBar.getMax()));
            }
            castSeekBar.setBackgroundColor(0);
            int castIcon = castVolume <= 0 ? R.drawable.ic_cast_black_24dp
                    : R.drawable.ic_baseline_cast_connected_24;
            castButton.setImageDrawable(AppCompatResources.getDrawable(this, castIcon));
        }
        if (callActive || alwaysCall) {
            if (fillSlider) {
                Rect bounds = callSeekBar.getProgressDrawable().getBounds();
                callSeekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, fillRadius, sliderColor,
                        bounds, fillSize, fillBorder, fillBorderColor, sliderOffColor));
                callSeekBar.setSplitTrack(false);
                callSeekBar.getThumb().setAlpha(0);
            } else {
                callSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                callSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) callSeekBar.getProgress() / callSeekBar.getMax()));
            }
            callSeekBar.setBackgroundColor(0);
            // Alpha 130 dims the icon when the call level is zero; 255 is fully opaque.
            callButton.getDrawable().setAlpha(callVolume <= 0 ? 130 : 255);
            int micIcon = audioManager.isMicrophoneMute() ? R.drawable.ic_mic_off_black_24dp
                    : R.drawable.ic_mic_black_24dp;
            callSettingsButton.setImageDrawable(AppCompatResources.getDrawable(this, micIcon));
            callSettingsButton.setOnClickListener(new HorizontalVolumeClickListener(this, 5));
        }
        musicButton.setImageIcon(MediaVolumeHelper.buildMediaIcon(serviceInstance, audioManager));
        if (showNotifPanel) {
            int notifIcon = notifVolume >= 1 ? R.drawable.ic_baseline_speaker_notes_24
                    : R.drawable.ic_baseline_speaker_notes_off_24;
            notifButton.setImageDrawable(AppCompatResources.getDrawable(this, notifIcon));
        }
        if (showAlarmPanel) {
            int alarmIcon;
            // A non-zero alarm level shows one of two alarm icons depending on AlarmHelper; zero
            // shows the alarm-off icon.
            if (alarmVolume >= 1) {
                if (AlarmHelper.hasNextAlarm(serviceInstance)) {
                    alarmIcon = R.drawable.alarm;
                } else {
                    alarmIcon = R.drawable.addalarm;
                }
            } else {
                alarmIcon = R.drawable.ic_baseline_alarm_off_24;
            }
            alarmButton.setImageDrawable(AppCompatResources.getDrawable(this, alarmIcon));
        }
        if (showSysPanel) {
            sysButton.getDrawable().setAlpha(sysVolume >= 1 ? 255 : 130);
        }
        View ringSettingsView = panelView.findViewById(R.id.ringSettings);
        LinearLayout.LayoutParams sliderParams = (LinearLayout.LayoutParams) mediaSeekBar.getLayoutParams();
        LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) mediaLevelText.getLayoutParams();
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) ringButton.getLayoutParams();
        LinearLayout.LayoutParams settingsParams = (LinearLayout.LayoutParams) ringSettingsView.getLayoutParams();
        LinearLayout.LayoutParams shortcutParams = (LinearLayout.LayoutParams) screenshotPanel.getLayoutParams();
        int size = itemSize;
        // Widest expected level text, set only for measuring; the real level is restored right
        // after.
        if (showLevel) {
            // Widest expected level text, used to measure the label width
            mediaLevelText.setText("30/30");
        }
        int sliderMargin = !fillSlider ? 0 : fillInset;
        int levelOffset = fillVertical ? sliderMargin / 2 : 0;
        int doubleMargin = sliderMargin * 2;
        // Label width is the measured "30/30" plus border and offset, times 1.35, plus spacing.
        int levelMeasured = (int) ((VolPanelUtils.measureTextWidth(mediaLevelText) + fillBorder + levelOffset) * 1.35F)
                + spacing;
        if (showLevel) {
            PrefTextCalls.showText(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
        }
        int levelWidth;
        if (!showLevel) {
            levelWidth = 0;
        } else {
            levelWidth = levelMeasured;
        }
        sliderParams.leftMargin = sliderMargin;
        sliderParams.rightMargin = sliderMargin;
        // A vertical fill draws the label over the slider and merged icons sit on it, so neither
        // takes width of its own.
        int usedWidth = (fillVertical ? 0 : levelWidth) + (mergeIcons ? 0 : size);
        boolean settingsHidden = hideSettings;
        // Width left for the slider after borders, label, icon, settings button, fill margins and
        // a small gap.
        int reserved = borderThickness * 2 + (usedWidth + (settingsHidden ? 0 : size) + doubleMargin + smallSpacing);
        int sliderLength = sliderAreaWidth - reserved;
        sliderWidth = settingsHidden ? sliderAreaWidth - (reserved + size)
                : (doubleMargin > 0 ? 0 : doubleMargin) + sliderLength;
        int containerPadding = smallSpacing / 2 + borderThickness;
        slidersContainer.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
        sliderParams.height = size;
        sliderParams.width = sliderLength;
        iconParams.height = size;
        iconParams.width = size;
        shortcutParams.height = size;
        shortcutParams.width = size;
        settingsParams.height = size;
        settingsParams.width = size;
        levelParams.width = levelWidth;
        levelParams.gravity = Gravity.CENTER;
        shortcutParams.gravity = panelGravity;
        int iconInset;
        if (mergeIcons && fillScale < 0.8F) {
            iconInset = (int) ((1.0F - fillScale + 0.75F) * iconPadding);
        } else {
            iconInset = iconPadding;
        }
        // A left-side panel mirrors the whole view tree. Sliders, buttons and shortcut rows are
        // set back to left-to-right so they still fill and order the normal way.
        if (leftVol) {
            panelView.setLayoutDirection(1);
            callSeekBar.setLayoutDirection(0);
            callButton.setLayoutDirection(0);
            castSeekBar.setLayoutDirection(0);
            ringSeekBar.setLayoutDirection(0);
            notifSeekBar.setLayoutDirection(0);
            mediaSeekBar.setLayoutDirection(0);
            musicButton.setLayoutDirection(0);
            alarmSeekBar.setLayoutDirection(0);
            sysSeekBar.setLayoutDirection(0);
            brightSeekBar.setLayoutDirection(0);
            bottomShortcuts.setLayoutDirection(0);
            middleShortcuts.setLayoutDirection(0);
            topShortcuts.setLayoutDirection(0);
        }
        if (fillVertical) {
            // A negative margin pulls the label back over the slider so it is drawn on the fill.
            int overlap = -(levelWidth + sliderMargin);
            if (leftVol) {
                levelParams.leftMargin = overlap;
                levelParams.rightMargin = sliderMargin;
            } else {
                levelParams.rightMargin = overlap;
                levelParams.leftMargin = sliderMargin;
            }
        } else {
            levelParams.leftMargin = 0;
            levelParams.rightMargin = 0;
        }
        if (mergeIcons) {
            // Same overlap for merged icons, on the opposite end from the label.
            int overlap = -(size + sliderMargin);
            if (leftVol) {
                iconParams.rightMargin = overlap;
                iconParams.leftMargin = sliderMargin;
            } else {
                iconParams.leftMargin = overlap;
                iconParams.rightMargin = sliderMargin;
            }
        } else {
            iconParams.leftMargin = 0;
            iconParams.rightMargin = 0;
        }
        // One params object is shared by every label and another by every slider, so all rows stay
        // the same size.
        if (showLevel) {
            castLevelText.setLayoutParams(levelParams);
            callLevelText.setLayoutParams(levelParams);
            ringLevelText.setLayoutParams(levelParams);
            notifLevelText.setLayoutParams(levelParams);
            mediaLevelText.setLayoutParams(levelParams);
            alarmLevelText.setLayoutParams(levelParams);
            brightLevelText.setLayoutParams(levelParams);
            sysLevelText.setLayoutParams(levelParams);
        }
        if (castActive) {
            castSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                // Filled sliders drop their padding so the fill reaches the track edge.
                castSeekBar.setPadding(0, 0, 0, 0);
            }
            castButton.setLayoutParams(iconParams);
            castButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            expandCastButton.setLayoutParams(settingsParams);
            expandCastButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            expandCastButton.setOnTouchListener(touchListener);
        }
        if (callActive || alwaysCall) {
            callSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                callSeekBar.setPadding(0, 0, 0, 0);
            }
            callButton.setLayoutParams(iconParams);
            callButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            callSettingsButton.setLayoutParams(settingsParams);
            callSettingsButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            expandCallButton.setLayoutParams(settingsParams);
            expandCallButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            expandCallButton.setOnTouchListener(touchListener);
        }
        if (showRingPanel) {
            ringSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                ringSeekBar.setPadding(0, 0, 0, 0);
            }
            ringButton.setLayoutParams(iconParams);
            ringButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            ringSettingsView.setLayoutParams(settingsParams);
            ringSettingsView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            expandRingButton.setLayoutParams(settingsParams);
            expandRingButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            expandRingButton.setOnTouchListener(touchListener);
        }
        if (showNotifPanel) {
            notifSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                notifSeekBar.setPadding(0, 0, 0, 0);
            }
            notifButton.setLayoutParams(iconParams);
            notifButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        mediaSeekBar.setLayoutParams(sliderParams);
        if (fillSlider) {
            mediaSeekBar.setPadding(0, 0, 0, 0);
        }
        musicButton.setLayoutParams(iconParams);
        musicButton.setPadding(iconInset, iconInset, iconInset, iconInset);
        expandMediaButton.setLayoutParams(settingsParams);
        expandMediaButton.setPadding(iconInset, iconInset, iconInset, iconInset);
        expandMediaButton.setOnTouchListener(touchListener);
        if (showAlarmPanel) {
            alarmSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                alarmSeekBar.setPadding(0, 0, 0, 0);
            }
            alarmButton.setLayoutParams(iconParams);
            alarmButton.setPadding(iconInset, iconInset, iconInset, iconInset);
        }
        if (showSysPanel) {
            sysSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                sysSeekBar.setPadding(0, 0, 0, 0);
            }
            sysButton.setLayoutParams(iconParams);
            sysButton.setPadding(iconInset, iconInset, iconInset, iconInset);
        }
        if (showBrightPanel) {
            brightSeekBar.setLayoutParams(sliderParams);
            if (fillSlider) {
                brightSeekBar.setPadding(0, 0, 0, 0);
            }
            brightButton.setLayoutParams(iconParams);
            brightButton.setPadding(iconInset, iconInset, iconInset, iconInset);
            brightSettingsButton.setLayoutParams(settingsParams);
            brightSettingsButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showScreenshot) {
            screenshotPanel.setLayoutParams(shortcutParams);
            screenshotIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showRingMode) {
            ringModePanel.setLayoutParams(shortcutParams);
            ringModeIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showLiveCap) {
            liveCapPanel.setLayoutParams(shortcutParams);
            liveCapIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showVolPanel) {
            volPanelShortcut.setLayoutParams(shortcutParams);
            volPanelIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showPower) {
            powerMenuPanel.setLayoutParams(shortcutParams);
            powerIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showOrientation) {
            orientationPanel.setLayoutParams(shortcutParams);
            orientationIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showMute) {
            mutePanel.setLayoutParams(shortcutParams);
            muteIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showLock) {
            lockPanel.setLayoutParams(shortcutParams);
            lockIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showSplit) {
            splitPanel.setLayoutParams(shortcutParams);
            splitIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showAssistant) {
            assistantPanel.setLayoutParams(shortcutParams);
            assistantIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showFlashlight) {
            flashlightPanel.setLayoutParams(shortcutParams);
            flashIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (showBluetooth) {
            bluetoothPanel.setLayoutParams(shortcutParams);
            bluetoothIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        defaultSlide = prefs.getInt("volDefSlide", 0);
        // While music plays, the default slider is forced to 0.
        if (audioManager.isMusicActive()) {
            defaultSlide = 0;
        }
        if (showMediaController) {
            mediaControllerView.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 5));
            mediaControllerView.setBackground(controllerBackground);
            mediaControllerView.setForeground(controllerOutline);
            mediaControllerView.setClipToOutline(true);
            View controllerInner = panelView.findViewById(R.id.mediaController1);
            controllerInner.setBackground(controllerInnerBackground);
            mediaControllerView.setPadding(borderThickness, borderThickness, borderThickness, borderThickness);
            controllerInner.setClipToOutline(true);
        }
        // The session search runs again here to pick the controller whose metadata fills the card.
        if (showMediaController && listenerEnabled && activeSessions != null) {
            loadNotificationPackages();
            for (MediaController controller : activeSessions) {
                if (controller != null) {
                    try {
                        hasActiveController = (Objects.requireNonNull(controller.getPlaybackInfo())
                                .getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA
                                || Objects.requireNonNull(controller.getPlaybackInfo()).getPlaybackType()
                                == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE)
                                && (Objects.requireNonNull(controller.getPlaybackState()).getState()
                                == PlaybackState.STATE_PLAYING
                                || Objects.requireNonNull(controller.getPlaybackState()).getState()
                                == PlaybackState.STATE_PAUSED)
                                && (mediaPackages.contains(controller.getPackageName()) || !filterMediaApps)
                                && !controller.getPackageName().equals(getPackageName());
                    } catch (Exception e) {
                        hasActiveController = false;
                    }
                }
                if (hasActiveController) {
                    activeController = controller;
                    break;
                }
            }
            if (hasActiveController && activeController != null) {
                ImageView artwork = (ImageView) panelView.findViewById(R.id.artWork);
                try {
                    MediaMetadata metadata = Objects.requireNonNull(activeController.getMetadata());
                    Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (bitmap == null) {
                        artwork.setImageDrawable(getPackageManager()
                                .getApplicationIcon(activeController.getPackageName()));
                    } else {
                        // Album art is cropped to a square the size of the card height, taken
                        // from its layout params as the card is not laid out yet. Without art, or
                        // on any error, the app icon is used.
                        artwork.setImageDrawable(new BitmapDrawable(centerCropBitmap(bitmap,
                                mediaControllerView.getLayoutParams().height, mediaControllerView.getLayoutParams().height)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        artwork.setImageDrawable(getPackageManager()
                                .getApplicationIcon(activeController.getPackageName()));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                artwork.setOnClickListener(new HorizontalClickListener(this, 4));
                String title;
                try {
                    title = Objects.requireNonNull(activeController.getMetadata())
                            .getText(MediaMetadata.METADATA_KEY_TITLE).toString();
                    try {
                        String artist = Objects.requireNonNull(activeController.getMetadata())
                                .getText(MediaMetadata.METADATA_KEY_ARTIST).toString();
                        // The text of a missing artist can come through as "null" and is skipped.
                        if (!artist.equals("null")) {
                            title = title + "  \u2022  " + artist;
                        }
                    } catch (Exception ignored) {}
                } catch (Exception e) {
                    title = "";
                }
                PackageManager packageManager = getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = packageManager.getApplicationInfo(activeController.getPackageName(), 0);
                } catch (Exception e) {
                    applicationInfo = null;
                }
                String appLabel;
                String album;
                try {
                    appLabel = applicationInfo != null
                            ? (String) packageManager.getApplicationLabel(applicationInfo) : "";
                    try {
                        album = "  \u2022  " + Objects.requireNonNull(activeController.getMetadata())
                                .getText(MediaMetadata.METADATA_KEY_ALBUM);
                    } catch (Exception e) {
                        album = "";
                    }
                } catch (Exception e) {
                    appLabel = "";
                    album = "";
                }
                // Info line is the app label, then the album if present; an album string
                // containing "null" is left out.
                String trackInfo = PrefTextCalls.startText(appLabel).append(album.contains("null") ? "" : album).toString();
                TextView trackText = (TextView) panelView.findViewById(R.id.tracktext);
                trackText.setText(title);
                trackText.setSelected(true);
                trackText.setTextColor(textColor);
                TextView trackInfoText = (TextView) panelView.findViewById(R.id.trackInfo);
                trackInfoText.setTextColor(textColor);
                trackInfoText.setText(trackInfo);
                trackInfoText.setSelected(true);
                // The callback runs on uiHandler, keeping updates on the main thread.
                activeController.registerCallback(mediaCallback, uiHandler);
                ImageView playButton = (ImageView) panelView.findViewById(R.id.play);
                try {
                    playbackState = Objects.requireNonNull(activeController.getPlaybackState()).getState();
                } catch (Exception ignored) {}
                playButton.setImageDrawable(AppCompatResources.getDrawable(this,
                        playbackState == PlaybackState.STATE_PLAYING ? R.drawable.ic_pause_black_24dp
                        : R.drawable.ic_play_arrow_black_24dp));
                playButton.setColorFilter(iconTint, tintMode);
                playButton.setOnTouchListener(touchListener);
                playButton.setOnClickListener(new HorizontalShortcutClickListener(this, 4));
                ImageView forwardButton = (ImageView) panelView.findViewById(R.id.forward);
                forwardButton.setOnTouchListener(touchListener);
                forwardButton.setOnClickListener(new HorizontalVolumeClickListener(this, 6));
                forwardButton.setColorFilter(iconTint, tintMode);
                ImageView rewindButton = (ImageView) panelView.findViewById(R.id.rewind);
                rewindButton.setOnTouchListener(touchListener);
                rewindButton.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 6));
                rewindButton.setColorFilter(iconTint, tintMode);
                SeekBar trackSeekBar = (SeekBar) panelView.findViewById(R.id.seekBar);
                try {
                    // Duration and position are in milliseconds. If either is missing, the seek
                    // bar is disabled and the times keep their previous values.
                    lastShowTime = Objects.requireNonNull(activeController.getMetadata())
                            .getLong(MediaMetadata.METADATA_KEY_DURATION);
                    lastHideTime = Objects.requireNonNull(activeController.getPlaybackState()).getPosition();
                } catch (Exception e) {
                    trackSeekBar.setEnabled(false);
                }
                TextView progressText = (TextView) panelView.findViewById(R.id.progress);
                progressText.setText(formatTime(lastHideTime));
                ((TextView) panelView.findViewById(R.id.duration)).setText(formatTime(lastShowTime));
                trackSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                trackSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) trackSeekBar.getProgress() / trackSeekBar.getMax()));
                // The seek bar works in whole seconds. For example, 215000 ms gives a maximum of
                // 215.
                trackSeekBar.setMax((int) lastShowTime / 1000);
                trackSeekBar.setProgress((int) lastHideTime / 1000);
                trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public boolean tracking = false;

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the shown time; programmatic progress changes are
                        // ignored.
                        if (tracking) {
                            long position = progress * 1000;
                            VolumePanelHorizontal.this.lastHideTime = position;
                            try {
                                progressText.setText(VolumePanelHorizontal.formatTime(position));
                            } catch (Exception ignored) {}
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        if (tracking) {
                            // The seek is sent only when the drag ends, converted back to
                            // milliseconds.
                            long position = seekBar.getProgress() * 1000;
                            VolumePanelHorizontal panel = VolumePanelHorizontal.this;
                            panel.lastHideTime = position;
                            try {
                                panel.activeController.getTransportControls().seekTo(position);
                                progressText.setText(VolumePanelHorizontal.formatTime(position));
                            } catch (Exception ignored) {}
                        }
                        tracking = false;
                    }
                });
                // Refresh the track position every second while playing
                if (playbackState != PlaybackState.STATE_PLAYING) {
                    Handler handler = progressHandler;
                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                } else {
                    Handler handler = progressHandler;
                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                        progressHandler.postDelayed(progressRunnable, 1000L);
                    }
                }
            } else {
                // No usable controller: the card is dropped and a delayed task runs after 500 ms.
                hasActiveController = false;
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(this);
                    HandlerCompat.postDelayed(uiHandler, new HorizontalAssistantTask(this, 1), this, 500L);
                }
            }
        } else {
            hasActiveController = false;
        }
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        audioFilter.addAction("android.intent.action.HEADSET_PLUG");
        IntentFilter dialogsFilter = new IntentFilter();
        dialogsFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Each receiver is registered in its own try so a failure of one does not stop the other
        // or the panel from showing.
        try {
            registerReceiver(audioRouteReceiver, audioFilter);
        } catch (Exception ignored) {}
        try {
            registerReceiver(closeDialogsReceiver, dialogsFilter);
        } catch (Exception ignored) {}
        // Cleared just before showing so the panel starts as not dismissed.
        dismissed = false;
        if (startCollapsed) {
            showPanelCollapsed();
        } else {
            showPanel();
        }
        try {
            // On API 28+ the accessibility service closes the shade so the panel is not hidden
            // behind it. If the service is missing, the error is ignored.
            if (Build.VERSION.SDK_INT >= 28) {
                AccessibilityService service = (QSAccService) QSAccService.instance.get();
                // Close the notification shade
                service.performGlobalAction(15);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Channels and startForeground with a channel id exist only from Android O, so older
        // releases skip the notification entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationManager mNotificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence channelName = getString(R.string.app_name) + " " + getString(R.string.volumeui);
        String description = getString(R.string.app_name);
        // IMPORTANCE_NONE keeps the channel from showing anything while still satisfying the
        // foreground requirement.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mNotificationManager.createNotificationChannel(channel);
        NotificationManager mNotificationManager2 = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(this, channelId)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setSubText(getString(R.string.volumeui))
            .setSmallIcon(R.drawable.volume_on)
            .build();
        // Overwrites every flag bit, replacing whatever the builder set.
        notification.flags = -1;
        notification.priority = Notification.PRIORITY_MIN;
        final int NOTIFICATION_ID = 35898;
        startForeground(NOTIFICATION_ID, notification);
        }
        try {
            // A null intent (possible on a sticky restart) throws here, which the catch turns into
            // an early return with no volume change.
            downPressed = intent.getBooleanExtra("down", false);
            upPressed = intent.getBooleanExtra("up", false);
            prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
            firstClickDone = prefs.getBoolean("firstClick", false);
            boolean notInNormalMode = false;
            // Only volDefSlide == 1 needs the ringer mode, so the audio service is fetched just in
            // that case.
            boolean gotoMediaSlider = prefs.getInt("volDefSlide", 0)==1;
            if (gotoMediaSlider) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                notInNormalMode = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            }

            // The key press only changes the volume once the panel has been clicked before
            if (!firstClickDone
                    || (gotoMediaSlider && notInNormalMode)) {
                // Returns START_STICKY (1) on every path, so the system may restart the service
                // after it is killed.
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        try {
            // Both extras may be set; down is then applied before up.
            if (downPressed) decreaseVolume();
            if (upPressed) increaseVolume();
        } catch (Exception ignored) {
        }
        return 1;
    }

    // Raises the volume of the active slider; returns true when it is already at its maximum
    public final boolean increaseVolume() {
        // Each press restarts the hide countdown, so the panel stays visible while keys keep
        // arriving.
        Handler hideHandler = this.hideHandler2;
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            this.hideHandler2.postDelayed(hideRunnable, hideDelay);
        }
        // Slider priority is call, then cast, then the default slider; only the first active one
        // is changed.
        if (callActive) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // During Bluetooth SCO the call level is read from the SCO stream, so the step starts
            // from what the headset plays. Example: SCO at 4 with callMaxVolume 7 gives 5.
            int newVolume = (callUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) + 1;
            if (newVolume <= callMaxVolume) {
                callSeekBar.setProgress(newVolume);
                PrefTextCalls.putInt(prefs, "callVolSlider", newVolume);
                return false;
            }
            return true;
        }
        if (castActive) {
            int currentVolume;
            try {
                // If the session has no playback info or the read fails, the last known cast
                // volume is used as the starting point.
                MediaController.PlaybackInfo playbackInfo = castController.getPlaybackInfo();
                Objects.requireNonNull(playbackInfo);
                currentVolume = playbackInfo.getCurrentVolume();
            } catch (Exception e) {
                currentVolume = castVolume;
            }
            int newVolume = currentVolume + 1;
            // The upper bound check is inclusive, so the slider can reach exactly the maximum; one
            // step past it returns true instead.
            if (newVolume <= castMaxVolume) {
                castSeekBar.setProgress(newVolume);
                PrefTextCalls.putInt(prefs, "castVolSlider", newVolume);
                return false;
            }
            return true;
        }
        // defaultSlide 0 selects the media slider; any other value falls through to the ringer.
        if (defaultSlide == 0) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = (mediaUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) + 1;
            if (newVolume <= mediaMaxVolume) {
                mediaSeekBar.setProgress(newVolume);
                PrefTextCalls.putInt(prefs, "mediaVolSlider", newVolume);
                return false;
            }
            return true;
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int ringerMode = audioManager.getRingerMode();
        // Marking the panel busy and rescheduling the task delays its periodic check while the
        // user is adjusting the ringer.
        allowBrightnessUpdate = false;
        Handler taskHandler = this.hideHandler;
        if (taskHandler != null) {
            HorizontalAssistantTask task = this.ringUpdateRunnable;
            taskHandler.removeCallbacks(task);
            this.hideHandler.postDelayed(task, ringUpdateDelay);
        }
        Handler hideHandler2 = this.hideHandler2;
        if (hideHandler2 != null) {
            hideHandler2.removeCallbacks(hideRunnable);
            this.hideHandler2.postDelayed(hideRunnable, hideDelay);
        }
        // From silent, one press only moves to vibrate and does not raise the ring level.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Icon icon = Icon.createWithResource(this, R.drawable.vibrate);
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } catch (Exception e) {
                // Changing the ringer mode may need the user's permission
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
                startActivity(intent);
                dismissPanel();
            }
            // The vibrate icon is shown even when the mode change failed and the fallback activity
            // was opened.
            ringButton.setImageDrawable(icon.loadDrawable(serviceInstance));
            ringModeIcon.setImageDrawable(icon.loadDrawable(serviceInstance));
            return false;
        }
        // In vibrate mode, a true result from handleVibrateMode ends the press; otherwise the ring
        // level is raised like in normal mode.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && handleVibrateMode()) {
            return true;
        }
        int newVolume = streamVolume + 1;
        if (newVolume <= ringMaxVolume) {
            ringSeekBar.setProgress(newVolume);
            PrefTextCalls.putInt(prefs, "ringVolSlider", newVolume);
            return false;
        }
        return true;
    }

    // Lowers the volume of the active slider; returns true when it is already at its minimum.
    // The mirror of increaseVolume, with the same slider priority. A level is stored only while
    // it is audible, so a mute button can still return to it.
    public final boolean decreaseVolume() {
        resetDismissTimer();
        if (callActive) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int newVolume = (callUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) - 1;
            if (newVolume >= 0) {
                callSeekBar.setProgress(newVolume);
                if (newVolume >= 1) {
                    PrefTextCalls.putInt(prefs, "callVolSlider", newVolume);
                }
                return false;
            }
            return true;
        }
        if (castActive) {
            int currentVolume;
            try {
                MediaController.PlaybackInfo playbackInfo = castController.getPlaybackInfo();
                Objects.requireNonNull(playbackInfo);
                currentVolume = playbackInfo.getCurrentVolume();
            } catch (Exception e) {
                currentVolume = castVolume;
            }
            int newVolume = currentVolume - 1;
            if (newVolume >= 0) {
                castSeekBar.setProgress(newVolume);
                if (newVolume >= 1) {
                    PrefTextCalls.putInt(prefs, "castVolSlider", newVolume);
                }
                return false;
            }
            return true;
        }
        if (defaultSlide == 0) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = (mediaUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) - 1;
            if (newVolume >= 0) {
                mediaSeekBar.setProgress(newVolume);
                if (newVolume >= 1) {
                    PrefTextCalls.putInt(prefs, "mediaVolSlider", newVolume);
                }
                return false;
            }
            return true;
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int ringerMode = audioManager.getRingerMode();
        // The ringer change is debounced like a drag of the ring slider.
        allowBrightnessUpdate = false;
        if (hideHandler != null) {
            hideHandler.removeCallbacks(ringUpdateRunnable);
            hideHandler.postDelayed(ringUpdateRunnable, ringUpdateDelay);
        }
        // Silent is the bottom of the ringer; from vibrate one press moves to silent.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return true;
        }
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } catch (Exception e) {
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dismissPanel();
            }
            ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(serviceInstance));
            ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(serviceInstance));
            return false;
        }
        // In normal mode the ring level steps down; at 0 the system itself moves the ringer to
        // vibrate, and the ring slider listener shows the new mode.
        int newVolume = streamVolume - 1;
        if (newVolume >= 0) {
            ringSeekBar.setProgress(newVolume);
            if (newVolume >= 1) {
                PrefTextCalls.putInt(prefs, "ringVolSlider", newVolume);
            }
            return false;
        }
        return true;
    }

    /**
     * Volume up in vibrate mode: the ringer goes back to normal, and increaseVolume then raises the
     * ring level from 0 to 1. If the mode cannot be changed here, ToggleRingMode takes over and the
     * panel closes; true then tells increaseVolume that the press is spent.
     */
    public final boolean handleVibrateMode() {
        try {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } catch (Exception e) {
            Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dismissPanel();
            return true;
        }
        Icon icon = Icon.createWithResource(this, R.drawable.ring_new);
        ringButton.setImageDrawable(icon.loadDrawable(serviceInstance));
        ringModeIcon.setImageDrawable(icon.loadDrawable(serviceInstance));
        return false;
    }

    /**
     * Formats a duration as mm:ss, with minutes taken modulo 60 so the hour part is dropped unless
     * the hour branch below applies; 125000 ms gives "02:05".
     */
    public static String formatTime(long millis) {
        @SuppressLint("DefaultLocale")
        String output = String.format("%02d:%02d",
                millis / (1000 * 60) % 60,
                millis / 1000 % 60
        );

        // Inputs over one hour switch to an hours field, e.g. 3723000 ms gives "01:02:03"; exactly
        // one hour still prints "00:00" because the test is strictly greater.
        if (millis > (60 * 60 * 1000)) {
            @SuppressLint("DefaultLocale")
            String h = String.format("%02d:%02d:%02d",
                    millis / (1000 * 60 * 60),
                    millis / (1000 * 60) % 60,
                    millis / 1000 % 60
            );
            return h;
        }

        return output;
    }

    public static Bitmap centerCropBitmap(Bitmap source, int height,
                                          int width) {
        try {
            // Takes the larger of the two ratios so the scaled image covers the whole target and
            // the overflow is cropped evenly on both sides; a 200x100 source into 100x100 scales
            // by 1.0 and is drawn from left -50.
            float scale = Math.max((float) width / (float) source.getWidth(),
                    (float) height / (float) source.getHeight());

            float scaledWidth = scale * source.getWidth();
            float scaledHeight = scale * source.getHeight();
            float left = (width - scaledWidth) / 2;
            float top = (height - scaledHeight) / 2;

            RectF target = new RectF(left, top, left + scaledWidth, top
                    + scaledHeight);
            Bitmap dest = Bitmap.createBitmap(width, height,
                    source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, target, null);
            return dest;
        } catch (Exception e) {
            return source;

        }
    }

    public final void playToneBeep(int stream) {
        try {
            // A fresh ToneGenerator is made for every beep on the given stream at volume 100; the
            // runnable posted 300 ms later is responsible for follow-up handling after the tone.
            if (audibleFeedback && !beepSuppressed) {
                toneGenerator = new ToneGenerator(stream, 100);
                toneGenerator.stopTone();
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                (new Handler(Looper.getMainLooper())).postDelayed(
                        new PanelActionRunnable(this, 1), 300);
            }
        } catch (Exception ignored) {
        }
    }

    public final void hideLayoutDown(LinearLayout l) {
        l.setTranslationY(0);
        l.animate().setInterpolator(new AccelerateInterpolator()).translationY(l.getHeight()).setDuration(animDuration).alpha(0f).withEndAction(new PanelUpdateRunnable(this, l, 4));
        // The delayed task at one and a half times the animation length runs even if the end
        // action is skipped, so the layout is still handled when the animation is cancelled.
        new Handler().postDelayed(new MultiTaskRunnable(3, this, l), (int) (animDuration*1.5));
    }

    public final void showLayoutUp(LinearLayout l) {
        l.setTranslationY(l.getHeight());
        l.animate().translationY(0f).setInterpolator(new AccelerateInterpolator()).setDuration(animDuration).alpha(1f).setListener(new HorizontalShowListener(this, l));
    }

    public final void dismissPanel() {
        // The destroyed flag makes this run once; repeated calls from touch, fling, configuration
        // change and onDestroy do nothing after the first.
        if (!destroyed) {

            destroyed = true;
            allowBrightnessUpdate = false;

            // When dismissed is already set, as after a configuration change, observer and
            // receiver teardown is skipped and only the hide animation runs.
            if (!dismissed) {
                try {
                    contentResolver.unregisterContentObserver(settingsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    contentResolver.unregisterContentObserver(brightnessObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each unregister has its own try so a receiver that was never registered does not
                // stop the rest from being removed.
                try {
                    unregisterReceiver(audioRouteReceiver);
                } catch (Exception ignored) {}
                try {
                    unregisterReceiver(closeDialogsReceiver);
                } catch (Exception ignored) {}
                try {
                    if (headsetListenerRegistered) {
                        unregisterReceiver(bluetoothReceiver);
                    }
                } catch (Exception ignored) {}

                try {
                    if (mediaSessionManager != null)
                        mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                    if (activeController != null) {
                        if (mediaCallback != null)
                            activeController.unregisterCallback(mediaCallback);
                    }
                    hideHandler2 = null;
                    activeController = null;
                    castController = null;
                } catch (Exception ignored) {

                }

            }

            LinearLayout l = panelView.findViewById(R.id.mainContainer);
            // A layout that has not been measured yet has height 0, so the hide is posted to run
            // after layout instead of animating by zero.
            if (animateExpand) {
                if (l.getHeight() > 0)
                    hideLayoutDown(l);
                else {
                    l.post(new PanelUpdateRunnable(this, l, 3));
                }

            } else {

                if (l.getHeight() > 0)
                    hideLayoutUp(l);
                else {
                    l.post(new HorizontalLayoutRunnable(this, l, 0));
                }

            }
        }
    }

    /**
     * Besides answering, this schedules a delayed action when the ring stream is muted; callers
     * get that side effect on every query.
     */
    public final boolean shouldLockRingSlider() {
        if (ringMuted) {
            Handler handler = new Handler();
            handler.postDelayed(new PanelActionRunnable(this, 0), 500);
        }
        boolean isOnePlus = Build.MANUFACTURER.equals("OnePlus");
        // The lock defaults to on only for devices whose manufacturer string is exactly "OnePlus";
        // a stored preference always wins.
        boolean lockRingSlider = prefs.getBoolean("lockRingSlider", isOnePlus);
        if (lockRingSlider) {
            int ringerMode = audioManager.getRingerMode();
            // Only silent and vibrate modes lock the slider; normal mode never does.
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    public final void updateStreamSliders() {
        // Once dismissal has started this flag is false, so sliders stop refreshing while the
        // panel animates away.
        if (allowBrightnessUpdate) {
            try {
                new Handler().postDelayed(new HorizontalVolumeTask(this, 3), 250);
            } catch (Exception ignored) {
            }
            updatePanel();
        }
    }

    // Mutes ring and notification streams, then lowers them so the ringer mode can change;
    // falls back to the ToggleRingMode activity when the volume cannot be adjusted directly.
    public final void muteRingStreams() {
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
            // The lower adjustments carry FLAG_ALLOW_RINGER_MODES so that reaching zero may move
            // the ringer into vibrate or silent.
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);

        } catch (Exception ignored) {
            Intent intentInternal = new Intent(serviceInstance, ToggleRingMode.class);
            intentInternal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentInternal);
            dismissPanel();
        }
        // Restarts the auto-hide countdown so the panel stays up for a full delay after the user's
        // action.
        if (hideHandler2 != null) {
            hideHandler2.removeCallbacks(hideRunnable);
            hideHandler2.postDelayed(hideRunnable, hideDelay);
        }
        new Handler().postDelayed(new PanelRingerRunnable(this, 2), 150);
    }

    public final void hideLayoutUp(LinearLayout l) {
        l.setTranslationY(0);
        // Mirror of hideLayoutDown, sliding upward by the layout's own height with the same
        // fallback task after 1.5 times the animation length.
        l.animate().setInterpolator(new AccelerateInterpolator()).translationY(-l.getHeight()).setDuration(animDuration).alpha(0f).withEndAction(new PanelUpdateRunnable(this, l, 4));
        new Handler().postDelayed(new MultiTaskRunnable(3, this, l), (int) (animDuration*1.5));
    }

    public final void showLayoutDown(LinearLayout l) {
        l.setTranslationY(-l.getHeight());
        l.animate().translationY(0f).setInterpolator(new AccelerateInterpolator()).setDuration(animDuration).alpha(1f).setListener(new HorizontalShowListener(this, l));
    }

    /**
     * Shows the whole panel. The first call adds the key catcher and the panel to the window
     * manager and slides the panel in from its edge; a call while it shows (an expand button, a
     * fling) only shows every row again. Either way the hide timer restarts.
     */
    public final void showPanel() {
        // The layout files show every row: the rows of the streams that are switched off are
        // hidden here.
        callPanel.setVisibility(callActive || alwaysCall ? View.VISIBLE : View.GONE);
        castPanel.setVisibility(castActive ? View.VISIBLE : View.GONE);
        ringPanel.setVisibility(showRingPanel ? View.VISIBLE : View.GONE);
        notifPanel.setVisibility(showNotifPanel ? View.VISIBLE : View.GONE);
        mediaPanel.setVisibility(View.VISIBLE);
        alarmPanel.setVisibility(showAlarmPanel ? View.VISIBLE : View.GONE);
        sysPanel.setVisibility(showSysPanel ? View.VISIBLE : View.GONE);
        brightPanel.setVisibility(showBrightPanel ? View.VISIBLE : View.GONE);
        panelView.findViewById(R.id.shortcutContainer).setVisibility(View.VISIBLE);
        if (hasActiveController) {
            panelView.findViewById(R.id.mediaController).setVisibility(View.VISIBLE);
        }
        if (!panelOpening) {
            // The key catcher goes first, so the panel lies above it.
            try {
                windowManager.addView(keyCatcherView, touchLayoutParams);
                windowManager.addView(panelView, panelLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.overlay_needed, Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                stopSelf();
                return;
            }
            panelOpening = true;
            LinearLayout l = panelView.findViewById(R.id.mainContainer);
            // A bottom panel slides up into view, a top panel down. Before its first layout the
            // container has no height, so the slide is posted to run after it.
            if (l.getHeight() > 0) {
                if (bottomPosition) showLayoutUp(l);
                else showLayoutDown(l);
            } else {
                l.post(new HorizontalLayoutTask(this, l, bottomPosition ? 1 : 0));
            }
        }
        isRunning = true;
        resetDismissTimer();
    }

    /**
     * Shows only the row of the stream the keys act on (call, then cast, then ring when it is the
     * default slider, else media), the way the fling picks it. Its expand button takes the place
     * of the settings button and the slider is shortened to sliderWidth; the button's listener
     * puts the slider back to its full width and shows the whole panel.
     */
    public final void showPanelCollapsed() {
        showPanel();
        LinearLayout row;
        FlipSeekBar slider;
        ImageView expandButton;
        View settingsButton = null;
        if (callActive) {
            row = callPanel;
            slider = callSeekBar;
            expandButton = expandCallButton;
            settingsButton = callSettingsButton;
        } else if (castActive) {
            row = castPanel;
            slider = castSeekBar;
            expandButton = expandCastButton;
        } else if (defaultSlide == 1) {
            row = ringPanel;
            slider = ringSeekBar;
            expandButton = expandRingButton;
            settingsButton = ringSettingsButton;
        } else {
            row = mediaPanel;
            slider = mediaSeekBar;
            expandButton = expandMediaButton;
        }
        for (LinearLayout panel : Arrays.asList(callPanel, castPanel, ringPanel, notifPanel, mediaPanel, alarmPanel,
                sysPanel, brightPanel)) {
            if (panel != row) {
                panel.setVisibility(View.GONE);
            }
        }
        row.setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.shortcutContainer).setVisibility(View.GONE);
        panelView.findViewById(R.id.mediaController).setVisibility(View.GONE);
        // Every slider shares one params object, so the short slider gets a copy of its own.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slider.getLayoutParams();
        int fullWidth = params.width;
        LinearLayout.LayoutParams collapsedParams = new LinearLayout.LayoutParams(params);
        collapsedParams.width = sliderWidth;
        slider.setLayoutParams(collapsedParams);
        if (settingsButton != null) {
            settingsButton.setVisibility(View.GONE);
        }
        expandButton.setVisibility(View.VISIBLE);
        if (row == callPanel) {
            expandButton.setOnClickListener(new LayoutWidthClickListener(this, params, fullWidth));
        } else if (row == castPanel) {
            expandButton.setOnClickListener(new ActionClickListener2(this, params, fullWidth, 3));
        } else if (row == ringPanel) {
            expandButton.setOnClickListener(new LayoutParamsClickListener(this, params, fullWidth));
        } else {
            expandButton.setOnClickListener(new PositionClickListener(this, params, fullWidth, 3));
        }
    }

    // Restarts the auto-hide countdown from a full hideDelay.
    public final void resetDismissTimer() {
        if (hideHandler2 != null) {
            hideHandler2.removeCallbacks(hideRunnable);
            hideHandler2.postDelayed(hideRunnable, hideDelay);
        }
    }

    /**
     * Reads every stream level, the brightness and the ringer mode back into the panel after a
     * change made outside it (the ringer mode observer). A slider only calls its listener, which
     * updates the level text and icon, when its level really changed.
     */
    public final void updatePanel() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (callActive || alwaysCall) {
            callSeekBar.setProgress(callUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO)
                    : audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }
        mediaSeekBar.setProgress(mediaUsesBtStream ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO)
                : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (showRingPanel) {
            ringSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
        }
        if (showNotifPanel) {
            notifSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        }
        if (showAlarmPanel) {
            alarmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        }
        if (showSysPanel) {
            sysSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        }
        if (showBrightPanel) {
            try {
                brightSeekBar.setProgress(Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS));
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            brightButton.setImageIcon(BrightnessHelper.getBrightnessIcon(serviceInstance));
        }
        // The ringer mode shows in the ring icons even when no level moved.
        ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(serviceInstance));
        ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(serviceInstance));
        musicButton.setImageIcon(MediaVolumeHelper.buildMediaIcon(serviceInstance, audioManager));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Setting dismissed first makes dismissPanel skip teardown, since the panel is rebuilt for
        // the new configuration.
        dismissed = true;
        dismissPanel();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (isRunning) {
            panelOpening = false;
            dismissPanel();
        }
    }

    /**
     * Clears the static flags so a later start does not think a panel is still showing after the
     * app's task is removed.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        isRunning = false;
        panelOpening = false;
        super.onTaskRemoved(rootIntent);
    }

    public final void updateMediaSessions() {
        ComponentName c = new ComponentName(this, NotificationListener.class);

        try {
            // If reading sessions fails, activeSessions keeps its previous value, which may be
            // null; the loop below then throws into the outer catch and clears
            // hasActiveController.
            activeSessions = mediaSessionManager.getActiveSessions(c);
        } catch (Exception e) {
            e.printStackTrace();
            castActive = false;
        }
        try {

            for (MediaController mediaController : activeSessions) {
                try {
                    // A session counts as casting only if it plays remotely and belongs to another
                    // package; the first match wins.
                    castActive = Objects.requireNonNull(mediaController.getPlaybackInfo()).getPlaybackType() == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE && !mediaController.getPackageName().equals(getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (castActive) {
                    castController = mediaController;
                    break;
                }
            }
            if (showMediaController) {
                loadNotificationPackages();
                for (MediaController mediaController : activeSessions) {
                    if (mediaController != null) {
                        try {

                            // A controller qualifies if it is media or remote, is playing or
                            // paused, is not this app, and, when filterMediaApps is on, also has a
                            // current notification.
                            hasActiveController = (Objects.requireNonNull(mediaController.getPlaybackInfo()).getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA
                                    || Objects.requireNonNull(mediaController.getPlaybackInfo()).getPlaybackType() == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE)
                                    && (Objects.requireNonNull(mediaController.getPlaybackState()).getState() == PlaybackState.STATE_PLAYING
                                    || Objects.requireNonNull(mediaController.getPlaybackState()).getState() == PlaybackState.STATE_PAUSED)
                                    && (mediaPackages.contains(mediaController.getPackageName()) || !filterMediaApps)
                                    && !mediaController.getPackageName().equals(getPackageName());
                        } catch (Exception e) {
                            hasActiveController = false;
                        }
                    }
                    if (hasActiveController) {
                        activeController = mediaController;
                        break;
                    }
                }
            } else hasActiveController = false;

        } catch (Exception e) {
            e.printStackTrace();
            hasActiveController = false;
        }

        if (hasActiveController) {
            RelativeLayout controllerContainer;
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }

            // This branch is reached only when a controller was found, so the session list cannot
            // be empty here; the fade-out path is not taken.
            if (activeSessions.isEmpty()) {
                controllerContainer = panelView.findViewById(R.id.mediaController);
                if (controllerContainer.getVisibility() == View.VISIBLE) {
                    controllerContainer.setAlpha(1);
                    controllerContainer.setVisibility(View.VISIBLE);
                    controllerContainer.animate().alpha(0f).setDuration(200).start();
                }

            } else {
                controllerContainer = panelView.findViewById(R.id.mediaController);
                if (controllerContainer.getVisibility() != View.VISIBLE) {
                    controllerContainer.setAlpha(0f);
                    controllerContainer.setVisibility(View.VISIBLE);
                    controllerContainer.animate().alpha(1f).setDuration(200).start();
                }
                new Handler().postDelayed(new MultiTaskRunnable(2, this, controllerContainer), 1000);
            }

        }

    }

    public final void loadNotificationPackages() {
        StatusBarNotification[] notifications = NotificationListener.activeNotifications;
        if (notifications != null) {
            // When the listener has no snapshot the previous package list is kept rather than
            // cleared.
            mediaPackages.clear();
            for (StatusBarNotification sbn : notifications) mediaPackages.add(sbn.getPackageName());
        }
    }

    public final void vibrateFeedback() {
        int durationInt = 30;

        durationInt = prefs.getInt("vibeDuration", durationInt);

        // A stored duration of zero or less turns vibration off.
        if (durationInt < 1) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(durationInt, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(effect);
        } else vibrator.vibrate(durationInt);
    }

    public final void restartPanel() {
        // When not dismissed the service stops for good; when dismissed it removes its views and
        // calls onCreate directly to rebuild the panel inside the same service.
        if (!dismissed) {
            try {
                // removeView throws if the view is not attached; the service is then stopped,
                // though execution continues below.
                if (panelView != null) windowManager.removeView(panelView);
                if (keyCatcherView != null) windowManager.removeView(keyCatcherView);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                stopSelf();
            }
            // Ongoing panel notification id
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(35898);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
            stopSelf();
            isRunning = false;
            panelOpening = false;
            destroyed = false;
        } else {
            isRunning = false;
            panelOpening = false;
            destroyed = false;
            try {
                if (panelView != null) windowManager.removeView(panelView);
                if (keyCatcherView != null) windowManager.removeView(keyCatcherView);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                stopSelf();
            }
            onCreate();
        }
    }

    public final class PanelTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // While a dismissal is pending all touches pass through unhandled.
            if (dismissPending) return false;
            // Touches on the sliders, shortcuts and media controls are consumed here so they never
            // reach the outside-tap dismissal or the fling detector.
            if (v.getId() == R.id.slidersContainer) {
                return true;
            } else if (v.getId() == R.id.shortcutContainer) {
                return true;
            } else if (v.getId() == R.id.mediaController) {
                return true;
            } else if (v.getId() == R.id.mediaController1) {
                return true;
            } else if ((v.getId() == keyCatcherView.getId() && clickOutside) || (v.getId() == R.id.wrapper && clickOutside) || (v.getId() == R.id.mainContainer && clickOutside)) {
                // The key catcher's listener is removed first so further touches cannot trigger
                // another dismissal.
                keyCatcherView.setOnTouchListener(null);
                dismissPanel();
                return false;
            }

            return gestureDetector.onTouchEvent(event);
        }

        public PanelTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new FlingListener());
        }

        public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    boolean result = false;
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // Only mostly vertical flings count, and both the travel and the speed must
                    // exceed 100; diffY above zero means a downward swipe.
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                            if (diffY > 0) {
                                // In the downward branch the panel closes when it animates
                                // downward or auto-expand is off; otherwise the default section
                                // opens, by call, then cast, then the defaultSlide choice. The
                                // upward branch does the reverse.
                                if (animateExpand || !autoExpand) {
                                    dismissPanel();
                                } else {
                                    ImageView button = null;
                                    if (callActive) button = expandCallButton;
                                    else if (castActive) button = expandCastButton;
                                    else {
                                        if (defaultSlide == 1)
                                            button = expandRingButton;
                                        else button = expandMediaButton;
                                    }
                                    button.performClick();
                                    vibrateFeedback();
                                    showPanel();
                                }
                            } else {
                                if (animateExpand && autoExpand) {
                                    ImageView button = null;
                                    if (callActive) button = expandCallButton;
                                    else if (castActive) button = expandCastButton;
                                    else {
                                        if (defaultSlide == 1)
                                            button = expandRingButton;
                                        else button = expandMediaButton;
                                    }
                                    button.performClick();
                                    vibrateFeedback();
                                    showPanel();
                                } else {
                                    dismissPanel();
                                }
                            }
                            result = true;
                        }
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }
}
