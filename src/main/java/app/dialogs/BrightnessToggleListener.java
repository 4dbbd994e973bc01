/*
 * Checked-change listener for the brightness panel option. On each change it first checks the
 * write-settings permission and, if that is missing, shows a dialog whose yes button goes to
 * DialogActionListener mode 1 and whose no button goes to DialogDismissClickListener mode 3. It
 * then reads the device's maximum brightness from the platform config resource and stores it as
 * "maxBrightness" when it passes a filter. Finally it stores the switch state and shows or hides
 * the label and checkbox to match modeSwitch.
 */
package app.dialogs;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.volumepanel.util.DialogFactory;
import app.volumepanel.util.VolPanelUtils;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import androidx.appcompat.content.res.AppCompatResources;

public final class BrightnessToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckBox checkBox;
    private final TextView label;
    private final VolumePanelMain main;
    private final SwitchMaterial modeSwitch;

    public BrightnessToggleListener(VolumePanelMain volumePanelMain, TextView view, SwitchMaterial switchMaterial, CheckBox checkBox) {
        this.main = volumePanelMain;
        this.label = view;
        this.modeSwitch = switchMaterial;
        this.checkBox = checkBox;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Brightness control needs the write-settings permission; ask for it first
        if (!Settings.System.canWrite(this.main)) {
            Dialog dialog = DialogFactory.createCustomDialog(this.main, AppCompatResources.getDrawable(this.main, R.drawable.ic_settings_black_24dp), this.main.getString(R.string.additonal_perms_req), this.main.getString(R.string.system_perms_message) + "\n" + this.main.getString(R.string.press_back), this.main.getString(R.string.proceed), this.main.getString(R.string.cancel), null, false);
            ((TextView) dialog.findViewById(R.id.yesButton)).setOnClickListener(new DialogActionListener(this.main, dialog, 1));
            ((TextView) dialog.findViewById(R.id.noButton)).setOnClickListener(new DialogDismissClickListener(dialog, 3));
            // The dialog does not block this method: the code below still runs and stores the
            // setting whether or not permission is later granted.
            dialog.show();
        }
        // When nothing is stored yet, the value from VolPanelUtils.getPowerBrightnessOn is used
        // for the comparison below.
        int storedMax = this.main.prefs.getInt("maxBrightness", VolPanelUtils.getPowerBrightnessOn(this.main));
        // getIdentifier returns 0 when the platform has no such resource, so the id is checked
        // before getInteger. A missing resource or a value of 0 falls back to 255.
        int identifier = this.main.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        if (identifier > 0 && this.main.getResources().getInteger(identifier) != 0) {
            identifier = this.main.getResources().getInteger(identifier);
        } else {
            identifier = 255;
        }
        // A maximum is written only when it is not 255, is above 50 and differs from the stored
        // one. For example, a device maximum of 4095 with 255 stored is saved, while 255 or 40 is
        // skipped.
        if (!(identifier == 255 || identifier <= 50 || identifier == storedMax)) {
            PrefTextCalls.putInt(this.main.prefs, "maxBrightness", identifier);
        }
        PrefTextCalls.putBoolean(this.main.prefs, "showbrightPanel", isChecked);
        // Both views follow modeSwitch's current state rather than the isChecked argument.
        this.label.setVisibility(this.modeSwitch.isChecked() ? View.VISIBLE : View.GONE);
        this.checkBox.setVisibility(this.modeSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}
