package androidx.appcompat.widget;

import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Outlined calls that many parts share: storing a preference, and building level texts.
 */
public final class k1_2 {
    private k1_2() {
    }

    public static StringBuilder b(String start) {
        return new StringBuilder(start);
    }

    /** Stores an int preference. */
    public static void d(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** Stores a boolean preference. */
    public static void e(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Shows the text so far with the number appended, e.g. "5/" + 15. */
    public static void g(StringBuilder text, int value, TextView view) {
        view.setText(text.append(value).toString());
    }
}
