package galrotix.volumepanelads.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.k1_2;
import androidx.fragment.app.n_2;

import volumepanel.listeners.ActiveSessionsListener;
import volumepanel.listeners.HorizontalAssistantTask;
import volumepanel.listeners.HorizontalClickListener;
import volumepanel.listeners.HorizontalKeyListener;
import volumepanel.listeners.HorizontalLongClickListener;
import volumepanel.listeners.HorizontalShortcutClickListener;
import volumepanel.listeners.HorizontalVolumeClickListener;
import volumepanel.listeners.HorizontalVolumePanelButtonListener;
import volumepanel.listeners.PanelRingerRunnable;


import drawables.DrawableLoader;

import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.BrightnessHelper;
import app.volumepanel.util.ButtonHelper;
import app.volumepanel.util.FlashlightHelper;
import helpers.LiveCaptionHelper;
import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.RingerModeHelper;
import app.volumepanel.util.VolPanelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.utilities.FlipSeekBar;

import parsing.ListParser;

import support.BluetoothStateHelper;
import support.ListUtils;

/**
 * Overlay service that builds the horizontal volume panel in onCreate from the "VolPanelSettings"
 * preferences. It adds sliders for call, cast, ring, notification, media, alarm, system and
 * brightness, a row area for shortcut tiles, and an optional media controller card. The static
 * flags and colours are shared with other parts of the app through this class.
 */
public class VolumePanelHorizontal extends Service {
    /**
     * Set true elsewhere while the service is starting; onCreate clears it and sets created as
     * soon as it runs.
     */
    public static boolean creating;
    public static boolean created;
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
    public Handler panelHandler;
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
     * Shortcut tiles in display order; onCreate rebuilds it from the "volumeShortcuts" preference
     * and only adds tiles whose show flag is set.
     */
    public ArrayList<LinearLayout> shortcutPanels = new ArrayList<>();
    public boolean hideSettings = false;
    public final String channelId;
    public boolean keyguardLocked;
    public MediaController castController;
    public boolean castActive;
    public int castMaxVolume;
    public int castVolume;
    public boolean inCall;
    public int hideDelay;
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
    public boolean clickOutside;
    public boolean detectKeys;
    public boolean accessibilityEnabled;
    public boolean audibleFeedback;
    public boolean callUsesBtStream;
    public boolean bluetoothAudio;
    public boolean mediaUsesBtStream;
    public boolean alwaysCall;
    public boolean hasActiveController;
    public List<MediaController> sessions;
    public final ArrayList<String> mediaPackages;
    public long trackDuration;
    public long trackPosition;
    public final ProgressRunnable progressRunnable;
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
    public final BrightnessObserver brightnessObserver;
    public Handler mainHandler;
    public PanelRingerRunnable panelRunnable;
    public final MediaSeekListener mediaSeekListener;
    public final AlarmSeekListener alarmSeekListener;
    public final SysSeekListener sysSeekListener;
    public final BluetoothReceiver bluetoothReceiver;
    public boolean autoDisable;
    public final CastSeekListener castSeekListener;
    public final CallSeekListener callSeekListener;
    public final BrightSeekListener brightSeekListener;
    public final MediaCallback mediaCallback;
    public final ActiveSessionsListener sessionsListener;

