/*
 * Keeps a thin handle on a screen edge as an overlay window and turns gestures on it into volume
 * panel actions. onCreate reads the settings for theme, edge, height, size, colour and blacklist,
 * inflates the handle and adds it through the accessibility or system window manager;
 * onStartCommand then posts the ongoing notification with disable, suspend and settings actions. A
 * fling on the handle calls showPanel, which starts VolumePanel or VolumePanelHorizontal unless
 * the foreground app is blacklisted. A long press followed by a vertical drag posts ShowPanelTask
 * or HidePanelTask to step the open panel's volume. Configuration changes and the "refresh" action
 * remove the view and rerun onCreate, scheduling a restart through AlarmManager if that fails.
 */
package galrotix.volumepanelads.services;


import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.SliderPrefCalls;

import app.dialogs.DeferredActionRunnable;
import app.dialogs.PanelTask;
import app.dialogs.SwitchClickListener;

import app.volumepanel.util.VolPanelUtils;

import androidx.appcompat.content.res.AppCompatResources;

import volumepanel.listeners.GlobalActionRunnable2;
import volumepanel.listeners.SystemUiVisibilityListener;

import androidx.core.content.ContextCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.activities.ToggleVolPanel;

/**
 * Most fields are filled only in onCreate, so the other methods and the inner classes assume it
 * has run; prefs, windowManager and triggerView are null before that.
 */
public class Trigger extends Service {
    /**
     * Set to true by every showPanel call, before any check; nothing in this class sets it back to
     * false.
     */
    public static boolean triggerSuspended = false;
    /** The running trigger, for the notification's suspend action; null once it is destroyed. */
    public static WeakReference<Trigger> instance;
    public final String channelId = "volume_panel_triggerv";
    public WindowManager windowManager;
    /**
     * List copy of blacklistSet, searched in showPanel for the foreground package name.
     */
    public ArrayList<String> blacklist;
    public Set<String> blacklistSet;
    /**
     * Either "Light" or "Dark"; besides picking the style it is appended to the colour key, as in
     * "trigColorDark".
     */
    public String themeName;
    /**
     * When false, horizontal flings are ignored and only vertical flings open the panel.
     */
    public boolean swipeIn = true;
    /**
     * Chooses between VolumePanelHorizontal and VolumePanel, both for starting the panel and for
     * the repeat tasks.
     */
    public boolean horizontal = false;
    public SharedPreferences prefs;
    public Vibrator vibrator;
    public WindowManager.LayoutParams layoutParams;

    public View triggerView;
    public Drawable triggerDrawable;
    /**
     * Posted repeatedly by TouchHandler while a long-press drag moves upward; it calls raiseVolume
     * or increaseVolume on the open panel.
     */
    public final ShowPanelTask raiseVolumeTask = new ShowPanelTask();
    /**
     * Counterpart posted while the drag moves downward; it calls decreaseVolume.
     */
    public final HidePanelTask lowerVolumeTask = new HidePanelTask();
    /**
     * Cleared on each touch down, on leaving the handle and on release; while true, vertical drags
     * post the volume tasks instead of going to the gesture detector.
     */
    public boolean longPressActive = false;
    /**
     * When false, onTouch skips all long-press handling and passes every event straight to the
     * gesture detector.
     */
    public boolean longPressTrig = true;

