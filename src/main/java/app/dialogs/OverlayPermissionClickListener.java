/*
 * Handles two clicks chosen by kind. Kind 0, on the main panel, toggles a launcher shortcut for
 * the OpenPanel component when isRewarded and notificationPolicyGranted are both set, and
 * otherwise opens the Permissions activity. Kind 1 sends TogglePlus to the overlay permission
 * settings for this package and closes its dialog. host and view are cast according to kind, so
 * they must match it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.activities.TogglePlus;

public final class OverlayPermissionClickListener implements View.OnClickListener {
  public final int kind;
  public final KeyEvent.Callback view;
  public final androidx.appcompat.app.AppCompatActivity host;

  public OverlayPermissionClickListener(androidx.appcompat.app.AppCompatActivity host, KeyEvent.Callback view, int kind)
  {
    this.kind = kind;
    this.host = host;
    this.view = view;
  }

  @Override
  public void onClick(View paramView)
  {
    switch (this.kind) {
    case 0:
      VolumePanelMain panel = (VolumePanelMain)this.host;
      ImageView img = (ImageView)this.view;
      if ((panel.isRewarded) && (panel.notificationPolicyGranted)) {
        // shortcutEnabled is flipped first and the new value picks the branch: enabling sets the
        // component state and then creates the shortcut, while disabling removes the shortcut and
        // then sets the other state.
        panel.shortcutEnabled = Boolean.valueOf(panel.shortcutEnabled == false);
        PackageManager pm = panel.getPackageManager();
        ComponentName componentName = new ComponentName(panel.getPackageName(), "galrotix.volumepanelads.OpenPanel");
        if (panel.shortcutEnabled) {
          // Each step catches its own exception, so a failed state change does not stop the
          // shortcut call.
          try {
            pm.setComponentEnabledSetting(componentName, 1, 1);
          }
          catch (Exception localException2)
          {
          }
          try {
            panel.createLauncherShortcut(componentName);
          } catch (Exception localException3) {
            localException3.printStackTrace();
          }

        }
        else
        {
          try {
            panel.removeShortcut(componentName);
          } catch (Exception localException1) {
            localException1.printStackTrace();
          }
          try {
            pm.setComponentEnabledSetting(componentName, 2, 1);
          }
          catch (Exception localException4)
          {
          }
        }
        // The icon tint is applied from the new flag in both branches, even if a step above
        // failed.
        panel.applyIconTint(panel.shortcutEnabled, img);
      } else {
        Intent intent = new Intent(panel, Permissions.class);
        intent.addFlags(335544320);
        intent.putExtra("NEW", true);
        intent.putExtra("OVERRIDE", false);
        intent.putExtra("BLACKLIST", false);
        intent.putExtra("CAST", false);
        panel.startActivity(intent);
        panel.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }
      break;
    default:
      TogglePlus togglePlus = (TogglePlus)this.host;
      Dialog dialog = (Dialog)this.view;
      Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + togglePlus.getApplicationContext().getPackageName()));

      // Request code 4683 is the same one that ToggleMinus uses for this settings screen.
      togglePlus.startActivityForResult(intent, 4683);

      dialog.dismiss();
    }
  }
}
