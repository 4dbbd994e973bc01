package app.volumepanel.util;

import android.view.View;

public final class PresetLightColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int position;
    public final int id;

    public PresetLightColorClickListener(IndexedAction target, int position, int typeId) {
        this.id = typeId;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Both branches do the same thing; the id value does not change which position is passed
        // to the target.
        switch (id) {
            case 0:
                target.perform(position);
                break;
            default:
                target.perform(position);
                break;
        }
    }
}
