/*
 * Animates a GradientDrawable through blends of three fixed colours. On each frame the animated
 * fraction is rescaled within its half to 0..1, saved in the first slot of the caller's array, and
 * used to blend A with B, B with C and C with A. Past the halfway point the same blends are listed
 * starting from B. The stored animator is cancelled once VolumePanel.panelAttached and
 * VolumePanelHorizontal.panelOpening are both false.
 */
package app.volumepanel.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class GradientColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final ValueAnimator animator;
    public final float[] fractionHolder;
    public final int colorA, colorB, colorC;
    public final GradientDrawable drawable;

    public GradientColorUpdater(ValueAnimator animator, float[] fractionHolder, int colorA, int colorB, int colorC, GradientDrawable drawable) {
        this.animator = animator;
        this.fractionHolder = fractionHolder;
        this.colorA = colorA;
        this.colorB = colorB;
        this.colorC = colorC;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator v) {
        // The isRunning test limits cancel to an animator that is still running, and any exception
        // cancel throws is swallowed.
        if (!VolumePanel.panelAttached && !VolumePanelHorizontal.panelOpening && animator.isRunning()) {
            try {
                animator.cancel();
            } catch (Exception ignored) {
            }
        }
        float currentFraction = v.getAnimatedFraction();
        int[] newColors;
        if (currentFraction <= 0.5f) {
            // A -> B -> C (first half)
            fractionHolder[0] = currentFraction * 2f;
            int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
            int blendBC = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
            int blendCA = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
            newColors = new int[]{blendAB, blendBC, blendCA};
        } else {
            // Example: fraction 0.6 gives (0.6 - 0.5) * 2 = 0.2.
            fractionHolder[0] = (currentFraction - 0.5f) * 2f;

            // B -> C -> A (second half)
            int blendBCa = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
            int blendCAa = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
            int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
            newColors = new int[]{blendBCa, blendCAa, blendAB};
        }

        drawable.setColors(newColors);
    }

}
