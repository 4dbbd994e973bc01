package app.volumepanel.util;

import android.graphics.drawable.Drawable;

/**
 * One launcher app of the blacklist grid: its label and icon, the package and activity it was
 * found under, and whether it is excluded.
 */
public final class AppEntry {
    public final String label;
    public final Drawable icon;
    /**
     * Together with activityName, this identifies the launcher entry the app was found under.
     */
    public final String packageName;
    public final String activityName;
    /**
     * This is the only field that can change after construction.
     */
    public boolean selected;

    public AppEntry(String label, Drawable icon, String packageName, String activityName, boolean selected) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
        this.selected = selected;
    }
}
