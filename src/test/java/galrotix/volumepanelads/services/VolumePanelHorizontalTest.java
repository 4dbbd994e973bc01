/*
 * Runs the horizontal volume panel service under Robolectric and checks what it does to real
 * device state: stream levels and ringer mode through the shadow AudioManager, the brightness
 * setting, the shared preference file and the overlay windows it adds. Each test seeds preferences
 * and system state first, then starts the service through the start helpers, which grant the
 * overlay permission and send a start command. It then reads the outcome back from the shadows.
 * While shown, the panel holds two windows, and dismissal by timeout or close-dialogs removes
 * both. Static links to the accessibility and notification listener services are cleared after
 * every test so no connection leaks into the next.
 */
package galrotix.volumepanelads.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import galrotix.volumepanelads.R;

/**
 * The horizontal panel overlay (job 24): its sliders move the real streams, the up extra steps the
 * active stream, it goes away on its timeout, an outside tap or close-dialogs, and its tiles,
 * media card, collapsed start and layout follow the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelHorizontalTest {
    /**
     * The panel reads its settings from this preference file and writes its saved levels to it, so
     * tests seed it before starting and read it back afterwards.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("VolPanelSettings", 0);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Static fields outlive a single test in the same runtime. Without this reset, a service
     * connected in one test would look running in later ones, and the tile tests that expect the
     * not-running toast would fail.
     */
    @After
    public void forgetStaticServices() {
        QSAccService.instance = new WeakReference<>(null);
        QSAccService.windowManager = null;
        NotificationListener.listenerConnected = false;
        NotificationListener.activeNotifications = null;
    }

    /**
     * Overlay permission is granted before creation so the panel can add its windows. The
     * controller is returned so a later start command can reach the same service instance, as the
     * up-extra test does with start id 2.
     */
    private ServiceController<VolumePanelHorizontal> start(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildService(VolumePanelHorizontal.class, intent).create().startCommand(0, 1);
    }

    private VolumePanelHorizontal start() {
        return start(new Intent(app, VolumePanelHorizontal.class)).get();
    }

    /**
     * A start intent carrying the up extra, which steps the active stream only once the firstClick
     * preference is true.
     */
    private Intent up() {
        return new Intent(app, VolumePanelHorizontal.class).putExtra("up", true);
    }

    /**
     * Views currently attached through the panel's own window manager: two while the panel shows
     * and none after a full dismiss, with index 1 holding the sliders.
     */
    private static List<View> windows(VolumePanelHorizontal panel) {
        return ((ShadowWindowManagerImpl) Shadow.extract(panel.windowManager)).getViews();
    }

    /**
     * A stream slider writes no key of its own: its *VolSlider key keeps the last audible level,
     * saved when the panel opens, on a key step or before a mute. The brightness slider stores its level.
     */
    @Test
    public void slidersSetTheirStreamAndBrightnessItsKey() throws Exception {
        // The brightness slider is switched on and the system level set to 100, so moving it to
        // 120 is a real change.
        prefs.edit().putBoolean("showbrightPanel", true).apply();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        View shown = windows(start()).get(1);

        ((SeekBar) shown.findViewById(R.id.media)).setProgress(5);
        // The stream is already 5 right after setProgress, with no looper idling needed.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) shown.findViewById(R.id.bright)).setProgress(120);
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Unlike a stream slider, brightness stores the value it set, 120, under brightVolSlider.
        assertEquals(120, prefs.getInt("brightVolSlider", -1));
    }

    /** A media stream the system holds at 8 or below: a set above it is refused, a raise stops there. */
    @Implements(AudioManager.class)
    public static class CappedMediaAudio extends ShadowAudioManager {
        /**
         * Counts adjust calls, so a loop that keeps stepping against the cap fails after 100 steps
         * instead of hanging the test.
         */
        private int steps;

        @Implementation
        protected void setStreamVolume(int stream, int index, int flags) {
            // A set of the music stream above 8 is dropped silently, leaving the old level; other
            // streams pass through unchanged.
            if (stream != AudioManager.STREAM_MUSIC || index <= 8) super.setStreamVolume(stream, index, flags);
        }

        @Implementation
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            if (++steps > 100) throw new IllegalStateException("the stepping never ends");
            // A step is applied only if the result stays at or below 8, so a raise from 8 does
            // nothing.
            if (stream != AudioManager.STREAM_MUSIC || getStreamVolume(stream) + direction <= 8) {
                super.adjustStreamVolume(stream, direction, flags);
            }
        }
    }

    @Test
    @Config(shadows = CappedMediaAudio.class)
    public void mediaSliderAboveASystemCapStopsAtTheCap() {
        // Music starts at 5, under the cap of 8, and the slider is then pushed to 12, which the
        // system refuses as a direct set.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        SeekBar media = windows(start()).get(1).findViewById(R.id.media);
        media.setProgress(12);
        // Whatever route the panel takes, the stream ends at the cap of 8 and the slider is
        // brought back to 8 rather than staying at 12.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, media.getProgress());
    }

    @Test
    public void upExtraRaisesTheActiveStreamOnceFirstClickIsSet() {
        // Music is at 4 and firstClick is unset, so the first start with the up extra only shows
        // the panel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        ServiceController<VolumePanelHorizontal> controller = start(up());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        prefs.edit().putBoolean("firstClick", true).apply();
        // A second start command reaches the same instance after firstClick is set. Music goes
        // from 4 to 5 and the new audible level is saved as mediaVolSlider, so the preference is
        // read per command and not only at creation.
        controller.withIntent(up()).startCommand(0, 2);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, prefs.getInt("mediaVolSlider", -1));
    }

    @Test
    public void activeStreamIsTheCallThenTheDefaultSlider() {
        // With default slider 1 and the normal mode, the up extra raises the ring from 3 to 4 and
        // saves it, while the voice call stream stays at 2.
        prefs.edit().putBoolean("firstClick", true).putInt("volDefSlide", 1).apply();
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        start(up());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, prefs.getInt("ringVolSlider", -1));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // In a call, the voice call stream outranks the default slider: it goes from 2 to 3 and
        // the ring stays at 4.
        audio.setMode(AudioManager.MODE_IN_CALL);
        start(up());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void panelIsRemovedAfterItsTimeout() {
        // A timeout of 2 means two seconds. At 1.9 s both windows are still there; by 2.9 s both
        // are gone and the service has stopped itself.
        prefs.edit().putInt("volTimeout", 2).apply();
        VolumePanelHorizontal panel = start();
        assertEquals(2, windows(panel).size());
        shadowMainLooper().idleFor(Duration.ofMillis(1900));
        assertEquals(2, windows(panel).size());
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(0, windows(panel).size());
        assertTrue(shadowOf(panel).isStoppedBySelf());
    }

    @Test
    public void outsideTapDismissesWhenClickOutIsOn() {
        // Outside touches reach the panel through the key catcher window. The looper is idled so
        // any posted removal has run before the window list is checked.
        prefs.edit().putBoolean("clickOut", false).apply();
        VolumePanelHorizontal kept = start();
        kept.keyCatcherView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        idleMainLooper();
        assertTrue(windows(kept).contains(kept.panelView));

        prefs.edit().putBoolean("clickOut", true).apply();
        VolumePanelHorizontal panel = start();
        panel.keyCatcherView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        idleMainLooper();
        assertFalse(windows(panel).contains(panel.panelView));
    }

    @Test
    public void closeSystemDialogsDismissesUnlessFlaggedIgnore() {
        VolumePanelHorizontal panel = start();
        // A close-dialogs broadcast with the IGNORE extra leaves both windows, while the same
        // broadcast without it removes them.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("IGNORE", true));
        idleMainLooper();
        assertEquals(2, windows(panel).size());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idleMainLooper();
        assertEquals(0, windows(panel).size());
    }

    @Test
    public void shortcutTilesDoTheirJobs() {
        // The accessibility service is on: its global actions take the screenshot.
        QSAccService service = Robolectric.buildService(QSAccService.class).create().get();
        // Calling onServiceConnected by hand makes the service count as running; the enabled list
        // set just after only marks it switched on.
        service.onServiceConnected();
        switchOnAccessibilityService();
        prefs.edit().putBoolean("showShot", true).putBoolean("showRing", true).putBoolean("showMute", true).apply();
        VolumePanelHorizontal panel = start();

        // From the normal ringer mode, the ring tile's first press moves the ringer to vibrate.
        panel.panelView.findViewById(R.id.ringMode).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        panel.panelView.findViewById(R.id.muteMicrophone).performClick();
        assertTrue(audio.isMicrophoneMute());
        // A second of idling lets posted work run; after it, the last global action performed is
        // the screenshot and the panel has closed.
        panel.panelView.findViewById(R.id.screenshot).performClick();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();
        assertEquals(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, (int) actions.get(actions.size() - 1));
        assertEquals(0, windows(panel).size());
    }

    /** The app's accessibility service is switched on in the settings (running or not). */
    private void switchOnAccessibilityService() {
        // The resolve info names this package and the QSAccService class, which makes the
        // accessibility manager list the app's service as enabled.
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        resolveInfo.serviceInfo.name = QSAccService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void globalActionTilesToastWhileTheServiceIsNotRunning() {
        // The service is switched on but never connected, since the static instance is cleared
        // after each test. Each global action tile, pressed on a fresh panel, falls back to the
        // same toast.
        switchOnAccessibilityService();
        prefs.edit().putBoolean("showShot", true).putBoolean("showLockA", true).putBoolean("showPower", true)
                .putBoolean("showSplit", true).apply();
        for (int tile : new int[]{R.id.screenshot, R.id.screenLock, R.id.powerMenu, R.id.splitScreen}) {
            // Toasts are cleared for each tile so one left over from the previous tile cannot
            // satisfy the check.
            ShadowToast.reset();
            start().panelView.findViewById(tile).performClick();
            shadowMainLooper().idleFor(Duration.ofSeconds(1));
            assertEquals("Method not found, manufacturer incompatibility", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void flashlightTileOnAPhoneWithoutACameraLeavesTheTorchOff() {
        // With no camera to use, pressing the flashlight tile must leave flashOn false after a
        // second of idling.
        prefs.edit().putBoolean("showFlashlight", true).apply();
        start().panelView.findViewById(R.id.flashLight).performClick();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertFalse(prefs.getBoolean("flashOn", false));
    }

    /**
     * Builds a playing controller for a new session: position 61000 ms, the given title, a
     * duration of 245000 ms and local media playback. It then registers the controller with the
     * session manager so the panel can list it.
     */
    private MediaController session(String packageName, String title) {
        MediaController controller = new MediaController(app, new MediaSession(app, title).getSessionToken());
        shadowOf(controller).setPackageName(packageName);
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 61000, 1f).build());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 245000).build());
        shadowOf(controller).setPlaybackInfo(new MediaController.PlaybackInfo(
                MediaController.PlaybackInfo.PLAYBACK_TYPE_LOCAL, 2, 15, 6,
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(), null));
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return controller;
    }

    /** The media card is on, and com.example.player shows a notification that the listener sees. */
    private void showCardForPlayerNotification() {
        // Marks NotificationListener as an enabled listener, gives it one active notification from
        // the player package and signals its connection by hand. Finally it turns the media card
        // on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.player", 1, new Notification());
        listener.onListenerConnected();
        prefs.edit().putBoolean("showMediaController", true).apply();
    }

    @Test
    public void mediaCardShowsThePlayingSessionOfAnAppWithANotification() {
        showCardForPlayerNotification();
        // A session whose app shows no notification is passed over.
        session("com.example.silent", "Unlisted");
        // Both sessions are playing, yet only the one whose package has a notification reaches the
        // card.
        session("com.example.player", "Blue Train");
        VolumePanelHorizontal panel = start();

        assertEquals(View.VISIBLE, panel.panelView.findViewById(R.id.mediaController).getVisibility());
        TextView title = panel.panelView.findViewById(R.id.tracktext);
        assertEquals("Blue Train", title.getText().toString());
        // A title colour with alpha 0 would be invisible, so the alpha must be non-zero.
        assertNotEquals(0, Color.alpha(title.getCurrentTextColor()));
        // The duration of 245000 ms is 245 s, or 4 minutes 5 seconds, shown as 04:05.
        assertEquals("04:05", ((TextView) panel.panelView.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void albumArtIsCroppedToTheCardHeightWhenThePanelOpens() {
        showCardForPlayerNotification();
        // The new metadata replaces the title metadata with only a 200 by 100 album art. It is
        // wider than tall, so a plain scale could not pass the square check.
        shadowOf(session("com.example.player", "Blue Train")).setMetadata(new MediaMetadata.Builder()
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)).build());
        VolumePanelHorizontal panel = start();

        Bitmap art = ((BitmapDrawable) ((ImageView) panel.panelView.findViewById(R.id.artWork)).getDrawable()).getBitmap();
        int cardHeight = panel.panelView.findViewById(R.id.mediaController).getLayoutParams().height;
        // The shown art is square, with a side equal to the card's layout height.
        assertEquals(cardHeight, art.getWidth());
        assertEquals(cardHeight, art.getHeight());
    }

    @Test
    public void collapsedStartShowsTheActiveRowUntilExpanded() {
        // With a collapsed start, only the active row (media here) shows, and the ring row is
        // hidden.
        prefs.edit().putBoolean("VolStartCollapsed", true).apply();
        VolumePanelHorizontal panel = start();
        assertEquals(View.VISIBLE, panel.mediaPanel.getVisibility());
        assertEquals(View.GONE, panel.ringPanel.getVisibility());

        // The expand button opens the other rows and hides itself.
        panel.panelView.findViewById(R.id.expandmedia).performClick();
        assertEquals(View.VISIBLE, panel.ringPanel.getVisibility());
        assertEquals(View.GONE, panel.expandMediaButton.getVisibility());
    }

    @Test
    public void rightToLeftLocaleMirrorsThePanelSide() {
        // Reference gravity for the right side in a left-to-right locale.
        prefs.edit().putBoolean("leftVol", false).apply();
        int rightSide = ((WindowManager.LayoutParams) start().panelView.getLayoutParams()).gravity;
        prefs.edit().putBoolean("leftVol", true).apply();
        // Qualifiers changed here apply to the next start. Under a right-to-left locale, the
        // left-side preference gives the same gravity the right side gave before.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        assertEquals(rightSide, ((WindowManager.LayoutParams) start().panelView.getLayoutParams()).gravity);
    }

    @Test
    public void bottomLayoutStoredOrderAndThemeKeysShapeThePanel() {
        // Sets bottom placement and a stored order with ring before media. It also sets a dark
        // theme with auto dark off, so the dark text colour, yellow, is used instead of the light
        // one.
        prefs.edit().putBoolean("bottom", true).putBoolean("showLevel", true)
                .putString("volumePanelItemsHo", "ring,media,alarm,notif,sys,bright,cast,call")
                .putBoolean("darkVol", true).putBoolean("autoDark", false)
                .putInt("vol_text_colourDark", Color.YELLOW).putInt("vol_text_colourLight", Color.BLUE).apply();
        VolumePanelHorizontal panel = start();

        int gravity = ((WindowManager.LayoutParams) panel.panelView.getLayoutParams()).gravity;
        // Only the vertical part of the gravity is compared, so the horizontal side plays no part.
        assertEquals(Gravity.BOTTOM, gravity & Gravity.VERTICAL_GRAVITY_MASK);
        LinearLayout sliders = panel.slidersContainer;
        // Row order in the container follows the stored list.
        assertTrue(sliders.indexOfChild(panel.ringPanel) < sliders.indexOfChild(panel.mediaPanel));
        assertEquals(Color.YELLOW, panel.mediaLevelText.getCurrentTextColor());
    }

}
