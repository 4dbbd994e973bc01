package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.n_2;

/**
 * Step buttons for a seek bar; mode only chooses the step size and sign, and unknown modes step by
 * +1.
 */
public final class VibeSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public VibeSeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                n_2.g(bar, 1);
                break;
            case 1:
                n_2.g(bar, -1);
                break;
            case 2:
                // Modes 2 and 4 move by ten instead of one.
                n_2.g(bar, 10);
                break;
            case 3:
                n_2.g(bar, 1);
                break;
            case 4:
                n_2.g(bar, -10);
                break;
            case 5:
                n_2.g(bar, 1);
                break;
            case 6:
                n_2.g(bar, 1);
                break;
            case 7:
                n_2.g(bar, 1);
                break;
            case 8:
                n_2.g(bar, -1);
                break;
            case 9:
                n_2.g(bar, 1);
                break;
            default:
                n_2.g(bar, 1);
                break;
        }
    }
}
