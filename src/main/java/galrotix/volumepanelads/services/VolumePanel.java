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
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BluetoothStateHelper;
import app.volumepanel.util.CaptionsHelper;
import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.AlarmHelper;
import app.volumepanel.util.FlashlightHelper;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.ToggleRingMode;
import volumepanel.listeners.ActiveSessionsListener;
import volumepanel.listeners.MultiTaskRunnable;
import volumepanel.listeners.PanelClickListener;
import volumepanel.listeners.PanelUpdateRunnable;
import volumepanel.listeners.ViewRevealAnimListener;
import volumepanel.listeners.ViewShowAnimListener;
import volumepanel.listeners.VolumePanelActionListener;
import volumepanel.listeners.VolumePanelActionRunnable;
import volumepanel.listeners.VolumePanelButtonListener;
import volumepanel.listeners.VolumePanelClickListener;
import volumepanel.listeners.VolumePanelStateRunnable;
import volumepanel.listeners.VolumePanelTask;

/**
 * Overlay service of the vertical volume panel, the style used while the "horizontal" setting is
 * off. onCreate builds it from the "VolPanelSettings" preferences: one column per stream (call,
 * cast, ring, notification, media, alarm, system, brightness) with an upright slider that sets the
 * real level, a column (or a row below) of shortcut tiles and a media card, at the chosen side
 * ("leftVol", "leftVolLand") and height ("VertPos") of the screen. It hides volTimeout seconds
 * after the last touch, on a tap outside it or when the system dialogs close. The listeners in
 * volumepanel.listeners work on its public fields; the trigger and the Toggle± activities reach it
 * through {@link #instance} to step the volume, and a start with the extra "up" or "down" does the
 * same.
 */
public class VolumePanel extends Service {
    /** Slider kinds besides the AudioManager streams. */
    private static final int CAST = -1;
    private static final int BRIGHTNESS = -2;
    private static final int NOTIFICATION_ID = 35897;

    public static WeakReference<VolumePanel> instance;
    /** True from onCreate until the panel is torn down: the trigger and Toggle± then step its volume. */
    public static boolean isPanelVisible;
    /** True while the panel is up; the thumbs and the gradient animators read the colours only then. */
    public static boolean panelAttached;
    /** Start, middle and end of the slider gradient, used by the thumbs while useGradient is set. */
    public static int[] gradientColors;
    public static boolean useGradient;

    public Context context;
    public SharedPreferences prefs;
    public AudioManager audioManager;
    public ContentResolver contentResolver;
    public WindowManager windowManager;
    public Vibrator vibrator;
    public MediaSessionManager mediaSessionManager;
    public View panelView;
    /** The window behind the panel that covers the screen ("blockTouch") or takes the keys ("detectKeys"). */
    public View keyCatcherView;
    public LinearLayout mainLayout;
    public LinearLayout shortcutContainer;
    /** The stream columns the settings enable, which revealPanel shows. */
    public final ArrayList<LinearLayout> columns = new ArrayList<>();
    public String themeSuffix;
    public int textColor;
    public int volBackgroundColor;
    public int iconColor;
    public int sliderColor;
    public int sliderOffColor;
    public int thumbColor;
    public int animDuration;
    public boolean fillSlider;
    public boolean fillVertical;
    public boolean audibleFeedback;
    public boolean showLevels;
    public boolean mergePanel;
    public boolean keyguardLocked;
    public boolean leftSide;
    public boolean clickOutside;
    public boolean hasShortcuts;
    public boolean dismissed;
    /** Set while a ringer-mode cycle runs; the ring slider clears it half a second after it moves. */
    public boolean pendingLock;
    public boolean callActive;
    public boolean castActive;

    /** Main timer: hideRunnable dismisses the panel hideDelay ms after the last interaction. */
    public Handler hideHandler;
    public Runnable hideRunnable;
    public int hideDelay;
    /**
     * Second timer: autoHide is false while the user changes the ringer, so outside ringer-mode
     * changes do not move the ring slider meanwhile; hideRunnable2 sets it back hideDelayMillis
     * after the last change.
     */
    public Handler hideHandler2;
    public Runnable hideRunnable2;
    public long hideDelayMillis = 1000L;
    public boolean autoHide = true;
    public Handler callbackHandler;
    public Handler progressHandler;

    public int ringVolume;
    public int ringMaxVolume;
    public int notifVolume;
    public int mediaVolume;
    public int mediaMaxVolume;
    public int castVolume;
    public int castMaxVolume;
    /** The system-stream level. */
    public int orientation;
    public int brightness;
    /** The stream the keys step when no call or cast is active: 0 media, else ring. */
    public int activeStream;

    public SeekBar callSlider;
    public SeekBar castSlider;
    public SeekBar ringSlider;
    public SeekBar notifSlider;
    public SeekBar mediaSlider;
    public SeekBar sysSlider;
    public SeekBar brightSlider;
    public SeekBar.OnSeekBarChangeListener ringSeekListener;
    public TextView ringLevelText;
    /** The media column's icon (mute toggle). */
    public ImageView alarmIcon;
    public ImageView ringIcon;
    public ImageView notifIcon;
    /** The speaker toggle of the call column. */
    public ImageView callIcon;
    /** The microphone toggle of the call column. */
    public ImageView callSettingsIcon;
    public ImageView castIcon;
    /** The system column's icon. */
    public ImageView shortcutIcon;
    public ImageView brightIcon;
    public View mediaSettingsButton;
    /** Expand buttons of the call, cast, ring and media columns, shown on a collapsed start. */
    public View callButton;
    public View castButton;
    public View expandRingIcon;
    public View defaultShortcut;
    public Drawable highlightDrawable;
    public View screenshotPanel;
    public View powerMenuPanel;
    public View screenLockPanel;
    public View splitScreenPanel;
    public ImageView ringModeIcon;
    public ImageView capIcon;
    public ImageView rotateIcon;
    public ImageView muteIcon;
    public ImageView flashIcon;
    public ImageView btIcon;

