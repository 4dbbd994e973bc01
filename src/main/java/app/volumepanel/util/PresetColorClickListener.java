package app.volumepanel.util;

import android.view.View;

public final class PresetColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int color;
    public final int kind;

    public PresetColorClickListener(IndexedAction target, int color, int kind) {
        this.kind = kind;
        this.target = target;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        // kind does not change the outcome: every value calls perform with the color given at
        // construction.
        switch (kind) {
            case 0:
                this.target.perform(color);
                break;
            default:
                this.target.perform(color);
                break;
        }
    }
}
