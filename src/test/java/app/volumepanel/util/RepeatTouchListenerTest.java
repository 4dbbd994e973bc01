/*
 * Drives a RepeatTouchListener wrapping a step listener by hand, with a press and a release on a
 * plain View, and advances Robolectric's paused main looper to check when repeat steps fire and
 * that they stop.
 */
package app.volumepanel.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.dialogs.PosSeekStepListener;

/** The seek dialogs' step buttons: one step on press, then a step every 100 ms while held. */
@RunWith(RobolectricTestRunner.class)
public class RepeatTouchListenerTest {

    @Test
    public void holdingAStepButtonRepeatsUntilRelease() {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(50);
        View minus = new View(RuntimeEnvironment.getApplication());
        // As the first assertion shows, each step of this listener lowers the bar by 10: the press
        // takes 50 to 40.
        RepeatTouchListener listener = new RepeatTouchListener(new PosSeekStepListener(bar, 3));

        listener.onTouch(minus, event(MotionEvent.ACTION_DOWN));
        assertEquals(40, bar.getProgress());
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // Nothing repeats within 199 ms, yet three more steps (40 to 10) land by 400 ms, which
        // fits a 200 ms first delay and 100 ms after that.
        looper.idleFor(Duration.ofMillis(199));
        assertEquals(40, bar.getProgress());
        looper.idleFor(Duration.ofMillis(201));
        assertEquals(10, bar.getProgress());

        listener.onTouch(minus, event(MotionEvent.ACTION_UP));
        looper.idleFor(Duration.ofSeconds(1));
        // Released: no further steps; a held button would have stopped at the bar's minimum.
        assertEquals(10, bar.getProgress());
    }

    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 0, 0, 0);
    }
}
