package volumepanel.listeners;

import android.view.View;
import android.widget.ImageView;

import galrotix.volumepanelads.services.Trigger;

/**
 * Keeps the icon in step with the system UI visibility.
 */
final public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final ImageView view;

    public SystemUiVisibilityListener(ImageView view)
    {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        boolean suspended = Trigger.triggerSuspended;

        // Show the icon only while no system UI visibility flags are set.
        int icon_visibility = visibility != 0 ? View.INVISIBLE : View.VISIBLE;
        this.view.setVisibility(icon_visibility);
    }
}
