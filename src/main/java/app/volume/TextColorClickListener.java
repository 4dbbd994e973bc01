package app.volume;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fileops.FileUtils;
import queue.MarkedEntries;

/**
 * Button handler that either acts on the current selection (mode 2) or toggles mode 1 on and off.
 */
public final class TextColorClickListener implements View.OnClickListener {
    public final PanelOwner host;
    public final Runnable callback;
    public final Button button;
    public final int textColor;

    public TextColorClickListener(PanelOwner host, Runnable callback, Button button, int textColor) {
        this.host = host;
        this.callback = callback;
        this.button = button;
        this.textColor = textColor;
    }

    @Override
    public final void onClick(View view) {
        PanelOwner panelOwner = this.host;
        // The callback always runs first, whichever branch follows.
        this.callback.run();

        PanelHost panelHost = panelOwner.host;
        if (panelHost.activityRef.get().selectionMode == 2) {
            // Mode 2: handle every selected file, then leave selection mode.
            MarkedEntries downloadQueue = panelHost.activityRef.get().markedEntries;
            // Files are copied out of the queue before the loop, because the queue is cleared
            // afterwards.
            ArrayList <File> files = new ArrayList <> ();
            int i = 0;
            while (true) {
                SparseArray sparseArray = downloadQueue.items;
                if (i >= sparseArray.size()) {
                    break;
                }
                files.add((File) sparseArray.valueAt(i));
                i++;
            }

            boolean canDelete = true;
            for (File file : files) {
                // Every file is recorded in fileMap even after a delete has failed.
                panelHost.activityRef.get().fileMap.put(file.getAbsolutePath(), file);
                // After the first IOException, deletion stops for the remaining files, so at most
                // one error toast is shown.
                if (canDelete) {
                    try {
                        FileUtils.delete(file);
                    } catch (IOException e) {
                        Toast.makeText(
                            panelHost.activityRef.get().context, e.getMessage(), 1).show();
                        canDelete = false;
                    }
                }
            }

            // Clearing the queue, hiding the bar and resetting the mode happen even when a delete
            // failed.
            panelHost.activityRef.get().markedEntries.items.clear();
            panelHost.activityRef.get().selectionBar.setVisibility(4);
            panelHost.activityRef.get().selectionMode = 0;
            panelHost.activityRef.get().refresh();
        } else {
            // Flips between 0 and 1; any other value also becomes 1.
            panelHost.activityRef.get().selectionMode = (panelHost.activityRef.get().selectionMode == 1) ? 0 : 1;
            // The updater is created once and reused, so later button or colour arguments are
            // ignored.
            if (panelHost.activityRef.get().modeUpdater == null) {
                panelHost.activityRef.get().modeUpdater =
                    new TextColorRunnable(panelOwner, this.button, this.textColor);
            }
            panelHost.activityRef.get().modeUpdater.run();
        }
    }
}
