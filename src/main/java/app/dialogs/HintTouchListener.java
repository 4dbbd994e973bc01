/*
 * One-shot touch listener: the first touch hides a hint label and clears the scroll view's touch
 * listener, so later touches no longer reach this code.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

public final class HintTouchListener implements View.OnTouchListener {
    public final TextView hint;
    public final NestedScrollView scrollView;

    public HintTouchListener(TextView hint, NestedScrollView scrollView) {
        this.hint = hint;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hint.setVisibility(View.GONE);
        scrollView.setOnTouchListener(null);
        // Returning false leaves the event unconsumed, so the touch that hid the hint still
        // scrolls normally.
        return false;
    }
}
