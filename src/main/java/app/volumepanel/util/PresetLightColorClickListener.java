package app.volumepanel.util;

import android.view.View;

public final class PresetLightColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int color;
    public final int kind;

    public PresetLightColorClickListener(IndexedAction target, int color, int kind) {
        this.kind = kind;
        this.target = target;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        // Both branches do the same thing; the kind does not change which color is passed
        // to the target.
        switch (kind) {
            case 0:
                target.perform(color);
                break;
            default:
                target.perform(color);
                break;
        }
    }
}
