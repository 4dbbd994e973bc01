/*
 * Routes a click to one of three actions chosen by kind: 0 finishes the OnError screen and kills
 * the process, 1 calls saveBlacklistAndExit on an AppBlacklist, and any other value dismisses a
 * ColorPickerDialog. The target must be the type that kind casts it to.
 */
package app.dialogs;

import android.view.View;

import galrotix.volumepanelads.OnError;
import galrotix.volumepanelads.activities.AppBlacklist;
import app.volumepanel.util.ColorPickerDialog;

public final class ActionClickListener implements View.OnClickListener {
  public final Object target;

  @Override
  public void onClick(View paramView) {
  switch (this.kind) {
  case 0:
    OnError onError = (OnError)this.target;
    onError.finish();
    android.os.Process.killProcess(android.os.Process.myPid());

    System.exit(10);
    break;
  case 1:
    AppBlacklist blacklist = (AppBlacklist)this.target;
    blacklist.saveBlacklistAndExit();
    break;
  default:
    ColorPickerDialog colorPickerDialog = (ColorPickerDialog)this.target;
    colorPickerDialog.dismiss();
  }
}

public final int kind;

public ActionClickListener(int kind, Object target)
{
this.kind = kind;
this.target = target;
}
}
