/*
 * Handles taps on the horizontal panel's shortcut buttons, and each listener's fixed actionId
 * picks the action. The settings shortcuts first dismiss the keyguard when the panel reports it
 * locked, then give vibration feedback, open the settings screen in a new task and dismiss the
 * panel. The global actions dismiss the panel first and post the action 500 ms later on a fresh
 * Handler, so it runs after the tap has returned; ids 1 and 3 post GlobalActionRunnable only on
 * Android P and later, and id 2 posts GlobalActionRunnable2 for the power dialog. The play/pause
 * shortcut sends a key press to the active media controller and reschedules the panel's media
 * refresh.
 */
package volumepanel.listeners;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.os.HandlerCompat;

import galrotix.volumepanelads.activities.DismissKeyguard;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class HorizontalShortcutClickListener implements View.OnClickListener {
    /**
     * 0 opens sound settings, 1 and 3 post GlobalActionRunnable ids 0 and 1, 2 the power dialog
     * and 4 play/pause; any other value opens display settings.
     */
    public final int actionId;
    public final VolumePanelHorizontal horizontalPanel;

    public HorizontalShortcutClickListener(VolumePanelHorizontal horizontalPanel, int actionId) {
        this.actionId = actionId;
        this.horizontalPanel = horizontalPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                // On the lock screen, a keyguard-dismiss activity is launched first so the
                // settings screen can appear over the lock screen.
                if (horizontalPanel.keyguardLocked) {
                    horizontalPanel.startActivity(
                            new Intent(horizontalPanel, DismissKeyguard.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                }
                horizontalPanel.vibrateFeedback();
                Intent intent = new Intent("android.settings.SOUND_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                horizontalPanel.startActivity(intent);
                horizontalPanel.dismissPanel();
                break;
            case 1:
                horizontalPanel.animDuration = 40;
                horizontalPanel.vibrateFeedback();
                horizontalPanel.dismissPanel();
                // A Handler built without a Looper binds to the calling thread's looper, which
                // here is the UI thread that delivers clicks.
                Handler handler = new Handler();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The try covers only building and posting the runnable, not its later run; if
                    // posting throws, the screenshot panel is hidden.
                    try {
                        handler.postDelayed(new GlobalActionRunnable(0, horizontalPanel.getApplicationContext()), 500);
                        return;
                    } catch (Exception exception) {
                        horizontalPanel.screenshotPanel.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    // Below Android P nothing is posted, though the panel has already been
                    // dismissed.
                    return;
                }
            case 2:
                horizontalPanel.vibrateFeedback();
                horizontalPanel.dismissPanel();
                Handler handler1 = new Handler();
                try {
                    // GlobalActionRunnable2 with id 1 requests the power dialog through the
                    // accessibility service and toasts on the application context if that fails.
                    handler1.postDelayed(new GlobalActionRunnable2(1, horizontalPanel.getApplicationContext()), 500);
                    return;
                } catch (Exception ignored) {
                    horizontalPanel.powerMenuPanel.setVisibility(View.GONE);
                    return;
                }
            case 3:
                horizontalPanel.animDuration = 40;
                horizontalPanel.vibrateFeedback();
                horizontalPanel.dismissPanel();
                Handler handler2 = new Handler();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        handler2.postDelayed(new GlobalActionRunnable(1, horizontalPanel.getApplicationContext()), 500);
                        return;
                    } catch (Exception exception) {
                        horizontalPanel.lockPanel.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                try {
                    // A full press is a down event followed by an up event; any failure, including
                    // a null controller, is only logged.
                    horizontalPanel.activeController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    );
                    horizontalPanel.activeController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    );
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (horizontalPanel.uiHandler != null) {
                    // The pending media refresh carries the panel as its token, so it is removed;
                    // afterwards the panel refresh is scheduled 500 ms out so it reads the new
                    // playback state.
                    horizontalPanel.uiHandler.removeCallbacksAndMessages(horizontalPanel);
                    HandlerCompat.postDelayed(horizontalPanel.uiHandler,
                            new HorizontalVolumeTask(horizontalPanel, 0), horizontalPanel, 500L
                    );
                    return;
                }
                // Without a UI handler, no refresh is scheduled.
                return;
            default:
                // Any id not handled above opens display settings by the same steps as id 0.
                if (horizontalPanel.keyguardLocked) {
                    horizontalPanel.startActivity(
                            new Intent(horizontalPanel, DismissKeyguard.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                }
                horizontalPanel.vibrateFeedback();
                Intent intent1 = new Intent("android.settings.DISPLAY_SETTINGS");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                horizontalPanel.startActivity(intent1);
                horizontalPanel.dismissPanel();
                break;
        }
    }
}
