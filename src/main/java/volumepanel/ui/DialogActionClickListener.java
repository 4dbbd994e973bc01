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
        // All keys go through one editor and one apply, so the preset is written as a whole.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("bottom", activity.bottomPanel);
        editor.putBoolean("hideSets", activity.hideSets);
        editor.putBoolean("shortcutsBelow", activity.shortcutsBelow);
        editor.putBoolean("horizontal", activity.horizontal);
        editor.putBoolean("showLevel", activity.showLevel);
        editor.putBoolean("mergePanel", activity.mergePanel);
        editor.putBoolean("splitIcons", activity.splitIcons);
        editor.putBoolean("fillStyle", activity.fillStyle);
        editor.putBoolean("fillVertically", activity.fillVertically);
        editor.putInt("fillWidth", activity.fillWidth);
        // These key spellings must match the names the readers use, so they stay as written.
        editor.putBoolean("addBoarder", activity.addBorder);
        editor.putInt("vol_boarder_thickness", activity.volBorderThickness);
        editor.putInt("fillboarder", activity.fillBorder);
        editor.putBoolean("mergeIcons", activity.mergeIcons);
        editor.putInt("cornerScale", activity.cornerScale);
        editor.putBoolean("flipIcons", activity.flipIcons);
        editor.putInt("fillRadii", activity.fillRadii);
        // The size belongs to the preset's own layout: the horizontal panel reads sliderHeightH,
        // the vertical one sliderWidth.
        editor.putInt(activity.horizontal ? "sliderHeightH" : "sliderWidth", activity.sliderSize);
        editor.apply();
        dialog.dismiss();
        // apply updates the in-memory prefs at once, so the main screen reached here already reads
        // the new preset. The view argument is null.
        activity.onDonePressed(null);
    }
}
