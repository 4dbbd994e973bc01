/*
 * Starts the edge-trigger service under Robolectric and checks the handle view it adds to the
 * window manager, its foreground notification actions, and the RestartServices receiver. Prefs in
 * VolPanelSettings decide the handle's side, height and scale, which panel a downward fling
 * starts, and whether an excluded app in front hides the handle. A "refresh" start command makes
 * the running service rebuild its handle from the prefs. The overlay grant is set before each
 * test, and the static flags on Trigger, VolumePanel and VolumePanelHorizontal are reset after
 * each one.
 */
package galrotix.volumepanelads.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import galrotix.volumepanelads.R;

/** The edge trigger (job 23) and its receivers (jobs 31-33), driven as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);
    /**
     * Set only by start(), so it stays null in a test that never starts the trigger.
     */
    private ServiceController<Trigger> controller;

    @Before
    public void grantOverlay() {
        // The trigger adds an overlay window, which needs this grant.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopTrigger() {
        if (controller != null) controller.destroy();
        // These fields are static, so values left by one test would otherwise carry into the next
        // test loaded in the same class loader.
        VolumePanelHorizontal.isRunning = false;
        VolumePanel.isPanelVisible = false;
        Trigger.triggerSuspended = false;
    }

    private Trigger start() {
        // Creates the service and delivers a first start command with flags 0 and start id 1;
        // later commands in the tests use start id 2.
        controller = Robolectric.buildService(Trigger.class).create().startCommand(0, 1);
        return controller.get();
    }

    private List<View> shownViews() {
        // The shadow keeps every view added through the window manager; the handle is the first
        // one.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** A quick downward swipe along the handle. */
    private static void fling(View handle) {
        // Every event shares this down time, and each later event comes 10 ms after the one
        // before.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        for (int i = 1; i <= 3; i++) {
            // Moves of 60 px each: y goes to 70, 130 and 190 at 10, 20 and 30 ms.
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 5, 10 + 60 * i, 0));
        }
        // The release at y 190 makes 180 px down in 30 ms, with x staying at 5.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, 190, 0));
    }

    @Test
    public void handleSitsOnTheSideAndHeightThePrefsGive() {
        Trigger trigger = start();
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shownViews().get(0).getLayoutParams();
        // By default: the right edge, 30 % down.
        assertEquals(Gravity.END | Gravity.TOP, params.gravity);
        // The default height is 30 %: on a 2000 px screen, y would be 600.
        assertEquals(screenHeight * 30 / 100, params.y);
        // The service runs in the foreground with a notification.
        assertTrue(shadowOf(trigger).getLastForegroundNotification() != null);

        // Left edge, half way down, scale 150.
        prefs.edit().putBoolean("leftVolTrig", true).putInt("VertposTrig", 50).putInt("triggerScale", 150).apply();
        // "refresh" with start id 2 makes the running service rebuild the handle from these prefs.
        controller.withIntent(new Intent(app, Trigger.class).setAction("refresh")).startCommand(0, 2);
        // Fetched again after the rebuild.
        View handle = shownViews().get(0);
        params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        // 50 % of the height: on a 2000 px screen, y is 1000.
        assertEquals(screenHeight / 2, params.y);
        // 150 %: 150 dp by 9 dp (the width follows the height's scale).
        float density = app.getResources().getDisplayMetrics().density;
        View bar = handle.findViewById(R.id.trigger);
        // The int cast truncates: at density 2.75, 100 × 2.75 × 1.5 = 412.5 gives 412 px.
        assertEquals((int) (100 * density * 1.5f), bar.getLayoutParams().height);
        // At the same density, 6 × 2.75 × 1.5 = 24.75 gives 24 px.
        assertEquals((int) (6 * density * 1.5f), bar.getLayoutParams().width);
    }

    @Test
    public void inARightToLeftLocaleTheHandleTakesTheMirroredLayoutAndDrawable() {
        // "+ldrtl" adds a right-to-left layout direction to the current qualifiers before the
        // service starts.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        Trigger trigger = start();
        View bar = shownViews().get(0).findViewById(R.id.trigger);
        // The right-edge pref under RTL: gravity END, with the layout and drawable of the other side.
        assertEquals(Gravity.START, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        // The drawable is identified by the resource it was created from.
        assertEquals(R.drawable.trigger_left, shadowOf(trigger.triggerDrawable).getCreatedFromResId());
    }

    @Test
    public void flingOpensThePanelThatHorizontalNames() {
        start();
        // horizontal is unset, so the fling starts the vertical panel.
        fling(shownViews().get(0));
        assertEquals(VolumePanel.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The settings screen's "refresh" rebuilds the handle with the new layout setting.
        prefs.edit().putBoolean("horizontal", true).apply();
        controller.withIntent(new Intent(app, Trigger.class).setAction("refresh")).startCommand(0, 2);
        fling(shownViews().get(0));
        assertEquals(VolumePanelHorizontal.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void inAnExcludedAppTheHandleHidesForTenSeconds() {
        // blackListEnable turns the exclusion check on.
        prefs.edit().putBoolean("blackListEnable", true).apply();
        // Usage access granted, and an app of the default blacklist in front.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        // A usage record that ends now, which makes this package, one from the default exclusion
        // list, the latest app in front.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.instagram.android")
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        start();
        View handle = shownViews().get(0);

        fling(handle);
        // The fling starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.excluded) + " Suspending Trigger", ShadowToast.getTextOfLatestToast());
        // The same view object is removed here and is back after ten seconds.
        assertFalse(shownViews().contains(handle));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        assertTrue(shownViews().contains(handle));
    }

    @Test
    public void disableActionStopsTheTriggerAndSwitchesItOff() throws Exception {
        // The trigger is switched on in prefs, so the disable action has something to turn off.
        prefs.edit().putBoolean("floatingTrigger", true).apply();
        Trigger trigger = start();
        // The actions are indexed: 0 is disable and 1 is suspend.
        shadowOf(trigger).getLastForegroundNotification().actions[0].actionIntent.send();
        // The PendingIntent's broadcast is delivered once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("floatingTrigger", true));
        assertEquals(Trigger.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void suspendActionHidesTheHandleForAWhile() throws Exception {
        Trigger trigger = start();
        View handle = shownViews().get(0);
        shadowOf(trigger).getLastForegroundNotification().actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(shownViews().contains(handle));
        // The static flag stays true for the whole suspension.
        assertTrue(Trigger.triggerSuspended);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        assertTrue(shownViews().contains(handle));
        assertFalse(Trigger.triggerSuspended);
    }

    @Test
    public void restartServicesRestartsTheTriggerOnlyWhenItIsOn() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // An explicit broadcast to the receiver class; idling the looper delivers it.
        app.sendBroadcast(new Intent(app, RestartServices.class));
        ShadowLooper.idleMainLooper();
        // Off: only the accessibility service is asked to re-read its settings.
        assertEquals(QSAccService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one service was started.
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("floatingTrigger", true).apply();
        app.sendBroadcast(new Intent(app, RestartServices.class));
        ShadowLooper.idleMainLooper();
        Intent trigger = shadowOf(app).getNextStartedService();
        assertEquals(Trigger.class.getName(), trigger.getComponent().getClassName());
        // The trigger is started with "refresh", the same action that makes a running trigger
        // rebuild its handle.
        assertEquals("refresh", trigger.getAction());
    }
}
