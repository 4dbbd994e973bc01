package galrotix.volumepanelads.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tasks.LayoutHideTask;
import volumepanel.listeners.PanelActionRunnable;
import volumepanel.listeners.PanelRingerRunnable;
import volumepanel.listeners.PanelUpdateRunnable;
import volumepanel.listeners.MultiTaskRunnable;
import volumepanel.listeners.HorizontalLayoutRunnable;
import volumepanel.listeners.HorizontalShowListener;
import volumepanel.listeners.HorizontalAnimationEndListener;
import volumepanel.listeners.ServiceViewRunnable;
import volumepanel.listeners.ActiveSessionsListener;
import volumepanel.listeners.HorizontalVolumeTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleRingMode;

public class VolumePanelHorizontal extends Service {

    public static boolean isRunning;
    public static boolean panelOpening;
    public WindowManager windowManager;
    public View keyCatcherView;
    public ContentResolver cResolver;
    public Vibrator vibrator;
    public LinearLayout rootLayout;
    public MediaSessionManager mediaSessionManager;
    public MediaController activeController;
    public ImageView expandMediaButton;
    public ImageView expandRingButton;
    public ImageView callActionIcon;
    public VolumePanelHorizontal serviceInstance;
    public ImageView castActionIcon;
    public View mView;
    public ImageView muteIcon;
    public int brightness;
    public ImageView ringMuteIcon;
    public int notifTimeout;
    public WindowManager.LayoutParams wLayoutParams;
    public WindowManager.LayoutParams foreLayParams;
    public SharedPreferences prefs;
    public int defaultSlide;
    public int sysVolume;
    public int musicVolume;
    public int animDuration;
    public int alarmVolume;
    public int notifVolume;
    public int ringVolume;
    public int mainColorValue;
    public ImageView ringButton;
    public ImageView albumArt;
    public TextView mediaPlayingTitle;
    public AudioManager audioManager;
    public final VolumeChangeReceiver configReceiver = new VolumeChangeReceiver();
    public boolean allowBrightnessUpdate = true;
    public ArrayList<LinearLayout> layoutStack = new ArrayList<>();
    public boolean mediaListShown = false;
    public final String channelId;
    public MediaController activeController2;
    public boolean castActive2;
    public boolean callActive;
    public int hideDelay;
    public boolean destroyed;
    public boolean headsetListenerRegistered;
    public boolean clickOutside;
    public boolean volumeBeep;
    public ToneGenerator toneGenerator;
    public boolean ringMuted;
    public boolean hasActiveController;
    public List<MediaController> activeSessions;
    public final ArrayList<String> mediaPackages;
    public boolean dismissPending;
    public boolean autoHide;
    public boolean dismissed;
    public boolean callChanged;
    public boolean animateExpand;
    public boolean autoExpand;
    public boolean beepSuppressed;
    public final BrightnessObserver brightListener;
    public Handler hideHandler2;
    public PanelRingerRunnable hideRunnable;
    public final BluetoothConnectReceiver bluetoothConnectedReceiver;
    public final CastChangeCallback mediaCallback;
    public final ActiveSessionsListener sessionListener;
    public final AlarmObserver alarmListener;
    public final BrightnessChangeReceiver brightnessChangeListener;

    /**
     * Formats a duration as mm:ss, with minutes taken modulo 60 so the hour part is dropped unless
     * the hour branch below applies; 125000 ms gives "02:05".
     */
    public static String formatTime(long millis) {
        @SuppressLint("DefaultLocale")
        String output = String.format("%02d:%02d",
                millis / (1000 * 60) % 60,
                millis / 1000 % 60
        );

        // Inputs over one hour switch to an hours field, e.g. 3723000 ms gives "01:02:03"; exactly
        // one hour still prints "00:00" because the test is strictly greater.
        if (millis > (60 * 60 * 1000)) {
            @SuppressLint("DefaultLocale")
            String h = String.format("%02d:%02d:%02d",
                    millis / (1000 * 60 * 60),
                    millis / (1000 * 60) % 60,
                    millis / 1000 % 60
            );
            return h;
        }

        return output;
    }

    public static Bitmap getCroppedBitmap(Bitmap source, int height,
                                          int width) {
        try {
            // Takes the larger of the two ratios so the scaled image covers the whole target and
            // the overflow is cropped evenly on both sides; a 200x100 source into 100x100 scales
            // by 1.0 and is drawn from left -50.
            float scale = Math.max((float) width / (float) source.getWidth(),
                    (float) height / (float) source.getHeight());

            float scaledWidth = scale * source.getWidth();
            float scaledHeight = scale * source.getHeight();
            float left = (width - scaledWidth) / 2;
            float top = (height - scaledHeight) / 2;

            RectF target = new RectF(left, top, left + scaledWidth, top
                    + scaledHeight);
            Bitmap dest = Bitmap.createBitmap(width, height,
                    source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, target, null);
            return dest;
        } catch (Exception e) {
            return source;


        }
    }

