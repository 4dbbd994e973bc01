/*
 * Drives the settings activity under Robolectric and checks what each header control and the
 * preview button change: the shared "VolPanelSettings" preferences, started and stopped services,
 * the launcher alias's enabled state and its shortcut broadcasts, and started activities. Each
 * test builds the screen through open(), which sets the overlay and notification-policy grants
 * before the build and then clears what the start itself launched. Because of that clearing, each
 * later pop of the next started service or activity returns only what a click caused. Several
 * tests click the same control twice to check both directions of a toggle.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;

import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.Trigger;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * The settings screen's header (job 1: trigger, open-panel and button-override toggles, the
 * permission rows) and its preview button (job 2), clicked on the running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainHeaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 equals Context.MODE_PRIVATE. The name must match the file the activity writes, or
     * every read below sees only the defaults passed to getBoolean.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);

    /** Opens the screen with the overlay grant as given and notification-policy access granted. */
    private VolumePanelMain open(boolean overlay) {
        // The grants are set before setup() so that the checks the screen runs while starting
        // already see them.
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // setup() takes the activity through create, start and resume, so anything the screen
        // starts on launch is queued by now.
        VolumePanelMain main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
        // Drops the services and activities queued during the start, so nextService() and
        // getNextStartedActivity() in a test return the click's result and not a launch-time one.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Lists QSAccService as an enabled accessibility service in the AccessibilityManager shadow.
     * It must run before open() so the screen reads it while starting.
     */
    private void enableAccessibilityService() {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        // Package and class name together identify the service; the screen matches on both.
        resolve.serviceInfo.packageName = app.getPackageName();
        resolve.serviceInfo.name = QSAccService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolve);
        shadowOf(app.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /**
     * Pops the oldest queued started service, so each call consumes one entry, and returns null
     * once the queue is empty.
     */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Expects an explicit intent; an implicit one or null throws a NullPointerException here.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void triggerSwitchStartsAndStopsTheTrigger() {
        VolumePanelMain main = open(true);
        ImageView trigger = main.findViewById(R.id.trigger);

        // First click turns the trigger on: the flag is stored, Trigger is started and the trigger
        // settings row appears.
        trigger.performClick();
        assertTrue(prefs.getBoolean("floatingTrigger", false));
        assertEquals(Trigger.class.getName(), component(nextService()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.trigSets).getVisibility());
        // On: the icon and its ring are tinted blue.
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.blue), PorterDuff.Mode.SRC_IN), trigger.getColorFilter());

        trigger.performClick();
        assertFalse(prefs.getBoolean("floatingTrigger", true));
        // The second click stops the same service rather than starting another, so it is read from
        // the stopped queue.
        assertEquals(Trigger.class.getName(), component(shadowOf(app).getNextStoppedService()));
        assertEquals(View.GONE, main.findViewById(R.id.trigSets).getVisibility());
        assertEquals(new PorterDuffColorFilter(main.offIconTint, PorterDuff.Mode.SRC_IN), trigger.getColorFilter());
    }

    @Test
    public void openPanelSwitchEnablesTheLauncherAliasAndItsShortcut() {
        VolumePanelMain main = open(true);
        ComponentName alias = new ComponentName(app, "galrotix.volumepanelads.OpenPanel");
        PackageManager pm = app.getPackageManager();
        // The alias component starts disabled, so the first click enables it.
        assertFalse(main.isPanelComponentEnabled());

        main.findViewById(R.id.shortcut).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertTrue(main.isPanelComponentEnabled());
        // The shortcut request is the newest broadcast, so the last entry in the list is read.
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // The shortcut's launch intent targets the alias enabled above.
        assertEquals(alias, ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());

        main.findViewById(R.id.shortcut).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        Intent uninstall = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
    }

    @Test
    public void buttonOverrideSwitchStoresTheFlagAndStartsTheAccessibilityService() {
        // Registered before open() so the screen finds every grant and switches the override on
        // while starting.
        enableAccessibilityService();
        VolumePanelMain main = open(true);
        // With every grant the override starts on.
        assertTrue(prefs.getBoolean("buttonOverrideEnabled", false));
        assertEquals(View.GONE, main.findViewById(R.id.detectKeys).getVisibility());

        main.findViewById(R.id.buttonOverride).performClick();
        assertFalse(prefs.getBoolean("buttonOverrideEnabled", true));
        // Toggling the override restarts QSAccService so the service picks up the new flag.
        assertEquals(QSAccService.class.getName(), component(nextService()));
        // Advances the main looper 500 ms so any delayed view update has run before the visibility
        // checks.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Without the override the panel's own key detection is offered again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.detectKeys).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.invertButtons).getVisibility());

        main.findViewById(R.id.buttonOverride).performClick();
        assertTrue(prefs.getBoolean("buttonOverrideEnabled", false));
    }

    @Test
    public void permissionRowsFollowTheGrants() {
        // A stored trigger without the accessibility service, a key mapper app and a background
        // restriction: each shows its row.
        prefs.edit().putBoolean("floatingTrigger", true).commit();
        // The only enabled accessibility service belongs to another package, so the app's own
        // service is off while some other service is on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.keymapper/.MapperService");
        // Background restriction is what makes the battery-optimization row show.
        shadowOf(app.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
        VolumePanelMain main = open(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.trigSets).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.enableAcc).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapper).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.opt).getVisibility());

        // Each row's click is checked in turn: opt opens the battery optimization settings, mapper
        // opens a dialog, enableAcc opens Permissions asking for the accessibility service.
        main.findViewById(R.id.opt).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        main.findViewById(R.id.mapper).performClick();
        assertEquals(main.getString(R.string.mapper), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        main.findViewById(R.id.enableAcc).performClick();
        Intent permissions = shadowOf(app).getNextStartedActivity();
        assertEquals(Permissions.class.getName(), component(permissions));
        assertTrue(permissions.getBooleanExtra("OVERRIDE", false));

        // Without notification-policy access the stored trigger counts as off.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        // A second build, not via open(), so the overlay grant and stored trigger stay while only
        // notification-policy access is withdrawn.
        main = Robolectric.buildActivity(VolumePanelMain.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.trigSets).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.enableAcc).getVisibility());
    }

    @Test
    public void withoutTheOverlayGrantEveryToggleOpensPermissions() {
        VolumePanelMain main = open(false);
        // Each of the four controls is clicked on the same screen. Nothing is granted, so each
        // click should queue exactly one Permissions start, which the loop consumes.
        for (int id : new int[]{R.id.trigger, R.id.shortcut, R.id.buttonOverride, R.id.fab}) {
            main.findViewById(id).performClick();
            Intent permissions = shadowOf(app).getNextStartedActivity();
            assertEquals(Permissions.class.getName(), component(permissions));
            assertTrue(permissions.getBooleanExtra("NEW", false));
            // Only the override asks for the accessibility service too.
            assertEquals(id == R.id.buttonOverride, permissions.getBooleanExtra("OVERRIDE", false));
        }
        // Neither the trigger flag nor the alias changed, since the clicks went to Permissions
        // instead.
        assertFalse(prefs.getBoolean("floatingTrigger", false));
        assertFalse(main.isPanelComponentEnabled());
        // The override is switched on in advance, for when the grants come back.
        assertTrue(prefs.getBoolean("buttonOverrideEnabled", false));
        // open() cleared the launch-time services, so null here means no click started any
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void previewStartsThePanelThatHorizontalNames() {
        VolumePanelMain main = open(true);
        main.findViewById(R.id.fab).performClick();
        assertEquals(VolumePanel.class.getName(), component(nextService()));
        // previewMode is a static field on the activity class, shared with whatever panel service
        // reads it.
        assertTrue(VolumePanelMain.previewMode);
        // The preview flag is cleared once the panel has read it.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(VolumePanelMain.previewMode);

        // Stored before the next open() so the new screen reads the horizontal choice and previews
        // the horizontal panel.
        prefs.edit().putBoolean("horizontal", true).commit();
        main = open(true);
        main.findViewById(R.id.fab).performClick();
        assertEquals(VolumePanelHorizontal.class.getName(), component(nextService()));
    }
}
