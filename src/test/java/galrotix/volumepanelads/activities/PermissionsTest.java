/*
 * Robolectric tests for Permissions, an onboarding screen that builds one ViewPager slide for each
 * missing grant; each slide names its layout in the "layoutResId" argument. The NEW, OVERRIDE,
 * CAST and BLACKLIST extras choose which optional grants are asked for. The tests set overlay, Do
 * Not Disturb and usage-stats access through Robolectric shadows and check the slide order and the
 * settings action each slide opens. They also check the exits to VolumePanelMain, and that
 * blackListEnable follows whether usage access was granted. find() here is a view search that
 * DesignPresetsTest also uses.
 */
package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

/** Permission onboarding (job 10): a slide per missing grant, each opening its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The usage-stats app-op is set for this app's uid and package: MODE_IGNORED stands for not
     * granted, MODE_ALLOWED for granted.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void grantOverlayAndPolicy() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    /**
     * One flag sets all three mode extras together; NEW is always false here.
     */
    private static ActivityController<Permissions> start(boolean modes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Permissions.class).putExtra("NEW", false)
                .putExtra("OVERRIDE", modes).putExtra("CAST", modes).putExtra("BLACKLIST", modes);
        return Robolectric.buildActivity(Permissions.class, intent).setup();
    }

    /**
     * A depth-first, pre-order search returns the first view of the given type, or null if none is
     * found. A null text matches any such view, and the text check ignores case, so "Next" also
     * matches "NEXT". When a text is given, only a TextView can match.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof TextView
                && text.equalsIgnoreCase(((TextView) view).getText().toString())))) {
            return type.cast(view);
        }
        // Children are searched in index order, and the first hit ends the search, so an earlier
        // subtree wins over a later one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void assertStartsMain(Permissions screen) {
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolumePanelMain.class.getName(), main.getComponent().getClassName());
        // The exit must clear the task, not only push the main screen on top of this one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyGrantMissingShowsOneSlideEachAndEachButtonOpensItsSettingsScreen() {
        // With usage access ignored and no other grant set, all three modes plus overlay and Do
        // Not Disturb give five slides.
        usageAccess(AppOpsManager.MODE_IGNORED);
        Permissions screen = start(true).get();
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class, null);
        FragmentPagerAdapter slides = (FragmentPagerAdapter) pager.getAdapter();
        int[] layouts = new int[slides.getCount()];
        String[] opened = new String[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            layouts[i] = slides.getItem(i).requireArguments().getInt("layoutResId");
            // The selected page is idled before requireView, so its fragment's view exists by
            // then.
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            View slide = slides.getItem(i).requireView();
            TextView button = find(slide, TextView.class, "Allow");
            (button != null ? button : find(slide, TextView.class, "Turn on")).performClick();
            // Each click opens one settings screen, whose action is popped here so the next
            // slide's start is read on its own.
            opened[i] = shadowOf(screen).getNextStartedActivity().getAction();
        }
        // The overlay comes first, then Do Not Disturb, then what the caller's modes need.
        assertArrayEquals(new int[]{R.layout.welcome1, R.layout.welcome5, R.layout.welcome2,
                R.layout.welcome3, R.layout.welcome4}, layouts);
        assertArrayEquals(new String[]{Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS,
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Settings.ACTION_USAGE_ACCESS_SETTINGS}, opened);
        // Opening every settings screen does not close onboarding.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nothingMissingGoesStraightToTheMainScreen() {
        grantOverlayAndPolicy();
        // With both basic grants in place and no modes asked for, the screen goes straight to the
        // main screen.
        assertStartsMain(start(false).get());
    }

    @Test
    public void skipAndDoneGoToTheMainScreen() {
        for (String button : new String[]{"Skip", "Done"}) {
            Permissions screen = start(false).get();
            // Skip works from the first slide; Done needs one Next first, to reach the slide that
            // shows it.
            if (button.equals("Done")) find(screen.getWindow().getDecorView(), TextView.class, "Next").performClick();
            find(screen.getWindow().getDecorView(), TextView.class, button).performClick();
            assertStartsMain(screen);
        }
    }

    @Test
    public void usageGrantedWhileAwaySwitchesTheBlacklistOnAndSkipSwitchesItOff() {
        // Overlay and policy are granted, so usage access is the only slide left, asked for by
        // BLACKLIST alone.
        grantOverlayAndPolicy();
        usageAccess(AppOpsManager.MODE_IGNORED);
        Intent intent = new Intent(app, Permissions.class).putExtra("NEW", false).putExtra("BLACKLIST", true);
        ActivityController<Permissions> away = Robolectric.buildActivity(Permissions.class, intent).setup();
        find(away.get().getWindow().getDecorView(), TextView.class, "Allow").performClick();
        // The usage settings screen started by the click is popped, so assertStartsMain later
        // reads the main-screen start.
        shadowOf(away.get()).getNextStartedActivity();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Granting while away only takes effect when pause() and resume() run the screen's return
        // check.
        away.pause().resume();
        assertTrue(app.getSharedPreferences("VolPanelSettings", 0).getBoolean("blackListEnable", false));
        assertStartsMain(away.get());

        usageAccess(AppOpsManager.MODE_IGNORED);
        Permissions skipped = Robolectric.buildActivity(Permissions.class, intent).setup().get();
        find(skipped.getWindow().getDecorView(), TextView.class, "Skip").performClick();
        // The default of true makes this pass only if Skip wrote false.
        assertFalse(app.getSharedPreferences("VolPanelSettings", 0).getBoolean("blackListEnable", true));
        assertStartsMain(skipped);
    }

    @Test
    public void usageAlreadyGrantedSwitchesTheBlacklistOnAndStillAsksForTheOverlay() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Intent intent = new Intent(app, Permissions.class).putExtra("NEW", false).putExtra("BLACKLIST", true);
        Permissions screen = Robolectric.buildActivity(Permissions.class, intent).setup().get();
        // Usage access already allowed turns the blacklist on during setup(), even though the
        // overlay slide still keeps the screen open.
        assertTrue(app.getSharedPreferences("VolPanelSettings", 0).getBoolean("blackListEnable", false));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