    public final void playToneBeep(int stream) {
        try {
            // A fresh ToneGenerator is made for every beep on the given stream at volume 100; the
            // runnable posted 300 ms later is responsible for follow-up handling after the tone.
            if (volumeBeep && !beepSuppressed) {
                toneGenerator = new ToneGenerator(stream, 100);
                toneGenerator.stopTone();
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                (new Handler(Looper.getMainLooper())).postDelayed(
                        new PanelActionRunnable(this, 1), 300);
            }
        } catch (Exception ignored) {
        }
    }

    public final void hideLayoutDown(LinearLayout l) {
        l.setTranslationY(0);
        l.animate().setInterpolator(new AccelerateInterpolator()).translationY(l.getHeight()).setDuration(animDuration).alpha(0f).withEndAction(new ServiceViewRunnable(this, l, 2));
        // The delayed task at one and a half times the animation length runs even if the end
        // action is skipped, so the layout is still handled when the animation is cancelled.
        new Handler().postDelayed(new LayoutHideTask(3, this, l), (int) (animDuration*1.5));
    }

    public final void showLayoutUp(LinearLayout l) {
        l.setTranslationY(l.getHeight());
        l.animate().translationY(0f).setInterpolator(new AccelerateInterpolator()).setDuration(animDuration).alpha(1f).setListener(new HorizontalShowListener(this, l));
    }

