package volumepanel.listeners;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.os.HandlerCompat;

import app.volumepanel.util.CaptionsHelper;
import galrotix.volumepanelads.activities.DismissKeyguard;
import galrotix.volumepanelads.services.VolumePanel;

/**
 * Click handler for panel buttons, picking its behaviour from an integer action code.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final VolumePanel panel;
    public final  int action;
    public PanelClickListener(VolumePanel panel,int action) {
this.action=action;
this.panel=panel;
    }
    @Override
    public final void onClick(View view) {
        switch (action){
            case 0:
                // On the lock screen the keyguard is dismissed first so the settings screen can be
                // shown.
                if(panel.keyguardLocked) {
                    panel.startActivity(new Intent(panel, DismissKeyguard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                panel.vibrate();
                Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                // NEW_TASK is required because the activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                panel.startActivity(intent);
                panel.dismissPanel();
                break;
            case 1:
                // Shortens the dismiss animation so the panel is gone before the split-screen
                // action runs.
                panel.animDuration = 40;
                panel.vibrate();
                panel.dismissPanel();

                Handler  handler = new Handler();
                int SPLIT_SCREEN_DELAY = 500;
                // Split screen is only requested on Android N or newer; older releases just
                // dismiss.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    break;
                }
                try {
                    handler.postDelayed(new GlobalActionRunnable2(2, panel.getApplicationContext()), SPLIT_SCREEN_DELAY);
                } catch (Exception e) {
                    // If posting fails, the split-screen button is hidden.
                    panel.splitScreenPanel.setVisibility(View.GONE);
                }
                break;
            case 2:
                panel.vibrate();
                CaptionsHelper.toggleCaptions(panel.getApplicationContext());
                panel.capIcon.setImageIcon(CaptionsHelper.getCaptionsIcon(panel));
                break;
            case 3:
                panel.vibrate();
                panel.audioManager.setMicrophoneMute(!panel.audioManager.isMicrophoneMute());
                (new Handler()).postDelayed(new VolumePanelActionRunnable(panel,5),400L);
                break;
            case 4:
                // press and release play/pause on the active media session
                try {
                    panel.mediaController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                    panel.mediaController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (panel.callbackHandler != null) {
                    // The pending media refresh carries the panel as its token, so it is removed.
                    panel.callbackHandler.removeCallbacksAndMessages(panel);
                    // Waits 500 ms so the player can change state before the panel reads it again.
                    HandlerCompat.postDelayed(panel.callbackHandler, new VolumePanelTask(panel,2), panel, 500);
                }
                break;
            case 5:
                if (panel.keyguardLocked) {
                    panel.startActivity((new Intent(panel, DismissKeyguard.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                panel.vibrate();
                intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                panel.startActivity(intent);
                panel.dismissPanel();
                break;
            default:
                // Any other code opens the expanded panel; buttons not used there are hidden
                // first, and failures are ignored.
                panel.vibrate();
                try {
                    if (panel.prefs.getBoolean("hideSets", false)) {
                        panel.mediaSettingsButton.setVisibility(View.GONE);
                    } else if (!panel.mergePanel) {
                        panel.mediaSettingsButton.setForeground(panel.highlightDrawable);
                    }
                    panel.callButton.setVisibility(View.GONE);
                    panel.castButton.setVisibility(View.GONE);
                    panel.expandRingIcon.setVisibility(View.GONE);
                    panel.defaultShortcut.setVisibility(View.GONE);
                    panel.revealPanel();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