    /**
     * Duration comes from "vibeDuration" in milliseconds, 30 by default; a stored value of 0 or
     * less turns the buzz off. API 26 and later take a one-shot effect at default amplitude, older
     * releases the plain duration overload.
     */
    public static void vibrate(Trigger trigger) {
        int duration = trigger.prefs.getInt("vibeDuration", 30);
        if (duration >= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                trigger.vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                trigger.vibrator.vibrate(duration);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate() {
        super.onCreate();
        // Rerunning onCreate from onConfigurationChanged refreshes this reference to the same
        // service.
        instance = new WeakReference<>(this);
        Context applicationContext = getApplicationContext();

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences("VolPanelSettings", 0);
        this.prefs = sharedPreferences;
        // Starts as the manual dark choice "darkVol"; when auto-dark applies it is replaced by the
        // result of isSystemDarkMode, which receives the manual value as its second argument.
        boolean lightAndAutoDark = sharedPreferences.getBoolean("darkVol", false);
        boolean autoDark = this.prefs.getBoolean("autoDark", true);
        this.swipeIn = this.prefs.getBoolean("swipeIn", true);
        // Auto-dark is only honoured on API 28 and later, whatever the stored flag says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            autoDark = false;
        }
        if (autoDark) {
            lightAndAutoDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), lightAndAutoDark);
        }
        this.themeName = "Light";
        int themeRes = R.style.LightTheme;
        if (lightAndAutoDark) {
            this.themeName = "Dark";
            themeRes = R.style.DarkTheme;
        }

        // Defaults describe a handle on the start edge; the branches below move it to the end edge
        // when the side flag is false.
        int gravity = Gravity.START | Gravity.TOP;
        int layoutRes = R.layout.trigger_left;

        boolean leftVolLand = this.prefs.getBoolean("leftVolLand", false);
        boolean leftVol = this.prefs.getBoolean("leftVol", false);
        // Handle side flags fall back to the panel side flags, so without their own setting the
        // handle follows the panel; landscape and portrait are stored separately.
        boolean leftVolLandTrig = this.prefs.getBoolean("leftVolLandTrig", leftVolLand);
        boolean leftVolTrig = this.prefs.getBoolean("leftVolTrig", leftVol);

