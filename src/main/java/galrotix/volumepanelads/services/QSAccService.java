package galrotix.volumepanelads.services;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import volumepanel.listeners.BlacklistPrefListener;
import volumepanel.listeners.MultiTaskRunnable;
import volumepanel.listeners.PanelUpdateRunnable;

/**
 * The accessibility service behind the button override: it takes the volume keys and opens or
 * steps the app's panel instead of the system one, follows the foreground app for the blacklist,
 * and lends its window manager (accessibility overlays) and global actions to the panels, the
 * trigger and the shortcut tiles.
 *
 * A held key is replayed after a delay by MultiTaskRunnable 0 (volume up) and PanelUpdateRunnable 0
 * (volume down): blockVolUp/blockVolDown stay true while the app holds no press of that key, so a
 * release stops the replay, and volUpAllowed/volDownAllowed are true while the app holds the key,
 * so a repeat of it that is not the replay itself is swallowed.
 */
public class QSAccService extends AccessibilityService {
    /** Never null: it holds nothing while the service is not connected. */
    public static WeakReference<QSAccService> instance = new WeakReference<>(null);
    /** The connected service's window manager, which may add TYPE_ACCESSIBILITY_OVERLAY windows. */
    public static WindowManager windowManager;

    public boolean volDownAllowed, volUpAllowed;
    public boolean blockVolDown = true, blockVolUp = true;

    public SharedPreferences prefs;
    public BlacklistPrefListener blacklistListener;
    /**
     * Key replays and their removal all run on the main thread, in the same order as the key
     * events.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable volUpRepeat, volDownRepeat;
    /** Package of the last activity that came to the front. */
    public String foregroundPackage = "";

