package volumepanel.listeners;

import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Posted to a layout that had no height yet when the panel was dismissed, so that the hide
 * animation (sliding up) runs once the layout is measured. dismissPanel posts it with code 0.
 */
public final class HorizontalLayoutRunnable implements Runnable {
    public final VolumePanelHorizontal panel;
    public final LinearLayout layout;
    /**
     * action is stored, but run hides upward whatever its value.
     */
    public final int action;

    public HorizontalLayoutRunnable(VolumePanelHorizontal panel, LinearLayout layout, int action) {
        this.panel = panel;
        this.layout = layout;
        this.action = action;
    }

    @Override
    public final void run() {
        // By the time this runs the layout has been measured, so its height is known for the
        // slide.
        panel.hideLayoutUp(layout);
    }
}
