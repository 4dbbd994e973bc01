package app.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the file chooser stand-in (app.volume.FilePicker): lets through the files with one of
 * the given names.
 */
public final class FileNameFilter implements FileFilter {
    private final List<String> names;

    public FileNameFilter(String[] names) {
        this.names = Arrays.asList(names);
    }

    @Override
    public boolean accept(File file) {
        return names.contains(file.getName());
    }
}
