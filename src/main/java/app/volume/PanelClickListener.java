package app.volume;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.DeferredActionRunnable;

import helpers.ChooserViewHelper;
import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.Trigger;

/**
 * Shared click handler; kind selects the behaviour and how target, textView and view are cast. 0
 * cancels the input frame and anything else toggles the floating trigger.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final Object target;
    public final TextView textView;
    public final View view;
    public final int kind;

    public PanelClickListener(Object target, TextView textView, View view, int kind) {
        this.kind = kind;
        this.target = target;
        this.textView = textView;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        View boundView = this.view;
        TextView textField = this.textView;
        Object target = this.target;
        switch (kind) {
            case 0:
                // Cancel path: unlike the done action, nothing is submitted.
                OwnerListener ownerListener = (OwnerListener) target;
                EditText      editText      = (EditText) textField;
                View          frame         = (FrameLayout) boundView;

                PanelOwner panelOwner = ownerListener.panelOwner;
                ChooserViewHelper.hideKeyboard(panelOwner.host.activityRef.get().context, editText);
                frame.setVisibility(8);
                frame.clearFocus();

                PanelHost panelHost = panelOwner.host;
                if (panelHost.activityRef.get().keyboardNavigation) {
                    TextView textView2 = panelHost.activityRef.get().modeButton;
                    textView2.setFocusable(true);
                    textView2.requestFocus();
                    panelHost.activityRef.get().contentView.setFocusable(true);
                }
                break;
            default:
                VolumePanelMain volumePanelMain = (VolumePanelMain) target;
                ImageView       floatView       = (ImageView) boundView;
                Intent serviceIntent = new Intent(volumePanelMain, Trigger.class);
                // Turning the trigger on needs both the overlay and the access permission; turning
                // it off needs neither.
                if (!VolumePanelMain.triggerEnabled) {
                    if (!volumePanelMain.isRewarded || !volumePanelMain.notificationPolicyGranted) {
                        // Missing permissions: send the user to the permissions screen first.
                        Intent permissionsIntent = new Intent(volumePanelMain, Permissions.class);
                        // The flag value is passed through unchanged as given.
                        permissionsIntent.addFlags(335544320);
                        permissionsIntent.putExtra("NEW", true);
                        permissionsIntent.putExtra("OVERRIDE", false);
                        permissionsIntent.putExtra("BLACKLIST", false);
                        permissionsIntent.putExtra("CAST", false);
                        volumePanelMain.startActivity(permissionsIntent);
                        volumePanelMain.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        // On API 26 and above, a background app must start its service with
                        // startForegroundService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            volumePanelMain.startForegroundService(serviceIntent);
                        } else {
                            volumePanelMain.startService(serviceIntent);
                        }
                        // The flag is flipped and saved only after the service call, so a redirect
                        // to the permissions screen leaves the setting unchanged.
                        VolumePanelMain.triggerEnabled ^= true;
                        volumePanelMain.prefs.edit().putBoolean("floatingTrigger", VolumePanelMain.triggerEnabled).apply();
                    }
                } else {
                    volumePanelMain.stopService(serviceIntent);
                    VolumePanelMain.triggerEnabled ^= true;
                    volumePanelMain.prefs.edit().putBoolean("floatingTrigger", VolumePanelMain.triggerEnabled).apply();
                }
                // The label is shown only while the trigger is on and labels are not hidden.
                textField.setVisibility(!volumePanelMain.buttonOverrideAvailable && VolumePanelMain.triggerEnabled ? 0 : 8);
                volumePanelMain.applyIconTint(VolumePanelMain.triggerEnabled, floatView);
                if (VolumePanelMain.triggerEnabled) {
                    VolumePanelMain.triggerEnabled = true;
                    volumePanelMain.refreshPanel();
                    // A delayed action is posted 2500 ms after enabling, on a Handler bound to the
                    // calling thread's looper.
                    new Handler().postDelayed(new DeferredActionRunnable(3, volumePanelMain), 2500L);
                }
                volumePanelMain.findViewById(R.id.trigSets).setVisibility(VolumePanelMain.triggerEnabled ? 0 : 8);
                break;
        }
    }
}
