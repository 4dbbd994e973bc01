package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Buttons of the settings screen's dialogs; the mode picks the action: 0 the Pro upsell's
 * proceed, 1 and 6 rate the app, 2 the colour dialog's thumb or fill border colour, 3 the border
 * dialog's colour, 4 the system slider notice's cancel.
 */
public final class PanelActionClickListener implements View.OnClickListener {
    public final VolumePanelMain main;
    public final Dialog dialog;
    public final int mode;

    public PanelActionClickListener(VolumePanelMain main, Dialog dialog, int mode) {
        this.main = main;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = main;
        // Mode 5 and any other unlisted mode fall to the default branch and open the store page.
        switch (mode) {
            case 0:
                // Pro is a separate app of the same developer, listed on the developer's store
                // page.
                dialog.dismiss();
                p.googlePlay(null);
                break;
            case 2: {
                // The colour dialog closes before the picker opens.
                dialog.dismiss();
                // A filled slider has a border around the fill where a thin slider has a thumb;
                // the row edits whichever the current style shows (see showColourDialog).
                ColorPickerDialog picker = p.fillStyle
                        ? new ColorPickerDialog(p, p.fillBoarderTintListener,
                        p.prefs.getInt("vol_fill_boarder_tint" + p.packageSuffix, p.accentColor), p.getString(R.string.border_colour), true)
                        : new ColorPickerDialog(p, p.thumbTintListener,
                        p.prefs.getInt("thumbTint" + p.packageSuffix, p.accentColor), p.getString(R.string.thumb), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            }
            case 3: {
                dialog.dismiss();
                // boarderListener reopens the border dialog with the picked colour.
                ColorPickerDialog picker = new ColorPickerDialog(p, p.boarderListener, p.boarderColour,
                        p.getString(R.string.border_colour), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            }
            case 4:
                // Unchecking runs PanelToggleListener 0 again, which stores showSysPanel false.
                ((SwitchMaterial) p.findViewById(R.id.showSys)).setChecked(false);
                dialog.dismiss();
                break;
            default: {
                // Modes 1 (about) and 6 (rating prompt): the app's own store page.
                dialog.dismiss();
                Intent rate = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://store.example/apps/details?id=" + p.getPackageName()));
                // The store page opens in its own task.
                rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    p.startActivity(rate);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(p, R.string.not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
