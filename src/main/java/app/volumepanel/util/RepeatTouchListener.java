/*
 * Turns a press-and-hold into repeated clicks. The wrapped click listener fires at once on touch
 * down, again after 200 ms, then every 100 ms until the finger lifts or the gesture is cancelled.
 */
package app.volumepanel.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatTouchListener implements View.OnTouchListener {

    public final View.OnClickListener clickListener;
    public final Handler handler = new Handler();
    public View pressedView;

    public final int initialDelay = 200;
    public final int repeatInterval = 100;

    public RepeatTouchListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before onClick, so its 100 ms count starts before the
            // click does its work. Holding for 450 ms gives clicks at 0, 200, 300 and 400 ms.
            handler.postDelayed(this, repeatInterval);
            clickListener.onClick(pressedView);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancel any pending repeat
                handler.removeCallbacks(repeatRunnable);

                // Start repeating after the initial delay
                handler.postDelayed(repeatRunnable, initialDelay);

                pressedView = v;
                pressedView.setPressed(true);

                // Trigger first click immediately
                clickListener.onClick(pressedView);
                // Returning true claims the gesture, so the up or cancel event that stops the
                // repeats is delivered here.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
                return true;
        }
        // Other actions, such as moves, are left unhandled.
        return false;
    }
}
