package app.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import app.volumepanel.util.RepeatTouchListener;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Buttons of the settings screen's dialogs; the mode picks the action: 0 opens the fill options
 * from the slider style dialog, 1 confirms the system slider, 2 cancels the device admin request.
 * Not to be confused with app.volume.DialogClickListener, the restore and file chooser handler.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final VolumePanelMain main;
    public final Dialog dialog;
    public final int mode;

    public DialogClickListener(VolumePanelMain main, Dialog dialog, int mode) {
        this.main = main;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = main;
        switch (mode) {
            case 0: {
                // The slider style dialog closes first; the fill dialog replaces it.
                dialog.dismiss();
                Dialog fill = new Dialog(p);
                // Same window as the other seek dialogs: only the layout shows, nothing is dimmed.
                Objects.requireNonNull(fill.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                Objects.requireNonNull(fill.getWindow()).setDimAmount(0);
                Objects.requireNonNull(fill.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                // Inflated without a parent, so the root's own layout parameters are dropped; the
                // parameters below supply the size.
                View lay = p.getLayoutInflater().inflate(R.layout.seek_dialog_fill, null);
                fill.addContentView(lay, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Fill width in percent of the slider; the merge switches of the screen follow it.
                int width = p.prefs.getInt("fillWidth", 90);
                TextView widthText = lay.findViewById(R.id.value);
                widthText.setText(p.getResources().getString(R.string.fill_level, width));
                SeekBar widthBar = lay.findViewById(R.id.seekbar);
                // Width runs from 0 to 100 percent.
                widthBar.setMax(100);
                // Progress is set before the listener, so opening the dialog writes nothing.
                widthBar.setProgress(width);
                lay.findViewById(R.id.minus).setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(widthBar, 12)));
                lay.findViewById(R.id.plus).setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(widthBar, 9)));
                SwitchMaterial mergeIcons = p.findViewById(R.id.mergeIcons);
                SwitchMaterial mergeText = p.findViewById(R.id.mergeText);
                widthBar.setOnSeekBarChangeListener(new FillLevelListener(p, mergeIcons, mergeText, widthText));

                // Thickness of the fill's border.
                int border = p.prefs.getInt("fillboarder", 2);
                TextView borderText = lay.findViewById(R.id.value1);
                borderText.setText(p.getResources().getString(R.string.border_thickness, border));
                SeekBar borderBar = lay.findViewById(R.id.seekbar1);
                // Border thickness runs from 0 to 20; the default is 2.
                borderBar.setMax(20);
                borderBar.setProgress(border);
                lay.findViewById(R.id.minus1).setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(borderBar, 8)));
                lay.findViewById(R.id.plus1).setOnTouchListener(new RepeatTouchListener(new SeekStepListener(borderBar, 4)));
                borderBar.setOnSeekBarChangeListener(new BorderThicknessListener(p, borderText));

                // The fill keeps its own corner radius where it is set apart (horizontal or custom
                // size); otherwise it follows the slider's corner scale, and that is what the bar
                // changes (CornerScaleListener makes the same choice).
                boolean ownRadius = p.horizontal || p.customSize;
                // ownRadius picks the key, the default (20 or 30) and the label below.
                // CornerScaleListener must make the same choice, or the bar edits a value other
                // than the one it shows.
                int corners = ownRadius ? p.prefs.getInt("fillRadii", 20) : p.prefs.getInt("cornerScale", 30);
                TextView cornerText = lay.findViewById(R.id.valuea);
                cornerText.setText(p.getResources().getString(ownRadius ? R.string.corner_scale : R.string.background_corner_scale, corners));
                SeekBar cornerBar = lay.findViewById(R.id.seekbara);
                cornerBar.setMax(100);
                cornerBar.setProgress(corners);
                lay.findViewById(R.id.minusa).setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(cornerBar, 8)));
                lay.findViewById(R.id.plusa).setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(cornerBar, 5)));
                cornerBar.setOnSeekBarChangeListener(new CornerScaleListener(p, cornerText));
                // The corner scale is the corner radius row's, which opens only after its rewarded
                // ad (OptionClickListener 0): until then the bar is left out here too.
                if (!ownRadius && !p.cornerScalesShown) {
                    // The bar's parent row is hidden along with the text, so that no empty row is
                    // left behind.
                    cornerText.setVisibility(View.GONE);
                    ((View) cornerBar.getParent()).setVisibility(View.GONE);
                }

                lay.findViewById(R.id.close).setOnClickListener(new DialogDismissClickListener(fill, 0));
                // Tapping outside closes the dialog as well as the close button.
                fill.setCanceledOnTouchOutside(true);
                fill.show();
                break;
            }
            case 1:
                // Proceed on the system slider notice: only now is the slider shown.
                p.prefs.edit().putBoolean("showSysPanel", true).apply();
                dialog.dismiss();
                break;
            default:
                // Cancel on the keep-alive notice: no admin is requested, so the switch goes back
                // off.
                ((SwitchMaterial) p.findViewById(R.id.keepAlive)).setChecked(false);
                dialog.dismiss();
                break;
        }
    }
}
