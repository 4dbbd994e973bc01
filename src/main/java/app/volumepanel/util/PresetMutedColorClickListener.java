package app.volumepanel.util;

import android.view.View;

public final class PresetMutedColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int color;

    public PresetMutedColorClickListener(IndexedAction target, int color) {
        this.target = target;
        this.color = color;
    }

    /**
     * Passes the swatch colour fixed at construction to the target.
     */
    @Override
    public final void onClick(View v) {
        target.perform(color);
    }
}
