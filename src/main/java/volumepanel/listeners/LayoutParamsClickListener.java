package volumepanel.listeners;

import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * On click, widens the ring seek bar to the given width, hides the expand icon and shows the panel
 * again.
 */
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
        LinearLayout.LayoutParams layoutParams = params;
        int width1 = width;
        WeakReference<VolumePanelHorizontal> panelRef = VolumePanelHorizontal.instance;
        VolumePanelHorizontal customSlider = panel;
        customSlider.vibrateFeedback();
        try {

            layoutParams.width = width1;
            customSlider.ringSeekBar.setLayoutParams(layoutParams);
            customSlider.expandRingButton.setVisibility(View.GONE);
            // The mute icon is shown only while the panel is not dismissed.
            if (!customSlider.dismissed)
                customSlider.ringSettingsButton.setVisibility(View.VISIBLE);
            // Any failure, such as a missing view, is ignored and the panel is not shown.
            customSlider.showPanel();
        } catch (Exception e) {
        }
    }
}
