/*
 * Click handler with two modes that casts its context and target according to mode. Mode 0, with a
 * VolumePanelMain and an ImageView, toggles "buttonOverrideEnabled" and the icon tint when the
 * override is available, starts QSAccService, and posts a DeferredActionRunnable 500 ms later.
 * When the override is not available, it opens the Permissions activity for the override flow and
 * sets the preference on. Any other mode, with a ToggleVolPanel and a Dialog, opens the system
 * overlay-permission screen for this package and dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.activities.ToggleVolPanel;
import galrotix.volumepanelads.services.QSAccService;

public final class OverrideClickListener implements View.OnClickListener {
    private final AppCompatActivity context;
    private final KeyEvent.Callback target;

    private final int mode;

    public OverrideClickListener(AppCompatActivity activity, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.context = activity;
        this.target = callback;
    }

    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                VolumePanelMain volumePanelMain = (VolumePanelMain) this.context;
                ImageView imageView = (ImageView) this.target;
                if (volumePanelMain.buttonOverrideAvailable) {
                    // The stored value is read with false as the default, so the first tap with
                    // nothing stored turns the override on.
                    if (volumePanelMain.prefs.getBoolean("buttonOverrideEnabled", false)) {
                        PrefTextCalls.putBoolean(volumePanelMain.prefs, "buttonOverrideEnabled", false);
                        volumePanelMain.applyIconTint(false, imageView);
                    } else {
                        PrefTextCalls.putBoolean(volumePanelMain.prefs, "buttonOverrideEnabled", true);
                        volumePanelMain.applyIconTint(true, imageView);
                    }
                    try {
                        // A failure to start the service is ignored, and the delayed action below
                        // is still posted.
                        volumePanelMain.startService(new Intent(volumePanelMain, QSAccService.class));
                    } catch (Exception e) {
                    }
                    // new Handler() uses the looper of the thread running onClick. The runnable
                    // runs 500 ms later.
                    new Handler().postDelayed(new DeferredActionRunnable(0, volumePanelMain), 500L);
                } else {
                    Intent intent = new Intent(volumePanelMain, Permissions.class);
                    // CLEAR_TOP closes any activities above an existing Permissions instance in
                    // the task instead of stacking another copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NEW", true);
                    intent.putExtra("OVERRIDE", true);
                    intent.putExtra("BLACKLIST", false);
                    intent.putExtra("CAST", false);
                    volumePanelMain.startActivity(intent);
                    // The preference is set on before the permission flow finishes.
                    PrefTextCalls.putBoolean(volumePanelMain.prefs, "buttonOverrideEnabled", true);
                    volumePanelMain.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return;
                }
                return;
            default:
                ToggleVolPanel toggleVolPanel = (ToggleVolPanel) this.context;
                Dialog dialog = (Dialog) this.target;
                // The result of the settings screen comes back to toggleVolPanel with request code
                // 4683.
                toggleVolPanel.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + toggleVolPanel.getApplicationContext().getPackageName())), 4683);
                dialog.dismiss();
                return;
        }
    }
}
