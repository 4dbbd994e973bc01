/*
 * Animator listener that makes the given view VISIBLE when the animation ends. Start, cancel and
 * repeat events keep the adapter's empty defaults.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

public final class ShowOnAnimationEndListener extends AnimatorListenerAdapter {
    private final View view;

    public ShowOnAnimationEndListener(RelativeLayout relativeLayout) {
        this.view = relativeLayout;
    }

    public void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.VISIBLE);
    }
}
