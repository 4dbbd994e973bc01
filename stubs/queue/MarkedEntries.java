package queue;

import android.util.SparseArray;

import java.io.File;

/**
 * Part of the file chooser stand-in (app.volume.FilePicker): the entries marked in delete mode,
 * by their place in the list.
 */
public final class MarkedEntries {
    public final SparseArray<File> items = new SparseArray<>();
}
