package androidx.appcompat.widget;

import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Outlined calls that many parts share: storing a preference, and building level texts.
 */
public final class PrefTextCalls {
    private PrefTextCalls() {
    }

    public static StringBuilder startText(String start) {
        return new StringBuilder(start);
    }

    /** Stores an int preference. */
    public static void putInt(SharedPreferences prefs, String key, int value) {
        // apply() puts the value in memory at once and writes it to disk later; a failed disk
        // write is not reported to the caller.
        prefs.edit().putInt(key, value).apply();
    }

    /** Stores a boolean preference. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Shows the text so far with the number appended, e.g. "5/" + 15. */
    public static void showText(StringBuilder text, int value, TextView view) {
        // append changes the caller's builder, so a builder used again after this call already
        // ends with the number.
        view.setText(text.append(value).toString());
    }
}
