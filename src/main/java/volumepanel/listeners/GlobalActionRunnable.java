package volumepanel.listeners;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.widget.Toast;

import galrotix.volumepanelads.services.QSAccService;

/**
 * Runs one global accessibility action chosen by code: 0 takes a screenshot, any other value locks
 * the screen.
 */
final public class GlobalActionRunnable implements Runnable {

    public final int action;
    /** The context of the panel that posted the action; failures are toasted on it. */
    public final Context context;

    public GlobalActionRunnable(int action, Context context)
    {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.action)
        {
            case 0:
                // Take a screenshot
                // The service reference may be cleared, so get() can return null and the call
                // below would throw.
                QSAccService serviceInstance = QSAccService.instance.get();
                try {
                    serviceInstance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                } catch (Exception e) {
                    // Any failure of the global action, including a null service, lands here and
                    // is reported as a toast.
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Lock the screen
                QSAccService serviceInstance2 = QSAccService.instance.get();
                try {
                    serviceInstance2.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                } catch (Exception e) {
                    Toast.makeText(context, "Method not found, manufacturer incompatibility", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
