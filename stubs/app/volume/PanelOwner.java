package app.volume;

/**
 * Part of the file chooser stand-in ({@link FilePicker}): the options panel, as its delete button
 * holds it.
 */
public final class PanelOwner {
    public final PanelHost host;

    public PanelOwner(PanelHost host) {
        this.host = host;
    }
}
