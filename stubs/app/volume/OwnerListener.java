package app.volume;

/**
 * Part of the file chooser stand-in ({@link FilePicker}): the new-folder input, as its done, OK
 * and cancel handlers hold it.
 */
public final class OwnerListener {
    public final PanelOwner panelOwner;

    public OwnerListener(PanelOwner panelOwner) {
        this.panelOwner = panelOwner;
    }
}
