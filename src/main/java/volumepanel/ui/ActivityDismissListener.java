package volumepanel.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its dialog goes away, however it was dismissed: the shortcut and
 * import activities exist only to show that dialog. kind names the caller (0 the toggle
 * activities, 1 importConfig); every kind finishes the same way.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int kind;

    public ActivityDismissListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel and back also end in onDismiss, so this one listener covers every way the dialog
        // closes.
        activity.finish();
    }
}
