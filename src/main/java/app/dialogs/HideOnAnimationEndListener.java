/*
 * Animator listener that sets the given view to GONE when the animation ends, so afterwards it
 * takes no layout space. Other animation events keep the adapter's empty behaviour.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    private final View view;

    public HideOnAnimationEndListener(RelativeLayout relativeLayout) {
        this.view = relativeLayout;
    }

    public void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.GONE);
    }
}
