/*
 * Recolours the host activity's modeButton and one other button to show whether selectionMode is
 * 1. In mode 1, each button's first compound drawable and its text are tinted with
 * DELETE_MODE_COLOR. In any other mode, the drawable filter is cleared and the text goes back to
 * textColor.
 */
package app.volume;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.Button;

public final class TextColorRunnable implements Runnable {
    /** The half-transparent red of delete mode. */
    public static final int DELETE_MODE_COLOR = 0x80FF0000;

    public final PanelOwner host;
    public final Button button;
    public final int textColor;

    public TextColorRunnable(PanelOwner host, Button button, int textColor) {
        this.host = host;
        this.button = button;
        this.textColor = textColor;
    }

    @Override
    public final void run() {
        PanelHost panelHost = this.host.host;
        if (panelHost.activityRef.get().selectionMode == 1) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colours with the filter
            // colour.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                    DELETE_MODE_COLOR, PorterDuff.Mode.SRC_IN);
            // Index 0 is the left drawable. Both buttons need one, or the filter call throws
            // NullPointerException; the same holds for clearColorFilter below.
            panelHost.activityRef.get().modeButton.getCompoundDrawables()[0].setColorFilter(porterDuffColorFilter);
            panelHost.activityRef.get().modeButton.setTextColor(DELETE_MODE_COLOR);
            this.button.getCompoundDrawables()[0].setColorFilter(porterDuffColorFilter);
            this.button.setTextColor(DELETE_MODE_COLOR);
        } else {
            panelHost.activityRef.get().modeButton.getCompoundDrawables()[0].clearColorFilter();
            panelHost.activityRef.get().modeButton.setTextColor(this.textColor);
            this.button.getCompoundDrawables()[0].clearColorFilter();
            this.button.setTextColor(this.textColor);
        }
    }
}
