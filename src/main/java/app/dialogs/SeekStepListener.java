package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.n_2;

/**
 * Mode picks the step; modes 1, 2 and anything above 4 step by -1, mode 3 by +10.
 */
public final class SeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public SeekStepListener(SeekBar bar, int mode) {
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
                n_2.g(bar, -1);
                break;
            case 3:
                n_2.g(bar, 10);
                break;
            case 4:
                n_2.g(bar, 1);
                break;
            default:
                n_2.g(bar, -1);
                break;
        }
    }
}
