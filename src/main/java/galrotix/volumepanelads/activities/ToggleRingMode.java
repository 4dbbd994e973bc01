/*
 * Toggles the phone's ringer mode in one tap and then closes, or shows a themed dialog asking for
 * Do Not Disturb access when the app does not have it. The notification policy access check
 * decides which path runs. With access, RingerModeHelper changes the mode, VolPanelUtils refreshes
 * the pinned shortcuts, and the activity finishes at once. Without it, the activity stays open
 * behind the dialog, whose two buttons and dismissal are wired to listeners that are given this
 * activity.
 */
package galrotix.volumepanelads.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import volumepanel.ui.ActivityDismissListener;
import listeners.DialogActionClickListener;

import app.dialogs.CrashReportClickListener;

import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;
import app.volumepanel.util.RingerModeHelper;

import galrotix.volumepanelads.R;

public class ToggleRingMode extends AppCompatActivity {

    /**
     * Handed to ActivityDismissListener as the value used when the permission dialog is dismissed.
     */
    public static final int RING_MODE_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_toolbox);
        Context mContext = this;

        SharedPreferences prefs = this.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // Without notification policy access, no toggle is attempted and the permission dialog is
        // shown instead.
        boolean hasPerms = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
        if (!hasPerms) {
            Drawable dndIcon = AppCompatResources.getDrawable(mContext, R.drawable.dnd_new);

            // Both preferences default to true when unset. On Android 9 and later with auto dark
            // on, the system dark-mode check replaces the stored choice, and a dark result picks
            // AppTheme over AppThemeLight.
            boolean appDark = prefs.getBoolean("appDark", true);
            boolean autoDark = prefs.getBoolean("autoDarkApp", true);
            int theme = R.style.AppThemeLight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (autoDark) {
                    appDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), appDark);
                }
            }
            if (appDark) {
                theme = R.style.AppTheme;
            }

            Drawable image = AppCompatResources.getDrawable(mContext, R.drawable.ic_warning_black_24dp);

            // The dialog is built on the themed context so that its views follow the chosen light
            // or dark style.
            Dialog dialog = DialogFactory.createCustomDialog(new ContextThemeWrapper(mContext, theme), dndIcon, getString(R.string.additonal_perms_req), getString(R.string.dnd_access), getString(R.string.proceed), getString(R.string.cancel), null, false);

            TextView yesButton = dialog.findViewById(R.id.yesButton);
            yesButton.setOnClickListener(new CrashReportClickListener(this, dialog, 2));

            TextView noButton = dialog.findViewById(R.id.noButton);
            noButton.setOnClickListener(new DialogActionClickListener(this, dialog, 1));

            dialog.setOnDismissListener(new ActivityDismissListener(this, RING_MODE_DEFAULT));

            dialog.show();

        } else {
            RingerModeHelper.toggleRingerMode(this);
            VolPanelUtils.updatePinnedShortcuts(this);
            // The toast with the new mode's label and icon appears only for ACTION_VIEW launches.
            // The null check must come first because getAction returns null for intents without an
            // action.
            if (getIntent().getAction() != null) {
                if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                    VolPanelUtils.showIconToast(this, RingerModeHelper.getRingerModeLabel(this), this, RingerModeHelper.getRingerModeIcon(this));
                }
            }
            finish();
        }


    }

}
