/*
 * Mirrors LayoutParamsClickListener for the call volume slider, except that the expand button is
 * hidden before the width is applied. It gives feedback, writes the stored width into the params
 * and reapplies them to the call seek bar, shows the settings button unless dismissed, and shows
 * the panel. Exceptions are swallowed.
 */
package volumepanel.listeners;

import android.view.View;
import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

final public class LayoutWidthClickListener implements View.OnClickListener {

    public final VolumePanelHorizontal panel;
    public final LinearLayout.LayoutParams params;
    public final int width;

    public LayoutWidthClickListener(VolumePanelHorizontal panel, LinearLayout.LayoutParams params, int width)
    {
        this.panel = panel;
        this.params = params;
        this.width = width;
    }

    @Override
    public final void onClick(View v)
    {
        panel.vibrateFeedback();
        try {
            panel.expandCallButton.setVisibility(View.GONE);
            params.width = width;
            panel.callSeekBar.setLayoutParams(params);
            if (!panel.dismissed)
                panel.callSettingsButton.setVisibility(View.VISIBLE);
            panel.showPanel();
        } catch (Exception e) {
        }
    }
}
