package app.volumepanel.util;

import android.view.View;

public final class PresetColorClickListener implements View.OnClickListener {
    public final IndexedAction target;
    public final int position;
    public final int typeId;

    public PresetColorClickListener(IndexedAction target, int position, int id) {
        this.typeId = id;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // typeId does not change the outcome: every value calls perform with the position given at
        // construction.
        switch (typeId) {
            case 0:
                this.target.perform(position);
                break;
            default:
                this.target.perform(position);
                break;
        }
    }
}
