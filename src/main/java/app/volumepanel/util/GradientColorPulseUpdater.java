/*
 * Colours a GradientDrawable from three fixed colours while an animator runs. Each frame the
 * animated fraction is folded into two halves, rescaled to 0..1, stored in the caller's
 * one-element array, and used to blend each colour with the next in A, B, C order. In the second
 * half the blends are listed starting from B, so the gradient's stops rotate. The stored animator
 * is cancelled as soon as VolumePanel.panelAttached and VolumePanelHorizontal.panelOpening are
 * both false.
 */
package app.volumepanel.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class GradientColorPulseUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ValueAnimator pulseAnimator;
    public final float[] pulseFraction;
    public final int colorA;
    public final int colorB;
    public final int colorC;
    public final GradientDrawable drawable;

    // Constructor to initialize the variables
    public GradientColorPulseUpdater(ValueAnimator pulseAnimator, float[] pulseFraction, int colorA, int colorB, int colorC, GradientDrawable drawable) {
        this.pulseAnimator = pulseAnimator;
        this.pulseFraction = pulseFraction;
        this.colorA = colorA;
        this.colorB = colorB;
        this.colorC = colorC;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator v) {
        // The cancel check uses the stored animator, while the fraction comes from v, the animator
        // making this callback.
        if (!VolumePanel.panelAttached && !VolumePanelHorizontal.panelOpening && pulseAnimator.isRunning()) {
            try {
                pulseAnimator.cancel();
            } catch (Exception ignored) {
            }
        }
        float currentFraction = v.getAnimatedFraction();
        int[] newColors;
        if (currentFraction <= 0.5f) {
            // A -> B -> C (first half)
            pulseFraction[0] = currentFraction * 2f;
            int blendAB = VolPanelUtils.blendColors(colorA, pulseFraction[0], colorB);
            int blendBC = VolPanelUtils.blendColors(colorB, pulseFraction[0], colorC);
            int blendCA = VolPanelUtils.blendColors(colorC, pulseFraction[0], colorA);
            newColors = new int[]{blendAB, blendBC, blendCA};
        } else {
            // B -> C -> A (second half)
            pulseFraction[0] = (currentFraction - 0.5f) * 2f;
            int blendBCa = VolPanelUtils.blendColors(colorB, pulseFraction[0], colorC);
            int blendCAa = VolPanelUtils.blendColors(colorC, pulseFraction[0], colorA);
            int blendAB = VolPanelUtils.blendColors(colorA, pulseFraction[0], colorB);
            newColors = new int[]{blendBCa, blendCAa, blendAB};
        }

        drawable.setColors(newColors);
    }

}
