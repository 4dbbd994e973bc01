package galrotix.volumepanelads.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.k1_2;

import volumepanel.listeners.HorizontalAssistantTask;
import volumepanel.listeners.PanelRingerRunnable;
import java.util.ArrayList;
import java.util.Objects;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.utilities.FlipSeekBar;

/**
 * Foreground service that drives the horizontal volume panel; hardware volume presses arrive as
 * start intents carrying "down"/"up" extras.
 */
public class VolumePanelHorizontal extends Service {
    // AudioManager.STREAM_BLUETOOTH_SCO is hidden from the public API
    private static final int STREAM_BLUETOOTH_SCO = 6;

    public FlipSeekBar castSeekBar;
    public FlipSeekBar ringSeekBar;
    public int ringMaxVolume;
    public Handler taskHandler;
    public VolumePanelHorizontal serviceInstance;
    public View panelView;
    public ImageView capButton;
    public ImageView ringIconB;
    public ImageView callMuteIcon;
    public SharedPreferences prefs;
    public int defaultSlide;
    public int callMaxVolume;
    public int alarmVolume;
    public FlipSeekBar callSeekBar;
    public ImageView ringButton;
    public FlipSeekBar mediaSeekBar;
    public int mediaMaxVolume;
    public AudioManager audioManager;
    public boolean panelIdle = true;
    public ArrayList<LinearLayout> layoutStack = new ArrayList<>();
    public boolean dismissed = false;
    public final String channelId;
    public MediaController activeController;
    public boolean castActive;
    public int castMaxVolume;
    public int castFallbackVolume;
    public boolean callActive;
    public int hideDelay;
    public boolean callBluetoothSco;
    public boolean mediaBluetoothSco;
    public final HorizontalAssistantTask mTask;
    public long checkDelay;
    public boolean firstClickDone;
    public boolean downPressed;
    public boolean upPressed;
    public Handler hideHandler;
    public PanelRingerRunnable hideRunnable;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Channels and startForeground with a channel id exist only from Android O, so older
        // releases skip the notification entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationManager mNotificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence channelName = getString(R.string.app_name) + " " + getString(R.string.volumeui);
        String description = getString(R.string.app_name);
        // IMPORTANCE_NONE keeps the channel from showing anything while still satisfying the
        // foreground requirement.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mNotificationManager.createNotificationChannel(channel);
        NotificationManager mNotificationManager2 = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        Object colorLock = y.a_2.a;
        Notification notification = new Notification.Builder(this, channelId)
            .setColor(y.a_2.d_2.a(this, R.color.colorAccent))
            .setSubText(getString(R.string.volumeui))
            .setSmallIcon(R.drawable.volume_on)
            .build();
        // Overwrites every flag bit, replacing whatever the builder set.
        notification.flags = -1;
        notification.priority = Notification.PRIORITY_MIN;
        final int NOTIFICATION_ID = 35898;
        startForeground(NOTIFICATION_ID, notification);
        }
        try {
            // A null intent (possible on a sticky restart) throws here, which the catch turns into
            // an early return with no volume change.
            downPressed = intent.getBooleanExtra("down", false);
            upPressed = intent.getBooleanExtra("up", false);
            prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
            firstClickDone = prefs.getBoolean("firstClick", false);
            boolean notInNormalMode = false;
            // Only volDefSlide == 1 needs the ringer mode, so the audio service is fetched just in
            // that case.
            boolean gotoMediaSlider = prefs.getInt("volDefSlide", 0)==1;
            if (gotoMediaSlider) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                notInNormalMode = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            }

            // The key press only changes the volume once the panel has been clicked before
            if (!firstClickDone
                    || (gotoMediaSlider && notInNormalMode)) {
                // Returns START_STICKY (1) on every path, so the system may restart the service
                // after it is killed.
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        try {
            // Both extras may be set; down is then applied before up.
            if (downPressed) decreaseVolume();
            if (upPressed) increaseVolume();
        } catch (Exception ignored) {
        }
        return 1;
    }

    // Raises the volume of the active slider; returns true when it is already at its maximum
    public final boolean increaseVolume() {
        // Each press restarts the hide countdown, so the panel stays visible while keys keep
        // arriving.
        Handler hideHandler = this.hideHandler;
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            this.hideHandler.postDelayed(hideRunnable, hideDelay);
        }
        // Slider priority is call, then cast, then the default slider; only the first active one
        // is changed.
        if (callActive) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // During Bluetooth SCO the call level is read from the SCO stream, so the step starts
            // from what the headset plays. Example: SCO at 4 with callMaxVolume 7 gives 5.
            int newVolume = (callBluetoothSco ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) + 1;
            if (newVolume <= callMaxVolume) {
                callSeekBar.setProgress(newVolume);
                k1_2.d(prefs, "callVolSlider", newVolume);
                return false;
            }
            return true;
        }
        if (castActive) {
            int currentVolume;
            try {
                // If the session has no playback info or the read fails, the last known cast
                // volume is used as the starting point.
                MediaController.PlaybackInfo playbackInfo = activeController.getPlaybackInfo();
                Objects.requireNonNull(playbackInfo);
                currentVolume = playbackInfo.getCurrentVolume();
            } catch (Exception e) {
                currentVolume = castFallbackVolume;
            }
            int newVolume = currentVolume + 1;
            // The upper bound check is inclusive, so the slider can reach exactly the maximum; one
            // step past it returns true instead.
            if (newVolume <= castMaxVolume) {
                castSeekBar.setProgress(newVolume);
                k1_2.d(prefs, "castVolSlider", newVolume);
                return false;
            }
            return true;
        }
        // defaultSlide 0 selects the media slider; any other value falls through to the ringer.
        if (defaultSlide == 0) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int newVolume = (mediaBluetoothSco ? audioManager.getStreamVolume(STREAM_BLUETOOTH_SCO) : streamVolume) + 1;
            if (newVolume <= mediaMaxVolume) {
                mediaSeekBar.setProgress(newVolume);
                k1_2.d(prefs, "mediaVolSlider", newVolume);
                return false;
            }
            return true;
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int ringerMode = audioManager.getRingerMode();
        // Marking the panel busy and rescheduling the task delays its periodic check while the
        // user is adjusting the ringer.
        panelIdle = false;
        Handler taskHandler = this.taskHandler;
        if (taskHandler != null) {
            HorizontalAssistantTask task = this.mTask;
            taskHandler.removeCallbacks(task);
            this.taskHandler.postDelayed(task, checkDelay);
        }
        Handler hideHandler2 = this.hideHandler;
        if (hideHandler2 != null) {
            hideHandler2.removeCallbacks(hideRunnable);
            this.hideHandler.postDelayed(hideRunnable, hideDelay);
        }
        // From silent, one press only moves to vibrate and does not raise the ring level.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Icon icon = Icon.createWithResource(this, R.drawable.vibrate);
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } catch (Exception e) {
                // Changing the ringer mode may need the user's permission
                Intent intent = new Intent(serviceInstance, ToggleRingMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
                startActivity(intent);
                hidePanel();
            }
            // The vibrate icon is shown even when the mode change failed and the fallback activity
            // was opened.
            ringButton.setImageDrawable(icon.loadDrawable(serviceInstance));
            ringIconB.setImageDrawable(icon.loadDrawable(serviceInstance));
            return false;
        }
        // In vibrate mode, a true result from handleVibrateMode ends the press; otherwise the ring
        // level is raised like in normal mode.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && handleVibrateMode()) {
            return true;
        }
        int newVolume = streamVolume + 1;
        if (newVolume <= ringMaxVolume) {
            ringSeekBar.setProgress(newVolume);
            k1_2.d(prefs, "ringVolSlider", newVolume);
            return false;
        }
        return true;
    }
}
