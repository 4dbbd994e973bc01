package app.dialogs;

import android.view.View;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.Trigger;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Work posted for later; the mode picks the action and the type that target is cast to: 0, 1 and
 * 3 a VolumePanelMain, 2 a Trigger, 4 a VolumePanelHorizontal, 5 a View.
 */
public final class DeferredActionRunnable implements Runnable {
    /**
     * Any mode not handled below falls to the default branch, which casts target to View.
     */
    public final int mode;
    public final Object target;

    public DeferredActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Posted after the button override was switched: the key options of the behaviour
                // section follow the new state, as onResume lays them out.
                VolumePanelMain main = (VolumePanelMain) target;
                // When the override is not available, the stored preference is ignored and the
                // override counts as off.
                boolean override = main.buttonOverrideAvailable && main.prefs.getBoolean("buttonOverrideEnabled", false);
                // Key detection is only offered without the override, the override's own options
                // only with it.
                for (int id : new int[]{R.id.detectKeys, R.id.detectKeysSum}) {
                    // Each id must be in the current layout; findViewById returns null otherwise
                    // and this line throws.
                    main.findViewById(id).setVisibility(override ? View.GONE : View.VISIBLE);
                }
                for (int id : new int[]{R.id.showLock, R.id.ignoreVolD, R.id.ignoteVDLay, R.id.blockVolUpLP,
                        R.id.blockVolDownLPT, R.id.blockVolDownLP, R.id.invertButtons, R.id.firstClick}) {
                    main.findViewById(id).setVisibility(override ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case 1:
            case 3: {
                // 1: the new trigger colour has been shown for a while; 3: the trigger has just
                // been switched on. Either way the handle goes back to the preview tint while the
                // trigger options are open, and is marked for the refresh on leaving. Nothing
                // starts once the trigger has been switched off meanwhile.
                VolumePanelMain main = (VolumePanelMain) target;
                if (VolumePanelMain.triggerEnabled) {
                    // The handle keeps the preview tint only while the trigger options are
                    // expanded; when they are collapsed it gets false.
                    VolumePanelMain.previewTrigger = main.findViewById(R.id.triggerOpts).getVisibility() == View.VISIBLE;
                    main.scheduleTriggerRefresh();
                }
                break;
            }
            case 2: {
                // The handle was taken off the screen while an excluded app was in front; it
                // comes back at the same place. The service may have rebuilt or dropped the view
                // meanwhile, so a failed add is ignored.
                Trigger trigger = (Trigger) target;
                try {
                    trigger.windowManager.addView(trigger.triggerView, trigger.layoutParams);
                } catch (Exception ignored) {
                }
                // Cleared even when the add failed, so the suspension ends with this run either
                // way.
                Trigger.triggerSuspended = false;
                break;
            }
            case 4: {
                // The media session has ended, so the controller card would only show stale
                // metadata and buttons that control nothing.
                VolumePanelHorizontal panel = (VolumePanelHorizontal) target;
                // The flag is cleared before the card is hidden, so that a check made during the
                // hide already sees no controller.
                panel.hasActiveController = false;
                panel.panelView.findViewById(R.id.mediaController).setVisibility(View.GONE);
                break;
            }
            default:
                // The end of a section's collapse animation (VolumePanelMain.animateLayout), the
                // counterpart of PanelTask 0.
                ((View) target).setVisibility(View.GONE);
                break;
        }
    }
}
