/*
 * Click handler that moves a SeekBar through SliderPrefCalls.stepBy by a delta fixed by the int
 * mode chosen at construction.
 */
package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.SliderPrefCalls;

public final class PosSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public PosSeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // Modes 0, 2, 5, 7 and 10 step by +1, and mode 3 steps by -10. Modes 1, 4, 6, 8, 9, 11, 12
        // and every other value step by -1. OptionClickListener uses mode 9 for the vibration
        // dialog's minus button and mode 7 for the position dialog's plus button.
        switch (mode) {
            case 0:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 1:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 2:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 3:
                SliderPrefCalls.stepBy(bar, -10);
                break;
            case 4:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 5:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 6:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 7:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 8:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 9:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 10:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 11:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 12:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            default:
                SliderPrefCalls.stepBy(bar, -1);
                break;
        }
    }
}
