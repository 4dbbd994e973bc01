package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import app.volumepanel.util.RepeatTouchListener;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.AppBlacklist;

/**
 * Rows of the settings screen; the mode picks what the row opens: 0 the margin, 1 the trigger's
 * vertical position, 2 the slider size (behind a rewarded ad), 3 the battery optimisation
 * settings, 4 the slider style, 5 the trigger colour, 6 the level text colour, 7 the app
 * exclusions, 8 the preview.
 */
public final class PanelOptionClickListener implements View.OnClickListener {
    public final VolumePanelMain main;
    public final int mode;

    public PanelOptionClickListener(VolumePanelMain main, int mode) {
        this.main = main;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = main;
        switch (mode) {
            case 0: {
                // The panel's distance from the screen edge, in dp.
                int margin = p.prefs.getInt("marginval", 0);
                // Margin runs from 0 to 100.
                View lay = seekDialog(p, 100, margin, 8, 5);
                TextView text = lay.findViewById(R.id.value);
                text.setText(p.getResources().getString(R.string.margin, margin));
                ((SeekBar) lay.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new MarginSeekListener(p, text));
                break;
            }
            case 1: {
                // The trigger's height on the screen, in percent; the summary shows 50 until set.
                int position = p.prefs.getInt("VertposTrig", 50);
                View lay = seekDialog(p, 100, position, 11, 7);
                TextView text = lay.findViewById(R.id.value);
                text.setText(p.getResources().getString(R.string.ver_pos, position));
                ((SeekBar) lay.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new VertPosSeekListener(p, text));
                break;
            }
            case 2:
                // Unlocked for this screen only by a watched rewarded ad (sliderHeightAdListener).
                if (p.sliderHeightShown) {
                    p.showSliderSizeDialog();
                } else {
                    p.showAdPrompt("size");
                }
                break;
            case 3:
                // The row shows only while the system restricts the app in the background.
                try {
                    p.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(p, R.string.not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                p.showSliderStyleDialog();
                break;
            case 5: {
                // triggerColour is the value for the current theme; DarkThemeListener reloads it
                // on a theme switch.
                Dialog picker = new ColorPickerDialog(p, p.trigColorListener, p.triggerColour, p.getString(R.string.trigger_colour), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            }
            case 6: {
                // The level text colour is for the current theme. Its default depends on the fill
                // style and was worked out when the theme was last loaded.
                Dialog picker = new ColorPickerDialog(p, p.textColourListener, p.levelTextColour, p.getString(R.string.level_colour), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            }
            case 7:
                p.startActivity(new Intent(p, AppBlacklist.class));
                break;
            // Mode 8 and any unlisted mode open the preview.
            default:
                p.doPreview(v);
                break;
        }
    }

    /**
     * Shows a seek_dialog with the bar set to value before any listener is attached, so opening it
     * stores nothing; minus and plus step by one through PosSeekStepListener and
     * VibeSeekStepListener in the given modes. Returns the layout for the caller's label and
     * listener.
     */
    static View seekDialog(VolumePanelMain p, int max, int value, int minusMode, int plusMode) {
        Dialog dialog = new Dialog(p);
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        View lay = p.getLayoutInflater().inflate(R.layout.seek_dialog, null);
        dialog.addContentView(lay, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SeekBar bar = lay.findViewById(R.id.seekbar);
        bar.setMax(max);
        bar.setProgress(value);
        lay.findViewById(R.id.minus).setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(bar, minusMode)));
        lay.findViewById(R.id.plus).setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(bar, plusMode)));
        // With no buttons of its own, the dialog closes only through this close button or a tap
        // outside.
        lay.findViewById(R.id.close).setOnClickListener(new DialogDismissClickListener(dialog, 5));
        dialog.setCanceledOnTouchOutside(true);
        // Shown before the caller sets the label, so the text is filled in right after the dialog
        // appears.
        dialog.show();
        return lay;
    }
}
