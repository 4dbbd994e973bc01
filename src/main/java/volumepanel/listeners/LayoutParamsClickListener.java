/*
 * Handles a tap that widens the ring volume slider. It gives haptic feedback, writes the stored
 * width into the given layout params and reapplies them to the ring seek bar, hides the expand
 * button, shows the settings button unless the panel is dismissed, then shows the panel. Any
 * exception in these steps is caught and ignored.
 */
package volumepanel.listeners;

import android.view.View;
import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

final public class LayoutParamsClickListener implements View.OnClickListener {

    public final VolumePanelHorizontal panel;
    public final LinearLayout.LayoutParams params;
    public final int width;

    public LayoutParamsClickListener(VolumePanelHorizontal panel, LinearLayout.LayoutParams params, int width)
    {
        this.panel = panel;
        this.params = params;
        this.width = width;
    }

    @Override
    public final void onClick(View v) {
        panel.vibrateFeedback();
        try {

            params.width = width;
            panel.ringSeekBar.setLayoutParams(params);
            panel.expandRingButton.setVisibility(View.GONE);
            // The settings button is shown only while the panel is not dismissed.
            if (!panel.dismissed)
                panel.ringSettingsButton.setVisibility(View.VISIBLE);
            panel.showPanel();
        } catch (Exception e) {
        }
    }
}
