/*
 * Runs the vertical volume panel service under Robolectric, starting it with intents and checking
 * the effects on stream levels, ringer mode, preferences and started activities. It also checks
 * toasts, tones and the windows attached to the app's window manager. setUp fixes music at 5 and
 * ring at 1 before each test, so every step test counts from known levels. Each start builds a new
 * service whose raise and decrease methods are called directly to step the active stream. Timers
 * such as the auto-hide and delayed dismissals run by advancing the main looper's clock with the
 * idle helper.
 */
package galrotix.volumepanelads.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.PlaybackInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * The vertical panel overlay (job 25), started as the trigger and the Toggle activities start it:
 * its sliders, the key steps, a shortcut, the auto-hide and the outside tap.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelOverlayTest {
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;

    /**
     * Known starting levels: music 5 and ring 1, so one raise of music gives 6 and two decreases
     * from there give 4.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
    }

    private VolumePanel start() {
        return start(new Intent(app, VolumePanel.class));
    }

    /**
     * Each call builds a fresh service instance, so a test can start a new panel after committing
     * changed preferences.
     */
    private static VolumePanel start(Intent intent) {
        return Robolectric.buildService(VolumePanel.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Looks for the panel view among the views attached to the app's window manager, so a
     * dismissed panel reads false.
     */
    private boolean shown(VolumePanel panel) {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews().contains(panel.panelView);
    }

    /**
     * Advances the main looper's clock by the given time, running the tasks posted to fall due
     * within it.
     */
    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sliderMoveSetsItsStreamAndPref() {
        VolumePanel panel = start();
        ((SeekBar) panel.panelView.findViewById(R.id.media)).setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Moving the media slider to 9 sets the stream and saves the same level under
        // mediaVolSlider.
        assertEquals(9, prefs.getInt("mediaVolSlider", 0));

        // Without a notification column the notification stream follows the ring.
        ((SeekBar) panel.panelView.findViewById(R.id.ring)).setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(4, prefs.getInt("ringVolSlider", 0));
    }

    @Test
    public void alarmColumnSetsItsStreamAndItsIconShowsTheAlarms() {
        VolumePanel panel = start();
        ((SeekBar) panel.panelView.findViewById(R.id.alarm)).setProgress(3);
        // The alarm slider sets its stream and saves its level, both 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(3, prefs.getInt("alarmVolSlider", 0));
        panel.panelView.findViewById(R.id.alarmClick).performClick();
        // The alarm icon opens the system alarm list, and a second later the panel has gone.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
        idle(1000);
        assertFalse(shown(panel));

        // commit writes synchronously, so the next start sees showAlarmPanel off and hides the
        // whole alarm column.
        prefs.edit().putBoolean("showAlarmPanel", false).commit();
        assertEquals(View.GONE, start().panelView.findViewById(R.id.alarmPanel).getVisibility());
    }

    @Test
    public void shortcutsBelowAndMergedSitUnderTheColumnsInOneBox() {
        prefs.edit().putBoolean("shortcutsBelow", true).putBoolean("mergeShortcuts", true)
                .putBoolean("showRing", true).commit();
        View panelView = start().panelView;
        // An unspecified measure lets the panel take its natural size, and layout then fills in
        // the positions compared below. Without it, every top and bottom would be 0.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        panelView.measure(unspecified, unspecified);
        panelView.layout(0, 0, panelView.getMeasuredWidth(), panelView.getMeasuredHeight());
        View tiles = panelView.findViewById(R.id.shortcutContainer);
        // The tile box starts at or below the bottom of the slider columns and has no background
        // of its own, while the shared row carries one.
        assertTrue(tiles.getTop() >= panelView.findViewById(R.id.slidersContainer).getBottom());
        assertNull(tiles.getBackground());
        assertNotNull(panelView.findViewById(R.id.panelRow).getBackground());
    }

    @Test
    public void roundedFillDrawsAfterTheFrameworkClonesIt() {
        // The rounded fill style gives the sliders their own progress drawable.
        prefs.edit().putBoolean("fillStyle", true).commit();
        SeekBar media = start().panelView.findViewById(R.id.media);
        // A copy made from the constant state must draw on its own. It gets bounds of 100 by 400
        // and level 5000, half of the drawable level range 0 to 10000. The test passes if drawing
        // throws nothing.
        Drawable clone = media.getProgressDrawable().getConstantState().newDrawable();
        clone.setBounds(0, 0, 100, 400);
        clone.setLevel(5000);
        clone.draw(new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
    }

    /** An animated gradient runs while its view shows it and stops once the view drops it. */
    @Test
    public void animatedGradientsStopOnceTheirViewDropsThem() {
        // Idling would run the frames to the animators' end: the frames wait for the idle calls.
        ShadowChoreographer.setPaused(true);
        // Auto dark is off, so the light gradient colours, red to blue, apply to the animated
        // background border and the animated slider track.
        prefs.edit().putBoolean("autoDark", false).putBoolean("fillStyle", true).putBoolean("gradientBack", true)
                .putBoolean("addBoarder", true).putBoolean("animateBorder", true)
                .putInt("backGradStartLight", Color.RED).putInt("backGradEndLight", Color.BLUE)
                .putBoolean("gradientProgress", true).putBoolean("gradientProgressBack", true)
                .putBoolean("animateSeek", true).putInt("gradStartLight", Color.RED).putInt("gradEndLight", Color.BLUE)
                .commit();
        VolumePanel panel = start();
        View tiles = panel.panelView.findViewById(R.id.shortcutContainer);
        SeekBar media = panel.panelView.findViewById(R.id.media);
        // The border is the background layer of the tile box, and the track is the background
        // layer of the media slider.
        GradientDrawable border = (GradientDrawable) ((LayerDrawable) tiles.getBackground())
                .findDrawableByLayerId(R.id.background);
        GradientDrawable track = (GradientDrawable) ((LayerDrawable) media.getProgressDrawable())
                .findDrawableByLayerId(android.R.id.background);
        // Colours are sampled 100 ms apart, and a running animation must have changed both.
        idle(100);
        int[] borderShown = border.getColors();
        int[] trackShown = track.getColors();
        idle(100);
        assertFalse(Arrays.equals(borderShown, border.getColors()));
        assertFalse(Arrays.equals(trackShown, track.getColors()));

        // Dropping the drawables from their views must stop the animators. The first 100 ms idle
        // lets any frame already due run before the reference colours are read, and 300 ms later
        // they must be unchanged.
        tiles.setBackground(null);
        media.setProgressDrawable(null);
        idle(100);
        int[] borderDropped = border.getColors();
        int[] trackDropped = track.getColors();
        idle(300);
        assertArrayEquals(borderDropped, border.getColors());
        assertArrayEquals(trackDropped, track.getColors());
    }

    @Test
    public void audibleFeedbackBeepsOnAStep() {
        // Without audibleFeedback a step plays no tone; with it committed, a single step plays
        // exactly one.
        start().raiseVolume();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        prefs.edit().putBoolean("audibleFeedback", true).commit();
        start().raiseVolume();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void detectKeysLetsTheShownPanelTakeTheVolumeKeys() {
        // With detectKeys on, a volume-up key sent to the key catcher window raises music from 5
        // to 6.
        prefs.edit().putBoolean("detectKeys", true).commit();
        VolumePanel panel = start();
        panel.keyCatcherView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void keysStepTheActiveStream() {
        start();
        // The static instance is the panel just started, and music is the stream stepped: 5 to 6,
        // then two decreases to 4, while the ring stays at 1.
        VolumePanel.instance.get().raiseVolume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VolumePanel.instance.get().decreaseVolume();
        VolumePanel.instance.get().decreaseVolume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));

        // A key that starts the panel steps it too, once "firstClick" is set.
        start(new Intent(app, VolumePanel.class).putExtra("up", true));
        // Without firstClick the up extra only shows the panel, so music stays at 4. Once
        // firstClick is committed, a new start raises it to 5.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        prefs.edit().putBoolean("firstClick", true).commit();
        start(new Intent(app, VolumePanel.class).putExtra("up", true));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void settingsShortcutOpensTheAppAndDismisses() {
        prefs.edit().putBoolean("showVp", true).commit();
        VolumePanel panel = start();
        panel.panelView.findViewById(R.id.vp).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VolumePanelMain.class.getName(), started.getComponent().getClassName());
        idle(1000);
        assertFalse(shown(panel));
        assertFalse(VolumePanel.isPanelVisible);
        assertTrue(shadowOf(panel).isStoppedBySelf());
    }

    @Test
    public void hidesWhenTheTimeoutPassesAfterTheLastTouch() {
        prefs.edit().putInt("volTimeout", 2).commit();
        VolumePanel panel = start();
        idle(1500);
        panel.raiseVolume();
        idle(1500);
        assertTrue(shown(panel));
        idle(1000);
        assertFalse(shown(panel));
        assertFalse(VolumePanel.isPanelVisible);
    }

    @Test
    public void callThenDefaultSliderThenPlayingMediaTakeTheKeys() {
        // "volDefSlide" 1 makes the ring the default.
        prefs.edit().putInt("volDefSlide", 1).commit();
        // With the default slider on ring, a raise takes the ring from 1 to 2 and leaves music at
        // 5.
        start().raiseVolume();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Music playing takes the keys from the ring.
        shadowOf(audio).setIsMusicActive(true);
        // With music now active, the raise moves music from 5 to 6.
        start().raiseVolume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A cast session takes them from the media.
        listenToSessions();
        // A remote session (type 2) has maximum 10 and current 4. The raise sets the panel's cast
        // level to 5 while local music stays at 6.
        MediaController cast = session(2);
        shadowOf(cast).setPlaybackInfo(PlaybackInfoBuilder.newBuilder().setVolumeType(2).setMaxVolume(10)
                .setCurrentVolume(4).build());
        VolumePanel panel = start();
        panel.raiseVolume();
        assertEquals(5, panel.castVolume);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A call takes them from all.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // In a call, a decrease moves the voice call stream from 3 to 2, and music and ring keep 6
        // and 2.
        start().decreaseVolume();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ringKeysStepThroughVibrateAndSilent() {
        // The ring slider locked outside normal (the OnePlus default) must not hold the ringer.
        prefs.edit().putInt("volDefSlide", 1).putBoolean("lockRingSlider", true).commit();
        VolumePanel panel = start();
        // With the ring at 1, the first decrease reaches 0 but stays in normal mode; the next two
        // move to vibrate and then silent.
        panel.decreaseVolume();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        panel.decreaseVolume();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        panel.decreaseVolume();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // At silent, a further decrease still returns true and the mode stays silent.
        assertTrue(panel.decreaseVolume());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // A raise from silent goes back to vibrate with the ring still at 0.
        panel.raiseVolume();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // From vibrate a raise brings the ring back at level 1.
        panel.raiseVolume();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ringButtonCyclesVibrateSilentNormal() {
        // The ring is set to 5 before starting, so the level saved on leaving normal can be
        // checked on the return.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        VolumePanel panel = start();
        View ringButton = panel.panelView.findViewById(R.id.ringclick);
        // First press: vibrate, with the ring stream at 0.
        ringButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        ringButton.performClick();
        idle(200);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Back to normal, the ring level stored on leaving normal returns.
        ringButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void outsideTapDismissesUnlessTurnedOff() {
        // By default an outside tap dismisses the panel within a second; with clickOut committed
        // false, a new panel stays.
        VolumePanel panel = start();
        tapOutside(panel);
        idle(1000);
        assertFalse(shown(panel));

        prefs.edit().putBoolean("clickOut", false).commit();
        panel = start();
        tapOutside(panel);
        idle(1000);
        assertTrue(shown(panel));
    }

    @Test
    public void sitsOnTheSideAndAtTheMarginThePrefsGive() {
        // Left side and a margin of 10 are converted by display density, so at density 2.0, x
        // would be 20 pixels.
        prefs.edit().putBoolean("leftVol", true).putInt("marginval", 10).commit();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) start().panelView.getLayoutParams();
        // Gravity is left and top together, so x is measured from the left edge.
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertEquals((int) (10 * app.getResources().getDisplayMetrics().density), params.x);
    }

    private static void tapOutside(VolumePanel panel) {
        // The outside event is dispatched straight to the panel view, stamped with the current
        // uptime.
        long now = SystemClock.uptimeMillis();
        panel.panelView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    /** Media sessions are listed for an app whose notification listener is enabled. */
    private void listenToSessions() {
        // The value is the app's package and the listener's class joined by a slash, which is the
        // flattened component form this setting holds.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
    }

    /** A playing session of another app, local (1) or remote (2). */
    private MediaController session(int type) {
        // Playing at 65000 ms under another package, with the given volume type and media usage,
        // and registered with the session manager so the panel finds it.
        MediaController controller = new MediaSession(app, "player").getController();
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 65000, 1f).build());
        shadowOf(controller).setPlaybackInfo(PlaybackInfoBuilder.newBuilder().setVolumeType(type)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return controller;
    }

    @Test
    public void mediaCardShowsThePlayingSession() {
        // The card's title scrolls for ever, and idling would run its frames, moving the clock
        // past the hide timer: the frames wait here.
        ShadowChoreographer.setPaused(true);
        listenToSessions();
        // Card on, with its advanced mode off.
        prefs.edit().putBoolean("showMediaController", true).putBoolean("showMediaControllerAdv", false).commit();
        MediaController controller = session(1);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Morning Song")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 185000).build());

        VolumePanel panel = start();
        assertEquals(View.VISIBLE, panel.panelView.findViewById(R.id.mediaController).getVisibility());
        assertEquals("Morning Song", ((TextView) panel.panelView.findViewById(R.id.tracktext)).getText().toString());
        // 185000 ms is 185 s, or 3 minutes 5 seconds, shown as 03:05.
        assertEquals("03:05", ((TextView) panel.panelView.findViewById(R.id.duration)).getText().toString());

        // A stopped session leaves the card.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_STOPPED, 0, 1f).build());
        // Once the state is stopped, refreshing the card by hand hides it.
        panel.updateMediaController();
        assertEquals(View.GONE, panel.panelView.findViewById(R.id.mediaController).getVisibility());
    }

    @Test
    public void lockTileToastsWhileTheAccessibilityServiceIsNotRunning() {
        // Lists this package's QSAccService as an enabled accessibility service without ever
        // connecting it, so the lock tile shows the toast after a second.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(new ResolveInfo());
        info.getResolveInfo().serviceInfo = new ServiceInfo();
        info.getResolveInfo().serviceInfo.packageName = app.getPackageName();
        info.getResolveInfo().serviceInfo.name = QSAccService.class.getName();
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        prefs.edit().putBoolean("showLockA", true).apply();
        start().panelView.findViewById(R.id.lock).performClick();
        idle(1000);
        assertEquals("Method not found, manufacturer incompatibility", ShadowToast.getTextOfLatestToast());
    }
}
