/*
 * Dismisses the stored dialog on click. Every case of the switch on kind, default included, makes
 * the same dismiss call, so any int value gives the same result.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
  public final Dialog dialog;

  /**
   * Kind does not change what the click does.
   */
  public DialogDismissClickListener(Dialog dialog, int kind) {
    this.kind = kind;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    switch (this.kind) {
    case 0:
      this.dialog.dismiss();
      break;
    case 1:
      this.dialog.dismiss();
      break;
    case 2:
      this.dialog.dismiss();
      break;
    case 3:
      this.dialog.dismiss();
      break;
    case 4:
      this.dialog.dismiss();
      break;
    case 5:
      this.dialog.dismiss();
      break;
    case 6:
      this.dialog.dismiss();
      break;
    default:
      this.dialog.dismiss();
    }
  }

  /**
   * Set by the constructor and read only by the switch in onClick.
   */
  public final int kind;
}
