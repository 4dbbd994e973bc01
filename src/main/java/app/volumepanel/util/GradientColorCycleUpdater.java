/*
 * Drives a three-colour animated gradient. On every animator frame it blends the three fixed
 * colours pairwise and hands the results to the GradientDrawable. The animated fraction is split
 * into two halves, each rescaled to 0..1 and written into the shared one-element array, and in the
 * second half the colour order is rotated one place. It also cancels its stored animator once
 * VolumePanel.panelAttached and VolumePanelHorizontal.panelOpening are both false.
 */
package app.volumepanel.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class GradientColorCycleUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final ValueAnimator cycleAnimator2;
    public final float[] cycleFraction2;
    public final int colorA, colorB, colorC;
    public final GradientDrawable drawable;

    public GradientColorCycleUpdater(ValueAnimator cycleAnimator2, float[] cycleFraction2, int colorA, int colorB, int colorC, GradientDrawable drawable) {
        this.cycleAnimator2 = cycleAnimator2;
        this.cycleFraction2 = cycleFraction2;
        this.colorA = colorA;
        this.colorB = colorB;
        this.colorC = colorC;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator v) {
        // The cancel only stops later frames; this call still goes on to set the colours for the
        // current frame.
        if (!VolumePanel.panelAttached && !VolumePanelHorizontal.panelOpening && cycleAnimator2.isRunning()) {
            try {
                cycleAnimator2.cancel();
            } catch (Exception ignored) {
            }
        }
        float currentFraction = v.getAnimatedFraction();
        int[] newColors;
        if (currentFraction <= 0.5f) {
            // A -> B -> C (first half)
            cycleFraction2[0] = currentFraction * 2f;
            int blendAB = VolPanelUtils.blendColors(colorA, cycleFraction2[0], colorB);
            int blendBC = VolPanelUtils.blendColors(colorB, cycleFraction2[0], colorC);
            int blendCA = VolPanelUtils.blendColors(colorC, cycleFraction2[0], colorA);
            newColors = new int[]{blendAB, blendBC, blendCA};
        } else {
            // B -> C -> A (second half)
            cycleFraction2[0] = (currentFraction - 0.5f) * 2f;
            int blendBCa = VolPanelUtils.blendColors(colorB, cycleFraction2[0], colorC);
            int blendCAa = VolPanelUtils.blendColors(colorC, cycleFraction2[0], colorA);
            int blendAB = VolPanelUtils.blendColors(colorA, cycleFraction2[0], colorB);
            newColors = new int[]{blendBCa, blendCAa, blendAB};
        }

        drawable.setColors(newColors);
    }
}
