package app.volume;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import helpers.ChooserViewHelper;
import app.volumepanel.util.SettingsBackup;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.importConfig;

/**
 * Shared click handler; kind picks how target, data and callback are cast. 0 submits the input
 * field, 1 imports a file into VolumePanelMain, and anything else imports into importConfig.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object target;
    public final Object data;
    public final KeyEvent.Callback callback;
    public final int kind;

    public DialogClickListener(Object target, Object data, KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        KeyEvent.Callback boundView = this.callback;
        Object dataObj = this.data;
        Object targetObj = this.target;
        switch (kind) {
            case 0:
                OwnerListener ownerListener = (OwnerListener) targetObj;
                EditText      editText      = (EditText) dataObj;
                View          frame         = (FrameLayout) boundView;

                PanelOwner panelOwner = ownerListener.panelOwner;
                ChooserViewHelper.hideKeyboard(panelOwner.host.activityRef.get().context, editText);

                PanelHost panelHost = panelOwner.host;
                panelHost.activityRef.get().submitInput(editText.getText().toString());

                // The keyboard is hidden again after submitting, as submitInput may have changed
                // focus.
                ChooserViewHelper.hideKeyboard(panelHost.activityRef.get().context, editText);

                frame.setVisibility(View.GONE);
                frame.clearFocus();

                if (panelHost.activityRef.get().keyboardNavigation) {
                    TextView textView = panelHost.activityRef.get().modeButton;
                    textView.setFocusable(true);
                    textView.requestFocus();
                    panelHost.activityRef.get().contentView.setFocusable(true);
                }
                break;

            case 1:
                VolumePanelMain volumePanelMain = (VolumePanelMain) targetObj;
                File              file            = (File) dataObj;
                Dialog dialog          = (Dialog) boundView;

                SettingsBackup.importSettings(volumePanelMain, Uri.fromFile(file));
                dialog.dismiss();
                break;
            default:
                importConfig configActivity = (importConfig) targetObj;
                File              configFile     = (File) dataObj;
                Dialog dialog2        = (Dialog) boundView;

                SettingsBackup.importSettings(configActivity, Uri.fromFile(configFile));
                dialog2.dismiss();
                break;
        }
    }
}
