package app.dialogs;

import android.app.Dialog;
import android.view.View;

import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.DesignPresets;

/**
 * Dismisses the dialog; every kind does the same.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
  public final Dialog dialog;

  /**
   * Kind only picks which static value is read before dismissing.
   */
  public DialogDismissClickListener(Dialog dialog, int kind) {
    this.kind = kind;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    // Each case reads a static value and does nothing with it before dismissing.
    switch (this.kind) {
    case 0:
      boolean debugEnabled1 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 1:
      boolean debugEnabled2 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 2:
      boolean debugEnabled3 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 3:
      boolean debugEnabled4 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 4:
      boolean debugEnabled5 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 5:
      boolean debugEnabled6 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    case 6:
      boolean debugEnabled7 = VolumePanelMain.debugEnabled;
      this.dialog.dismiss();
      break;
    default:
      int defaultValue = DesignPresets.DEFAULT_VALUE;

      this.dialog.dismiss();
    }
  }

  public final int kind;
}
