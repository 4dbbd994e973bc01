/*
 * Wraps another drawable and draws it clipped to a rounded rectangle whose width follows the
 * drawable level, so level 0 draws nothing and level 10000 draws the full width. Bounds, level,
 * state, alpha, colour filter and visibility are passed to the inner drawable. Its invalidate and
 * schedule callbacks are re-sent with this wrapper as the source. Cloning goes through
 * WrapperState, which holds the inner drawable, radii and inset and makes a fresh inner copy for
 * each new wrapper.
 */
package app.volumepanel.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class RoundedClipDrawable extends Drawable implements Drawable.Callback {
    /**
     * Holds the inner drawable; every forwarding method goes through it.
     */
    public final WrapperState wrapperState;
    public float[] cornerRadii;
    public int insetPx;

    /**
     * Scratch objects that are reused and reset on every draw.
     */
    public final Rect tmpBounds = new Rect();
    public final Path clipPath = new Path();
    public final RectF insetRect = new RectF();

    public RoundedClipDrawable(Drawable wrappedDrawable, float cornerRadius, int borderWidth) {
        // Delegating with a null original leaves every state field at its default, and the lines
        // below fill them in.
        this(null, null); // Initialize wrapperState
        // This is half the border width on each side, with integer division, so a border of 5
        // gives 2.
        this.insetPx = borderWidth / 2;

        float minRadius = 2f;
        // Radii below 2 are raised to 2, so every ordinary radius passes the test below.
        if (cornerRadius < minRadius) cornerRadius = minRadius;

        if (cornerRadius > 0) {
            // Eight values, an x and a y radius for each corner, all equal.
            float[] radii = new float[8];
            for (int i = 0; i < radii.length; i++) {
                radii[i] = cornerRadius;
            }
            this.cornerRadii = radii;
        }

        wrapperState.wrappedDrawable = wrappedDrawable;
        wrapperState.cornerRadii = cornerRadii;
        wrapperState.insetPx = insetPx;
    }

    @Override
    public final void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int level = getLevel();
        final int wi = bounds.width();

        clipPath.reset();

        // 10000 is the maximum drawable level
        final int newWidth = wi - (10000 - level) * wi / 10000;

        final int h = bounds.height();
        tmpBounds.set(bounds);
        tmpBounds.right = tmpBounds.left + newWidth;

        insetRect.set(tmpBounds);
        // The clip rectangle is shrunk by insetPx on all four sides.
        insetRect.inset(insetPx, insetPx);
        clipPath.addRoundRect(insetRect, cornerRadii, Path.Direction.CW);

        // Only the clip changes with the level; the inner drawable keeps its full bounds and is
        // cut off on the right.
        if (newWidth > 0 && h > 0) {
            canvas.save();
            canvas.clipPath(clipPath);
            wrapperState.wrappedDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final int getChangingConfigurations() {
        // Combines this drawable's, the stored, and the inner drawable's configuration masks.
        return super.getChangingConfigurations()
                | wrapperState.changingConfigs
                | wrapperState.wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public final int getIntrinsicHeight() {
        return wrapperState.wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return wrapperState.wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        return wrapperState.wrappedDrawable.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect padding) {
        return wrapperState.wrappedDrawable.getPadding(padding);
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            // Reports this wrapper to the host callback in place of the inner drawable.
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public final boolean isStateful() {
        return wrapperState.wrappedDrawable.isStateful();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        wrapperState.wrappedDrawable.setBounds(bounds);
    }

    @Override
    public final boolean onLevelChange(int level) {
        wrapperState.wrappedDrawable.setLevel(level);
        // The level decides the clip width in draw, so a redraw is requested and true is returned
        // to report the change.
        invalidateSelf();
        return true;
    }

    @Override
    public final boolean onStateChange(int[] state) {
        return wrapperState.wrappedDrawable.setState(state);
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        wrapperState.wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        wrapperState.wrappedDrawable.setColorFilter(colorFilter);
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        wrapperState.wrappedDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public final ConstantState getConstantState() {
        // Whether the inner drawable can be cloned is checked once and then cached.
        if (!wrapperState.checkedConstantState) {
            wrapperState.canConstantState = wrapperState.wrappedDrawable.getConstantState() != null;
            wrapperState.checkedConstantState = true;
        }
        if (wrapperState.canConstantState) {
            // changingConfigs is refreshed before the shared state is handed out.
            wrapperState.changingConfigs = getChangingConfigurations();
            return wrapperState;
        } else {
            return null;
        }
    }

    /**
     * Shared state for cloning: newDrawable builds a wrapper around a fresh copy of the inner
     * drawable, with the same corner radii and inset.
     */
    public static final class WrapperState extends ConstantState {
        public int changingConfigs;
        public boolean canConstantState;
        public Drawable wrappedDrawable;
        public boolean checkedConstantState;
        public float[] cornerRadii;
        public int insetPx;

        @Override
        public final Drawable newDrawable() {
            return new RoundedClipDrawable(this, null);
        }

        @Override
        public final Drawable newDrawable(Resources res) {
            return new RoundedClipDrawable(this, res);
        }

        @Override
        public final int getChangingConfigurations() {
            return changingConfigs;
        }

        /**
         * A non-null original must have a clonable inner drawable, or requireNonNull throws.
         * getConstantState avoids that case by returning null.
         */
        public WrapperState(WrapperState orig, RoundedClipDrawable owner, Resources res) {
            if (orig != null) {
                final ConstantState origConstantState = orig.wrappedDrawable.getConstantState();
                Objects.requireNonNull(origConstantState);
                if (res != null) {
                    wrappedDrawable = origConstantState.newDrawable(res);
                } else {
                    wrappedDrawable = origConstantState.newDrawable();
                }
                // The copy reports invalidations to the new wrapper, which forwards them as its
                // own.
                wrappedDrawable.setCallback(owner);
                canConstantState = true;
                checkedConstantState = true;
                // The radii array is shared by reference with the original and is not copied.
                cornerRadii = orig.cornerRadii;
                insetPx = orig.insetPx;
            }
        }
    }

    /**
     * A clone built here takes its corner radii and inset from the shared state, where the public
     * constructor stored them.
     */
    public RoundedClipDrawable(WrapperState orig, Resources res) {
        wrapperState = new WrapperState(orig, this, res);
        cornerRadii = wrapperState.cornerRadii;
        insetPx = wrapperState.insetPx;
    }
}
