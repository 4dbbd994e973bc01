/*
 * Resets a gradient start colour on long press. It removes the theme-suffixed "backGradStart"
 * preference, recolours the given circle with the panel's border colour and sets the circle as the
 * label's top drawable. Returning true marks the long press as consumed.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import galrotix.volumepanelads.VolumePanelMain;

public final class BackgroundResetLongClickListener implements View.OnLongClickListener {
  public final VolumePanelMain panel;
  public final GradientDrawable background;
  public final TextView label;

  public BackgroundResetLongClickListener(VolumePanelMain panel, GradientDrawable background, TextView label) {
    this.panel = panel;
    this.background = background;
    this.label = label;
  }

  @Override
  public final boolean onLongClick(View view) {
    SharedPreferences.Editor editor = this.panel.prefs.edit();
    editor.remove("backGradStart" + this.panel.packageSuffix).apply();
    this.background.setColor(this.panel.boarderColour);
    this.label.setCompoundDrawablesWithIntrinsicBounds(null, this.background, null, null);
    return true;
  }
}
