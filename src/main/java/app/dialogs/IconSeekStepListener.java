/*
 * Click handler that moves a SeekBar by one step through SliderPrefCalls.stepBy, with the
 * direction fixed by an int mode chosen at construction.
 */
package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.SliderPrefCalls;

public final class IconSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public IconSeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // Modes 0, 1, 4 and 5 step by -1, while modes 2 and 3 and every other value, negative ones
        // included, step by +1. OptionClickListener uses mode 4 for the minus button of the
        // position dialog.
        switch (mode) {
            case 0:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 1:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 2:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 3:
                SliderPrefCalls.stepBy(bar, 1);
                break;
            case 4:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            case 5:
                SliderPrefCalls.stepBy(bar, -1);
                break;
            default:
                SliderPrefCalls.stepBy(bar, 1);
                break;
        }
    }
}
