package volumepanel.listeners;

import android.view.View;
import android.widget.ImageView;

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
        // Show the icon only while no system UI visibility flags are set.
        this.view.setVisibility(visibility != 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