    public boolean buttonOverrideEnabled, ignoreVolD, blockVolDownLP, blockVolUpLP, invertButtons,
            firstClick, showLock, blackListEnable, horizontal;
    public Set<String> blacklist;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("VolPanelSettings", 0);
        // The prefs keep listeners weakly, so the service holds this one.
        blacklistListener = new BlacklistPrefListener(this);
        prefs.registerOnSharedPreferenceChangeListener(blacklistListener);
    }

    /**
     * Publishes the service and (re)reads the key settings; the blacklist listener calls it again
     * when the excluded apps change.
     */
    @Override
    public void onServiceConnected() {
        instance = new WeakReference<>(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        buttonOverrideEnabled = prefs.getBoolean("buttonOverrideEnabled", false);
        ignoreVolD = prefs.getBoolean("ignoreVolD", false);
        // Long presses of volume down are blocked by default below Android 9 (P) and allowed from
        // it on.
        blockVolDownLP = prefs.getBoolean("blockVolDownLP", Build.VERSION.SDK_INT < Build.VERSION_CODES.P);
        blockVolUpLP = prefs.getBoolean("blockVolUpLP", false);
        invertButtons = prefs.getBoolean("invertButtons", false);
        firstClick = prefs.getBoolean("firstClick", false);
        showLock = prefs.getBoolean("showLock", true);
        blackListEnable = prefs.getBoolean("blackListEnable", false);
        horizontal = prefs.getBoolean("horizontal", false);
        // The same defaults as the trigger: an empty saved set brings them back.
        Set<String> defaults = new HashSet<>(Arrays.asList("com.instagram.android", "com.sonos.acr"));
        // The set returned by getStringSet must not be changed in place; blacklist is only ever
        // read.
        blacklist = prefs.getStringSet("volBlacklist", defaults);
        if (blacklist.isEmpty()) {
            blacklist = defaults;
        }
    }

    /**
     * The settings screen starts the service after each change so that it reads its settings
     * again; the service itself lives only as long as the system keeps it bound.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the connected instance re-reads its settings. Otherwise onServiceConnected would
        // publish an instance that is not bound.
        if (instance.get() == this) {
            onServiceConnected();
        }
        // This ends only the started state; the accessibility binding keeps the service alive.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        // Only activities count: dialogs, the system volume UI and this app's overlays also
        // change window state without changing the app in front.
        try {
            // This throws NameNotFoundException for any class that is not an activity of that
            // package.
            getPackageManager().getActivityInfo(new ComponentName(event.getPackageName().toString(),
                    event.getClassName().toString()), 0);
            // The last activity stays the foreground app until another activity comes to the
            // front.
            foregroundPackage = event.getPackageName().toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * With the override on, a volume key opens the chosen panel (with the "up"/"down" extra when
     * the first press is to change the volume) or steps the panel that shows, and is consumed.
     * Off, with the screen off, on the lock screen without showLock, in an excluded app, without
     * the overlay grant, or for volume down on a hidden panel with ignoreVolD, it is passed on.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!buttonOverrideEnabled
                || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Every other key, and all keys while the override is off, go to the system untouched.
            return false;
        }
        boolean upKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        // Releases, and any action other than a press, take this path.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // A release is taken only when its press was, so the system never sees half a press.
            if (upKey ? blockVolUp : blockVolDown) {
                return false;
            }
            if (upKey) {
                blockVolUp = true;
                volUpAllowed = false;
                handler.removeCallbacks(volUpRepeat);
            } else {
                blockVolDown = true;
                volDownAllowed = false;
                handler.removeCallbacks(volDownRepeat);
            }
            return true;
        }
        if (upKey ? volUpAllowed : volDownAllowed) {
            return true;
        }
        // Only the panel style chosen by "horizontal" counts as showing.
        boolean panelShowing = horizontal ? VolumePanelHorizontal.isRunning : VolumePanel.isPanelVisible;
        // isInteractive is false while the screen is off.
        if (!((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()
                || (((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked() && !showLock)
                || (blackListEnable && blacklist.contains(foregroundPackage))
                || !Settings.canDrawOverlays(this)
                || (!upKey && ignoreVolD && !panelShowing)) {
            return false;
        }
        // The key maps to a direction through invertButtons: up with invertButtons set lowers the
        // volume, and down raises it.
        boolean raise = upKey != invertButtons;
        if (!panelShowing) {
            Intent intent = new Intent(this, horizontal ? VolumePanelHorizontal.class : VolumePanel.class);
            if (firstClick) {
                // The "up"/"down" extra is added only when firstClick is on; otherwise the key
                // just opens the panel.
                intent.putExtra(raise ? "up" : "down", true);
            }
            // From Android 8 (O) a service started this way must call startForeground soon after
            // it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            // A panel that closes between the visibility check and this call leaves its instance
            // empty. The step is then dropped, but the key is still consumed.
            try {
                if (horizontal) {
                    if (raise) {
                        VolumePanelHorizontal.instance.get().increaseVolume();
                    } else {
                        VolumePanelHorizontal.instance.get().decreaseVolume();
                    }
                } else if (raise) {
                    VolumePanel.instance.get().raiseVolume();
                } else {
                    VolumePanel.instance.get().decreaseVolume();
                }
            } catch (Exception ignored) {
            }
        }
        // A key still held is replayed, after the repeat timeout the first time and at the key
        // repeat rate then, unless long presses of it are blocked.
        long delay = SystemClock.uptimeMillis() - event.getEventTime() < ViewConfiguration.getKeyRepeatTimeout()
                ? ViewConfiguration.getKeyRepeatTimeout() : ViewConfiguration.getKeyRepeatDelay();
        if (upKey) {
            // The key is marked as held even when long presses are blocked, so its release is
            // still consumed.
            blockVolUp = false;
            volUpAllowed = true;
            if (!blockVolUpLP) {
                // Each press posts a new replay; the one before it was already removed at its
                // release.
                volUpRepeat = new MultiTaskRunnable(0, this, event);
                handler.postDelayed(volUpRepeat, delay);
            }
        } else {
            blockVolDown = false;
            volDownAllowed = true;
            if (!blockVolDownLP) {
                volDownRepeat = new PanelUpdateRunnable(this, event, 0);
                handler.postDelayed(volDownRepeat, delay);
            }
        }
        return true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The instance is cleared at unbind so the panels stop using a window manager that can no
        // longer add overlays.
        instance = new WeakReference<>(null);
        windowManager = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Removes any pending replays, so no key is replayed after the service is gone.
        handler.removeCallbacksAndMessages(null);
        prefs.unregisterOnSharedPreferenceChangeListener(blacklistListener);
        // The shared fields are cleared only if they still point at this service, so a newer
        // instance keeps them.
        if (instance.get() == this) {
            instance = new WeakReference<>(null);
            windowManager = null;
        }
        super.onDestroy();
    }
}
