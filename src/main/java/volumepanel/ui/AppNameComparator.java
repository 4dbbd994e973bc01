package volumepanel.ui;

import java.util.Comparator;

import app.volumepanel.util.AppEntry;

/**
 * Orders the blacklist grid alphabetically by app label, ignoring case.
 */
public final class AppNameComparator implements Comparator<AppEntry> {
    @Override
    public int compare(AppEntry first, AppEntry second) {
        // Neither label may be null. Equal labels that differ only in case compare as 0.
        return first.label.compareToIgnoreCase(second.label);
    }
}
