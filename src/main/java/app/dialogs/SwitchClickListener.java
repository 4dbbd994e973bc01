/*
 * Click handler that flips the SwitchMaterial in target for types 0 and 1, and shows the Trigger's
 * panel for any other type.
 */
package app.dialogs;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

import galrotix.volumepanelads.services.Trigger;

public final class SwitchClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Must be a SwitchMaterial for types 0 and 1 and a Trigger otherwise, or the cast in onClick
     * throws.
     */
    public final Object target;
    public SwitchClickListener(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }
    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: {
                SwitchMaterial toggle = (SwitchMaterial) target;
                // Flipping through setChecked always changes the state, so the switch's change
                // listener reacts as if it had been tapped.
                toggle.setChecked(!toggle.isChecked());
                break; }
            case 1: {
                SwitchMaterial toggle = (SwitchMaterial) target;
                toggle.setChecked(!toggle.isChecked());
                break; }
            default:
                ((Trigger) target).showPanel();
        }
    }
}
