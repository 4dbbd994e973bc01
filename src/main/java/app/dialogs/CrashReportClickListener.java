/*
 * Handles three dialog button actions chosen by kind, with host and target cast to match. Kind 0
 * emails a crash report and ends the process, kind 1 opens the overlay permission screen for this
 * package, and any other value opens the notification policy access settings. Each case then
 * closes its dialog or activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import galrotix.volumepanelads.OnError;
import galrotix.volumepanelads.activities.ToggleMinus;
import galrotix.volumepanelads.activities.ToggleRingMode;

public final class CrashReportClickListener implements View.OnClickListener
{
  public final int kind;
  public final Object target;
  public final androidx.appcompat.app.AppCompatActivity host;

  public CrashReportClickListener(androidx.appcompat.app.AppCompatActivity host, Object target, int kind)
  {
    this.kind = kind;
    this.host = host;
    this.target = target;
  }

  @Override
  public void onClick(View paramView) {
    switch (this.kind) {
    case 0:
      OnError onError = (OnError)this.host;
      String stackTrace = (String)this.target;
      // The version name stays empty if the package lookup fails, so the subject then reads
      // "Volume Panel Free V Crash Report".
      String versionName = "";
      try {
        versionName = onError.activity.getPackageManager().getPackageInfo(onError.activity.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // SENDTO with a bare mailto: URI targets email apps, and the stack trace passed as target
      // becomes the message body.
      Intent intent = new Intent("android.intent.action.SENDTO");
      intent.setData(Uri.parse("mailto:"));
      intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@app.example" });
      intent.putExtra("android.intent.extra.SUBJECT", "Volume Panel Free V" + versionName + " Crash Report");
      intent.putExtra("android.intent.extra.TEXT", "Here are the details of the crash: \n\n" + stackTrace);
      onError.startActivity(intent);

      onError.finish();

      android.os.Process.killProcess(android.os.Process.myPid());

      System.exit(10);
      break;
    case 1:
      ToggleMinus toggleMinus = (ToggleMinus)this.host;
      Dialog dialog = (Dialog)this.target;
      Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + toggleMinus.getApplicationContext().getPackageName()));

      toggleMinus.startActivityForResult(overlayIntent, 4683);

      dialog.dismiss();
      break;
    default:
      ToggleRingMode toggleRingMode = (ToggleRingMode)this.host;
      Dialog ringDialog = (Dialog)this.target;

      // After the settings screen starts, both the dialog and the ToggleRingMode activity are
      // closed.
      Intent ringIntent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
      ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      toggleRingMode.startActivity(ringIntent);

      ringDialog.dismiss();
      toggleRingMode.finish();
    }
  }
}