    public final void dismissPanel() {
        // The destroyed flag makes this run once; repeated calls from touch, fling, configuration
        // change and onDestroy do nothing after the first.
        if (!destroyed) {


            destroyed = true;
            allowBrightnessUpdate = false;

            // When dismissed is already set, as after a configuration change, observer and
            // receiver teardown is skipped and only the hide animation runs.
            if (!dismissed) {
                try {
                    cResolver.unregisterContentObserver(alarmListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    cResolver.unregisterContentObserver(brightListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each unregister has its own try so a receiver that was never registered does not
                // stop the rest from being removed.
                try {
                    unregisterReceiver(configReceiver);
                } catch (Exception ignored) {}
                try {
                    unregisterReceiver(brightnessChangeListener);
                } catch (Exception ignored) {}
                try {
                    if (headsetListenerRegistered) {
                        unregisterReceiver(bluetoothConnectedReceiver);
                    }
                } catch (Exception ignored) {}

                try {
                    if (mediaSessionManager != null)
                        mediaSessionManager.removeOnActiveSessionsChangedListener(sessionListener);
                    if (activeController != null) {
                        if (mediaCallback != null)
                            activeController.unregisterCallback(mediaCallback);
                    }
                    hideHandler2 = null;
                    activeController = null;
                    activeController2 = null;
                } catch (Exception ignored) {

                }

            }

            LinearLayout l = mView.findViewById(R.id.mainContainer);
            // A layout that has not been measured yet has height 0, so the hide is posted to run
            // after layout instead of animating by zero.
            if (animateExpand) {
                if (l.getHeight() > 0)
                    hideLayoutDown(l);
                else {
                    l.post(new PanelUpdateRunnable(this, l, 3));
                }

            } else {

                if (l.getHeight() > 0)
                    hideLayoutUp(l);
                else {
                    l.post(new HorizontalLayoutRunnable(this, l, 0));
                }

            }
        }
    }

    /**
     * Besides answering, this schedules a delayed action when the ring stream is muted; callers
     * get that side effect on every query.
     */
    public final boolean shouldLockRingSlider() {
        if (ringMuted) {
            Handler handler = new Handler();
            handler.postDelayed(new PanelActionRunnable(this, 0), 500);
        }
        boolean isOnePlus = Build.MANUFACTURER.equals("OnePlus");
        // The lock defaults to on only for devices whose manufacturer string is exactly "OnePlus";
        // a stored preference always wins.
        boolean lockRingSlider = prefs.getBoolean("lockRingSlider", isOnePlus);
        if (lockRingSlider) {
            int ringerMode = audioManager.getRingerMode();
            // Only silent and vibrate modes lock the slider; normal mode never does.
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    public final void updateStreamSliders() {
        // Once dismissal has started this flag is false, so sliders stop refreshing while the
        // panel animates away.
        if (allowBrightnessUpdate) {
            try {
                new Handler().postDelayed(new HorizontalVolumeTask(this, 3), 250);
            } catch (Exception ignored) {
            }
            updatePanel();
        }
    }

    // Mutes ring and notification streams, then lowers them so the ringer mode can change;
    // falls back to the ToggleRingMode activity when the volume cannot be adjusted directly.
    public final void muteRingStreams() {
        try {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
            // The lower adjustments carry FLAG_ALLOW_RINGER_MODES so that reaching zero may move
            // the ringer into vibrate or silent.
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);


        } catch (Exception ignored) {
            Intent intentInternal = new Intent(serviceInstance, ToggleRingMode.class);
            intentInternal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentInternal);
            dismissPanel();
        }
        // Restarts the auto-hide countdown so the panel stays up for a full delay after the user's
        // action.
        if (hideHandler2 != null) {
            hideHandler2.removeCallbacks(hideRunnable);
            hideHandler2.postDelayed(hideRunnable, hideDelay);
        }
        new Handler().postDelayed(new PanelRingerRunnable(this, 2), 150);
    }

    public final void hideLayoutUp(LinearLayout l) {
        l.setTranslationY(0);
        // Mirror of hideLayoutDown, sliding upward by the layout's own height with the same
        // fallback task after 1.5 times the animation length.
        l.animate().setInterpolator(new AccelerateInterpolator()).translationY(-l.getHeight()).setDuration(animDuration).alpha(0f).withEndAction(new PanelUpdateRunnable(this, l, 4));
        new Handler().postDelayed(new MultiTaskRunnable(3, this, l), (int) (animDuration*1.5));
    }

    public final void showLayoutDown(LinearLayout l) {
        l.setTranslationY(-l.getHeight());
        l.animate().translationY(0f).setInterpolator(new AccelerateInterpolator()).setDuration(animDuration).alpha(1f).setListener(new HorizontalAnimationEndListener(this, l));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Setting dismissed first makes dismissPanel skip teardown, since the panel is rebuilt for
        // the new configuration.
        dismissed = true;
        dismissPanel();
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (isRunning) {
            panelOpening = false;
            dismissPanel();
        }
    }

    /**
     * Clears the static flags so a later start does not think a panel is still showing after the
     * app's task is removed.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        isRunning = false;
        panelOpening = false;
        super.onTaskRemoved(rootIntent);
    }

    public final void updateMediaSessions() {
        ComponentName c = new ComponentName(this, NotificationListener.class);

        try {
            // If reading sessions fails, activeSessions keeps its previous value, which may be
            // null; the loop below then throws into the outer catch and clears
            // hasActiveController.
            activeSessions = mediaSessionManager.getActiveSessions(c);
        } catch (Exception e) {
            e.printStackTrace();
            castActive2 = false;
        }
        try {

            for (MediaController mediaController : activeSessions) {
                try {
                    // A session counts as casting only if it plays remotely and belongs to another
                    // package; the first match wins.
                    castActive2 = Objects.requireNonNull(mediaController.getPlaybackInfo()).getPlaybackType() == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE && !mediaController.getPackageName().equals(getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (castActive2) {
                    activeController2 = mediaController;
                    break;
                }
            }
            if (callChanged) {
                loadNotificationPackages();
                for (MediaController mediaController : activeSessions) {
                    if (mediaController != null) {
                        try {

                            // A controller qualifies if it is media or remote, is playing or
                            // paused, is not this app, and, when autoHide is on, also has a
                            // current notification.
                            hasActiveController = (Objects.requireNonNull(mediaController.getPlaybackInfo()).getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA
                                    || Objects.requireNonNull(mediaController.getPlaybackInfo()).getPlaybackType() == MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE)
                                    && (Objects.requireNonNull(mediaController.getPlaybackState()).getState() == PlaybackState.STATE_PLAYING
                                    || Objects.requireNonNull(mediaController.getPlaybackState()).getState() == PlaybackState.STATE_PAUSED)
                                    && (mediaPackages.contains(mediaController.getPackageName()) || !autoHide)
                                    && !mediaController.getPackageName().equals(getPackageName());
                        } catch (Exception e) {
                            hasActiveController = false;
                        }
                    }
                    if (hasActiveController) {
                        activeController = mediaController;
                        break;
                    }
                }
            } else hasActiveController = false;

        } catch (Exception e) {
            e.printStackTrace();
            hasActiveController = false;
        }

        if (hasActiveController) {
            RelativeLayout controllerContainer;
            if (hideHandler2 != null) {
                hideHandler2.removeCallbacks(hideRunnable);
                hideHandler2.postDelayed(hideRunnable, hideDelay);
            }

            // This branch is reached only when a controller was found, so the session list cannot
            // be empty here; the fade-out path is not taken.
            if (activeSessions.isEmpty()) {
                controllerContainer = mView.findViewById(R.id.mediaController);
                if (controllerContainer.getVisibility() == View.VISIBLE) {
                    controllerContainer.setAlpha(1);
                    controllerContainer.setVisibility(View.VISIBLE);
                    controllerContainer.animate().alpha(0f).setDuration(200).start();
                }

            } else {
                controllerContainer = mView.findViewById(R.id.mediaController);
                if (controllerContainer.getVisibility() != View.VISIBLE) {
                    controllerContainer.setAlpha(0f);
                    controllerContainer.setVisibility(View.VISIBLE);
                    controllerContainer.animate().alpha(1f).setDuration(200).start();
                }
                new Handler().postDelayed(new MultiTaskRunnable(2, this, controllerContainer), 1000);
            }

        }


    }

    public final void loadNotificationPackages() {
        StatusBarNotification[] notifications = NotificationListener.activeNotifications;
        if (notifications != null) {
            // When the listener has no snapshot the previous package list is kept rather than
            // cleared.
            mediaPackages.clear();
            for (StatusBarNotification sbn : notifications) mediaPackages.add(sbn.getPackageName());
        }
    }

    public final void vibrateFeedback() {
        int durationInt = 30;

        durationInt = prefs.getInt("vibeDuration", durationInt);

        // A stored duration of zero or less turns vibration off.
        if (durationInt < 1) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(durationInt, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(effect);
        } else vibrator.vibrate(durationInt);
    }


    public final void restartPanel() {
        // When not dismissed the service stops for good; when dismissed it removes its views and
        // calls onCreate directly to rebuild the panel inside the same service.
        if (!dismissed) {
            try {
                // removeView throws if the view is not attached; the service is then stopped,
                // though execution continues below.
                if (mView != null) windowManager.removeView(mView);
                if (keyCatcherView != null) windowManager.removeView(keyCatcherView);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                stopSelf();
            }
            // Ongoing panel notification id
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(35898);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
            stopSelf();
            isRunning = false;
            panelOpening = false;
            destroyed = false;
        } else {
            isRunning = false;
            panelOpening = false;
            destroyed = false;
            try {
                if (mView != null) windowManager.removeView(mView);
                if (keyCatcherView != null) windowManager.removeView(keyCatcherView);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
                stopSelf();
            }
            onCreate();
        }
    }

    public final class PanelTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // While a dismissal is pending all touches pass through unhandled.
            if (dismissPending) return false;
            // Touches on the sliders, shortcuts and media controls are consumed here so they never
            // reach the outside-tap dismissal or the fling detector.
            if (v.getId() == R.id.slidersContainer) {
                return true;
            } else if (v.getId() == R.id.shortcutContainer) {
                return true;
            } else if (v.getId() == R.id.mediaController) {
                return true;
            } else if (v.getId() == R.id.mediaController1) {
                return true;
            } else if ((v.getId() == keyCatcherView.getId() && clickOutside) || (v.getId() == R.id.wrapper && clickOutside) || (v.getId() == R.id.mainContainer && clickOutside)) {
                // The key catcher's listener is removed first so further touches cannot trigger
                // another dismissal.
                keyCatcherView.setOnTouchListener(null);
                dismissPanel();
                return false;
            }

            return gestureDetector.onTouchEvent(event);
        }

        public PanelTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new FlingListener());
        }

        public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    boolean result = false;
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // Only mostly vertical flings count, and both the travel and the speed must
                    // exceed 100; diffY above zero means a downward swipe.
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                            if (diffY > 0) {
                                // In the downward branch the panel closes when it animates
                                // downward or auto-expand is off; otherwise the default section
                                // opens, by call, then cast, then the defaultSlide choice. The
                                // upward branch does the reverse.
                                if (animateExpand || !autoExpand) {
                                    dismissPanel();
                                } else {
                                    ImageView button = null;
                                    if (callActive) button = callActionIcon;
                                    else if (castActive2) button = castActionIcon;
                                    else {
                                        if (defaultSlide == 1)
                                            button = expandRingButton;
                                        else button = expandMediaButton;
                                    }
                                    button.performClick();
                                    vibrateFeedback();
                                    showPanel();
                                }
                            } else {
                                if (animateExpand && autoExpand) {
                                    ImageView button = null;
                                    if (callActive) button = callActionIcon;
                                    else if (castActive2) button = castActionIcon;
                                    else {
                                        if (defaultSlide == 1)
                                            button = expandRingButton;
                                        else button = expandMediaButton;
                                    }
                                    button.performClick();
                                    vibrateFeedback();
                                    showPanel();
                                } else {
                                    dismissPanel();
                                }
                            }
                            result = true;
                        }
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }
}
