package helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * Part of the file chooser stand-in (app.volume.FilePicker): its view helpers.
 */
public final class ChooserViewHelper {
    private ChooserViewHelper() {
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** How far the chooser's list is scrolled, in pixels. */
    public static int getListScrollY(View view) {
        ListView list = (ListView) view;
        View first = list.getChildAt(0);
        return first == null ? 0 : list.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
