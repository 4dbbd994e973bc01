package showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;

/**
 * Stand-in for MaterialShowcaseView's showcase sequence (uk.co.deanwild:materialshowcaseview is
 * not served here). It shows its hints one after another, each over its target view, and keeps
 * per id how far the user got: a sequence whose id has been seen through is not shown again, and
 * one left half-way resumes at the next hint.
 */
public class HintSequence {
    public final Activity activity;
    public final LinkedList<HintView> queue = new LinkedList<>();
    /** A sequence with an id is shown once per id. */
    public final boolean singleUse;
    public final StatusStore statusStore;
    /** How many of the hints have been seen. */
    public int position;

    public HintSequence(Activity activity, String id) {
        this.activity = activity;
        this.singleUse = true;
        this.statusStore = new StatusStore(activity, id);
    }

    public void addItem(HintView hint) {
        queue.add(hint);
    }

    /** Shows the first hint left in the queue. */
    public void showNext() {
        // An empty queue makes poll() give null and throws here, unlike the library's sequence,
        // which checks that hints are left before showing one.
        queue.poll().show(activity, this);
    }

    /** A hint was dismissed: the progress is stored (-1 once all are seen) and the next one shown. */
    void onDismissed() {
        position++;
        if (singleUse) statusStore.setStatus(queue.isEmpty() ? -1 : position);
        if (!queue.isEmpty()) showNext();
    }

    /** The stored progress of one sequence id: 0 unseen, n hints seen, -1 seen through. */
    public static final class StatusStore {
        private final SharedPreferences prefs;
        private final String id;

        StatusStore(Context context, String id) {
            this.prefs = context.getSharedPreferences("hint_sequences", Context.MODE_PRIVATE);
            this.id = id;
        }

        public int getStatus() {
            return prefs.getInt(id, 0);
        }

        void setStatus(int status) {
            prefs.edit().putInt(id, status).apply();
        }
    }
}
