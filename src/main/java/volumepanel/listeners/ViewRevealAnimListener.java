/*
 * Animator listener that, when the animation ends, forces its layout to be visible and fully
 * opaque. It then restarts the pending hideRunnable on the panel's hideHandler, so the hide delay
 * counts from the end of the animation rather than its start.
 */
package volumepanel.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanel;

public final class ViewRevealAnimListener extends AnimatorListenerAdapter {
    public final VolumePanel panel;
    public final  View view;
    public ViewRevealAnimListener(VolumePanel panel, LinearLayout layout) {
this.panel=panel;
this.view=layout;
    }
    @Override
    public final void onAnimationEnd(Animator animator) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        if(panel.hideHandler!=null){
            panel.hideHandler.removeCallbacks(panel.hideRunnable);
            panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
        }
    }

}