        this.horizontal = this.prefs.getBoolean("horizontal", false);
        this.longPressTrig = this.prefs.getBoolean("longPressTrig", true);

        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        boolean isRTL = configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // Gravity uses START and END, which mirror under right-to-left, while the layout is picked
        // by the physical edge: trigger_left only when the handle ends up on the left. Example:
        // side flag false in an RTL locale gives END, which is the left edge, so trigger_left
        // stays.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!leftVolLandTrig) {
                gravity = Gravity.END | Gravity.TOP;
                if (!isRTL) {
                    layoutRes = R.layout.trigger;
                }
            } else if (isRTL) {
                layoutRes = R.layout.trigger;
            }
        } else if (!leftVolTrig) {
            gravity = Gravity.END | Gravity.TOP;
            if (!isRTL) {
                layoutRes = R.layout.trigger;
            }
        } else if (isRTL) {
            layoutRes = R.layout.trigger;
        }

        // Inflating through the themed wrapper lets theme attributes in the layout resolve to the
        // chosen light or dark values.
        Context wrappedCtx = new ContextThemeWrapper(applicationContext, themeRes);

        this.triggerView = LayoutInflater.from(wrappedCtx)
                .inflate(layoutRes, null, false);

        // The accessibility service's window manager is used whenever that service is enabled and
        // has published one. The window type below then has to be the matching accessibility
        // overlay type, or addView is rejected.
        windowManager = VolPanelUtils.isAccessibilityServiceEnabled(this) && QSAccService.windowManager != null ? QSAccService.windowManager : (WindowManager) getSystemService("window");

        // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use TYPE_PHONE.
        int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        if (VolPanelUtils.isAccessibilityServiceEnabled(this) && QSAccService.windowManager != null) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        }

        // Creating a channel with an existing id only updates its name and description, so
        // onStartCommand's call with the same id later replaces the texts set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            CharSequence appName = getString(R.string.app_name) + " " + getString(R.string.volumeui);
            String description = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_NONE);

            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);

        }

        // FLAG_NOT_FOCUSABLE keeps key input, including the keyboard, going to the app underneath.
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutParamsType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        int height = getResources().getDisplayMetrics().heightPixels;
        // Vertical position is a percentage of screen height measured from the top. Example: 30 on
        // a 2400 px tall display gives y = 720 px; integer division truncates any remainder.
        int yOffset = (this.prefs.getInt("VertposTrig", 30) * height) / 100;

        TypedValue typedValue = new TypedValue();
        wrappedCtx.getTheme().resolveAttribute(R.attr.prefTop, typedValue, true);
        int prefTopColor = typedValue.data;

        // Default colour is the theme's prefTop colour at half its alpha; an opaque 255 becomes
        // round(127.5) = 128.
        int halfAlphaColor = Color.argb(Math.round(Color.alpha(prefTopColor) * 0.5f), Color.red(prefTopColor), Color.green(prefTopColor), Color.blue(prefTopColor));

        int trigColor;
        // When SliderPrefCalls.hasKey is true the per-theme key such as "trigColorLight" is read,
        // otherwise the shared "trigColor"; both default to the half-alpha colour.
        if (SliderPrefCalls.hasKey(new StringBuilder("trigColor"), this.themeName, this.prefs)) {
            trigColor = this.prefs.getInt("trigColor" + this.themeName, halfAlphaColor);
        } else {
            trigColor = this.prefs.getInt("trigColor", halfAlphaColor);
        }

        this.layoutParams.gravity = gravity;
        this.layoutParams.y = yOffset;
        // TouchHandler receives this service as the context for its GestureDetector.
        this.triggerView.setOnTouchListener(new TouchHandler(this));

        if (this.prefs.getBoolean("clickTrig", false)) {
            this.triggerView.setOnClickListener(new SwitchClickListener(2, this));
        }

        // On failure a toast is shown and the service leaves foreground (API 24 and later) or
        // stops; the steps below still run on the detached view.
        try {
            windowManager.addView(this.triggerView, this.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_window_add, Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        }

        ImageView triggerImageView = this.triggerView.findViewById(R.id.trigger);
        this.triggerDrawable = AppCompatResources.getDrawable(this, R.drawable.trigger_right);

        // Left-pointing drawable when the trigger sits on the left edge
        boolean pointsLeft = ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? leftVolLandTrig : leftVolTrig) ? !isRTL : isRTL;
        this.triggerDrawable = pointsLeft ? AppCompatResources.getDrawable(this, R.drawable.trigger_left) : AppCompatResources.getDrawable(this, R.drawable.trigger_right);

        // Base size is 100 dp tall by 6 dp wide, converted to pixels for the current density.
        int baseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
        int baseWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());

        // Size is only overwritten when one of the scale keys exists; otherwise the layout's own
        // size stands. Width defaults to the height percentage. Example: triggerScale 150 with no
        // triggerScaleW at density 2 gives 300 px by 18 px.
        if (this.prefs.contains("triggerScale") || this.prefs.contains("triggerScaleW")) {
            int triggerScale = this.prefs.getInt("triggerScale", 100);
            float scaleH = triggerScale / 100.0f;
            float scaleW = this.prefs.getInt("triggerScaleW", (int) (scaleH * 100.0f)) / 100.0f;
            ViewGroup.LayoutParams layoutParams = triggerImageView.getLayoutParams();
            layoutParams.height = (int) (baseHeight * scaleH);
            layoutParams.width = (int) (baseWidth * scaleW);
        }
        // Preview mode tints with a fixed colour and ignores the user colour.
        if (VolumePanelMain.previewTrigger) {
            this.triggerDrawable.setTint(getColor(R.color.tran_blue));
        } else {
            this.triggerDrawable.setTint(trigColor);

            // Handles with alpha below 180 of 255 lose their elevation, so no shadow is drawn
            // under a mostly transparent handle.
            if (Color.alpha(trigColor) < 180) {
                triggerImageView.setElevation(0.0f);
            }
        }
        triggerImageView.setBackground(this.triggerDrawable);

        // Default blacklist; it is also used when the stored set exists but is empty, so emptying
        // the list brings these entries back.
        HashSet hashSet = new HashSet(Arrays.asList("com.instagram.android", "com.sonos.acr"));
        this.blacklistSet = this.prefs.getStringSet("volBlacklist", hashSet);
        if (this.blacklistSet.isEmpty()) {
            this.blacklistSet = hashSet;
        }
        this.blacklist = new ArrayList<>(this.blacklistSet);

        // Only added when "hideTrig" is on; the listener receives the image view, not the root
        // view.
        if (this.prefs.getBoolean("hideTrig", false)) {
            this.triggerView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(triggerImageView));
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        CharSequence disableTitle = getResources().getString(R.string.disable);

        // Distinct request codes 2050, 2051 and 2052 stop the system from treating these three
        // PendingIntents as one.
        PendingIntent disableIntent = PendingIntent.getBroadcast(
                this, 2050,
                new Intent(this, DisableTrigger.class),
                PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Action disableAction = new Notification.Action.Builder(R.drawable.ic_gesture_black_24dp, disableTitle, disableIntent).build();

        CharSequence suspendTitle = getResources().getString(R.string.suspend);

        PendingIntent suspendIntent = PendingIntent.getBroadcast(
                this, 2051,
                new Intent(this, SuspendTrigger.class),
                PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Action suspendAction = new Notification.Action.Builder(R.drawable.ic_timelapse_black_24dp, suspendTitle, suspendIntent).build();

        Intent toggleIntent = new Intent(this, ToggleVolPanel.class);
        toggleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification body opens ToggleVolPanel; FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from a service context.
        PendingIntent togglePendingIntent = PendingIntent.getActivity(this, 2052, toggleIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // On API 26 and later the service goes to foreground with a channel notification; older
        // releases only post or cancel a plain notification and never call startForeground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent settingsIntent = new Intent();
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationManager channelManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.floating_trigger);
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_NONE);

            channel.setDescription(description);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            // VISIBILITY_SECRET hides the notification on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channelManager.createNotificationChannel(channel);

            // The PendingIntent copies the settings intent when it is built, so the action is set
            // first.
            if (channel.getId() != null) {
                settingsIntent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                settingsIntent.putExtra("android.provider.extra.CHANNEL_ID", channel.getId());
            } else {
                settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            }

            // Its own request code 25454, built on the application context.
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 25454,
                    settingsIntent, PendingIntent.FLAG_IMMUTABLE
            );

            Notification.Action hideAction = new Notification.Action.Builder(R.drawable.ic_warning_black_24dp, getResources().getString(R.string.hide), settingsPendingIntent).build();

            Notification notification = new Notification.Builder(this, channelId)
                    .setSubText(getString(R.string.floating_trigger))
                    .setSmallIcon(R.drawable.sliders)
                    .addAction(disableAction)
                    .addAction(suspendAction)
                    .addAction(hideAction)
                    .setContentIntent(togglePendingIntent)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .build();

            notification.flags = -1;
            notification.priority = Notification.PRIORITY_MIN;
            // Id 36898 is shared with the pre-26 branch, so notify and cancel there address the
            // same notification.
            startForeground(36898, notification);
        } else {
            // Before API 26, "enableNotif" (default true) decides whether the notification is
            // shown; when off, any earlier one with the same id is removed.
            if (this.prefs.getBoolean("enableNotif", true)) {

                Notification.Builder builder = new Notification.Builder(getApplicationContext());

                Notification notification = builder
                        .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .setSubText(getString(R.string.floating_trigger))
                        .setPriority(Notification.PRIORITY_MIN)
                        .addAction(disableAction)
                        .setContentIntent(togglePendingIntent)
                        .addAction(suspendAction)
                        .setSmallIcon(R.drawable.sliders)
                        .build();

                // Ongoing and no-clear flags stop the user from swiping it away.
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                notificationManager.notify(36898, notification);

            } else {
                notificationManager.cancel(36898);
            }
        }
        // A sticky restart redelivers a null intent, so that case returns before the action check.
        if (intent == null || intent.getAction() == null) {
            return Service.START_STICKY;
        }
        // The "refresh" action rebuilds the handle from current preferences through the same path
        // as a configuration change.
        if (intent.getAction().equals("refresh")) {
            onConfigurationChanged(getResources().getConfiguration());
        }
        return Service.START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            // removeView throws if the view is not attached, for example after showPanel detached
            // it for a blacklisted app; that case lands in the catch.
            windowManager.removeView(this.triggerView);
            // Running onCreate again rereads every preference, recreates the channel, reinflates
            // the view and adds it with fresh layout params.
            onCreate();
        } catch (Exception e) {
            // Fallback: stop the service and schedule a fresh start 250 ms later through a
            // one-shot PendingIntent; ELAPSED_REALTIME alarms do not wake a sleeping device.
            stopForeground(true);
            stopSelf();
            Intent intent = new Intent(this, getClass());
            intent.setPackage(getPackageName());

            // Same request code 175864 as onTaskRemoved, so both restarts map to one PendingIntent
            // and a new alarm replaces any pending one for it.
            PendingIntent service = PendingIntent.getService(this, 175864, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 250, service);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are ignored because the view may already have been removed or never
            // added.
            this.windowManager.removeView(this.triggerView);
        } catch (Exception ignored) {
        }
        instance = null;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Swiping the app from recents schedules a restart one second later with the same one-shot
        // PendingIntent used by onConfigurationChanged.
        Intent restartIntent = new Intent(this, getClass());
        restartIntent.setPackage(getPackageName());

        PendingIntent service = PendingIntent.getService(this, 175864, restartIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, service);
        super.onTaskRemoved(intent);
    }

    /**
     * Called on each accepted fling. triggerSuspended is set and GlobalActionRunnable2(0) is
     * posted after 400 ms before any checks, so both happen even when no panel starts.
     */
    public final void showPanel() {
        String foregroundPackage = "";
        triggerSuspended = true;
        new Handler().postDelayed(new GlobalActionRunnable2(0), 400);

        boolean isBlacklisted = false;
        // The blacklist check needs usage-stats access; without it the Permissions screen opens
        // and the panel still starts, since isBlacklisted stays false.
        if (prefs.getBoolean("blackListEnable", false)) {
            if (VolPanelUtils.hasUsageStatsPermission(this)) {
                foregroundPackage = VolPanelUtils.getRecentForegroundPackage(this);
                isBlacklisted = blacklist.contains(foregroundPackage);
            } else {
                Intent permissionIntent = new Intent(this, Permissions.class);
                permissionIntent.putExtra("BLACKLIST", true);
                permissionIntent.putExtra("NEW", false);
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permissionIntent);
            }
        }

        Intent intent = null;
        // Nothing starts if the chosen panel is already up: for the vertical panel the flag is
        // visibility, for the horizontal one whether it is running.
        if (horizontal ? !VolumePanelHorizontal.isRunning : !VolumePanel.isPanelVisible) {
            if (!isBlacklisted) {
                if (horizontal) {
                    intent = new Intent(this, VolumePanelHorizontal.class);
                } else {
                    intent = new Intent(this, VolumePanel.class);
                }
                // From API 26 startForegroundService is used for a service started outside the
                // foreground; the started panel service must then call startForeground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } else {
                // Per-package counter under "exc" plus the package name. The first four
                // blacklisted triggers each bump it, show a toast, detach the handle and post
                // DeferredActionRunnable(2, this) after 10 s; at count 4 nothing happens at all.
                // Example: a count of 3 becomes 4 and still suspends; the next fling does not.
                int excludedCount = prefs.getInt("exc" + foregroundPackage, 0);
                if (excludedCount < 4) {
                    prefs.edit().putInt("exc" + foregroundPackage, excludedCount + 1).apply();
                    Toast.makeText(getApplicationContext(), getString(R.string.excluded) + " Suspending Trigger", Toast.LENGTH_SHORT).show();
                    windowManager.removeView(this.triggerView);
                    new Handler().postDelayed(new DeferredActionRunnable(2, this), 10000);
                }
            }
        }
    }

    public final class TouchHandler implements View.OnTouchListener {
        /** The trigger this handler serves, read by the long-press task (PanelTask 2). */
        public final Trigger trigger = Trigger.this;
        /**
         * Receives the events onTouch passes on; its FlingListener opens the panel.
         */
        public final GestureDetector gestureDetector;
        /**
         * Created on the thread that builds the handler; the long-press task and both volume tasks
         * all go through it, so they can be removed together.
         */
        public final Handler handler = new Handler();
        /**
         * Posted on touch down after the system long-press timeout and removed on release, cancel
         * or leaving the handle.
         */
        public final PanelTask longPressRunnable = new PanelTask(2, this);
        /**
         * The handle's own rectangle in its parent's coordinates, captured on touch down; null
         * until the first down.
         */
        public Rect touchBounds;
        public float downX;
        /**
         * Baseline for drag steps; during a long-press drag it moves to each point where a volume
         * step was posted.
         */
        public float downY;
        public float touchX;
        /**
         * deltaX and deltaY are only updated while a long-press drag moves, so outside that they
         * keep the last drag's values, or zero before any.
         */
        public float deltaX;
        public float deltaY;

        public TouchHandler(Context context) {
            this.gestureDetector = new GestureDetector(context, new FlingListener());
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            Trigger trigger = Trigger.this;
            // Without long-press handling every event goes straight to the gesture detector at the
            // end.
            if (trigger.longPressTrig) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Down resets state, schedules the long press and then still falls through to
                    // the gesture detector so flings can be recognised.
                    this.touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    trigger.longPressActive = false;
                    this.handler.postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    this.downX = motionEvent.getX();
                    this.downY = motionEvent.getY();
                } else {
                    Runnable lowerTask = trigger.lowerVolumeTask;
                    Runnable raiseTask = trigger.raiseVolumeTask;
                    Handler handler = this.handler;
                    if (action == MotionEvent.ACTION_MOVE) {
                        if (trigger.longPressActive) {
                            // Vertical drag after a long press repeats the matching task
                            this.touchX = motionEvent.getX();
                            float y = motionEvent.getY();
                            this.deltaX = this.touchX - this.downX;
                            this.deltaY = y - this.downY;
                            // Vertical-dominant moves past 10 px from the baseline post one step
                            // and cancel the opposite one; the baseline then moves to the current
                            // point, so each further 10 px posts another step. Example: baseline
                            // 200, pointer at 215 posts the lower task and sets the baseline to
                            // 215; the next step needs y above 225.
                            if (Math.abs(this.deltaX) < Math.abs(this.deltaY)) {
                                if (motionEvent.getY(0) > this.downY + 10.0f) {
                                    handler.postDelayed(lowerTask, ViewConfiguration.getKeyRepeatDelay());
                                    handler.removeCallbacks(raiseTask);
                                } else if (motionEvent.getY(0) < this.downY - 10.0f) {
                                    handler.postDelayed(raiseTask, ViewConfiguration.getKeyRepeatDelay());
                                    handler.removeCallbacks(lowerTask);
                                } else {
                                    return this.gestureDetector.onTouchEvent(motionEvent);
                                }
                                this.downY = motionEvent.getY(0);
                                return false;
                            }
                            return this.gestureDetector.onTouchEvent(motionEvent);
                        }
                        try {
                            // Event coordinates are relative to the view, so adding its left and
                            // top maps them into the parent coordinates of touchBounds; leaving
                            // the handle cancels the long press and any queued steps.
                            if (!this.touchBounds.contains(view.getLeft() + ((int) motionEvent.getX()), view.getTop() + ((int) motionEvent.getY()))) {
                                handler.removeCallbacks(this.longPressRunnable);
                                handler.removeCallbacks(raiseTask);
                                handler.removeCallbacks(lowerTask);
                                trigger.longPressActive = false;
                            }
                        } catch (Exception e) {
                            handler.removeCallbacks(this.longPressRunnable);
                            handler.removeCallbacks(raiseTask);
                            handler.removeCallbacks(lowerTask);
                            trigger.longPressActive = false;
                        }
                        // Unless the last drag was horizontal-dominant and x is more than 10 px
                        // either side of downX, the event goes to the gesture detector; otherwise
                        // it falls into the cleanup below.
                        if (!(Math.abs(this.deltaX) > Math.abs(this.deltaY)) || !(motionEvent.getX(0) > this.downX + 10.0f) && !(motionEvent.getX(0) < this.downX - 10.0f)) {
                            return this.gestureDetector.onTouchEvent(motionEvent);
                        }
                    } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        return this.gestureDetector.onTouchEvent(motionEvent);
                    }
                    // Cleanup for up, cancel and the horizontal case: drops every pending task and
                    // ends the long-press state.
                    handler.removeCallbacks(this.longPressRunnable);
                    handler.removeCallbacks(raiseTask);
                    handler.removeCallbacks(lowerTask);
                    trigger.longPressActive = false;
                }
            }
            return this.gestureDetector.onTouchEvent(motionEvent);
        }

        public final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                float y;
                try {
                    y = motionEvent2.getY() - motionEvent.getY();
                    float x = motionEvent2.getX() - motionEvent.getX();
                    if (Math.abs(x) <= Math.abs(y)) {
                        if (Math.abs(y) <= 100.0f || Math.abs(velocityY) <= 1000.0f) {
                            return false;
                        }
                        if (y > 0.0f) {
                            showPanel();
                            vibrate(Trigger.this);
                        } else {
                            showPanel();
                            vibrate(Trigger.this);
                        }
                        return true;
                    }
                    if (!swipeIn || Math.abs(x) <= 100.0f || Math.abs(velocityX) <= 1000.0f) {
                        return false;
                    }
                    if (x > 0.0f) {
                        showPanel();
                        vibrate(Trigger.this);
                    } else {
                        showPanel();
                        vibrate(Trigger.this);
                    }
                    return true;
                } catch (Exception e) {
                    // The first event can be null on newer platform versions; the catch turns any
                    // such failure into an unhandled fling.
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public final boolean onDown(MotionEvent motionEvent) {
                // Fling detection does not depend on this value, since GestureDetector keeps the
                // down event itself.
                return false;
            }
        }
    }

    /**
     * Run by TouchHandler on each upward long-press step. It does nothing unless the matching
     * panel, chosen by horizontal, is up; a cleared weak reference makes get() return null and the
     * catch swallows the resulting exception.
     */
    public final class ShowPanelTask implements Runnable {

        @Override
        public final void run() {
            try {
                if (!horizontal) {
                    Reference<VolumePanel> reference = VolumePanel.instance;
                    if (reference == null || !VolumePanel.isPanelVisible) {
                        return;
                    }
                    reference.get().raiseVolume();
                    return;
                }
                Reference<VolumePanelHorizontal> reference2 = VolumePanelHorizontal.instance;
                if (reference2 == null || !VolumePanelHorizontal.isRunning) {
                    return;
                }
                reference2.get().increaseVolume();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same checks as ShowPanelTask, but calls decreaseVolume on whichever panel is up.
     */
    public final class HidePanelTask implements Runnable {

        @Override
        public final void run() {
            try {
                if (!horizontal) {
                    Reference<VolumePanel> reference = VolumePanel.instance;
                    if (reference == null || !VolumePanel.isPanelVisible) {
                        return;
                    }
                    reference.get().decreaseVolume();
                    return;
                }
                Reference<VolumePanelHorizontal> reference2 = VolumePanelHorizontal.instance;
                if (reference2 == null || !VolumePanelHorizontal.isRunning) {
                    return;
                }
                reference2.get().decreaseVolume();
            } catch (Exception ignored) {
            }
        }
    }
}
