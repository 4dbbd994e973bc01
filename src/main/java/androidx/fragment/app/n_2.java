package androidx.fragment.app;

import android.content.SharedPreferences;
import android.widget.SeekBar;

/**
 * Outlined calls that many parts share: a step on a slider, and a check for a suffixed key.
 */
public final class n_2 {
    private n_2() {
    }

    /** Moves the slider's progress by the step; the slider keeps it within its range. */
    public static void g(SeekBar bar, int step) {
        bar.setProgress(bar.getProgress() + step);
    }

    /** Whether the key made of the start and the suffix is stored. */
    public static boolean i(StringBuilder key, String suffix, SharedPreferences prefs) {
        return prefs.contains(key.append(suffix).toString());
    }
}
