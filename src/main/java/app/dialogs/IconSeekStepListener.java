package app.dialogs;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.n_2;

/**
 * Mode picks the step sign: modes 0, 1, 4 and 5 go -1, the rest +1.
 */
public final class IconSeekStepListener implements View.OnClickListener {
    public final int mode;
    public final SeekBar bar;

    public IconSeekStepListener(SeekBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                n_2.g(bar, -1);
                break;
            case 1:
                n_2.g(bar, -1);
                break;
            case 2:
                n_2.g(bar, 1);
                break;
            case 3:
                n_2.g(bar, 1);
                break;
            case 4:
                n_2.g(bar, -1);
                break;
            case 5:
                n_2.g(bar, -1);
                break;
            default:
                n_2.g(bar, 1);
                break;
        }
    }
}
