/*
 * Static helpers for a volume panel app. They blend colours, build the drawables for the panel
 * background, the large and small progress bars and the slider thumb, detect wired and Bluetooth
 * audio outputs, check and turn on the notification listener, usage access and accessibility
 * service, refresh dynamic shortcuts and quick settings tiles, and show a custom icon toast. The
 * drawable builders read the "VolPanelSettings" shared preferences for border, gradient, dark-mode
 * and animation choices, with isSystemDarkMode settling the dark/light key suffix. They may start
 * endless ValueAnimators that recolour GradientDrawable layers until the returned LayerDrawable
 * loses its view. Most permission and settings checks catch exceptions and answer false or an
 * empty string instead of throwing.
 */
package app.volumepanel.util;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleMuteMedia;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.activities.ToggleVolPanel;
import galrotix.volumepanelads.services.MuteMediaTile;
import galrotix.volumepanelads.services.NotificationListener;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.RingModeTile;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Holds only static methods and no fields of its own; the state it reads lives in shared
 * preferences, system services and public static fields of the panel, listener and helper classes.
 */
public final class VolPanelUtils {

    /**
     * Mixes two ARGB colours channel by channel, weighting color2 by ratio and color1 by 1 -
     * ratio, so ratio 0 gives color1 and ratio 1 gives color2. The ratio is not clamped, so
     * callers keep it within 0 to 1. Example: blending opaque black with opaque white at 0.5 gives
     * each colour channel 0 * 0.5 + 255 * 0.5 = 127.5.
     */
    public static int blendColors(int color1, float ratio, int color2) {
        float inverseRatio = 1f - ratio;
        float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
        float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        // The casts truncate toward zero, so the 127.5 from the example above becomes 127 and the
        // result is opaque grey 127, 127, 127.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }


    /**
     * Reads the BRIGHTNESS_ON value by reflection from the runtime PowerManager instance. 255
     * comes back when the service is missing, no field has that name, or reading it throws
     * IllegalAccessException.
     */
    public static int getPowerBrightnessOn(Context context) {
        int brightness = 255;
        PowerManager pOwerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pOwerManager != null) {
            // getDeclaredFields lists only fields declared by the runtime class itself, not those
            // inherited from superclasses.
            Field[] fields = pOwerManager.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("BRIGHTNESS_ON")) {
                    field.setAccessible(true);
                    try {
                        // Field.get takes the instance, and it also reads a static field, for
                        // which the instance argument is ignored.
                        brightness = (Integer) field.get(pOwerManager);
                    } catch (IllegalAccessException e) {
                        // keeps the default brightness
                    }
                    // Only the first field with the matching name is read.
                    break;
                }
            }
        }
        return brightness;
    }

    /**
     * True as soon as any output device is a wired headset, wired headphones or a USB headset.
     * Unlike hasWiredHeadsetSink, it does not ask the device whether it is a sink.
     */
    public static boolean hasWiredHeadsetConnected(AudioManager audioManager) {
        // GET_DEVICES_OUTPUTS limits the list to output devices. An empty list skips the loop and
        // gives false.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for(AudioDeviceInfo deviceInfo : devices) {
                if(deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Same three device types as hasWiredHeadsetConnected, but a match counts only when the device
     * also reports isSink().
     */
    public static boolean hasWiredHeadsetSink(AudioManager audioManager) {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for(AudioDeviceInfo deviceInfo : devices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    if (deviceInfo.isSink()) {
                        return true;
                    }
                }
            }

        return false;
    }

    /**
     * True when some output is a Bluetooth A2DP or SCO device that reports itself as a sink. Any
     * other output type, or none at all, gives false.
     */
    public static boolean hasBluetoothOutput(AudioManager audioManager) {
        AudioDeviceInfo[] devices;
        devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for(AudioDeviceInfo deviceInfo : devices) {
            if(deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                if (deviceInfo.isSink()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * fallback is returned whenever the configuration reports no clear night mode, so the
     * caller's current choice acts as the fallback.
     */
    public static boolean isSystemDarkMode(Context context, boolean fallback) {
        // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the switch sees exactly one
        // of the NO, YES or UNDEFINED values whatever the other mode bits hold.
        int currentNightMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return fallback;
            default:
                return fallback;
        }
    }

    /**
     * Returns false at once when the secure setting does not list this package. When the
     * listener's static flag shows it is not connected, the component is switched off and then on
     * again. The recheck accepts either the flag or the setting, so once the first check has
     * passed, the result reports that the listener is enabled rather than that it has reconnected.
     */
    public static boolean ensureNotificationListenerEnabled(Context context) {
        if (!VolPanelUtils.isNotificationListenerEnabled(context)) {
            return false;
        }
        boolean connected = false;
        try {
            // Reads the static connected flag kept by NotificationListener. An exception here is
            // printed and the flag stays false.
            connected = NotificationListener.listenerConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both component state calls use DONT_KILL_APP, so the app's own process keeps running
        // while the listener component is toggled.
        if (!connected) {
            PackageManager pm = context.getPackageManager();
            // Disabling first makes the following enable a real state change rather than a repeat
            // of the current state.
            pm.setComponentEnabledSetting(new ComponentName(context,
                            NotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context,
                            NotificationListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            try {
                // The flag is read again right after the toggle, so a rebind that is still in
                // progress does not show up yet; the setting check covers that case.
                connected = NotificationListener.listenerConnected ||
                        VolPanelUtils.isNotificationListenerEnabled(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * Looks for this package name inside the secure setting that lists enabled notification
     * listeners as flattened component names joined by colons. Any entry containing the package
     * name counts. A missing setting makes contains throw on null, which is caught, and the method
     * returns false.
     */
    public static boolean isNotificationListenerEnabled(Context c) {
        String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
        try {
            final String flat = Settings.Secure.getString(c.getContentResolver(),
                    ENABLED_NOTIFICATION_LISTENERS);
            return flat.contains(c.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the package with the latest last-used time in recent usage stats. The empty string
     * comes back when usage access is not granted or the query yields no stats.
     */
    public static String getRecentForegroundPackage(final Context context) {
        String packageName = "";
        if (VolPanelUtils.hasUsageStatsPermission(context)) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
                    .getSystemService("usagestats");
            long time = System.currentTimeMillis();
            // The window covers the last 1000 * 1000 = 1,000,000 ms, about 16.7 minutes. The int
            // product is promoted to long when it is subtracted from time, so it cannot overflow.
            List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (usageStats != null && usageStats.size() > 0) {
                // The TreeMap is keyed by last-used time, so lastKey() is the most recent use. Two
                // stats with the same time share a key, and the one later in the list replaces the
                // earlier.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStat : usageStats) {
                    mySortedMap.put(usageStat.getLastTimeUsed(), usageStat);
                }
                if (!mySortedMap.isEmpty()) {
                    packageName = Objects.requireNonNull(mySortedMap.get(mySortedMap.lastKey())).getPackageName();
                }
            }
        }
        return packageName;
    }


    /**
     * Usage access is an app-op rather than an ordinary runtime permission, so the check asks
     * AppOpsManager with this app's own uid and package name.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(
                    context.getApplicationContext().getPackageName(),0);
            AppOpsManager appOpsManager = (AppOpsManager)
                    context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                    applicationInfo.packageName);
            // Only MODE_ALLOWED counts as granted. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
            // give false. A NameNotFoundException leaves granted at false.
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch  (PackageManager.NameNotFoundException e) {
        }
        return granted;
    }

    /**
     * First looks through the enabled accessibility services for one whose package is this app and
     * whose class name is QSAccService. If that lookup throws, it falls back to the raw secure
     * setting and then checks only that the package name appears anywhere in it.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = ((AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE));
        try {
            // TYPES_ALL_MASK has every bit set, so used as the feedback-type filter it matches
            // services of any feedback type.
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
            for (AccessibilityServiceInfo enabledService : enabledServices) {
                ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
                if (enabledServiceInfo.packageName.equals(context.getPackageName())
                        && enabledServiceInfo.name.equals(QSAccService.class.getName())) {
                    return true;
                }
            }

            return false;
        } catch (Exception exception) {
            // In the fallback a null setting or any other failure is swallowed and the answer is
            // false.
            String enabledServices;
            try {
                enabledServices = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                return enabledServices.contains(context.getPackageName());
            } catch (Exception ignore) {

            }
            return false;
        }
    }

    /**
     * Runs only when the "buttonOverrideEnabled" preference is true and
     * isAccessibilityServiceEnabled says the service is off. It adds this app's service to the
     * colon-separated enabled list, switches accessibility on and starts the service. Writing
     * secure settings needs WRITE_SECURE_SETTINGS, which hasWriteSecureSettings reports. Write and
     * start failures are swallowed, so the method gives no sign of success.
     */
    public static void enableVolumeAccessibilityService(Context context) {
        String enabledServcies = null;
        try {
            enabledServcies = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        } catch (Exception ignored) {

        }

        // Flattened component name in package/class form, the format the enabled accessibility
        // services list stores.
        final String compontent = "galrotix.volumepanelads/galrotix.volumepanelads.services.QSAccService";

        if(context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE).getBoolean("buttonOverrideEnabled", false)) {
            if(!VolPanelUtils.isAccessibilityServiceEnabled(context)) {
                // A non-null list that lacks the component gets it appended after a colon.
                // Example: "a/b.S" becomes "a/b.S:" followed by the component. A null list becomes
                // the component alone. A list that already contains it is left unchanged and is
                // written back as it is.
                if (enabledServcies != null && !enabledServcies.contains(compontent)) {
                    enabledServcies = enabledServcies + ":" + compontent;
                } else if (enabledServcies == null || !enabledServcies.contains(compontent)) {
                    enabledServcies = compontent;
                }

                // The service list is written before ACCESSIBILITY_ENABLED is set to "1", so
                // accessibility is switched on with the new list already in place.
                try {
                    Settings.Secure.putString(context.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServcies);
                    Settings.Secure.putString(context.getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED, "1");
                } catch (Exception e) {
                }

                // Failures to start the service are ignored.
                try {
                    context.startService(new Intent(context, QSAccService.class));
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Checks WRITE_SECURE_SETTINGS first for the package that owns Binder.getCallingUid(), then
     * for the calling or own process. Outside a binder call the calling uid is this app's own uid.
     * requireNonNull throws when the uid has no package name.
     */
    public static boolean hasWriteSecureSettings(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = pm.getNameForUid(Binder.getCallingUid());
        int res = pm.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, Objects.requireNonNull(packageName));
        boolean granted = res == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            granted = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Builds the panel background. The bordered gradient path runs only when "gradientBack" is on
     * and the border preference gives a width of at least 1. Every other case returns a plain
     * rounded shape with fill and stroke, wrapped in a one-layer LayerDrawable so that both paths
     * return the same type.
     */
    public static LayerDrawable createBackgroundDrawable(Context context, int backgroundColor,
                                                         int strokeColor, int strokeWidth,
                                                         int cornerRadius) {

        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean gradientBackground = prefs.getBoolean("gradientBack", false);
        // When "addBoarder" is off the width is 0. That sends the method down the plain path and
        // removes both the stroke and the radius reduction there.
        int width = prefs.getBoolean("addBoarder",false) ? strokeWidth : 0;
        if(gradientBackground && width >= 1) {
            boolean animate = prefs.getBoolean("animateBorder", false);
            int gradientDuration = prefs.getInt("gradientDurationB", 1500);
            LayerDrawable layerDrawable;
            GradientDrawable bottomLayer, topLayer;
            layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.round_back_layer);
            // Keeps the RGB of backgroundColor but forces alpha to 255, so the inner fill fully
            // covers the gradient layer beneath it.
            int alphaCol = Color.argb(255, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));

            // mutate() detaches each layer from the resource's shared constant state, so
            // recolouring one panel does not change other drawables loaded from the same resource.
            topLayer = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.foreground);
            topLayer.mutate();
            topLayer.setColor(alphaCol);
            // GradientDrawable insets its fill by half the stroke width, so a transparent stroke
            // of width * 2 shrinks the fill by width on each side and shows the layer below as a
            // border of that width. Reducing the radius by the same amount keeps the inner and
            // outer corners concentric.
            topLayer.setCornerRadius(cornerRadius - width);
            topLayer.setStroke(width * 2, Color.TRANSPARENT);
            // The background layer keeps the full corner radius and carries the gradient or flat
            // border colour, seen only in the strip the foreground leaves uncovered.
            bottomLayer = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
            bottomLayer.mutate();
            bottomLayer.setCornerRadius(cornerRadius);
            boolean darkMode;
            if(context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE)
                    .getBoolean("darkVol", false)) darkMode = true;
            else darkMode = false;
            // The "darkVol" preference is the starting choice. On Android P and up with "autoDark"
            // on, which is its default, the system night mode replaces it whenever the
            // configuration gives a definite answer.
            boolean autoDark = prefs.getBoolean("autoDark", true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && autoDark) {
                darkMode = isSystemDarkMode(context.getApplicationContext(), darkMode);
            }
            // The suffix picks separate stored gradients for dark and light themes, for example
            // "backGradStartDark".
            String dt = darkMode ? "Dark" : "Light";
            // Each missing key falls back to the previous colour: start falls back to strokeColor,
            // mid to start and end to mid. The colours are carried as decimal strings, so equals
            // compares their values.
            String colorStart = Integer.toString(prefs.getInt("backGradStart" + dt, strokeColor));
            String colorMid = Integer.toString(prefs.getInt("backGradMid" + dt, Integer.parseInt(colorStart)));
            String colorEnd = Integer.toString(prefs.getInt("backGradEnd" + dt, Integer.parseInt(colorMid)));
            // flat is decided before the missing-key fix-ups below. Only start, middle and end
            // colours that are all equal give a flat border.
            boolean flat = (colorStart.equals(colorMid) && colorMid.equals(colorEnd));
            // With only a middle colour stored, that colour becomes the end, and the new middle is
            // the ArgbEvaluator halfway point between start and it. A stored pair of red and blue
            // thus runs red, a red-blue blend, blue.
            if (!prefs.contains("backGradEnd" + dt) && prefs.contains("backGradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorMid));
                colorEnd = colorMid; colorMid = Integer.toString(cb);
            }
            // With only an end colour stored, the middle becomes the halfway point between start
            // and end instead of copying start.
            if (prefs.contains("backGradEnd" + dt) && !prefs.contains("backGradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorEnd));
                colorMid = Integer.toString(cb);
            }
            // The list always receives exactly three colours, so gradientColors has three entries
            // and the animator below can read indexes 0 to 2.
            ArrayList<String> colorsList = new ArrayList<String>();
            colorsList.add(colorStart);
            colorsList.add(colorMid);
            colorsList.add(colorEnd);
            int colorsNumber = colorsList.size();
            int[] gradientColors = new int[colorsNumber];
            for (int ind = 0; ind < colorsNumber; ind++) {
                gradientColors[ind] = Integer.parseInt(colorsList.get(ind));
            }
            // A flat border uses strokeColor, not the stored colour.
            if (colorsNumber <= 1 || flat) {
                bottomLayer.setColor(strokeColor);
            } else {
                // setColors spreads the three colours evenly across the layer.
                bottomLayer.setColors(gradientColors);
                if (animate) {
                    int gradientColor1 = gradientColors[0];
                    int gradientColor2 = gradientColors[1];
                    int gradientColor3 = gradientColors[2];
                    // A one-element array lets the lambda write to a local it captures.
                    float[] colorProgress2 = {0f};
                    ValueAnimator colorChanger = ValueAnimator.ofFloat(0, 1f);
                    colorChanger.setDuration(gradientDuration);
                    // With infinite repeats in reverse mode, the animator runs until the listener
                    // below finds the drawable dropped by its view. It holds a reference to
                    // bottomLayer for as long as it runs.
                    colorChanger.setRepeatCount(ValueAnimator.INFINITE);
                    colorChanger.setRepeatMode(ValueAnimator.REVERSE);
                    colorChanger.addUpdateListener(animation -> {
                        // Once its view has dropped the drawable (or is gone), nothing draws it,
                        // so the animator ends with it. The check waits for the first frame, as
                        // start() runs this listener before the caller sets the drawable on a view.
                        if (animation.getCurrentPlayTime() > 0 && layerDrawable.getCallback() == null) {
                            animation.cancel();
                            return;
                        }
                        // In REVERSE mode the fraction runs 0 to 1 in one repeat and 1 back to 0
                        // in the next. Only the middle colour moves; the two ends stay fixed.
                        float ev = animation.getAnimatedFraction();
                        boolean fwd = true;
                        // The animated fraction alone cannot show which half of the cycle is
                        // playing, so the play time within the current repeat (the play time
                        // keeps counting across repeats) is compared with half the duration. The
                        // first half blends the first colour toward the second, and the second
                        // half blends the second colour toward the third.
                        if (animation.getCurrentPlayTime() % colorChanger.getDuration() > colorChanger.getDuration() / 2)
                            fwd = false;
                        // Example with duration 1500: a play time of 2000 gives 2000 % 1500 = 500,
                        // which is not above 750, so the first blend is used. A play time of 2600
                        // gives 1100, so the second blend is used.
                        colorProgress2[0] = ev;
                        bottomLayer.setColors(fwd ? new int[]{
                                gradientColor1,
                                VolPanelUtils.blendColors(
                                        gradientColor1, colorProgress2[0], gradientColor2),
                                gradientColor2}
                                : new int[]{
                                        gradientColor1,
                                        VolPanelUtils.blendColors(
                                                gradientColor2, colorProgress2[0], gradientColor3),
                                        gradientColor3});
                    });
                    // start() runs on the calling thread's Looper, so the method is called from a
                    // thread that has one, normally the main thread.
                    colorChanger.start();
                }
            }

            return layerDrawable;
        } else {
            // The plain path uses backgroundColor as is, keeping its alpha, and draws a real
            // stroke of width in strokeColor.
            GradientDrawable gd;
            gd = (GradientDrawable) context.getDrawable(R.drawable.round_back_standard);
            gd.mutate();
            gd.setColor(backgroundColor);
            gd.setCornerRadius(cornerRadius - width);
            gd.setStroke(width, strokeColor);
            // With width 0 the corner radius stays at cornerRadius and no stroke shows.
            return new LayerDrawable(new Drawable[]{gd});
        }
    }

    /**
     * Builds the large seek bar as a layer stack. The foreground and background shape layers share
     * one stroke and corner set, and the fill goes inside the progress ClipDrawable. The fill is a
     * solid startColor or a three-colour gradient, optionally animated, resolved from the
     * "gradStart", "gradMid" and "gradEnd" keys in the same way as the panel background. Passing a
     * progressBackColor of 0 means no explicit track colour.
     */
    public static LayerDrawable createProgressDrawable(Context context, int cornerRadius, int startColor,
                                                       Rect mainBounds, int height,
                                                       int width, int strokeColor,
                                                       int progressBackColor) {

        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean roundTopOfBar = (prefs.getBoolean("roundTop", true));
        boolean gradientProgress = prefs.getBoolean("gradientProgress", false);

        PorterDuff.Mode progBgMode = PorterDuff.Mode.SRC_IN;
        LayerDrawable layerDrawable;
        ClipDrawable progressClip;
        GradientDrawable mProgress;
        GradientDrawable pFgStroke;
        GradientDrawable pBgStroke;
        layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.progress_bar);
        // mutate() here and on each layer keeps changes to sizes, strokes and colours from
        // reaching other drawables loaded from the same resource.
        layerDrawable.mutate();

        int finW = layerDrawable.getIntrinsicWidth(); // xml width
        // The radius is at least 2 and is reduced by the stroke width only when it exceeds that
        // width. Example: cornerRadius 20 and width 4 give 16; cornerRadius 3 and width 4 stay at
        // 3.
        int strokeRadius = Math.max(2, cornerRadius);
        if(strokeRadius > width) strokeRadius -= width;
        // The eight values are x and y radii for the four corners, all equal here.
        float[] outerR = new float[]{strokeRadius, strokeRadius, strokeRadius, strokeRadius,
                strokeRadius, strokeRadius, strokeRadius, strokeRadius};
        pFgStroke = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.foreground);
        pFgStroke.mutate();
        pFgStroke.setSize(finW, height);
        pFgStroke.setStroke(width, strokeColor);
        pFgStroke.setCornerRadii(outerR);
        pBgStroke = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
        pBgStroke.mutate();
        pBgStroke.setSize(finW, height);
        pBgStroke.setStroke(width, strokeColor);
        pBgStroke.setCornerRadii(outerR);
        // With no track colour, SRC_IN recolours the background layer with startColor and keeps
        // the shape's own alpha. Otherwise the layer is filled with progressBackColor.
        if(progressBackColor == 0) {
            pBgStroke.setColorFilter(startColor, progBgMode);
        } else pBgStroke.setColor(progressBackColor);

        // The ClipDrawable reveals a share of its inner drawable in proportion to its level, which
        // a ProgressBar sets from its progress.
        progressClip = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress).mutate();
        mProgress =  (GradientDrawable) context.getDrawable(R.drawable.prog_fill);
        mProgress.mutate();
        mProgress.setSize(finW, height);
        mProgress.setCornerRadii(outerR);
        // The same dark/light resolution and missing-key fix-ups as the panel background apply
        // here, using the "gradStart", "gradMid" and "gradEnd" keys with startColor as the first
        // default.
        if (gradientProgress) {

            boolean gradiendProgressBack = prefs.getBoolean("gradientProgressBack",
                    false);
            // Drawable alpha runs from 0 to 255, so the default of 80 leaves the track gradient
            // mostly transparent.
            int gradientProggressBackAlpha = prefs.getInt("gradientProgressBackAlpha", 80);
            boolean animate = prefs.getBoolean("animateSeek", false);
            int gradientDuration = prefs.getInt("gradientDuration", 1500);
            boolean darkMode;
            if (context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE)
                    .getBoolean("darkVol", false)) darkMode = true;
            else darkMode = false;
            boolean autoDark = prefs.getBoolean("autoDark", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && autoDark) {
                darkMode = isSystemDarkMode(context.getApplicationContext(), darkMode);
            }
            String dt = darkMode ? "Dark" : "Light";
            String colorStart = Integer.toString(prefs.getInt("gradStart" + dt, startColor));
            String colorMid = Integer.toString(prefs.getInt("gradMid" + dt, Integer.parseInt(colorStart)));
            String colorEnd = Integer.toString(prefs.getInt("gradEnd" + dt, Integer.parseInt(colorMid)));
            boolean flat = (colorStart.equals(colorMid) && colorMid.equals(colorEnd));
            if (!prefs.contains("gradEnd" + dt) && prefs.contains("gradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorMid));
                colorEnd = colorMid; colorMid = Integer.toString(cb);
            }
            if (prefs.contains("gradEnd" + dt) && !prefs.contains("gradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorEnd));
                colorMid = Integer.toString(cb);
            }
            ArrayList<String> colorsList = new ArrayList<String>();
            colorsList.add(colorStart);
            colorsList.add(colorMid);
            colorsList.add(colorEnd);
            int colorsNumber = colorsList.size();
            int[] gradientColors = new int[colorsNumber];
            for (int ind = 0; ind < colorsNumber; ind++) {
                gradientColors[ind] = Integer.parseInt(colorsList.get(ind));
            }
            // A flat gradient falls back to startColor.
            if (colorsNumber <= 1 || flat) {
                mProgress.setColor(startColor);
            } else {
                mProgress.setColors(gradientColors);
                if (animate) {
                    int gradientColor1 = gradientColors[0];
                    int gradientColor2 = gradientColors[1];
                    int gradientColor3 = gradientColors[2];
                    float[] colorProgress2 = {0f};
                    ValueAnimator colorChanger = ValueAnimator.ofFloat(0, 1f);
                    colorChanger.setDuration(gradientDuration);
                    colorChanger.setRepeatCount(ValueAnimator.INFINITE);
                    colorChanger.setRepeatMode(ValueAnimator.REVERSE);
                    colorChanger.addUpdateListener(animation -> {
                        if (animation.getCurrentPlayTime() > 0 && layerDrawable.getCallback() == null) {
                            animation.cancel();
                            return;
                        }
                        float ev = animation.getAnimatedFraction();
                        boolean fwd = true;
                        if (animation.getCurrentPlayTime() % colorChanger.getDuration() > colorChanger.getDuration() / 2)
                            fwd = false;
                        colorProgress2[0] = ev;
                        mProgress.setColors(fwd ? new int[]{
                                gradientColor1,
                                VolPanelUtils.blendColors(
                                        gradientColor1, colorProgress2[0], gradientColor2),
                                gradientColor2}
                                : new int[]{
                                        gradientColor1,
                                        VolPanelUtils.blendColors(
                                                gradientColor2, colorProgress2[0], gradientColor3),
                                        gradientColor3});
                    });
                    colorChanger.start();

                }
                // The track copies the fill's gradient at reduced alpha and runs its own animator
                // with the same timing, so it starts and stops independently of the fill animator.
                if (gradiendProgressBack) {

                    pBgStroke.setColors(gradientColors);
                    pBgStroke.setAlpha(gradientProggressBackAlpha);
                    if (animate) {


                        int gradientColor1 = gradientColors[0];
                        int gradientColor2 = gradientColors[1];
                        int gradientColor3 = gradientColors[2];
                        float[] colorProgress2 = {0f};
                        ValueAnimator colorChanger = ValueAnimator.ofFloat(0, 1f);
                        colorChanger.setDuration(gradientDuration);
                        colorChanger.setRepeatCount(ValueAnimator.INFINITE);
                        colorChanger.setRepeatMode(ValueAnimator.REVERSE);
                        colorChanger.addUpdateListener(animation -> {
                            if (animation.getCurrentPlayTime() > 0 && layerDrawable.getCallback() == null) {
                                animation.cancel();
                                return;
                            }
                            float ev = animation.getAnimatedFraction();
                            boolean fwd = true;
                            if (animation.getCurrentPlayTime() % colorChanger.getDuration() > colorChanger.getDuration() / 2)
                                fwd = false;
                            colorProgress2[0] = ev;
                            pBgStroke.setColors(fwd ? new int[]{
                                    gradientColor1,
                                    VolPanelUtils.blendColors(
                                            gradientColor1, colorProgress2[0], gradientColor2),
                                    gradientColor2}
                                    : new int[]{
                                            gradientColor1,
                                            VolPanelUtils.blendColors(
                                                    gradientColor2, colorProgress2[0], gradientColor3),
                                            gradientColor3});
                        });

                        colorChanger.start();
                    } //animate back

                } // gradient back

            } // flat or true gradient

        } else { // end gradient gradientProgress
            mProgress.setColor(startColor); // progress non gradient
        }

        // With "roundTop" off the fill goes straight into the clip. Otherwise it is wrapped in
        // RoundedClipDrawable along with the same radius and stroke width.
        if(!roundTopOfBar) {
            progressClip.setDrawable(mProgress);
        } else {
            RoundedClipDrawable roundedClipDrawable;
            roundedClipDrawable = new RoundedClipDrawable(
                    mProgress.mutate(), strokeRadius, width);
            progressClip.setDrawable(roundedClipDrawable);
        }

        // Sizes the whole stack to the caller's rectangle before it is returned.
        layerDrawable.setBounds(mainBounds);
        return layerDrawable;
    }


    /**
     * Builds the small progress bar from its own resource. It uses the same gradient preferences
     * and animators as createProgressDrawable but sets no stroke, size or corner radii, and always
     * places the fill straight into the clip. A backgroundColor of 0 means the track follows
     * startColor.
     */
    public static LayerDrawable createSmallProgressDrawable(Context context, int startColor, int backgroundColor) {

        SharedPreferences prefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean gradientProgress = prefs.getBoolean("gradientProgress", false);

        // SRC, unlike the SRC_IN used by the large bar, takes the filter colour's alpha and
        // ignores the shape's own alpha.
        PorterDuff.Mode progBgMode = PorterDuff.Mode.SRC;
        LayerDrawable layerDrawable;
        ClipDrawable progressClip;
        GradientDrawable mProgress;
        GradientDrawable pBgStroke;
        layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.progress_small);
        layerDrawable.mutate();

        pBgStroke = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
        pBgStroke.mutate();
        if(backgroundColor == 0) {
            pBgStroke.setColorFilter(startColor, progBgMode);
        } else pBgStroke.setColor(backgroundColor);

        progressClip = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress).mutate();
        mProgress =  (GradientDrawable) context.getDrawable(R.drawable.prog_fill);
        mProgress.mutate();


        // The gradient keys and the "animateSeek" and "gradientDuration" preferences are shared
        // with the large bar, so both bars follow the same gradient settings.
        if (gradientProgress) {

            boolean gradiendProgressBack = prefs.getBoolean("gradientProgressBack",
                    false);
            int gradientProggressBackAlpha = prefs.getInt("gradientProgressBackAlpha", 80);
            int gradientDuration = prefs.getInt("gradientDuration", 1500);
            boolean animate = prefs.getBoolean("animateSeek", false);
            boolean darkMode;
            if(context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE)
                    .getBoolean("darkVol", false)) darkMode = true;
            else darkMode = false;
            boolean autoDark = prefs.getBoolean("autoDark", true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && autoDark) {
                darkMode = isSystemDarkMode(context.getApplicationContext(), darkMode);
            }
            String dt = darkMode ? "Dark" : "Light";
            String colorStart = Integer.toString(prefs.getInt("gradStart" + dt, startColor));
            String colorMid = Integer.toString(prefs.getInt("gradMid" + dt, Integer.parseInt(colorStart)));
            String colorEnd = Integer.toString(prefs.getInt("gradEnd" + dt, Integer.parseInt(colorMid)));
            boolean flat = (colorStart.equals(colorMid) && colorMid.equals(colorEnd));
            if (!prefs.contains("gradEnd" + dt) && prefs.contains("gradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorMid));
                colorEnd = colorMid; colorMid = Integer.toString(cb);
            }
            if (prefs.contains("gradEnd" + dt) && !prefs.contains("gradMid" + dt)) {
                int cb = (Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(colorStart), Integer.parseInt(colorEnd));
                colorMid = Integer.toString(cb);
            }
            ArrayList<String> colorsList = new ArrayList<String>();
            colorsList.add(colorStart);
            colorsList.add(colorMid);
            colorsList.add(colorEnd);
            int colorsNumber = colorsList.size();
            int[] gradientColors = new int[colorsNumber];
            for (int ind = 0; ind < colorsNumber; ind++) {
                gradientColors[ind] = Integer.parseInt(colorsList.get(ind));
            }
            if (colorsNumber <= 1 || flat) {
                mProgress.setColor(startColor);
            } else {
                mProgress.setColors(gradientColors);
                if (animate) {
                    int gradientColor1 = gradientColors[0];
                    int gradientColor2 = gradientColors[1];
                    int gradientColor3 = gradientColors[2];
                    float[] colorProgress2 = {0f};
                    ValueAnimator colorChanger = ValueAnimator.ofFloat(0, 1f);
                    colorChanger.setDuration(gradientDuration);
                    colorChanger.setRepeatCount(ValueAnimator.INFINITE);
                    colorChanger.setRepeatMode(ValueAnimator.REVERSE);
                    colorChanger.addUpdateListener(animation -> {
                        if (animation.getCurrentPlayTime() > 0 && layerDrawable.getCallback() == null) {
                            animation.cancel();
                            return;
                        }
                        float ev = animation.getAnimatedFraction();
                        boolean fwd = true;
                        if (animation.getCurrentPlayTime() % colorChanger.getDuration() > colorChanger.getDuration() / 2)
                            fwd = false;
                        colorProgress2[0] = ev;
                        mProgress.setColors(fwd ? new int[]{
                                gradientColor1,
                                VolPanelUtils.blendColors(
                                        gradientColor1, colorProgress2[0], gradientColor2),
                                gradientColor2}
                                : new int[]{
                                        gradientColor1,
                                        VolPanelUtils.blendColors(
                                                gradientColor2, colorProgress2[0], gradientColor3),
                                        gradientColor3});
                    });
                    colorChanger.start();

                }
                // As in the large bar, the track takes the fill's gradient at the stored alpha and
                // animates on its own animator.
                if (gradiendProgressBack) {

                    pBgStroke.setColors(gradientColors);
                    pBgStroke.setAlpha(gradientProggressBackAlpha);
                    if (animate) {


                        int gradientColor1 = gradientColors[0];
                        int gradientColor2 = gradientColors[1];
                        int gradientColor3 = gradientColors[2];
                        float[] colorProgress2 = {0f};
                        ValueAnimator colorChanger = ValueAnimator.ofFloat(0, 1f);
                        colorChanger.setDuration(gradientDuration);
                        colorChanger.setRepeatCount(ValueAnimator.INFINITE);
                        colorChanger.setRepeatMode(ValueAnimator.REVERSE);
                        colorChanger.addUpdateListener(animation -> {
                            if (animation.getCurrentPlayTime() > 0 && layerDrawable.getCallback() == null) {
                                animation.cancel();
                                return;
                            }
                            float ev = animation.getAnimatedFraction();
                            boolean fwd = true;
                            if (animation.getCurrentPlayTime() % colorChanger.getDuration() > colorChanger.getDuration() / 2)
                                fwd = false;
                            colorProgress2[0] = ev;
                            pBgStroke.setColors(fwd ? new int[]{
                                    gradientColor1,
                                    VolPanelUtils.blendColors(
                                            gradientColor1, colorProgress2[0], gradientColor2),
                                    gradientColor2}
                                    : new int[]{
                                            gradientColor1,
                                            VolPanelUtils.blendColors(
                                                    gradientColor2, colorProgress2[0], gradientColor3),
                                            gradientColor3});
                        });

                        colorChanger.start();
                    } //animate back

                } // gradient back

            } // flat or true gradient

        } else { // end gradient gradientProgress
            mProgress.setColor(startColor); // progress non gradient
        }

        // Unlike the large bar, the small bar never wraps its fill in RoundedClipDrawable and
        // leaves bounds to its view.
        progressClip.setDrawable(mProgress);

        return layerDrawable;
    }

    /**
     * Tints the thumb resource with a single colour. The colour is startColor, or the point at
     * fraction along a published three-colour gradient when an open panel allows it. The vertical
     * panel is checked first, and the horizontal one counts only when the vertical panel is not
     * attached.
     */
    public static LayerDrawable createThumbDrawable(Context context, int startColor, float fraction) {
        LayerDrawable result;
        int seekColor = startColor;
        int fg = seekColor;
        int col = seekColor;
        int[] gradientColors = null;
        boolean useGradient = false;
        boolean override = false;
        // The thumb follows the open panel's gradient only if that panel has published a colour
        // array. If it has not, the flat startColor is used. Here gradientColors must hold at least three
        // entries.
        if(VolumePanel.panelAttached) {
            gradientColors = VolumePanel.gradientColors;
            useGradient = VolumePanel.useGradient;
            if(useGradient && (gradientColors != null)) override = true;
        }
        else if (VolumePanelHorizontal.panelOpening) {
            gradientColors = VolumePanelHorizontal.gradientColors;
            useGradient = VolumePanelHorizontal.gradientThumb;
            if(useGradient && (gradientColors != null)) override = true;
        }
        // fraction maps 0 to 0.5 onto the first and second colours and 0.5 to 1 onto the second
        // and third. Example: 0.75 gives colorProgress 1.5, so the ratio is 0.5 between entries 1
        // and 2. Exactly 0.5 gives ratio 1, which is entry 1 itself.
        if(override) {
            float colorProgress = (fraction) * 2;
            if (fraction <= 0.5f) {
                fg = VolPanelUtils.blendColors(
                        gradientColors[0], colorProgress, gradientColors[1]);
            } else {
                fg = VolPanelUtils.blendColors(
                        gradientColors[1], colorProgress - 1f, gradientColors[2]);
            }
            col = fg;
        }
        // SRC_IN replaces the colour of every thumb layer with col while keeping each layer's
        // shape alpha.
        PorterDuff.Mode progBgMode = PorterDuff.Mode.SRC_IN;
        result = (LayerDrawable) context.getDrawable(R.drawable.thumb_new);
        result.mutate();
        result.setColorFilter(col, progBgMode);

        return result;
    }

    /**
     * Replaces the app's dynamic shortcuts with three fixed ids that open the panel, ring-mode and
     * mute toggle activities. The ring and mute icons reflect the current ringer mode and media
     * volume, so callers run this again after either one changes. It then asks the two quick
     * settings tiles to refresh.
     */
    public static void updatePinnedShortcuts(Context context) {

        // The shortcut part needs Android O or later. The tile refresh below runs on Android N or
        // later, so on N alone only the tiles are refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            Intent intent1 = new Intent(context, ToggleVolPanel.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setAction(Intent.ACTION_VIEW);
            // The id stays the same on every call, so each call replaces the shortcut's label,
            // icon and intent instead of adding another one.
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, "voPanel-pinned")
                    .setShortLabel(context.getString(R.string.volumeui))
                    .setLongLabel(context.getString(R.string.volumeui))
                    .setIcon(Icon.createWithResource(context,
                            R.mipmap.ic_open_panel_round))
                    .setIntent(intent1)
                    .build();

            Intent ringModeIntent = new Intent(context, ToggleRingMode.class);
            ringModeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ringModeIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo.Builder builderShortcutRing = new ShortcutInfo.Builder(context, "ring-pinned")
                    .setShortLabel(context.getString(R.string.ring_mode))
                    .setLongLabel(context.getString(R.string.ring_mode));
            ShortcutInfo shortcutInfoRing;
            Icon iconRing;
            SharedPreferences prefs = context.getSharedPreferences(
                    "VolPanelSettings", Context.MODE_PRIVATE);
            boolean useClassic = prefs.getBoolean("useClassic", true);
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The vibrate icon is set before the switch, so a ringer mode outside the three cases
            // keeps it.
            int ringerMode = am.getRingerMode();

            int imageRes;
            iconRing = Icon.createWithResource(context, R.mipmap.vibrate_icon);
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    imageRes = useClassic ? R.mipmap.ring_icon : R.mipmap.ring_icon;
                    iconRing = Icon.createWithResource(context, imageRes);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    imageRes = useClassic ? R.mipmap.silent_icon : R.mipmap.silent_icon;
                    iconRing = Icon.createWithResource(context, imageRes);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (useClassic) iconRing = Icon.createWithResource(context,
                            R.mipmap.vibrate_icon);
                    else iconRing = Icon.createWithResource(context,
                                R.mipmap.vibrate_icon);
                    break;
            }
            shortcutInfoRing = builderShortcutRing.setIcon(iconRing)
                    .setIntent(ringModeIntent)
                    .build();

            Intent muteIntent = new Intent(context, ToggleMuteMedia.class);
            muteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            muteIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo.Builder builderShortcutMute = new ShortcutInfo.Builder(context,
                    "mute-pinned")
                    .setShortLabel(context.getString(R.string.mute_media))
                    .setLongLabel(context.getString(R.string.mute_media));
            ShortcutInfo shortcutInfoMute;
            Icon iconMute;

            // This assignment also stores the AudioManager in MediaVolumeHelper's shared static
            // field, which other code reading that field will then see.
            MediaVolumeHelper.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mediaVolumeLevel = MediaVolumeHelper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            iconMute = Icon.createWithResource(context, R.mipmap.mute_media_icon);
            // A media volume of 0 picks the media icon; any other level picks the mute icon.
            if (mediaVolumeLevel == 0)
                iconMute = Icon.createWithResource(context, R.mipmap.media_icon);
            shortcutInfoMute = builderShortcutMute.setIcon(iconMute)
                    .setIntent(muteIntent)
                    .build();
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            shortcutInfos.add(pinShortcutInfo);
            shortcutInfos.add(shortcutInfoRing);
            shortcutInfos.add(shortcutInfoMute);

            // setDynamicShortcuts drops any dynamic shortcut not in this list, so the list holds
            // all three shortcuts every time.
            shortcutManager.setDynamicShortcuts(shortcutInfos);
        }


        // requestListeningState asks the system to bind each tile so it can update its state. Any
        // failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                TileService.requestListeningState(context,
                        new android.content.ComponentName(context,
                                MuteMediaTile.class));
                TileService.requestListeningState(context,
                        new android.content.ComponentName(context,
                                RingModeTile.class));
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Builds a custom toast with a tinted icon and a message and shows it for the short duration.
     * The activity provides the inflater and the optional root view group.
     */
    public static void showIconToast(Context context, String message, Activity activity, Icon icon) {

        // When the activity has a view with this id, inflate attaches the toast layout to it and
        // returns that root, so the calls that follow act on the root. Without one, inflate
        // returns the new layout unattached.
        ViewGroup root = activity.findViewById(R.id.toast_layout_root);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,  root);
        // 120 dp converted to pixels for the current density. At density 2.0 this is 240 px, used
        // for both width and height.
        int dimenDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                context.getResources().getDisplayMetrics());
        layout.setLayoutParams(new ViewGroup.LayoutParams(dimenDp,dimenDp));
        context.getDrawable(R.drawable.ic_not_interested_black_24dp);
        ImageView img = layout.findViewById(R.id.toastImage);
        // setTint changes the caller's Icon object itself, so the tint stays on that Icon after
        // the call.
        icon.setTint(context.getColor(R.color.background_dark));
        img.setImageIcon(icon);
        TextView toastText = layout.findViewById(
                R.id.text);
        toastText.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        // Failures from show() are printed and swallowed, so the caller gets no error when the
        // toast cannot appear.
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors an index in the range 0 to 7 as 7 - in, so 2 becomes 5 and 7 becomes 0. Values
     * outside that range come back unchanged, for example 9 stays 9 and -1 stays -1.
     */
    public static int reverseIndex(int in) {
        int ret = in;
        switch (in) {
            case 0:
                ret = 7;
                break;
            case 1:
                ret = 6;
                break;
            case 2:
                ret = 5;
                break;
            case 3:
                ret = 4;
                break;
            case 4:
                ret = 3;
                break;
            case 5:
                ret = 2;
                break;
            case 6:
                ret = 1;
                break;
            case 7:
                ret = 0;
                break;
            default: break;
        }
        return ret;
    }

    /**
     * Measures the view with no width or height limit and returns the width in pixels that its
     * text wants. The call overwrites the view's measured size until the next layout pass.
     */
    public static int measureTextWidth(TextView textView) {
        // MeasureSpec.UNSPECIFIED passed as a whole spec means mode unspecified with size 0, which
        // imposes no limit on the view.
        textView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        return textView.getMeasuredWidth();
    }

}
