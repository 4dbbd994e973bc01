package androidx.fragment.app;

import android.content.SharedPreferences;
import android.widget.SeekBar;

/**
 * Outlined calls that many parts share: a step on a slider, and a check for a suffixed key.
 */
public final class SliderPrefCalls {
    private SliderPrefCalls() {
    }

    /** Moves the slider's progress by the step; the slider keeps it within its range. */
    public static void stepBy(SeekBar bar, int step) {
        bar.setProgress(bar.getProgress() + step);
    }

    /** Whether the key made of the start and the suffix is stored. */
    public static boolean hasKey(StringBuilder key, String suffix, SharedPreferences prefs) {
        // The suffix goes onto the caller's builder itself, so a second call with the same builder
        // checks a key with the suffix twice.
        return prefs.contains(key.append(suffix).toString());
    }
}
