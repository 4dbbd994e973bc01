package app.volumepanel.util;

/**
 * What a preset swatch of the colour picker calls with its colour (the Preset*ColorClickListener
 * classes); ColorPickerDialog implements it.
 */
public interface SwatchTarget {
    void perform(int color);
}
