/*
 * Lowers the volume through the floating panel service in one short-lived launch. onCreate reads
 * the shared preferences (orientation, excluded-app list, lock-screen and first-click options).
 * Without overlay permission it shows a themed warning dialog instead. Otherwise it checks the
 * screen, the keyguard and the foreground app, then either counts an exclusion toast, starts the
 * panel service, or tells the running panel to lower the volume. The panels are reached through
 * their static running flags and instance references.
 */
package galrotix.volumepanelads.activities;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.CrashReportClickListener;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.appcompat.view.ContextThemeWrapper;

import volumepanel.ui.ActivityDismissListener;

import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public class ToggleMinus extends AppCompatActivity {
    public static final int NO_FLAGS = 0;

    public PowerManager pm;
    public KeyguardManager km;
    public boolean keyguardLocked = false;
    public boolean horizontal = false;
    public boolean showLock = false;
    /**
     * When set, the "down" extra is added to the intent that starts a panel, so the service is
     * told the direction of the press that started it.
     */
    public boolean firstClick = false;
    /**
     * The foreground package found via usage stats; it also keys the per-app exclusion counter
     * "exc" + package.
     */
    public String currentPackage = "";
    public Set<String> blacklistSet;
    public ArrayList<String> blacklistList;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        prefs = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
        horizontal = prefs.getBoolean("horizontal", false);
        // The two default packages are used when nothing is stored or the stored set is empty, so
        // the exclusion list is never empty.
        final Set<String> defaults = new HashSet<>(Arrays.asList("com.instagram.android",
                "com.sonos.acr"));
        blacklistSet = prefs.getStringSet("volBlacklist", defaults);
        if (blacklistSet.isEmpty()) {
            blacklistSet = defaults;
        }
        blacklistList = new ArrayList<>(blacklistSet);
        // showLock defaults to true, so the press acts over the lock screen unless this is turned
        // off.
        showLock = prefs.getBoolean("showLock", true);
        firstClick = prefs.getBoolean("firstClick", false);
        setContentView(R.layout.activity_launch_toolbox);
        // check for overlay permission.
        if (!Settings.canDrawOverlays(this)) {
            if (!android.provider.Settings.canDrawOverlays(this)) {
                // The dialog theme follows appDark and autoDarkApp and, from Android P, the system
                // dark mode, as in Permissions.
                final SharedPreferences prefs = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
                boolean isDarkModePreferred = prefs.getBoolean("appDark", true);
                final boolean isAuto = prefs.getBoolean("autoDarkApp", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isAuto) {
                    isDarkModePreferred = VolPanelUtils.isSystemDarkMode(getApplicationContext(), isDarkModePreferred);
                }
                final int theme = isDarkModePreferred ? R.style.TransparentThemeDark : R.style.TransparentTheme;
                Drawable errorIcon = AppCompatResources.getDrawable(this, R.drawable.ic_warning_black_24dp);
                errorIcon.setTint(0xffff0000);
                Dialog dialog = DialogFactory.createCustomDialog(new ContextThemeWrapper(this, theme), errorIcon,
                        getString(R.string.additonal_perms_req),
                        getString(R.string.overlay_needed) + "\n\n" + getString(R.string.press_back),
                        getString(R.string.proceed), null, null, false);
                dialog.findViewById(R.id.yesButton).setOnClickListener(new CrashReportClickListener(this, dialog, 1));
                // This branch does not call finish(), so the activity stays open behind the
                // dialog.
                dialog.setOnDismissListener(new ActivityDismissListener(this, NO_FLAGS));
                dialog.show();
            }
        } else {
            if (pm == null) {
                pm = (PowerManager) getSystemService(POWER_SERVICE);
            }
            boolean isScreenOff;
            // The panel only acts while the screen is on.
            isScreenOff = !pm.isScreenOn();
            // Stays false when the blacklist is off or usage access is missing, so those presses
            // go on to the panel.
            boolean inBlacklistedApp = false;
            if (km == null) {
                km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            }
            keyguardLocked = km.isKeyguardLocked();
            // With the blacklist on but no usage access, Permissions opens in BLACKLIST mode with
            // NEW=false, so it shows no welcome slide; this press is not treated as excluded.
            if (prefs.getBoolean("blackListEnable", false)) {
                if (VolPanelUtils.hasUsageStatsPermission(this)) {
                    currentPackage = VolPanelUtils.getRecentForegroundPackage(this);
                    inBlacklistedApp = blacklistList.contains(currentPackage);
                } else {
                    Intent checkUsage = new Intent(this, Permissions.class);
                    checkUsage.putExtra("BLACKLIST", true);
                    checkUsage.putExtra("NEW", false);
                    checkUsage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(checkUsage);
                }
            }
            if (!isScreenOff) {
                // On the lock screen the press acts only when showLock is on.
                if (!keyguardLocked || showLock) {
                    if (inBlacklistedApp) {
                        // In an excluded app the volume never changes, and the toast appears for
                        // at most four presses per package. Example: a counter of 0 becomes 1 and
                        // shows a toast; once it reaches 4, presses are silent.
                        int count = prefs.getInt("exc" + currentPackage, 0);
                        if (count < 4) {
                            prefs.edit().putInt("exc" + currentPackage, ++count).apply();
                            Toast.makeText(getApplicationContext(), getString(R.string.excluded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent toggleService;
                        // A panel is started only when it is not already up. From Android O it is
                        // started as a foreground service, which must then move itself to the
                        // foreground.
                        if (Settings.canDrawOverlays(this)) {
                            if (horizontal) {
                                if (!VolumePanelHorizontal.isRunning) {
                                    toggleService = new Intent(this, VolumePanelHorizontal.class);
                                    if (firstClick) {
                                        toggleService.putExtra("down", true);
                                    }
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        startService(toggleService);
                                    } else {
                                        startForegroundService(toggleService);
                                    }
                                }
                            } else {
                                if (!VolumePanel.isPanelVisible) {
                                    toggleService = new Intent(this, VolumePanel.class);
                                    if (firstClick) {
                                        toggleService.putExtra("down", true);
                                    }
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        startService(toggleService);
                                    } else {
                                        startForegroundService(toggleService);
                                    }
                                }
                            }
                        } else {
                            toggleService = new Intent(this, ToggleVolPanel.class);
                            toggleService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(toggleService);
                        }
                        // The direct call is made only when the static flag already shows the
                        // panel running. Any exception from the lookup or the call is ignored.
                        if (horizontal) {
                            if (VolumePanelHorizontal.instance != null) {
                                if (VolumePanelHorizontal.isRunning) {
                                    try {
                                        VolumePanelHorizontal service = VolumePanelHorizontal.instance.get();
                                        service.decreaseVolume();
                                    } catch (Exception ignored) {
                                        // do nothing
                                    }
                                }
                            }
                        } else {
                            if (VolumePanel.instance != null) {
                                if (VolumePanel.isPanelVisible) {
                                    try {
                                        VolumePanel service = VolumePanel.instance.get();
                                        service.decreaseVolume();
                                    } catch (Exception ignored) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every path closes at once: the excluded, screen-off and locked ones too.
            finish();
        }
    }
}
