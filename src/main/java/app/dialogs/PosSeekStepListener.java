package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.n_2;

/**
 * Mode picks the step; most modes are ±1, mode 3 is -10, and unknown modes step -1.
 */
public final class PosSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public PosSeekStepListener(SeekBar bar, int mode) {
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
                n_2.g(bar, 1);
                break;
            case 3:
                n_2.g(bar, -10);
                break;
            case 4:
                n_2.g(bar, -1);
                break;
            case 5:
                n_2.g(bar, 1);
                break;
            case 6:
                n_2.g(bar, -1);
                break;
            case 7:
                n_2.g(bar, 1);
                break;
            case 8:
                n_2.g(bar, -1);
                break;
            case 9:
                n_2.g(bar, -1);
                break;
            case 10:
                n_2.g(bar, 1);
                break;
            case 11:
                n_2.g(bar, -1);
                break;
            case 12:
                n_2.g(bar, -1);
                break;
            default:
                n_2.g(bar, -1);
                break;
        }
    }
}
