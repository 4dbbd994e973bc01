/*
 * Onboarding and permission screen built on AppIntro: onCreate adds one slide for each missing
 * grant (welcome, overlay, do-not-disturb, plus accessibility, notification listener or usage
 * access when the launch extras ask for them) and goes straight to VolumePanelMain when no slide
 * is needed. The accAccess, dndAccess and notifAccess handlers first register a ContentObserver on
 * the matching secure setting, then open its Settings screen. When that setting changes, the
 * observer brings this activity back to the front. onPause sets wasPaused, and onResume then
 * either forwards to the main screen once a requested grant exists or restarts this activity with
 * NEW=false so the slides are rebuilt for what is still missing. Done, Skip and skipUsage each
 * open VolumePanelMain in a cleared task and finish.
 */
package galrotix.volumepanelads.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;

import volumepanel.ui.LayoutFragment;

import app.volumepanel.util.VolPanelUtils;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

public class Permissions extends AppIntro {
    /**
     * The three mode flags come from the BLACKLIST, CAST and OVERRIDE extras. onCreate clears each
     * one whose grant already exists, so onResume forwards only for a mode that was still missing
     * at launch.
     */
    public boolean blacklistMode = false;
    public boolean castMode = false;
    public boolean overrideMode = false;
    /**
     * Read from the NEW extra and only used to decide whether the welcome slide is added.
     */
    public boolean firstRun = false;
    /**
     * Assigned in onCreate and used by the observers and onDestroy to unregister; it is null until
     * onCreate has run.
     */
    public ContentResolver contentResolver;
    public SharedPreferences prefs;
    /**
     * False after onCreate and true after any onPause; onResume uses it to tell a return from
     * another screen from the first showing.
     */
    public boolean wasPaused;
    /**
     * Each observer brings this activity back to the front once its permission appears, then
     * unregisters itself, so it fires at most once per registration; onDestroy unregisters any
     * still waiting.
     */
    public final ContentObserver notificationObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                // The test is a substring match of the package name against the stored list of
                // enabled listeners. A null setting throws inside the try and is only logged.
                if (android.provider.Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getPackageName())) {
                    Intent l = getIntent();
                    // REORDER_TO_FRONT brings the existing instance of this activity back over the
                    // Settings screen, which then triggers onResume and its grant checks.
                    l.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(l);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // This runs whether or not the package was found, so the first change of any kind ends
            // the watch; pressing the button again registers it anew.
            if (notificationObserver != null) {
                contentResolver.unregisterContentObserver(notificationObserver);
            }
        }
    };
    /**
     * Same pattern as notificationObserver, but watching the list of packages that have
     * do-not-disturb policy access.
     */
    public final ContentObserver policyObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                if (android.provider.Settings.Secure.getString(getContentResolver(), "enabled_notification_policy_access_packages").contains(getPackageName())) {
                    Intent l = getIntent();
                    l.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(l);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (policyObserver != null) {
                contentResolver.unregisterContentObserver(policyObserver);
            }
        }
    };
    /**
     * Same pattern, watching the list of enabled accessibility services.
     */
    public final ContentObserver accessibilityObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                if (android.provider.Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services").contains(getPackageName())) {
                    Intent l = getIntent();
                    l.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(l);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (accessibilityObserver != null) {
                contentResolver.unregisterContentObserver(accessibilityObserver);
            }
        }
    };

    /**
     * Loads a banner into the slide's adView. Any failure, such as a layout without an adView
     * yielding null, is swallowed, so a slide without an ad still works.
     */
    public void doAdvertising(View view) {
        try {
            AdView mAdView = view.findViewById(R.id.adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView.loadAd(new AdRequest(builder));
            mAdView.setAdListener(new AdLoadListener());
        } catch (Exception ignored) {

        }
    }

    /**
     * The observer is registered before Settings opens so that a grant made there is seen;
     * notifyForDescendants is true. If no activity handles the action, a toast is shown and the
     * observer stays registered until a change or onDestroy.
     */
    public void accAccess(View view) {
        try {
            contentResolver.registerContentObserver(android.provider.Settings.Secure
                    .getUriFor("enabled_accessibility_services"), true, accessibilityObserver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            Intent panel = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panel);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same order as accAccess: watch the policy-access list, then open the do-not-disturb access
     * screen.
     */
    public void dndAccess(View view) {
        try {
            contentResolver.registerContentObserver(android.provider.Settings.Secure
                    .getUriFor("enabled_notification_policy_access_packages"), true, policyObserver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            Intent panel = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panel);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same order for the notification listener list and its settings screen.
     */
    public void notifAccess(View view) {
        try {
            contentResolver.
                    registerContentObserver(android.provider.Settings.Secure.
                            getUriFor("enabled_notification_listeners"), true, notificationObserver);
        } catch (Exception d) {
            d.printStackTrace();
        }
        try {
            Intent panel = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panel);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every activity reads the same "VolPanelSettings" file.
        prefs = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
        // appDark and autoDarkApp both default to true. From Android P with auto on, the system
        // dark mode decides, and the stored preference is passed to the helper.
        boolean isDarkModePreferred = prefs.getBoolean("appDark", true);
        boolean isAuto = prefs.getBoolean("autoDarkApp", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isAuto) {
            isDarkModePreferred = VolPanelUtils.isSystemDarkMode(getApplicationContext(), isDarkModePreferred);
        }
        setTheme(isDarkModePreferred ? R.style.AppTheme : R.style.AppThemeLight);
        blacklistMode = getIntent().getBooleanExtra("BLACKLIST", false);
        castMode = getIntent().getBooleanExtra("CAST", false);
        overrideMode = getIntent().getBooleanExtra("OVERRIDE", false);
        // NEW defaults to true, so a launch with no extras counts as a first run and shows the
        // welcome slide.
        firstRun = getIntent().getBooleanExtra("NEW", true);
        boolean canDraw;
        // Overlay and do-not-disturb access are checked on every launch, whatever the mode extras
        // say.
        canDraw = Settings.canDrawOverlays(this.getApplicationContext());
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        boolean dndMode = notificationManager.isNotificationPolicyAccessGranted();
        contentResolver = getContentResolver();
        // count is the number of slides added. Example: a first run with no overlay permission,
        // DND already granted, and OVERRIDE set with accessibility off adds welcome, welcome1 and
        // welcome2, so count is 3.
        int count = 0;
        if (firstRun) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome));
            count++;
        }
        if (!canDraw) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome1));
            count++;
        }
        if (!dndMode) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome5));
            count++;
        }
        // Accessibility, notification listener and usage access are only asked for when the
        // caller's mode needs them. A mode whose grant is already there is cleared, so onResume
        // does not forward before the other slides are seen.
        if (overrideMode && !VolPanelUtils.isAccessibilityServiceEnabled(this.getApplicationContext())) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome2));
            count++;
        } else {
            overrideMode = false;
        }
        if (castMode && !VolPanelUtils.ensureNotificationListenerEnabled(this.getApplicationContext())) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome3));
            count++;
        } else {
            castMode = false;
        }
        if (blacklistMode && !VolPanelUtils.hasUsageStatsPermission(this.getApplicationContext())) {
            addSlide(LayoutFragment.newInstance(R.layout.welcome4));
            count++;
        } else if (blacklistMode) {
            // Usage access is already granted, so the blacklist feature is switched on now.
            prefs.edit().putBoolean("blackListEnable", true).apply();
            blacklistMode = false;
        }
        // With no slide to show, the intro is skipped. finish() does not return, so the button
        // setup below still runs on the finishing activity.
        if (count < 1) {
            Intent intent = new Intent(this, VolumePanelMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
        // Must stay false until the first onPause, so the onResume that follows onCreate does not
        // restart the activity.
        wasPaused = false;
        showSkipButton(true);
        setSkipText(getString(R.string.skip));
        setDoneText(getString(R.string.done));
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // NEW_TASK with CLEAR_TASK clears any existing task that VolumePanelMain would join before
        // it starts.
        super.onDonePressed(currentFragment);
        blacklistMode = false;
        castMode = false;
        overrideMode = false;
        firstRun = false;
        Intent intent = new Intent(this, VolumePanelMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in the order blacklist, cast, override; the first mode still set whose grant now
        // exists forwards to the main screen. For blacklist, the feature switch is also saved,
        // because usage access has just been granted.
        if (blacklistMode && VolPanelUtils.hasUsageStatsPermission(getApplicationContext())) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putBoolean("blackListEnable", true).apply();
            Intent intent = new Intent(this, VolumePanelMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else if (castMode && VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
            Intent intent = new Intent(this, VolumePanelMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();

        } else if (overrideMode && VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            Intent intent = new Intent(this, VolumePanelMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else if (wasPaused) {
            finish();
            Intent intent = getIntent();
            intent.removeExtra("NEW");
            intent.putExtra("NEW", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentResolver.unregisterContentObserver(notificationObserver);
        contentResolver.unregisterContentObserver(policyObserver);
        contentResolver.unregisterContentObserver(accessibilityObserver);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Leaves the same way as Done, without writing any preference.
        super.onSkipPressed(currentFragment);
        blacklistMode = false;
        castMode = false;
        overrideMode = false;
        firstRun = false;
        Intent intent = new Intent(this, VolumePanelMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        View view;
        // getView() is null until the fragment has built its view; the ad is loaded only once a
        // view exists.
        if (newFragment != null) {
            view = newFragment.getView();
        } else {
            view = null;
        }
        if (view != null) {
            doAdvertising(newFragment.getView());
        }
    }

    public void overlays(View view) {
        try {
            Intent intent;
            // From Android N the package URI opens this app's own overlay page; earlier versions
            // open the general list. If the start throws, the fallback opens the application
            // settings list with the package as data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getApplicationContext().getPackageName()));
            } else {
                intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivity(intent);
        }
    }

    public void skipUsage(View view) {
        // Skipping usage access turns the blacklist off. The accessibility service is started only
        // when it is already enabled, and a failure to start it is ignored.
        prefs.edit().putBoolean("blackListEnable", false).apply();
        if (VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            try {
                Intent serviceIntent = new Intent(this, QSAccService.class);
                startService(serviceIntent);
            } catch (Exception ignored) {
            }
        }
        Intent intent = new Intent(this, VolumePanelMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * No observer is registered here. The return is handled by onResume, which checks usage access
     * directly while BLACKLIST mode is set.
     */
    public void usageAccess(View view) {
        try {
            Intent panel = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(panel);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
        }
    }
}