    /**
     * Builds the whole panel and shows it. The steps run in a fixed order: read preferences, pick
     * the window manager and window type, read stream volumes, look up media sessions, order the
     * slider rows, style and size every view, then show the window. Later steps read fields set by
     * earlier ones (themeSuffix, iconColor, castActive, inCall, itemSize), so reordering them
     * changes the result.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public final void onCreate() {
        super.onCreate();
        // Mark the service as created before anything else so a second start request sees it is
        // already up.
        creating = false;
        created = true;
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
        if (configuration.getLayoutDirection() == 128) {
            leftVol = !leftVol;
            leftVolLand = !leftVolLand;
        }
        // Watch the ringer mode so the ringer icon can follow changes made outside the panel.
        contentResolver.registerContentObserver(Settings.System.getUriFor("mode_ringer"), false, ringerModeObserver);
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
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        if (progressHandler == null) {
            progressHandler = new Handler(Looper.getMainLooper());
        }
        if (panelHandler == null) {
            panelHandler = new Handler(Looper.getMainLooper());
        }
        if (panelRunnable == null) {
            panelRunnable = new PanelRingerRunnable(this, 0);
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
            // If listing fails, sessions keeps its previous value. The loop below then throws on a
            // null list and is caught by the outer catch.
            try {
                sessions = mediaSessionManager.getActiveSessions(listenerComponent);
            } catch (Exception e) {
                e.printStackTrace();
                castActive = false;
                hasActiveController = false;
            }
            try {
                // Look for a remote (cast) session of another app
                for (MediaController controller : sessions) {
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
                    for (MediaController controller : sessions) {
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
        inCall = audioManager.getMode() == 2 || audioManager.getMode() == 3;
        alwaysCall = prefs.getBoolean("alwaysCall", false);
        TypedValue value = new TypedValue();
        Resources.Theme theme = themeWrapper.getTheme();
        theme.resolveAttribute(R.attr.prefTop, value, true);
        String backgroundKey = "vol_background";
        // Each colour key first looks for a theme-specific variant such as "vol_background" plus
        // the suffix, and falls back to the plain key.
        if (n_2.i(new StringBuilder("vol_background"), themeSuffix, prefs)) {
            backgroundKey = "vol_background" + themeSuffix;
        }
        backgroundColor = prefs.getInt(backgroundKey, value.data);
        TypedValue tintValue = new TypedValue();
        theme.resolveAttribute(R.attr.prefIconTint, tintValue, true);
        String iconTintKey = "vol_icon_tint";
        if (n_2.i(new StringBuilder("vol_icon_tint"), themeSuffix, prefs)) {
            iconTintKey = "vol_icon_tint" + themeSuffix;
        }
        int iconColor = prefs.getInt(iconTintKey, tintValue.data);
        String mergedTintKey = "vol_icon_tint2";
        if (n_2.i(new StringBuilder("vol_icon_tint2"), themeSuffix, prefs)) {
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
        if (inCall || alwaysCall) {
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
            k1_2.g(new StringBuilder().append(callVolume).append("/"), callMaxVolume, callLevelText);
        }
        (castSeekBar = (FlipSeekBar) panelView.findViewById(R.id.cast)).setOnTouchListener(touchListener);
        if (castActive) {
            castSeekBar.setMax(castMaxVolume);
            castSeekBar.setProgress(castVolume);
            prefs.edit().putInt("castVolSlider", castVolume).apply();
            castSeekBar.setOnSeekBarChangeListener(castSeekListener);
        }
        if (showLevel) {
            k1_2.g(new StringBuilder().append(castVolume).append("/"), castMaxVolume, castLevelText);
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
            alarmButton.setImageDrawable(ButtonHelper.iconFor(this).loadDrawable(this));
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
            sysButton.setImageDrawable(DrawableLoader.load(this, R.drawable.ic_android_black_24dp));
            sysButton.setOnTouchListener(touchListener);
            sysButton.setOnClickListener(new HorizontalVolumePanelButtonListener(this, 7));
            if (showLevel) {
                k1_2.g(new StringBuilder().append(sysVolume).append("/"), sysMaxVolume, sysLevelText);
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
            List<String> order = ListUtils.toList(ListParser.instance().parser().parse(items));
            // No stored order yet: build one from the older "<item>PanPos" integers and save it,
            // so this runs only once.
            if (!prefs.contains("volumePanelItemsHo")) {
                // Build the stored order from the older per-panel positions
                ArrayList<String> migrated = ListUtils.toList(ListParser.instance().parser()
                        .parse("call,cast,ring,notif,media,alarm,sys,bright"));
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
            int maxBrightness = prefs.getInt("maxBrightness", VolPanelUtils.getMaxBrightness(serviceInstance));
            brightSeekBar.setMax(maxBrightness);
            brightSeekBar.setProgress(brightness);
            prefs.edit().putInt("brightVolSlider", brightness).apply();
            brightSeekBar.setOnSeekBarChangeListener(brightSeekListener);
            brightButton.setImageDrawable(BrightnessHelper.iconFor(this).loadDrawable(this));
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
                k1_2.g(new StringBuilder().append(ringVolume).append("/"), ringMaxVolume, ringLevelText);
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
                k1_2.g(new StringBuilder().append(notifVolume).append("/"), notifMaxVolume, notifLevelText);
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
            k1_2.g(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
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
        if (inCall) {
            int callIcon = audioManager.isSpeakerphoneOn() ? R.drawable.ring : R.drawable.ic_call_black_24dp;
            callButton.setImageDrawable(DrawableLoader.load(this, callIcon));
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
                    .setImageDrawable(DrawableLoader.load(this,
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
        if (VolPanelUtils.isHeadsetConnected(audioManager)) {
            callButton.setImageDrawable(DrawableLoader.load(this, R.drawable.ic_headset_mic_black_24dp));
        }
        if (bluetoothAudio) {
            callButton.setImageDrawable(DrawableLoader.load(this, R.drawable.call_bt));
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
        GradientDrawable controllerOutline = (GradientDrawable) DrawableLoader.load(this, R.drawable.round_back_vol);
        controllerOutline.setCornerRadius(cornerRadius);
        controllerOutline.setColor(0);
        int sliderColor = n_2.i(new StringBuilder("slideTint"), themeSuffix, prefs)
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
            if (n_2.i(new StringBuilder("vol_text_colour"), themeSuffix, prefs)) {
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
        if (inCall || alwaysCall) {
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
            Drawable expandArrow = DrawableLoader.load(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
            if (bottomPosition) {
                expandArrow = DrawableLoader.load(this, R.drawable.ic_keyboard_arrow_up_black_24dp);
            }
            expandMediaButton.setImageDrawable(expandArrow);
            expandMediaButton.setColorFilter(iconColor, tintMode);
            expandRingButton.setImageDrawable(expandArrow);
            expandRingButton.setColorFilter(iconColor, tintMode);
            if (inCall) {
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
            liveCapIcon.setImageIcon(LiveCaptionHelper.getIcon(this));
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
            muteIcon.setImageDrawable(DrawableLoader.load(this,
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
            Icon icon;
            if (bluetoothAudio) {
                icon = Icon.createWithResource(getApplicationContext(),
                        R.drawable.ic_bluetooth_connected_black_24dp);
            } else {
                icon = BluetoothStateHelper.getBluetoothIcon(this);
            }
            bluetoothIcon.setImageIcon(icon);
            bluetoothIcon.setColorFilter(iconColor, tintMode);
            bluetoothPanel.setOnTouchListener(touchListener);
            bluetoothPanel.setOnClickListener(new HorizontalClickListener(this, 3));
            bluetoothPanel.setOnLongClickListener(new HorizontalLongClickListener(this, 1));
        }
        String shortcuts = prefs.getString("volumeShortcuts",
                "liveCap,vp,power,mute,rotate,split,lock,bt,flash,assist,shot,ring");
        List<String> shortcutOrder = ListUtils.toList(ListParser.instance().parser().parse(shortcuts));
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
        int sliderCount = (castActive ? 1 : 0) + 1 + (!inCall && !alwaysCall ? 0 : 1) + (showRingPanel ? 1 : 0)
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
        created = true;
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
                if (!n_2.i(new StringBuilder("gradEnd"), themeSuffix, prefs)) {
                    if (n_2.i(new StringBuilder("gradMid"), themeSuffix, prefs)) {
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
                if (n_2.i(new StringBuilder("gradEnd"), themeSuffix, prefs)
                        && !n_2.i(new StringBuilder("gradMid"), themeSuffix, prefs)) {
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
            castButton.setImageDrawable(DrawableLoader.load(this, castIcon));
        }
        if (inCall || alwaysCall) {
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
            callSettingsButton.setImageDrawable(DrawableLoader.load(this, micIcon));
            callSettingsButton.setOnClickListener(new HorizontalVolumeClickListener(this, 5));
        }
        musicButton.setImageIcon(MediaVolumeHelper.getMediaIcon(serviceInstance, audioManager));
        if (showNotifPanel) {
            int notifIcon = notifVolume >= 1 ? R.drawable.ic_baseline_speaker_notes_24
                    : R.drawable.ic_baseline_speaker_notes_off_24;
            notifButton.setImageDrawable(DrawableLoader.load(this, notifIcon));
        }
        if (showAlarmPanel) {
            int alarmIcon;
            // A non-zero alarm level shows one of two alarm icons depending on ButtonHelper; zero
            // shows the alarm-off icon.
            if (alarmVolume >= 1) {
                if (ButtonHelper.isEnabled(serviceInstance)) {
                    alarmIcon = R.drawable.alarm;
                } else {
                    alarmIcon = R.drawable.addalarm;
                }
            } else {
                alarmIcon = R.drawable.ic_baseline_alarm_off_24;
            }
            alarmButton.setImageDrawable(DrawableLoader.load(this, alarmIcon));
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
            k1_2.g(new StringBuilder().append(mediaVolume).append("/"), mediaMaxVolume, mediaLevelText);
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
        if (inCall || alwaysCall) {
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
        if (showMediaController && listenerEnabled && sessions != null) {
            loadNotificationPackages();
            for (MediaController controller : sessions) {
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
                        // Album art is cropped to a square the size of the card height. Without
                        // art, or on any error, the app icon is used.
                        artwork.setImageDrawable(new BitmapDrawable(centerCropBitmap(bitmap,
                                mediaControllerView.getHeight(), mediaControllerView.getHeight())));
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
                String trackInfo = k1_2.b(appLabel).append(album.contains("null") ? "" : album).toString();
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
                playButton.setImageDrawable(DrawableLoader.load(this,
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
                    trackDuration = Objects.requireNonNull(activeController.getMetadata())
                            .getLong(MediaMetadata.METADATA_KEY_DURATION);
                    trackPosition = Objects.requireNonNull(activeController.getPlaybackState()).getPosition();
                } catch (Exception e) {
                    trackSeekBar.setEnabled(false);
                }
                TextView progressText = (TextView) panelView.findViewById(R.id.progress);
                progressText.setText(formatTime(trackPosition));
                ((TextView) panelView.findViewById(R.id.duration)).setText(formatTime(trackDuration));
                trackSeekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this, sliderColor,
                        sliderOffColor));
                trackSeekBar.setThumb(VolPanelUtils.createThumbDrawable(this, thumbColor,
                        (float) trackSeekBar.getProgress() / trackSeekBar.getMax()));
                // The seek bar works in whole seconds. For example, 215000 ms gives a maximum of
                // 215.
                trackSeekBar.setMax((int) trackDuration / 1000);
                trackSeekBar.setProgress((int) trackPosition / 1000);
                trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public boolean tracking = false;

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the shown time; programmatic progress changes are
                        // ignored.
                        if (tracking) {
                            long position = progress * 1000;
                            VolumePanelHorizontal.this.trackPosition = position;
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
                            panel.trackPosition = position;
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
                    handler.removeCallbacks(new PanelRingerRunnable(this, 1));
                    uiHandler.postDelayed(new HorizontalAssistantTask(this, 1), 500L);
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
}
