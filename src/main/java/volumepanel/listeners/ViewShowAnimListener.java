/*
 * Animator listener that, once an animation ends, leaves its layout VISIBLE with alpha 1. It
 * reposts hideRunnable on the panel's hideHandler after hideDelay, removing any pending copy first
 * so only one is queued. With a null handler, only the view is reset.
 */
package volumepanel.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanel;

public final class ViewShowAnimListener extends AnimatorListenerAdapter {
    public final VolumePanel panel;
    public final  View view;
    public ViewShowAnimListener(VolumePanel panel,LinearLayout  layout) {
this.panel=panel;
this.view=layout;
    }
    @Override
    public final void onAnimationEnd(Animator animator) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        if(panel.hideHandler != null){
            panel.hideHandler.removeCallbacks(panel.hideRunnable);
            panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
        }
    }

}
