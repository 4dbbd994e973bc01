/*
 * Long-click listener that resets the gradient start colour. It removes "gradStart" plus
 * packageSuffix from preferences, repaints the drawable with the activity's accentColor and places
 * it above the label's text. Returning true consumes the long click.
 */
package app.dialogs;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import galrotix.volumepanelads.VolumePanelMain;

public final class GradientStartResetListener implements View.OnLongClickListener {
    private final GradientDrawable background;
    private final TextView label;
    private final VolumePanelMain main;

    public GradientStartResetListener(VolumePanelMain volumePanelMain, GradientDrawable gradientDrawable, TextView view) {
        this.main = volumePanelMain;
        this.background = gradientDrawable;
        this.label = view;
    }

    public boolean onLongClick(View view) {
        this.main.prefs.edit().remove("gradStart" + this.main.packageSuffix).apply();
        // Unlike the mid and end resets, the default colour here is read from the activity at
        // click time rather than fixed at construction.
        this.background.setColor(this.main.accentColor);
        this.label.setCompoundDrawablesWithIntrinsicBounds(null, this.background, null, null);
        return true;
    }
}
