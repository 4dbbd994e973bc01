package volumepanel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A slide of the intro activities that shows one layout, named by the argument "layoutResId".
 * The layout's android:onClick handlers are methods of the hosting activity.
 */
public final class LayoutFragment extends Fragment {

    /**
     * The id is kept in the arguments rather than a field, so a fragment the system recreates
     * still knows its layout.
     */
    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(requireArguments().getInt("layoutResId"), container, false);
    }
}
