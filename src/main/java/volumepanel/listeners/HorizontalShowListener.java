package volumepanel.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * End of the horizontal panel's show animation (showLayoutUp, showLayoutDown): the layout is made
 * fully visible and the hide timer restarts, so the shown panel gets its full delay. The
 * horizontal counterpart of ViewShowAnimListener.
 */
public final class HorizontalShowListener extends AnimatorListenerAdapter {
    public final VolumePanelHorizontal panel;
    public final View view;

    public HorizontalShowListener(VolumePanelHorizontal panel, LinearLayout layout) {
        this.panel = panel;
        this.view = layout;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // onAnimationEnd also runs after a cancel, so the layout ends fully visible and opaque
        // however the animator stopped.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        // hideHandler2 may be null; then no timer is restarted.
        if (panel.hideHandler2 != null) {
            panel.hideHandler2.removeCallbacks(panel.hideRunnable);
            panel.hideHandler2.postDelayed(panel.hideRunnable, panel.hideDelay);
        }
    }
}
