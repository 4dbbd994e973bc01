package volumepanel.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import galrotix.volumepanelads.activities.DesignPresets;

/**
 * Proceed button of the design-preset overwrite dialog: writes the preset that the tapped row
 * put into the activity's fields, under the keys DesignPresets reads them from, then closes the
 * dialog and returns to the main screen as Done does. kind is DesignPresets.DEFAULT_VALUE, the
 * only caller.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final DesignPresets activity;
    public final Dialog dialog;
    public final int kind;

    public DialogActionClickListener(DesignPresets activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        DesignPresets p = activity;
        SharedPreferences.Editor editor = p.prefs.edit();
        editor.putBoolean("bottom", p.bottomPanel);
        editor.putBoolean("hideSets", p.hideSets);
        editor.putBoolean("shortcutsBelow", p.shortcutsBelow);
        editor.putBoolean("horizontal", p.horizontal);
        editor.putBoolean("showLevel", p.showLevel);
        editor.putBoolean("mergePanel", p.mergePanel);
        editor.putBoolean("splitIcons", p.splitIcons);
        editor.putBoolean("fillStyle", p.fillStyle);
        editor.putBoolean("fillVertically", p.fillVertically);
        editor.putInt("fillWidth", p.fillWidth);
        editor.putBoolean("addBoarder", p.addBorder);
        editor.putInt("vol_boarder_thickness", p.volBorderThickness);
        editor.putInt("fillboarder", p.fillBorder);
        editor.putBoolean("mergeIcons", p.mergeIcons);
        editor.putInt("cornerScale", p.cornerScale);
        editor.putBoolean("flipIcons", p.flipIcons);
        editor.putInt("fillRadii", p.fillRadii);
        // The size belongs to the preset's own layout: the horizontal panel reads sliderHeightH,
        // the vertical one sliderWidth.
        editor.putInt(p.horizontal ? "sliderHeightH" : "sliderWidth", p.sliderSize);
        editor.apply();
        dialog.dismiss();
        p.onDonePressed(null);
    }
}
