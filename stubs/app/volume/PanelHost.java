package app.volume;

import java.lang.ref.WeakReference;

/**
 * Part of the file chooser stand-in ({@link FilePicker}): how the options panel's pieces reach
 * the chooser.
 */
public final class PanelHost {
    public final WeakReference<FilePicker> activityRef;

    public PanelHost(WeakReference<FilePicker> activityRef) {
        this.activityRef = activityRef;
    }
}
