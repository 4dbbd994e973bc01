package app.volumepanel.util;

/**
 * What a preset swatch of the colour picker calls with its colour (the Preset*ColorClickListener
 * classes); ColorPickerDialog implements it.
 */
public interface IndexedAction {
    /**
     * Receives the colour of the swatch that was tapped.
     */
    void perform(int color);
}
