/*
 * Drives the accessibility service's key handling as the system would: create it, connect it, then
 * hand it KeyEvents and read back whether each one was consumed. Settings live in the
 * VolPanelSettings prefs, and after most changes the tests send a start command so the service
 * reads them again. Whether a panel service exists decides what a key does: with none, volume up
 * starts VolumePanel, and once one is created, keys step STREAM_MUSIC directly. The tests also
 * cover held keys, keys passed through for ignoreVolD, the lock screen and excluded apps, and
 * global actions run through the connected service.
 */
package galrotix.volumepanelads.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;

import volumepanel.listeners.GlobalActionRunnable2;

/** The button override (job 26): the volume keys as the system hands them to the service. */
@RunWith(RobolectricTestRunner.class)
public class QSAccServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Set by connect(), which every test calls; disconnect() destroys it unconditionally.
     */
    private ServiceController<QSAccService> controller;
    /**
     * Set only in the tests that create a panel, so it is destroyed only when present.
     */
    private ServiceController<VolumePanel> panel;

    @Before
    public void overrideOn() {
        ShadowSettings.setCanDrawOverlays(true);
        // apply() updates the in-memory prefs at once, so the service sees the value when it
        // connects, even before the disk write ends.
        prefs.edit().putBoolean("buttonOverrideEnabled", true).apply();
    }

    @After
    public void disconnect() {
        if (panel != null) panel.destroy();
        controller.destroy();
    }

    /** The system creates the service, then connects it once the user has enabled it. */
    private QSAccService connect() {
        // Robolectric's create() does not connect an accessibility service, so
        // onServiceConnected() is called by hand right after it.
        controller = Robolectric.buildService(QSAccService.class).create();
        controller.get().onServiceConnected();
        return controller.get();
    }

    /** What the settings screen does after each change: the service reads its settings again. */
    private void reload() {
        // The intent names the service as an explicit start would, with flags 0 and start id 1.
        controller.withIntent(new Intent(app, QSAccService.class)).startCommand(0, 1);
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with a repeat count of 0, as for a first press.
        return new KeyEvent(now, now, action, code, 0);
    }

    /** A whole press: both halves must go the same way, so the system never sees half of one. */
    private static boolean press(QSAccService service, int code) {
        boolean down = service.onKeyEvent(key(KeyEvent.ACTION_DOWN, code));
        // A mismatch fails the test: a consumed down with an unconsumed up would leave the system
        // a stray release.
        assertEquals(down, service.onKeyEvent(key(KeyEvent.ACTION_UP, code)));
        return down;
    }

    @Test
    public void volumeUpOpensThePanelWithTheOverrideOnAndIsPassedOnWithItOff() {
        // With firstClick on, the press that opens the panel should also change the volume.
        prefs.edit().putBoolean("firstClick", true).apply();
        QSAccService service = connect();
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // No panel service exists yet, so the press starts one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VolumePanel.class.getName(), started.getComponent().getClassName());
        // firstClick: the opening press changes the volume too.
        assertTrue(started.getBooleanExtra("up", false));

        // apply() alone does not reach the service here; reload() makes it read the change.
        prefs.edit().putBoolean("buttonOverrideEnabled", false).apply();
        reload();
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // A key passed on starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void volumeKeysStepAnOpenPanelAndInvertButtonsSwapsThem() {
        QSAccService service = connect();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Creating the panel service stands for an open panel: from here on, presses step the
        // volume directly instead of starting the panel.
        panel = Robolectric.buildService(VolumePanel.class).create();

        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // One press up: 5 becomes 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("invertButtons", true).apply();
        reload();
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // Inverted, the same up key lowers the volume: 6 goes back to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aHeldKeyKeepsSteppingUnlessItsLongPressIsBlocked() {
        QSAccService service = connect();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        panel = Robolectric.buildService(VolumePanel.class).create();

        // Only the down half is sent, so the key counts as held.
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(600));
        // Replayed after the key repeat timeout, at the repeat rate.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 11);
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        int released = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // Releasing the key stops the repeats: another second changes nothing.
        assertEquals(released, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        prefs.edit().putBoolean("blockVolUpLP", true).apply();
        reload();
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // With the long press of volume up blocked, a full second of holding gives only the one
        // step of the press.
        assertEquals(released + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(service.onKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void keysArePassedOnWhereThePanelMustNotShow() {
        QSAccService service = connect();

        // ignoreVolD: volume down leaves a hidden panel to the system.
        prefs.edit().putBoolean("ignoreVolD", true).apply();
        reload();
        // Volume down is now returned unconsumed while the panel is hidden, and volume up is still
        // consumed.
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        // Cleared so the start from that up press is not mistaken for one in a later step.
        shadowOf(app).clearStartedServices();

        // The lock screen, unless showLock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        prefs.edit().putBoolean("showLock", false).apply();
        reload();
        // Locked, with showLock off, the key goes to the system.
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        prefs.edit().putBoolean("showLock", true).apply();
        reload();
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(app).clearStartedServices();

        // An excluded app in front: the list is read again as soon as it changes.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Play");
        // Registering the component lets it resolve as a real activity when the service looks at
        // the front window.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        front.setPackageName(game.getPackageName());
        front.setClassName(game.getClassName());
        // The service records this app as the one in front.
        service.onAccessibilityEvent(front);
        prefs.edit().putBoolean("blackListEnable", true).apply();
        reload();
        // The exclusion list is on but does not hold the game yet, so the key is still consumed.
        assertTrue(press(service, KeyEvent.KEYCODE_VOLUME_UP));
        prefs.edit().putStringSet("volBlacklist", Collections.singleton("com.example.game")).apply();
        // There is no reload() here: the service picks up the changed set on its own.
        assertFalse(press(service, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void globalActionsRunThroughTheConnectedService() {
        QSAccService service = connect();
        // The runnable reaches the connected service; the assertion shows that argument 1 ends as
        // the power-dialog action.
        new GlobalActionRunnable2(1).run();
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
