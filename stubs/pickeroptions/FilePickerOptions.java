package pickeroptions;

/**
 * Part of the file chooser stand-in (app.volume.FilePicker): the labels of its buttons and of
 * its options panel.
 */
public class FilePickerOptions {
    public String select = "Select";
    public String options = "Options";
    public String newFolder = "New folder";
    public String folderName = "Folder name";
    public String delete = "Delete";
    public String deleteHint = "Tap Delete again to delete the marked entries";
}
