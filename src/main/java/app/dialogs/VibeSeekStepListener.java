/*
 * Click handler that moves a SeekBar through SliderPrefCalls.stepBy by a delta fixed by the int
 * mode chosen at construction.
 */
package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.SliderPrefCalls;

public final class VibeSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public VibeSeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // Mode 2 steps by +10 and mode 4 by -10. Modes 1 and 8 step by -1, and modes 0, 3, 5, 6,
        // 7, 9 and every other value step by +1. OptionClickListener uses mode 6 for the vibration
        // dialog's plus button.
        switch (mode) {
            case 0:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 1:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 2:
                SliderPrefCalls.stepBy(bar, 10);
                break;
            case 3:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 4:
                SliderPrefCalls.stepBy(bar, -10);
                break;
            case 5:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 6:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 7:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 8:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 9:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            default:
                SliderPrefCalls.stepBy(bar, 1);
                break;
        }
    }
}
