package showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView's showcase view (uk.co.deanwild:materialshowcaseview is not
 * served here): a hint laid over the whole window that dims everything but its target, cut out as
 * a circle, a rectangle or not at all, and shows a title, a text and a dismiss label on the side
 * away from the target. The static setters are the options the app gives each hint.
 */
public class HintView extends LinearLayout {
    /** The mask and text colours of the app's one hint style. */
    private static final int MASK = 0xDD000000;
    private static final int DISMISS_TEXT = 0xFF80CBC4;

    public View target;
    /** 0 circle, 1 rectangle, 2 no cut-out. */
    public int shape;
    /** A rectangle spans the window's width. */
    public boolean fullWidth;
    public boolean targetTouchable;
    public boolean dismissOnTargetTouch;
    public boolean dismissOnTouch;
    private final TextView title;
    private final TextView content;
    private final TextView dismissLabel;
    private final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect hole = new Rect();
    private final RectF cutOut = new RectF();
    private final int padding;
    private HintSequence sequence;

    public HintView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = text(22);
        content = text(16);
        dismissLabel = text(16);
        dismissLabel.setVisibility(GONE);
        dismissLabel.setOnClickListener(v -> dismiss());
    }

    private TextView text(int size) {
        TextView text = new TextView(getContext());
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, 0, 0, padding / 2);
        addView(text);
        return text;
    }

    public static void setTitleTypeface(HintView hint, Typeface typeface) {
        hint.title.setTypeface(typeface);
    }

    public static void setTitle(HintView hint, String text) {
        hint.title.setText(text);
    }

    public static void setContent(HintView hint, String text) {
        hint.content.setText(text);
    }

    /** The label that dismisses the hint. */
    public static void setSkipText(HintView hint, String text) {
        hint.dismissLabel.setText(text);
        hint.dismissLabel.setTextColor(DISMISS_TEXT);
        hint.dismissLabel.setVisibility(VISIBLE);
    }

    /** The app's hint style: the dark mask, and a tap anywhere moves on to the next hint. */
    public static void applyStyle(HintView hint) {
        hint.mask.setColor(MASK);
        hint.dismissOnTouch = true;
    }

    /** Touches on the target reach it through the hint. */
    public static void enableTargetTouch(HintView hint) {
        hint.targetTouchable = true;
    }

    public static void dismissOnTargetTouch(HintView hint) {
        hint.dismissOnTargetTouch = true;
    }

    /** Lays the hint over the activity's window. */
    void show(Activity activity, HintSequence sequence) {
        // The hint is added at once, with no delay or fade-in, unlike the library, which waits out
        // its set delay and then fades the hint in.
        this.sequence = sequence;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removed after the touch that ends it has been handled; the sequence then goes on. */
    private void dismiss() {
        // The hint is removed with no fade-out, unlike the library, which fades it out before
        // removing it.
        final HintSequence ending = sequence;
        if (ending == null) return;
        sequence = null;
        post(() -> {
            ((ViewGroup) getParent()).removeView(this);
            ending.onDismissed();
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The hint is the window's last child, so its target has been laid out by now.
        int[] at = new int[2];
        int[] self = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(self);
        hole.set(at[0] - self[0], at[1] - self[1], at[0] - self[0] + target.getWidth(), at[1] - self[1] + target.getHeight());
        if (fullWidth) hole.set(0, hole.top, right - left, hole.bottom);
        float radius = Math.max(hole.width(), hole.height()) / 2f + padding / 2f;
        if (shape == 0) {
            cutOut.set(hole.exactCenterX() - radius, hole.exactCenterY() - radius,
                    hole.exactCenterX() + radius, hole.exactCenterY() + radius);
        } else {
            cutOut.set(hole);
        }
        // The texts go below a target in the upper half of the window, above one in the lower half.
        int textTop = cutOut.centerY() < (bottom - top) / 2f ? (int) cutOut.bottom : 0;
        int textBottom = textTop == 0 ? (bottom - top) - (int) cutOut.top : 0;
        if (getPaddingTop() != textTop + padding || getPaddingBottom() != textBottom + padding) {
            setPadding(padding, textTop + padding, padding, textBottom + padding);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == 0) {
            path.addOval(cutOut, Path.Direction.CW);
        } else if (shape == 1) {
            path.addRect(cutOut, Path.Direction.CW);
        }
        canvas.drawPath(path, mask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (targetTouchable && hole.contains((int) event.getX(), (int) event.getY())) {
            if (dismissOnTargetTouch && event.getAction() == MotionEvent.ACTION_DOWN) dismiss();
            // Not taken: the window hands the touch on to the target beneath.
            return false;
        }
        if (super.dispatchTouchEvent(event)) return true;
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) dismiss();
        // Nothing beneath the hint is touched while it shows.
        return true;
    }

    public static final class Builder {
        public final HintView view;
        public int shape;
        public boolean fullWidth;

        public Builder(Activity activity) {
            view = new HintView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public HintView build() {
            view.shape = shape;
            view.fullWidth = fullWidth;
            return view;
        }
    }
}
