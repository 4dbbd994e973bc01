package app.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.Objects;

import app.volumepanel.util.ColorPickerDialog;
import app.volumepanel.util.SettingsBackup;
import dmax.dialog.SpotsDialog;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

/**
 * Buttons of three settings dialogs, each built by its own constructor: mode 2 the unlock prompt's
 * proceed (showAdPrompt), mode 0 the restore prompt's "theme only" (confirmRestore), mode 1 the
 * colour dialog's track colour row.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final VolumePanelMain main;
    public final Dialog dialog;
    public final int mode;
    /** Mode 2: the id of the locked option. */
    public final String adId;
    /** Mode 0: the backup file. */
    public final File file;
    /** Mode 1: the track colour's defaults; the first is used while none is stored. */
    public final int[] colors;

    /** Mode 2: the unlock prompt of the option adId. */
    public DialogActionClickListener(VolumePanelMain main, String adId, Dialog dialog, int mode) {
        this.main = main;
        this.adId = adId;
        this.file = null;
        this.dialog = dialog;
        this.colors = null;
        this.mode = mode;
    }

    /** Mode 0: restore only the theme from the backup file. */
    public DialogActionClickListener(VolumePanelMain main, File file, Dialog dialog, int mode) {
        this.main = main;
        this.adId = null;
        this.file = file;
        this.dialog = dialog;
        this.colors = null;
        this.mode = mode;
    }

    /** Mode 1: the slider track colour picker. */
    public DialogActionClickListener(VolumePanelMain main, Dialog dialog, int[] colors) {
        this.main = main;
        this.adId = null;
        this.file = null;
        this.dialog = dialog;
        this.colors = colors;
        this.mode = 1;
    }

    @Override
    public void onClick(View v) {
        final VolumePanelMain p = main;
        switch (mode) {
            case 0:
                // Only the theme keys of the file are taken; true relaunches the screen so that it
                // shows the restored theme.
                SettingsBackup.restoreSettings(p, Uri.fromFile(file), true);
                dialog.dismiss();
                break;
            case 1: {
                dialog.dismiss();
                // slideTintOffListener stores the colour and reopens the colour dialog.
                Dialog picker = new ColorPickerDialog(p, p.slideTintOffListener,
                        p.prefs.getInt("slideTintOff" + p.packageSuffix, colors[0]), p.getString(R.string.track_colour), true);
                Objects.requireNonNull(picker.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                picker.show();
                break;
            }
            default: {
                // The option unlocks when the rewarded ad's listener for that option sees the
                // reward; the listener also dismisses the spinner and opens the option.
                RewardedVideoAdListener listener;
                switch (adId) {
                    case "corner":
                        listener = p.cornerScalesAdListener;
                        break;
                    case "timeout":
                        listener = p.timeOutAdListener;
                        break;
                    case "size":
                        listener = p.sliderHeightAdListener;
                        break;
                    case "slider":
                        listener = p.sliderListener;
                        break;
                    case "background":
                        listener = p.backgroundListener2;
                        break;
                    default:
                        listener = p.iconListener;
                        break;
                }
                p.adConsent.setRewardedVideoAdListener(listener);
                p.loadingDialog = new SpotsDialog(p, R.style.CustomProgressApps);
                p.loadingDialog.show();
                p.adConsent.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
                dialog.dismiss();
                break;
            }
        }
    }
}
