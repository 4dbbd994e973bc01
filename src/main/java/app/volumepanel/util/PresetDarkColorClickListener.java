package app.volumepanel.util;

import android.view.View;

public final class PresetDarkColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int position;

    public PresetDarkColorClickListener(IndexedAction target, int position) {
        this.target = target;
        this.position = position;
    }

    /**
     * Passes the list position fixed at construction to the target.
     */
    @Override
    public final void onClick(View v) {
        target.perform(position);
    }
}
