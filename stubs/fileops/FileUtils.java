package fileops;

import java.io.File;
import java.io.IOException;

/**
 * Part of the file chooser stand-in (app.volume.FilePicker): deletes a marked file, or a folder
 * with all it holds.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        if (!file.delete()) throw new IOException("Couldn't delete " + file.getPath());
    }
}
