/*
 * Updates a three-colour GradientDrawable on each animator frame, with a mode fixed at
 * construction choosing the branch to run. Mode 0 takes the first case and any other value takes
 * the default case. Each branch cancels the stored animator once VolumePanel.panelAttached and
 * VolumePanelHorizontal.panelOpening are both false. It then rescales the animated fraction within
 * its half, stores it in the caller's one-element array and passes three pairwise colour blends to
 * the drawable.
 */
package app.volumepanel.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class GradientColorSwitchUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final ValueAnimator animator;
    /**
     * Single-element array supplied by the caller. Index 0 holds the half-local fraction last
     * computed, so any code holding the same array can read it.
     */
    public final float[] fractionHolder;
    public final int colorA, colorB, colorC;
    public final GradientDrawable drawable;
    /**
     * Compared only against 0 in onAnimationUpdate.
     */
    public final int mode;

    public GradientColorSwitchUpdater(ValueAnimator animator, float[] fractionHolder, int colorA, int colorB, int colorC, GradientDrawable drawable, int mode) {
        this.mode = mode;
        this.animator = animator;
        this.fractionHolder = fractionHolder;
        this.colorA = colorA;
        this.colorB = colorB;
        this.colorC = colorC;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator v) {
        switch (mode) {
            case 0:
                // The isRunning test keeps cancel from being called on an animator that has
                // already stopped, and any exception from cancel is ignored.
                if (!VolumePanel.panelAttached && !VolumePanelHorizontal.panelOpening && animator.isRunning()) {
                    try {
                        animator.cancel();
                    } catch (Exception ignored) {
                    }
                }
                float currentFraction = v.getAnimatedFraction();
                int[] newColors;
                // The first half maps fraction 0..0.5 to 0..1; for example, 0.3 gives 0.6.
                if (currentFraction <= 0.5f) {
                    // A -> B -> C (first half)
                    fractionHolder[0] = currentFraction * 2f;
                    int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
                    int blendBC = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
                    int blendCA = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
                    newColors = new int[]{blendAB, blendBC, blendCA};
                } else {
                    // B -> C -> A (second half)
                    fractionHolder[0] = (currentFraction - 0.5f) * 2f;
                    // The second half maps 0.5..1 to 0..1, so 0.9 gives 0.8. The blend pairs are
                    // listed B-C, C-A, A-B, one place on from the first half.
                    int blendBCa = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
                    int blendCAa = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
                    int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
                    newColors = new int[]{blendBCa, blendCAa, blendAB};
                }

                // A new array is built each frame and handed to setColors, which replaces the
                // drawable's gradient colours.
                drawable.setColors(newColors);
                break;

            default:
                // Reached by every mode except 0; it runs the same cancel check and two-half
                // blending as case 0.
                if (!VolumePanel.panelAttached && !VolumePanelHorizontal.panelOpening && animator.isRunning()) {
                    try {
                        animator.cancel();
                    } catch (Exception ignored) {
                    }
                }
                float currentFraction2 = v.getAnimatedFraction();
                int[] newColors2;
                if (currentFraction2 <= 0.5f) {
                    // A -> B -> C (first half)
                    fractionHolder[0] = currentFraction2 * 2f;
                    int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
                    int blendBC = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
                    int blendCA = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
                    newColors2 = new int[]{blendAB, blendBC, blendCA};
                } else {
                    fractionHolder[0] = (currentFraction2 - 0.5f) * 2f;

                    // B -> C -> A (second half)
                    int blendBCa = VolPanelUtils.blendColors(colorB, fractionHolder[0], colorC);
                    int blendCAa = VolPanelUtils.blendColors(colorC, fractionHolder[0], colorA);
                    int blendAB = VolPanelUtils.blendColors(colorA, fractionHolder[0], colorB);
                    newColors2 = new int[]{blendBCa, blendCAa, blendAB};
                }

                drawable.setColors(newColors2);
                break;
        }
    }

}
