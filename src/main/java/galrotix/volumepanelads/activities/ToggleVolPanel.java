/*
 * Opens the floating volume panel by starting one of two services, or shows a themed dialog asking
 * for permission to draw over other apps when that is not granted. The "horizontal" preference,
 * false when unset, selects VolumePanelHorizontal over VolumePanel. In the granted path the
 * service is started, pinned shortcuts are refreshed and the activity finishes, so it does not
 * stay on screen.
 */
package galrotix.volumepanelads.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import app.dialogs.OverrideClickListener;

import volumepanel.ui.ActivityDismissListener;

import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public class ToggleVolPanel extends AppCompatActivity {

    /**
     * Handed to ActivityDismissListener as the value used when the overlay permission dialog is
     * dismissed.
     */
    public static final int VOL_PANEL_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_toolbox);
        SharedPreferences prefs = this.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        Context context = this;
        boolean horizontal = prefs.getBoolean("horizontal", false);

        // Without overlay permission, no service is started and the activity stays open behind the
        // permission dialog.
        if (!Settings.canDrawOverlays(getApplicationContext())) {

            if (!Settings.canDrawOverlays(getApplicationContext())) {
                SharedPreferences preferences = this.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
                // Both preferences default to true. On Android 9 and later with auto dark on, the
                // system dark-mode result overrides the stored choice, and a dark result selects
                // AppTheme.
                boolean appDark = preferences.getBoolean("appDark", true);
                boolean autoDark = preferences.getBoolean("autoDarkApp", true);
                int theme = R.style.AppThemeLight;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (autoDark) {
                        appDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), appDark);
                    }
                }
                if (appDark) {
                    theme = R.style.AppTheme;
                }

                Drawable image = AppCompatResources.getDrawable(context, R.drawable.ic_warning_black_24dp);

                // The message joins the overlay explanation and the press-back hint with a blank
                // line. Only the proceed text is passed for the buttons, and only the yes button
                // gets a listener below.
                Dialog dialog = DialogFactory.createCustomDialog(new ContextThemeWrapper(context, theme), image, context.getString(R.string.additonal_perms_req), context.getString(R.string.overlay_needed) + "\n\n" + context.getString(R.string.press_back), context.getString(R.string.proceed), null, null, false);

                TextView yesButton = dialog.findViewById(R.id.yesButton);
                yesButton.setOnClickListener(new OverrideClickListener(this, dialog, 1));

                dialog.setOnDismissListener(new ActivityDismissListener(this, VOL_PANEL_DEFAULT));

                dialog.show();
            }

        } else {

            Intent intent = new Intent(this, horizontal ? VolumePanelHorizontal.class : VolumePanel.class);

            // From Android 8 onward a service must be started with startForegroundService when the
            // app may be in the background, and that call obliges the service to call
            // startForeground soon after. Older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            VolPanelUtils.updatePinnedShortcuts(this);

            finish();
        }

    }
}
