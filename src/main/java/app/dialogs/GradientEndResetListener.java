/*
 * Long-click listener that resets one gradient colour. It removes the stored preference, repaints
 * the drawable with the colour given at construction, and sets it as the label's top compound
 * drawable. Mode 0 removes "gradEnd" plus the activity's packageSuffix; any other mode removes
 * "backGradMid" plus that suffix. Returning true marks the long click as consumed.
 */
package app.dialogs;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import galrotix.volumepanelads.VolumePanelMain;

public final class GradientEndResetListener implements View.OnLongClickListener {
    private final GradientDrawable drawable;
    private final int color;
    private final TextView label;
    private final VolumePanelMain main;

    private final int mode;

    public GradientEndResetListener(VolumePanelMain volumePanelMain, GradientDrawable gradientDrawable, int color, TextView view, int mode) {
        this.mode = mode;
        this.main = volumePanelMain;
        this.drawable = gradientDrawable;
        this.color = color;
        this.label = view;
    }

    public boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                // Removing the key instead of writing a colour makes later reads return whatever
                // default the reader supplies.
                this.main.prefs.edit().remove("gradEnd" + this.main.packageSuffix).apply();
                this.drawable.setColor(this.color);
                // Passing null for the other sides also clears any left, right or bottom drawable
                // on the label.
                this.label.setCompoundDrawablesWithIntrinsicBounds(null, this.drawable, null, null);
                return true;
            default:
                this.main.prefs.edit().remove("backGradMid" + this.main.packageSuffix).apply();
                this.drawable.setColor(this.color);
                this.label.setCompoundDrawablesWithIntrinsicBounds(null, this.drawable, null, null);
                return true;
        }
    }
}