    public List<MediaController> activeSessions;
    public MediaController mediaController;
    public MediaController castController;
    public boolean hasMedia;
    public int playbackState;
    /** Duration of the track in the media card, in ms. */
    public long lastActivity;
    /** Playback position of the track in the media card, in ms. */
    public long mediaPosition;
    public final ActiveSessionsListener sessionsListener = new ActiveSessionsListener(this, 0);

    public final MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            callbackHandler.postDelayed(new VolumePanelTask(VolumePanel.this, 2), 500);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            callbackHandler.postDelayed(new VolumePanelTask(VolumePanel.this, 3), 500);
        }

        @Override
        public void onSessionDestroyed() {
            callbackHandler.post(new VolumePanelTask(VolumePanel.this, 4));
        }
    };

    /** Moves the card's position and time once a second while the track plays. */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaController.getPlaybackState().getState() != PlaybackState.STATE_PLAYING) {
                    return;
                }
                mediaPosition = mediaController.getPlaybackState().getPosition();
                ((TextView) panelView.findViewById(R.id.progress)).setText(VolumePanelHorizontal.formatTime(mediaPosition));
                ((SeekBar) panelView.findViewById(R.id.seekBar)).setProgress((int) mediaPosition / 1000);
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 1000);
            } catch (Exception ignored) {
            }
        }
    };

    /** Outside ringer-mode changes move the ring slider, unless the user is changing it here. */
    public final ContentObserver ringerModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (autoHide) {
                callbackHandler.postDelayed(new VolumePanelTask(VolumePanel.this, 1), 250);
            }
        }
    };

    public final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast flagged with the IGNORE extra leaves the panel open.
            if (!intent.getBooleanExtra("IGNORE", false)) {
                dismissPanel();
            }
        }
    };

    public VolumePanel() {
        instance = new WeakReference<>(this);
    }

    /**
     * Builds the panel and shows it. Colours and flags are read first, since the columns, tiles
     * and the card are styled from them.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void onCreate() {
        super.onCreate();
        isPanelVisible = true;
        panelAttached = true;
        context = this;
        contentResolver = getContentResolver();
        prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        keyguardLocked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        hideHandler = new Handler(Looper.getMainLooper());
        hideHandler2 = new Handler(Looper.getMainLooper());
        callbackHandler = new Handler(Looper.getMainLooper());
        progressHandler = new Handler(Looper.getMainLooper());
        hideRunnable = new VolumePanelStateRunnable(this, 0);
        hideRunnable2 = new VolumePanelTask(this, 0);
        // The timeout is stored in seconds, the animation length as a third (40 gives 120 ms).
        hideDelay = prefs.getInt("volTimeout", 3) * 1000;
        animDuration = prefs.getInt("animDuration", 40) * 3;
        boolean preview = VolumePanelMain.previewMode;

        // On API 28+ with "autoDark" the system night mode replaces the stored "darkVol" choice.
        boolean darkTheme = prefs.getBoolean("darkVol", false);
        if (Build.VERSION.SDK_INT >= 28 && prefs.getBoolean("autoDark", true)) {
            darkTheme = VolPanelUtils.isSystemDarkMode(getApplicationContext(), darkTheme);
        }
        themeSuffix = darkTheme ? "Dark" : "Light";
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getApplicationContext(),
                darkTheme ? R.style.DarkTheme : R.style.LightTheme);
        volBackgroundColor = themedColor("vol_background", themeAttr(themeWrapper, R.attr.prefTop));
        iconColor = themedColor("vol_icon_tint", themeAttr(themeWrapper, R.attr.prefIconTint));
        sliderColor = themedColor("slideTint", getColor(R.color.teal));
        // The default track colour is the slider colour at alpha 155.
        sliderOffColor = prefs.getInt("slideTintOff" + themeSuffix, Color.argb(155, Color.red(sliderColor),
                Color.green(sliderColor), Color.blue(sliderColor)));
        fillSlider = prefs.getBoolean("fillStyle", false);
        // Filled sliders hide the thumb, so its colour follows the slider.
        thumbColor = fillSlider ? sliderColor : prefs.getInt("thumbTint" + themeSuffix, sliderColor);
        // "fillVertically" draws the level inside a filled slider at least half the column wide, in
        // the background colour, or white when the icons merged into the fill are white.
        fillVertical = prefs.getBoolean("fillVertically", false) && fillSlider && prefs.getBoolean("showLevel", false)
                && prefs.getInt("fillWidth", 90) >= 50;
        int mergedIconColor = themedColor("vol_icon_tint2", volBackgroundColor);
        textColor = themedColor("vol_text_colour", !fillVertical ? sliderColor
                : mergedIconColor == Color.WHITE ? Color.WHITE : volBackgroundColor);
        readGradient();
        highlightDrawable = getDrawable(R.drawable.ring_frame).mutate();
        highlightDrawable.setTint(iconColor);

        showLevels = prefs.getBoolean("showLevel", false);
        mergePanel = prefs.getBoolean("mergePanel", false);
        clickOutside = prefs.getBoolean("clickOut", true) || preview;
        audibleFeedback = prefs.getBoolean("audibleFeedback", false);
        // Modes 2 and 3 are in-call and in-communication.
        callActive = audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
        boolean alwaysCall = prefs.getBoolean("alwaysCall", false) || preview;
        boolean showRing = prefs.getBoolean("showRingPanel", true);
        // Media while music plays or without a ring column.
        activeStream = audioManager.isMusicActive() || !showRing ? 0 : prefs.getInt("volDefSlide", 0);
        // Media sessions can only be listed by an app with an enabled notification listener.
        if (VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
            mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener,
                        new ComponentName(this, NotificationListener.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        findSessions();
        if (castController != null) {
            try {
                castMaxVolume = castController.getPlaybackInfo().getMaxVolume();
                castVolume = castController.getPlaybackInfo().getCurrentVolume();
            } catch (Exception e) {
                castActive = false;
            }
        }
        // The preview shows the call and cast columns too.
        castActive = castActive || preview;

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        leftSide = prefs.getBoolean(landscape ? "leftVolLand" : "leftVol", false);
        panelView = LayoutInflater.from(themeWrapper).inflate(R.layout.volume_panel, null, false);
        mainLayout = (LinearLayout) panelView;
        shortcutContainer = panelView.findViewById(R.id.shortcutContainer);
        // On the left the rows are mirrored: the sliders at the edge, the card toward the middle.
        if (leftSide) {
            reverse(mainLayout);
            reverse((LinearLayout) panelView.findViewById(R.id.panelRow));
            reverse((LinearLayout) panelView.findViewById(R.id.slidersContainer));
        }

        // Stream columns: level, slider and icon, and the buttons each column carries.
        mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        ringMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        notifVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        orientation = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        callSlider = bindSlider(R.id.callPanel, R.id.call, R.id.callLevel, callActive || alwaysCall,
                AudioManager.STREAM_VOICE_CALL, "callVolSlider",
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        castSlider = bindSlider(R.id.castPanel, R.id.cast, R.id.castLevel, castActive, CAST, "castVolSlider",
                castVolume, castMaxVolume);
        ringSlider = bindSlider(R.id.ringPanel, R.id.ring, R.id.ringLevel, showRing, AudioManager.STREAM_RING,
                "ringVolSlider", ringVolume, ringMaxVolume);
        ringSeekListener = (SeekBar.OnSeekBarChangeListener) ringSlider.getTag();
        ringLevelText = panelView.findViewById(R.id.ringLevel);
        notifSlider = bindSlider(R.id.notifPanel, R.id.notif, R.id.notifLevel, prefs.getBoolean("showNotif", false),
                AudioManager.STREAM_NOTIFICATION, "notifVolSlider", notifVolume,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        mediaSlider = bindSlider(R.id.mediaPanel, R.id.media, R.id.mediaLevel, true, AudioManager.STREAM_MUSIC,
                "mediaVolSlider", mediaVolume, mediaMaxVolume);
        bindSlider(R.id.alarmPanel, R.id.alarm, R.id.alarmLevel, prefs.getBoolean("showAlarmPanel", true),
                AudioManager.STREAM_ALARM, "alarmVolSlider", audioManager.getStreamVolume(AudioManager.STREAM_ALARM),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        sysSlider = bindSlider(R.id.sysPanel, R.id.sys, R.id.sysLevel, prefs.getBoolean("showSysPanel", false),
                AudioManager.STREAM_SYSTEM, "sysVolSlider", orientation,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        brightSlider = bindSlider(R.id.brightPanel, R.id.bright, R.id.brightLevel,
                prefs.getBoolean("showbrightPanel", false) && Settings.System.canWrite(this), BRIGHTNESS,
                "brightVolSlider", brightness, prefs.getInt("maxBrightness", VolPanelUtils.getPowerBrightnessOn(this)));

        callIcon = icon(R.id.callClick, new VolumePanelButtonListener(this, 0));
        callIcon.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.ring : R.drawable.ic_call_black_24dp);
        callSettingsIcon = icon(R.id.callSettings, new VolumePanelClickListener(this, 5));
        castIcon = icon(R.id.castClick, new VolumePanelClickListener(this, 0));
        castIcon.setImageResource(castVolume >= 1 ? R.drawable.ic_baseline_cast_connected_24 : R.drawable.ic_cast_black_24dp);
        ringIcon = icon(R.id.ringclick, new VolumePanelActionListener(this, 1));
        ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(this));
        notifIcon = icon(R.id.notifclick, new VolumePanelButtonListener(this, 1));
        notifIcon.setImageResource(notifVolume >= 1 ? R.drawable.ic_baseline_speaker_notes_24
                : R.drawable.ic_baseline_speaker_notes_off_24);
        alarmIcon = icon(R.id.musicClick, new VolumePanelActionListener(this, 0));
        alarmIcon.setImageIcon(MediaVolumeHelper.buildMediaIcon(this, audioManager));
        icon(R.id.alarmClick, new VolumePanelClickListener(this, 7)).setImageIcon(AlarmHelper.getAlarmIcon(this));
        mediaSettingsButton = icon(R.id.mediaSettings, new PanelClickListener(this, 0));
        shortcutIcon = icon(R.id.sysClick, new VolumePanelButtonListener(this, 7));
        shortcutIcon.getDrawable().mutate().setAlpha(orientation >= 1 ? 255 : 130);
        brightIcon = icon(R.id.brightClick, new VolumePanelActionListener(this, 5));
        brightIcon.setImageIcon(BrightnessHelper.getBrightnessIcon(this));
        View brightSettings = icon(R.id.brightSet, new PanelClickListener(this, 5));
        if (prefs.getBoolean("hideSets", false)) {
            mediaSettingsButton.setVisibility(View.GONE);
            brightSettings.setVisibility(View.GONE);
        }
        callButton = icon(R.id.expandcall, new VolumePanelButtonListener(this, 8));
        castButton = icon(R.id.expandcast, new VolumePanelClickListener(this, 8));
        expandRingIcon = icon(R.id.expandring, new VolumePanelActionListener(this, 6));
        defaultShortcut = icon(R.id.expandmedia, new PanelClickListener(this, 6));
        if (audioManager.isMicrophoneMute()) {
            callSettingsIcon.setImageResource(R.drawable.ic_mic_off_black_24dp);
        }

        // Shortcut tiles. Screenshot, power, lock and split act through the accessibility
        // service; live caption writes a secure setting and rotation a system setting.
        boolean accessibility = VolPanelUtils.isAccessibilityServiceEnabled(this);
        int sdk = Build.VERSION.SDK_INT;
        screenshotPanel = tile(R.id.shot, prefs.getBoolean("showShot", false) && accessibility && sdk >= 28,
                new VolumePanelButtonListener(this, 2));
        ringModeIcon = tile(R.id.ringm, prefs.getBoolean("showRing", false), new VolumePanelClickListener(this, 1));
        ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(this));
        capIcon = tile(R.id.cap, prefs.getBoolean("showLiveCap", false) && VolPanelUtils.hasWriteSecureSettings(this)
                && sdk >= 29, new PanelClickListener(this, 2));
        capIcon.setImageIcon(CaptionsHelper.getCaptionsIcon(this));
        tile(R.id.vp, prefs.getBoolean("showVp", false), new VolumePanelClickListener(this, 3));
        powerMenuPanel = tile(R.id.power, prefs.getBoolean("showPower", false) && accessibility,
                new VolumePanelButtonListener(this, 3));
        rotateIcon = tile(R.id.orient, prefs.getBoolean("showOrient", false) && Settings.System.canWrite(this),
                new VolumePanelActionListener(this, 2));
        rotateIcon.setImageIcon(AutoRotateHelper.getAutoRotateIcon(this));
        muteIcon = tile(R.id.mute, prefs.getBoolean("showMute", false), new PanelClickListener(this, 3));
        muteIcon.setImageResource(audioManager.isMicrophoneMute() ? R.drawable.ic_mic_off_black_24dp
                : R.drawable.ic_mic_black_24dp);
        screenLockPanel = tile(R.id.lock, prefs.getBoolean("showLockA", false) && accessibility && sdk >= 28,
                new VolumePanelClickListener(this, 2));
        splitScreenPanel = tile(R.id.split, prefs.getBoolean("showSplit", false) && accessibility && sdk >= 24,
                new PanelClickListener(this, 1));
        tile(R.id.assistant, prefs.getBoolean("showAssistant", false), new VolumePanelClickListener(this, 4));
        flashIcon = tile(R.id.flash, prefs.getBoolean("showFlashlight", false), new VolumePanelButtonListener(this, 4));
        flashIcon.setAlpha(FlashlightHelper.isFlashlightOn(this) ? 1.0f : 0.5f);
        btIcon = tile(R.id.bt, prefs.getBoolean("showBluetooth", false), new VolumePanelActionListener(this, 3));
        btIcon.setImageIcon(BluetoothStateHelper.getIcon(this));
        // Tiles follow the stored order, top to bottom.
        for (String key : prefs.getString("volumeShortcuts",
                "liveCap,vp,power,mute,rotate,split,lock,bt,flash,assist,shot,ring").split(",")) {
            View tile = shortcutContainer.findViewWithTag(key);
            if (tile != null) {
                shortcutContainer.removeView(tile);
                shortcutContainer.addView(tile);
            }
        }
        shortcutContainer.setVisibility(hasShortcuts ? View.VISIBLE : View.GONE);
        // "shortcutsBelow" puts the tiles in a row under the columns.
        LinearLayout panelRow = panelView.findViewById(R.id.panelRow);
        if (prefs.getBoolean("shortcutsBelow", false)) {
            panelRow.setOrientation(LinearLayout.VERTICAL);
            panelRow.setGravity(leftSide ? Gravity.LEFT : Gravity.RIGHT);
            panelRow.removeView(shortcutContainer);
            panelRow.addView(shortcutContainer);
            shortcutContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Each column's icon goes into the top of a filled slider at least half the column wide
        // ("mergeIcons", in the merged icon colour), or with "flipIcons" to the top of the column.
        boolean mergeIcons = prefs.getBoolean("mergeIcons", true) && fillSlider && prefs.getInt("fillWidth", 90) >= 50;
        for (LinearLayout column : columns) {
            LinearLayout sliderPart = (LinearLayout) column.getChildAt(0);
            ImageView columnIcon = (ImageView) ((LinearLayout) column.getChildAt(1)).getChildAt(0);
            if (mergeIcons) {
                // The turned slider's end padding is its top inset.
                FrameLayout frame = (FrameLayout) sliderPart.getChildAt(sliderPart.getChildCount() - 1);
                FrameLayout.LayoutParams inFill = new FrameLayout.LayoutParams(columnIcon.getLayoutParams().width,
                        columnIcon.getLayoutParams().height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                inFill.topMargin = frame.getChildAt(0).getPaddingRight();
                ((ViewGroup) columnIcon.getParent()).removeView(columnIcon);
                frame.addView(columnIcon, inFill);
                columnIcon.setColorFilter(mergedIconColor, PorterDuff.Mode.SRC_IN);
            } else if (prefs.getBoolean("flipIcons", false)) {
                ((ViewGroup) columnIcon.getParent()).removeView(columnIcon);
                sliderPart.addView(columnIcon, 0);
            }
        }

        // Backgrounds: one around all columns when merged, also around the tiles with
        // "mergeShortcuts"; else one per column, split into the slider's and the icons' box with
        // "splitIcons".
        int borderColor = prefs.getInt("vol_boarder_tint" + themeSuffix, iconColor);
        int borderThickness = prefs.getInt("vol_boarder_thickness", 1);
        int cornerRadius = (int) (prefs.getInt("cornerScale", 30) * prefs.getInt("sliderWidth", 100) / 100.0f);
        boolean mergeShortcuts = prefs.getBoolean("mergeShortcuts", false);
        boolean splitIcons = prefs.getBoolean("splitIcons", true) && !mergeIcons;
        if (mergePanel || mergeShortcuts) {
            (mergeShortcuts ? panelRow : panelView.findViewById(R.id.slidersContainer)).setBackground(
                    VolPanelUtils.createBackgroundDrawable(this, volBackgroundColor, borderColor, borderThickness,
                            cornerRadius));
        } else {
            for (LinearLayout column : columns) {
                for (View box : splitIcons ? new View[]{column.getChildAt(0), column.getChildAt(1)}
                        : new View[]{column}) {
                    box.setBackground(VolPanelUtils.createBackgroundDrawable(this, volBackgroundColor, borderColor,
                            borderThickness, cornerRadius));
                }
            }
        }
        if (!mergeShortcuts) {
            shortcutContainer.setBackground(VolPanelUtils.createBackgroundDrawable(this, volBackgroundColor,
                    borderColor, borderThickness, cornerRadius));
        }

        // Media card, filled by updateMediaController when a session plays. In portrait it goes under
        // the row, at the same edge; in landscape it stays beside it and takes the width the row
        // leaves on the screen, up to the layout's 260dp.
        View card = panelView.findViewById(R.id.mediaController);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (landscape) {
            panelView.measure(unspecified, unspecified);
            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            cardParams.width = Math.max(0, Math.min(cardParams.width, getResources().getDisplayMetrics().widthPixels
                    - panelView.getMeasuredWidth() - cardParams.getMarginStart() - cardParams.getMarginEnd()));
        } else {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(leftSide ? Gravity.LEFT : Gravity.RIGHT);
            mainLayout.removeView(card);
            mainLayout.addView(card);
        }
        card.setBackground(VolPanelUtils.createBackgroundDrawable(this, volBackgroundColor, borderColor,
                borderThickness, cornerRadius));
        card.setClipToOutline(true);
        card.setOnClickListener(new VolumePanelButtonListener(this, 5));
        panelView.findViewById(R.id.artWork).setOnClickListener(new VolumePanelActionListener(this, 4));
        icon(R.id.play, new PanelClickListener(this, 4));
        icon(R.id.forward, new VolumePanelClickListener(this, 6));
        icon(R.id.rewind, new VolumePanelButtonListener(this, 6));
        ((TextView) panelView.findViewById(R.id.progress)).setTextColor(textColor);
        ((TextView) panelView.findViewById(R.id.duration)).setTextColor(textColor);
        SeekBar trackBar = panelView.findViewById(R.id.seekBar);
        trackBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor, sliderOffColor));
        trackBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor, 0f));
        trackBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPosition = progress * 1000L;
                    ((TextView) panelView.findViewById(R.id.progress)).setText(VolumePanelHorizontal.formatTime(mediaPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                resetPanel();
            }

            // The seek is sent once the drag ends, in ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    mediaController.getTransportControls().seekTo(seekBar.getProgress() * 1000L);
                } catch (Exception ignored) {
                }
                progressHandler.postDelayed(progressUpdater, 1000);
            }
        });
        updateMediaController();

        // A collapsed start shows only the column the keys act on, with its expand button.
        if (prefs.getBoolean("VolStartCollapsed", false) && !preview) {
            boolean media = activeStream == 0;
            View shown = panelView.findViewById(callActive ? R.id.callPanel : castActive ? R.id.castPanel
                    : media ? R.id.mediaPanel : R.id.ringPanel);
            for (LinearLayout column : columns) {
                column.setVisibility(column == shown ? View.VISIBLE : View.GONE);
            }
            shortcutContainer.setVisibility(View.GONE);
            (callActive ? callButton : castActive ? castButton : media ? defaultShortcut : expandRingIcon)
                    .setVisibility(View.VISIBLE);
        }

        // The window: an accessibility overlay when the accessibility service lends its window
        // manager, else an application overlay. It watches outside touches to close on a tap
        // elsewhere.
        WindowManager manager = accessibility ? QSAccService.windowManager : null;
        int type = manager != null ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        windowManager = manager != null ? manager : (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        if (prefs.getBoolean("dimBehind", false)) {
            flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
        params.dimAmount = prefs.getFloat("dimLevel", 0.4f);
        params.gravity = (leftSide ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        // "VertPos" is the percentage of the free height above the panel, 40 by default.
        panelView.measure(unspecified, unspecified);
        int freeHeight = getResources().getDisplayMetrics().heightPixels - panelView.getMeasuredHeight();
        params.y = Math.max(0, (int) (prefs.getInt("VertPos", 40) / 100.0f * freeHeight));
        // "marginval" is the distance from the side edge, in dp, set by the settings' margin row.
        params.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, prefs.getInt("marginval", 0),
                getResources().getDisplayMetrics());
        View.OnTouchListener outsideListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if ((view == keyCatcherView || event.getAction() == MotionEvent.ACTION_OUTSIDE) && clickOutside) {
                    dismissPanel();
                }
                return false;
            }
        };
        panelView.setOnTouchListener(outsideListener);
        // A window behind the panel: with "blockTouch" (and the outside tap on) it covers the screen,
        // so a tap beside the panel reaches no app and closes it; with "detectKeys" and no
        // accessibility service it takes the focus, and the volume keys step the panel.
        boolean blockTouch = prefs.getBoolean("blockTouch", false) && clickOutside || preview;
        final boolean catchKeys = prefs.getBoolean("detectKeys", false) && !accessibility;
        if (blockTouch || catchKeys) {
            int size = blockTouch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            keyCatcherView = LayoutInflater.from(themeWrapper).inflate(R.layout.activity_back, null, false);
            keyCatcherView.setOnTouchListener(outsideListener);
            keyCatcherView.setFocusable(catchKeys);
            keyCatcherView.setFocusableInTouchMode(catchKeys);
            final boolean invert = prefs.getBoolean("invertButtons", false);
            keyCatcherView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (!catchKeys || keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                        return false;
                    }
                    // The press steps the volume; the release is taken too, so the system panel stays away.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) != invert) {
                            raiseVolume();
                        } else {
                            decreaseVolume();
                        }
                    }
                    return true;
                }
            });
            windowManager.addView(keyCatcherView, new WindowManager.LayoutParams(size, size, type, catchKeys
                    ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT));
        }
        windowManager.addView(panelView, params);
        mainLayout.post(new MultiTaskRunnable(1, this, mainLayout));

        try {
            registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception ignored) {
        }
        contentResolver.registerContentObserver(Settings.System.getUriFor("mode_ringer"), false, ringerModeObserver);
        if (preview) {
            Toast toast = new Toast(this);
            TextView toastText = (TextView) LayoutInflater.from(themeWrapper).inflate(R.layout.toast2, null, false);
            toastText.getBackground().setTint(volBackgroundColor);
            toastText.setTextColor(iconColor);
            toast.setView(toastText);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
        resetPanel();
        // On API 28+ the accessibility service closes the notification shade, which would cover
        // the panel.
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                QSAccService.instance.get().performGlobalAction(
                        AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
            }
        } catch (Exception ignored) {
        }
    }

    /** Runs the foreground service, then steps the volume for a key press that started it. */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("volume_panel",
                    getString(R.string.app_name) + " " + getString(R.string.volumeui),
                    NotificationManager.IMPORTANCE_NONE);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, "volume_panel")
                    .setSmallIcon(R.drawable.volume_on)
                    .setSubText(getString(R.string.volumeui))
                    .build());
        }
        // The keys only change the volume once the panel has been opened by a click before.
        if (intent != null && prefs.getBoolean("firstClick", false)) {
            if (intent.getBooleanExtra("down", false)) {
                decreaseVolume();
            }
            if (intent.getBooleanExtra("up", false)) {
                raiseVolume();
            }
        }
        return START_STICKY;
    }

    /** Raises the active stream one step; true when it is already at its maximum. */
    public final boolean raiseVolume() {
        return stepVolume(1);
    }

    /** Lowers the active stream one step; true when nothing is left to lower. */
    public final boolean decreaseVolume() {
        return stepVolume(-1);
    }

    /**
     * Steps the active slider, whose listener sets the stream: the call while in a call, else the
     * cast session, else media (activeStream 0) or the ring. Below ring level 0 the ringer steps
     * from normal to vibrate to silent, and up again from silent to vibrate; from vibrate, a raise
     * brings the ring back to level 1 and the ringer to normal.
     */
    private boolean stepVolume(int step) {
        resetPanel();
        SeekBar slider = callActive ? callSlider : castActive ? castSlider : activeStream == 0 ? mediaSlider
                : ringSlider;
        int ringerMode = audioManager.getRingerMode();
        if (slider == ringSlider && (step < 0 && ringSlider.getProgress() == 0
                && ringerMode != AudioManager.RINGER_MODE_SILENT
                || step > 0 && ringerMode == AudioManager.RINGER_MODE_SILENT)) {
            try {
                audioManager.setRingerMode(ringerMode + step);
            } catch (Exception e) {
                openRingModeToggle();
            }
            ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(this));
            ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(this));
            return false;
        }
        // From vibrate the ringer is set to normal first, so that a ring slider locked outside
        // normal ("lockRingSlider") can rise.
        if (slider == ringSlider && step > 0 && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } catch (Exception e) {
                openRingModeToggle();
                return true;
            }
        }
        int volume = slider.getProgress() + step;
        if (volume < 0 || volume > slider.getMax()) {
            return true;
        }
        slider.setProgress(volume);
        return false;
    }

    /** Restarts the auto-hide timer, so the panel stays hideDelay ms after the last interaction. */
    public final void resetPanel() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, hideDelay);
        }
    }

    /** Shows every enabled column and the tiles after a collapsed start, fading them in. */
    public final void revealPanel() {
        for (LinearLayout column : columns) {
            if (column.getVisibility() != View.VISIBLE) {
                column.setAlpha(0f);
                column.setVisibility(View.VISIBLE);
                column.animate().alpha(1f).setDuration(animDuration)
                        .setListener(new ViewRevealAnimListener(this, column));
            }
        }
        shortcutContainer.setVisibility(hasShortcuts ? View.VISIBLE : View.GONE);
        resetPanel();
    }

    /** Slides the layout in from the edge the panel sits at. */
    public final void slideInRight(LinearLayout layout) {
        layout.setTranslationX(leftSide ? -layout.getWidth() : layout.getWidth());
        layout.animate().translationX(0f).setInterpolator(new DecelerateInterpolator()).setDuration(animDuration)
                .setListener(new ViewShowAnimListener(this, layout));
    }

    /**
     * Runs once: stops the timers, receivers and media callbacks, then slides the panel out. The
     * teardown runs at the end of the slide, or after one and a half animation lengths if the
     * animation never ends.
     */
    public final void dismissPanel() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        release();
        int width = mainLayout.getWidth();
        mainLayout.animate().translationX(leftSide ? -width : width).alpha(0f).setDuration(animDuration)
                .setListener(null).withEndAction(new PanelUpdateRunnable(this, mainLayout, 1));
        new Handler(Looper.getMainLooper()).postDelayed(new PanelUpdateRunnable(this, mainLayout, 1),
                (long) (animDuration * 1.5));
    }

    /** Removes the panel's window and stops the service. */
    public final void tearDownPanel() {
        try {
            windowManager.removeView(panelView);
            if (keyCatcherView != null) {
                windowManager.removeView(keyCatcherView);
            }
        } catch (Exception ignored) {
        }
        panelAttached = false;
        isPanelVisible = false;
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * The vibrate-to-silent step of the ringer cycle: mutes and lowers ring and notification,
     * which may take the ringer to silent, then forces silent 150 ms later.
     */
    public final void resetStreamVolumes() {
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        } catch (Exception e) {
            openRingModeToggle();
        }
        resetPanel();
        new Handler(Looper.getMainLooper()).postDelayed(new VolumePanelStateRunnable(this, 4), 150);
    }

    /** Changing the ringer needs Do Not Disturb access: ToggleRingMode asks for it, so the panel closes. */
    public final void openRingModeToggle() {
        Intent intent = new Intent(this, ToggleRingMode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dismissPanel();
    }

    /** Re-reads the media sessions and shows the card for the playing one, or hides it. */
    public final void updateMediaController() {
        findSessions();
        RelativeLayout card = panelView.findViewById(R.id.mediaController);
        if (!hasMedia) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        try {
            playbackState = mediaController.getPlaybackState().getState();
        } catch (Exception ignored) {
        }
        ((ImageView) panelView.findViewById(R.id.play)).setImageResource(playbackState == PlaybackState.STATE_PLAYING
                ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
        new PanelUpdateRunnable(this, card, 2).run();
    }

    /**
     * Reads the active sessions of other apps: the first remote one is the cast session, the first
     * playing or paused media one fills the card. With "showMediaControllerAdv" only apps that
     * show a notification count. A session that cannot be read is skipped.
     */
    private void findSessions() {
        hasMedia = false;
        try {
            activeSessions = mediaSessionManager.getActiveSessions(new ComponentName(this, NotificationListener.class));
        } catch (Exception e) {
            return;
        }
        ArrayList<String> notifying = new ArrayList<>();
        if (NotificationListener.activeNotifications != null) {
            for (StatusBarNotification notification : NotificationListener.activeNotifications) {
                notifying.add(notification.getPackageName());
            }
        }
        boolean filter = prefs.getBoolean("showMediaControllerAdv", true);
        for (MediaController controller : activeSessions) {
            try {
                MediaController.PlaybackInfo info = controller.getPlaybackInfo();
                int state = controller.getPlaybackState().getState();
                boolean remote = info.getPlaybackType() == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE;
                if (controller.getPackageName().equals(getPackageName())) {
                    continue;
                }
                if (remote && !castActive) {
                    castActive = true;
                    castController = controller;
                }
                if (!hasMedia && (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED)
                        && (remote || info.getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA)
                        && (notifying.contains(controller.getPackageName()) || !filter)) {
                    hasMedia = true;
                    mediaController = controller;
                }
            } catch (Exception ignored) {
            }
        }
        hasMedia = hasMedia && prefs.getBoolean("showMediaController", false);
    }

    /** Stops what the panel registered: the timers, receivers, observer and media callbacks. */
    private void release() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        // Listeners restart the timer only while it exists.
        hideHandler = null;
        hideHandler2.removeCallbacks(hideRunnable2);
        progressHandler.removeCallbacks(progressUpdater);
        try {
            unregisterReceiver(closeDialogsReceiver);
        } catch (Exception ignored) {
        }
        contentResolver.unregisterContentObserver(ringerModeObserver);
        try {
            if (mediaSessionManager != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            if (mediaController != null) {
                mediaController.unregisterCallback(mediaCallback);
            }
        } catch (Exception ignored) {
        }
    }

    public final void vibrate() {
        // A stored duration of zero or less turns vibration off.
        int duration = prefs.getInt("vibeDuration", 30);
        if (duration < 1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Sets up one stream column. A disabled column is hidden; an enabled one gets its range,
     * level, style and a {@link SliderListener}, kept in the slider's tag.
     */
    private SeekBar bindSlider(int columnId, int sliderId, int levelId, boolean enabled, int kind, String key,
                               int volume, int max) {
        LinearLayout column = panelView.findViewById(columnId);
        SeekBar slider = panelView.findViewById(sliderId);
        TextView level = panelView.findViewById(levelId);
        slider.setMax(max);
        slider.setProgress(volume);
        column.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            return slider;
        }
        columns.add(column);
        // "sliderHeight" scales the slider's length, 180dp at 100.
        int length = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.8f * prefs.getInt("sliderHeight", 100), getResources().getDisplayMetrics());
        ((View) slider.getParent()).getLayoutParams().height = length;
        slider.getLayoutParams().width = length;
        if (fillSlider) {
            int fillSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    0.44f * prefs.getInt("fillWidth", 90), getResources().getDisplayMetrics());
            slider.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, prefs.getInt("fillRadii", 20),
                    sliderColor, slider.getProgressDrawable().getBounds(), fillSize, prefs.getInt("fillboarder", 2),
                    prefs.getInt("vol_fill_boarder_tint" + themeSuffix, sliderColor), sliderOffColor));
            slider.setSplitTrack(false);
            slider.getThumb().setAlpha(0);
        } else {
            slider.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor, sliderOffColor));
            slider.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                    max > 0 ? (float) volume / max : 0f));
        }
        level.setVisibility(showLevels ? View.VISIBLE : View.GONE);
        level.setTextColor(textColor);
        // With "fillVertically" the level moves into the bottom of the fill; the turned slider's start
        // padding is its bottom inset.
        if (fillVertical) {
            FrameLayout.LayoutParams inFill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            inFill.bottomMargin = slider.getPaddingLeft();
            ((ViewGroup) level.getParent()).removeView(level);
            ((FrameLayout) slider.getParent()).addView(level, inFill);
            level.setTypeface(null, Typeface.BOLD);
        }
        SliderListener listener = new SliderListener(kind, key, level);
        listener.showLevel(slider);
        // Only a non-zero level is stored, so the mute buttons can bring it back.
        if (volume >= 1) {
            prefs.edit().putInt(key, volume).apply();
        }
        slider.setOnSeekBarChangeListener(listener);
        slider.setTag(listener);
        return slider;
    }

    /** Tints an icon or button of the panel and sets its click listener. */
    private ImageView icon(int id, View.OnClickListener listener) {
        ImageView icon = panelView.findViewById(id);
        icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        icon.setOnClickListener(listener);
        return icon;
    }

    /** A shortcut tile, shown when its setting and what it needs allow. */
    private ImageView tile(int id, boolean show, View.OnClickListener listener) {
        ImageView tile = icon(id, listener);
        tile.setVisibility(show ? View.VISIBLE : View.GONE);
        hasShortcuts |= show;
        return tile;
    }

    private static void reverse(LinearLayout layout) {
        ArrayList<View> children = new ArrayList<>();
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            children.add(layout.getChildAt(i));
        }
        layout.removeAllViews();
        for (View child : children) {
            layout.addView(child);
        }
    }

    /** A colour stored under the theme-suffixed key ("Light"/"Dark"), else the plain key. */
    private int themedColor(String key, int fallback) {
        return prefs.getInt(prefs.contains(key + themeSuffix) ? key + themeSuffix : key, fallback);
    }

    private static int themeAttr(ContextThemeWrapper theme, int attr) {
        TypedValue value = new TypedValue();
        theme.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * The thumbs follow a three-stop gradient with "gradientProgress" and "matchThumb" on thin
     * sliders whose stored colours differ. With only one of mid and end stored, the middle stop
     * is the half blend of start and the last colour.
     */
    private void readGradient() {
        int start = prefs.getInt("gradStart" + themeSuffix, sliderColor);
        int mid = prefs.getInt("gradMid" + themeSuffix, start);
        int end = prefs.getInt("gradEnd" + themeSuffix, mid);
        useGradient = prefs.getBoolean("gradientProgress", false) && prefs.getBoolean("matchThumb", false)
                && !fillSlider && !(start == mid && mid == end);
        if (useGradient) {
            boolean both = prefs.contains("gradMid" + themeSuffix) && prefs.contains("gradEnd" + themeSuffix);
            gradientColors = new int[]{start, both ? mid : VolPanelUtils.blendColors(start, 0.5f, end), end};
        }
    }

    /**
     * Listener of one stream slider; kind is the AudioManager stream, or CAST or BRIGHTNESS. It
     * sets the level, keeps the panel's level field and the column icon in step, shows the level
     * and stores a non-zero level under the slider's key.
     */
    public final class SliderListener implements SeekBar.OnSeekBarChangeListener {
        public final int kind;
        public final String key;
        public final TextView levelText;

        public SliderListener(int kind, String key, TextView levelText) {
            this.kind = kind;
            this.key = key;
            this.levelText = levelText;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            resetPanel();
            switch (kind) {
                case AudioManager.STREAM_MUSIC:
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    mediaVolume = progress;
                    alarmIcon.setImageIcon(MediaVolumeHelper.buildMediaIcon(VolumePanel.this, audioManager));
                    break;
                case AudioManager.STREAM_RING:
                    if (pendingLock) {
                        callbackHandler.postDelayed(new VolumePanelActionRunnable(VolumePanel.this, 0), 500);
                    }
                    int ringerMode = audioManager.getRingerMode();
                    // With "lockRingSlider" (on by default on OnePlus) the slider stays at 0 while
                    // the ringer is silent or vibrating.
                    if (prefs.getBoolean("lockRingSlider", Build.MANUFACTURER.equals("OnePlus"))
                            && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                        if (progress != 0) {
                            seekBar.setProgress(0);
                        }
                        return;
                    }
                    autoHide = false;
                    hideHandler2.removeCallbacks(hideRunnable2);
                    hideHandler2.postDelayed(hideRunnable2, hideDelayMillis);
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                        // Without a notification column the notification stream follows the ring.
                        if (!prefs.getBoolean("showNotif", false)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                        }
                        if (progress >= 1 && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                    } catch (Exception e) {
                        openRingModeToggle();
                    }
                    ringVolume = progress;
                    ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(VolumePanel.this));
                    ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(VolumePanel.this));
                    break;
                case AudioManager.STREAM_NOTIFICATION:
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                    } catch (Exception e) {
                        openRingModeToggle();
                    }
                    notifVolume = progress;
                    notifIcon.setImageResource(progress >= 1 ? R.drawable.ic_baseline_speaker_notes_24
                            : R.drawable.ic_baseline_speaker_notes_off_24);
                    break;
                case AudioManager.STREAM_SYSTEM:
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                    orientation = progress;
                    // A muted system stream dims the icon to alpha 130 of 255.
                    shortcutIcon.getDrawable().mutate().setAlpha(progress >= 1 ? 255 : 130);
                    break;
                case AudioManager.STREAM_ALARM:
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                    break;
                case AudioManager.STREAM_VOICE_CALL:
                    // Outside a call the voice stream only moves in call mode, set for the change.
                    try {
                        if (!callActive) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
                        if (!callActive) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case CAST:
                    if (castController != null) {
                        castController.setVolumeTo(progress, 0);
                    }
                    castVolume = progress;
                    castIcon.setImageResource(progress >= 1 ? R.drawable.ic_baseline_cast_connected_24
                            : R.drawable.ic_cast_black_24dp);
                    break;
                default:
                    // Writing the brightness needs the write-settings grant the column requires.
                    try {
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
                    } catch (Exception ignored) {
                    }
                    brightness = progress;
                    break;
            }
            showLevel(seekBar);
            if (progress >= 1) {
                prefs.edit().putInt(key, progress).apply();
            }
            // With "audibleFeedback" a stream beeps at its new level; the generator is freed after the beep.
            if (audibleFeedback && kind >= 0) {
                try {
                    final ToneGenerator tone = new ToneGenerator(kind, 100);
                    tone.startTone(ToneGenerator.TONE_PROP_BEEP);
                    callbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tone.release();
                        }
                    }, 300);
                } catch (Exception ignored) {
                }
            }
        }

        /** "level/max", or the percentage for brightness. */
        @SuppressLint("SetTextI18n")
        public void showLevel(SeekBar seekBar) {
            if (showLevels) {
                levelText.setText(kind == BRIGHTNESS
                        ? getString(R.string.corner_scalev, seekBar.getProgress() * 100 / Math.max(1, seekBar.getMax()))
                        : seekBar.getProgress() + "/" + seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        dismissPanel();
    }

    /** A panel stopped without its dismissal still leaves the screen and its registrations. */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!dismissed) {
            dismissed = true;
            release();
        }
        if (panelAttached) {
            try {
                windowManager.removeView(panelView);
                if (keyCatcherView != null) {
                    windowManager.removeView(keyCatcherView);
                }
            } catch (Exception ignored) {
            }
        }
        panelAttached = false;
        isPanelVisible = false;
    }
}
