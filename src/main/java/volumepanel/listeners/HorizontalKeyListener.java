package volumepanel.listeners;

import android.view.KeyEvent;
import android.view.View;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Volume keys that reach the horizontal panel's key-catcher window (detectKeys without the
 * accessibility service) step the active stream; "invertButtons" swaps the two keys.
 */
public final class HorizontalKeyListener implements View.OnKeyListener {
    public final VolumePanelHorizontal panel;
    public final boolean invert;

    public HorizontalKeyListener(VolumePanelHorizontal panel, boolean invert) {
        this.panel = panel;
        this.invert = invert;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Other keys return false, so the view does not consume them.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        // Only the press steps the volume; the release is consumed too, so the system panel
        // does not show.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Up without invert, or down with invert, raises the volume; the other two
            // combinations lower it.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) != invert) {
                panel.increaseVolume();
            } else {
                panel.decreaseVolume();
            }
        }
        return true;
    }
}
