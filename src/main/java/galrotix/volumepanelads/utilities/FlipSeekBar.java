package galrotix.volumepanelads.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The slider of each stream row in the horizontal panel layouts. The panel only uses the SeekBar
 * API on it (range, progress, listener, drawables, layout direction).
 */
public class FlipSeekBar extends AppCompatSeekBar {

    /**
     * This constructor is for creation from code; the layout inflater uses the two-argument one
     * below.
     */
    public FlipSeekBar(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this constructor when the slider is declared in a layout file, so
     * removing it breaks inflation.
     */
    public FlipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
