/*
 * Handles clicks on the panel's option rows, with each row identified by the int mode. Two rows
 * build a slider dialog by hand: a transparent, undimmed Dialog holding an inflated layout,
 * repeating minus and plus buttons wired to step listeners, a SeekBar change listener that updates
 * the label, and a close button. Other rows open a background colour picker, a corner-scale dialog
 * or the mapper warning. The corner and colour rows show an ad prompt until their panel flag is
 * set.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import app.volumepanel.util.RepeatTouchListener;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

public final class OptionClickListener implements View.OnClickListener {
    public final int mode;
    public final VolumePanelMain panel;

    public OptionClickListener(VolumePanelMain panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = panel;
        switch (mode) {
            case 0:
                if (!p.cornerScalesShown) {
                    p.showAdPrompt("corner");
                } else {
                    p.cornerScaleDialog();
                }
                break;
            case 1:
                // Vibration duration is stored as an int defaulting to 30, and the label shows it
                // divided by 100f, so 30 reads as 0.3 and the bar maximum of 200 reads as 2.0.
                int value = p.prefs.getInt("vibeDuration", 30);
                Dialog dialog = new Dialog(p);
                // A ColorDrawable of 0 is fully transparent, and a dim amount of 0 leaves the
                // screen behind undarkened, so only the inflated layout is visible.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                View lay = p.getLayoutInflater().inflate(R.layout.seek_dialog, null);
                dialog.addContentView(lay, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView text = lay.findViewById(R.id.value);
                text.setText(p.getResources().getString(R.string.vibe_duration, value / 100f));
                text.setCompoundDrawables(null, null, null, null);
                text.setPadding(0, 0, 0, 0);
                SeekBar bar = lay.findViewById(R.id.seekbar);
                bar.setMax(200);
                bar.setProgress(value);
                ImageView minus = lay.findViewById(R.id.minus);
                // Held buttons repeat through RepeatTouchListener. Traced through the step
                // listeners, PosSeekStepListener mode 9 steps by -1 and VibeSeekStepListener mode
                // 6 steps by +1.
                minus.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(bar, 9)));
                ImageView plus = lay.findViewById(R.id.plus);
                plus.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(bar, 6)));
                bar.setOnSeekBarChangeListener(new VibeSeekListener(p, text));
                TextView close = lay.findViewById(R.id.close);
                close.setOnClickListener(new DialogDismissClickListener(dialog, 5));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case 2:
                // Case 2 reuses value, dialog, lay, text, bar, minus, plus and close, which are
                // declared in case 1. They are in scope here but not assigned, so each is assigned
                // before use, and case 1's declarations must stay where they are.
                String postfix;
                int def;
                // Horizontal layout reads key "VertPosH" with default 0, and vertical reads
                // "VertPos" with default 40. The same postfix is passed to VertPosLabelListener.
                if (p.horizontal) {
                    postfix = "H";
                    def = 0;
                } else {
                    postfix = "";
                    def = 40;
                }
                value = p.prefs.getInt("VertPos" + postfix, def);
                dialog = new Dialog(p);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
                Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                lay = p.getLayoutInflater().inflate(R.layout.seek_dialog_vert, null);
                dialog.addContentView(lay, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                text = lay.findViewById(R.id.value);
                // The horizontal label reuses the margin string with " dp" replaced by "%".
                // replaceAll treats " dp" as a regex, but it has no special characters, so it
                // matches literally.
                if (!p.horizontal)
                    text.setText(p.getResources().getString(R.string.ver_pos, value));
                else
                    text.setText(p.getResources().getString(R.string.margin, value).replaceAll(" dp", "%"));
                SwitchMaterial bottomSwitch = lay.findViewById(R.id.bottom);
                bottomSwitch.setChecked(p.prefs.getBoolean("bottom", false));
                bottomSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(p, bottomSwitch, 6));
                // The bottom switch is loaded and wired in both orientations but is visible only
                // in horizontal mode.
                if (!p.horizontal)
                    bottomSwitch.setVisibility(View.GONE);
                bar = lay.findViewById(R.id.seekbar);
                // Position is limited to 0..100. Minus steps by -1 through IconSeekStepListener
                // mode 4, and plus steps by +1 through PosSeekStepListener mode 7.
                bar.setMax(100);
                bar.setProgress(value);
                minus = lay.findViewById(R.id.minus);
                minus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(bar, 4)));
                plus = lay.findViewById(R.id.plus);
                plus.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(bar, 7)));
                bar.setOnSeekBarChangeListener(new VertPosLabelListener(p, postfix, text));
                close = lay.findViewById(R.id.close);
                close.setOnClickListener(new DialogDismissClickListener(dialog, 5));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case 3:
                // Mode 3 and any unlisted mode both show the mapper warning.
                p.showMapperWarning();
                break;
            case 4:
                if (!p.alarmPanelShown) {
                    p.showAdPrompt("background");
                } else {
                    // Gradient mode needs both gradientBack and addBoarder to be true.
                    boolean gradient = p.prefs.getBoolean("gradientBack", false) && p.prefs.getBoolean("addBoarder", false);
                    // In gradient mode the panel's own backgroundColor field is rewritten with
                    // alpha 255 and the same RGB, so 0x80FF0000 becomes 0xFFFF0000. The last
                    // picker argument is false exactly in this case.
                    if (gradient)
                        p.backgroundColor = Color.argb(255, Color.red(p.backgroundColor), Color.green(p.backgroundColor), Color.blue(p.backgroundColor));
                    dialog = new ColorPickerDialog(p, p.backgroundListener, p.backgroundColor, p.getString(R.string.background_colour), !gradient);
                    Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();
                }
                break;
            default:
                p.showMapperWarning();
                break;
        }
    }
}
