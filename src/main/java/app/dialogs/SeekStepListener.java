/*
 * Click handler that moves a SeekBar through SliderPrefCalls.stepBy by a delta fixed by the int
 * mode chosen at construction.
 */
package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.SliderPrefCalls;

public final class SeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public SeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // Modes 0 and 4 step by +1, and mode 3 steps by +10. Modes 1 and 2 and every other value
        // step by -1.
        switch (mode) {
            case 0:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 1:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 2:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 3:
                SliderPrefCalls.stepBy(bar, 10);
                break;
            case 4:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            default:
                SliderPrefCalls.stepBy(bar, -1);
                break;
        }
    }
}
