package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PrefTextCalls;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.QSAccService;

/**
 * Two switches share this class, each with its own constructor: kind 0 the app exclusion switch
 * (blackListEnable), kind 1 the colour dialog's "thumb follows the gradient" switch (matchThumb).
 */
public final class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final VolumePanelMain main;
    /** Kind 0: whether usage access was granted when the screen was built. Kind 1: the gradient. */
    public final boolean flag;
    /** Kind 0: the exclusion summary. Kind 1: the thumb colour row. */
    public final TextView first;
    /** Kind 0: the "exclude apps" row. */
    public final TextView second;
    /** Kind 1: the spacer drawn before the thumb colour row. */
    public final ImageView spacer;

    /** Kind 0: the exclusion switch and the two rows it enables. */
    public SwitchToggleListener(VolumePanelMain main, boolean usageGranted, TextView summary, TextView exclude) {
        // Kind 0 always has both rows and never a spacer, so case 0 may use first and second.
        this.kind = 0;
        this.main = main;
        this.flag = usageGranted;
        this.first = summary;
        this.second = exclude;
        this.spacer = null;
    }

    /** Kind 1: the matchThumb switch, with the thumb colour row it hides. */
    public SwitchToggleListener(VolumePanelMain main, TextView thumbRow, ImageView spacer, boolean gradient) {
        // Kind 1 always has the thumb row and the spacer and never a second row, so the default
        // case may use first and spacer.
        this.kind = 1;
        this.main = main;
        this.flag = gradient;
        this.first = thumbRow;
        this.second = null;
        this.spacer = spacer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final VolumePanelMain p = main;
        switch (kind) {
            case 0:
                // Excluding apps needs usage access to tell which app is in front. Without it the
                // permission screen opens; it stores blackListEnable once access is granted.
                if (isChecked && !flag) {
                    Intent intent = new Intent(p, Permissions.class);
                    // NEW_TASK allows the start from this context. CLEAR_TOP reuses a Permissions
                    // screen that is already open instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NEW", false);
                    intent.putExtra("OVERRIDE", false);
                    // Only BLACKLIST is true, so the permission screen handles just the usage
                    // access case.
                    intent.putExtra("BLACKLIST", true);
                    intent.putExtra("CAST", false);
                    p.startActivity(intent);
                    p.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Without access, blackListEnable and both rows stay as they were.
                    break;
                }
                PrefTextCalls.putBoolean(p.prefs, "blackListEnable", isChecked);
                // The rows are enabled only while exclusion is on.
                first.setEnabled(isChecked);
                second.setEnabled(isChecked);
                // The accessibility service applies the exclusions and reads the key when it is
                // started again; a failure to start it leaves the stored value in place.
                try {
                    p.startService(new Intent(p, QSAccService.class));
                } catch (Exception ignored) {
                }
                break;
            // Any kind other than 0 is treated as the matchThumb switch.
            default:
                PrefTextCalls.putBoolean(p.prefs, "matchThumb", isChecked);
                // A thumb that follows the gradient has no colour of its own to pick (the rule of
                // showColourDialog).
                int visibility = flag && isChecked ? View.GONE : View.VISIBLE;
                first.setVisibility(visibility);
                spacer.setVisibility(visibility);
                break;
        }
    }
}
