package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.QSAccService;

/**
 * Switch handler of the settings screen; each mode stores one key: 0 enableNotif, 1 firstClick,
 * 2 showShot, 3 showVp, 4 fillVertically, 5 clickTrig, 6 dimBehind, 8 showMediaControllerAdv.
 * Mode 7 (animateSeek) is a Pro option and stores nothing.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VolumePanelMain main;
    public final int mode;

    public SettingsCheckListener(VolumePanelMain main, int mode) {
        this.main = main;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final VolumePanelMain p = main;
        // Every case stores the new state straight away; no case reverts the switch.
        switch (mode) {
            case 0:
                PrefTextCalls.putBoolean(p.prefs, "enableNotif", isChecked);
                break;
            case 1:
                PrefTextCalls.putBoolean(p.prefs, "firstClick", isChecked);
                // The accessibility service reads the key options when it is started again; a
                // failure to start it leaves the stored value in place.
                try {
                    p.startService(new Intent(p, QSAccService.class));
                } catch (Exception ignored) {
                }
                break;
            case 2:
                PrefTextCalls.putBoolean(p.prefs, "showShot", isChecked);
                break;
            case 3:
                PrefTextCalls.putBoolean(p.prefs, "showVp", isChecked);
                break;
            case 4:
                PrefTextCalls.putBoolean(p.prefs, "fillVertically", isChecked);
                break;
            case 5:
                PrefTextCalls.putBoolean(p.prefs, "clickTrig", isChecked);
                break;
            case 6:
                PrefTextCalls.putBoolean(p.prefs, "dimBehind", isChecked);
                // Turning dimming on asks how dark, stored as "dimLevel" (0.4 until set).
                if (isChecked) {
                    // dimBehind is already stored before the dialog opens, so it stays on whatever
                    // happens in the dialog.
                    showDimDialog(p);
                }
                // Turning dimming off leaves "dimLevel" as it was, so the next time it is turned
                // on the slider starts from the old level.
                break;
            case 7:
                // Animated gradients belong to the Pro app: the switch only shows the upsell.
                p.showProDialog();
                break;
            // Any mode outside 0 to 7 lands here, not just 8.
            default:
                PrefTextCalls.putBoolean(p.prefs, "showMediaControllerAdv", isChecked);
                break;
        }
    }

    /**
     * Opens the dim level dialog, with the slider and the label both set to the stored level.
     */
    private static void showDimDialog(VolumePanelMain p) {
        // The stored fraction is shown as a whole percentage: 0.4 becomes 40, and the cast
        // truncates, so 0.555 shows as 55.
        int level = (int) (p.prefs.getFloat("dimLevel", 0.4F) * 100);
        View lay = PanelOptionClickListener.seekDialog(p, 100, level, 11, 7);
        TextView text = lay.findViewById(R.id.value);
        // The label shows the current level before the slider is first moved.
        text.setText(p.getResources().getString(R.string.dim_amount, level));
        ((SeekBar) lay.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new DimLevelSeekListener(p, text));
    }
}
