package app.volume;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import helpers.ChooserViewHelper;

/**
 * Shows the bottom panel and reserves room for it under the content view, deferring to a pre-draw
 * listener until the panel has been measured.
 */
public final class LayoutRunnable implements Runnable {
    public final PanelHost host;
    public final IntHolder holder;

    public LayoutRunnable(PanelHost host, IntHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final void run() {
        PanelHost panelHost = this.host;
        // A zero height means no layout pass yet, so the margin below would be 0; the work is
        // handed to LayoutPreDrawListener instead.
        if (panelHost.activityRef.get().bottomPanel.getHeight() == 0) {
            // Not laid out yet: finish the work once it is about to be drawn.
            ViewTreeObserver viewTreeObserver =
                panelHost.activityRef.get().bottomPanel.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(
                new LayoutPreDrawListener(this, viewTreeObserver));
        } else {
            int p = ChooserViewHelper.getListScrollY(panelHost.activityRef.get().contentView);
            // The offset is stored for the caller before the panel changes visibility.
            this.holder.value = p;
            panelHost.activityRef.get().bottomPanel.setVisibility(0);
            panelHost.activityRef.get().bottomPanel.requestFocus();
            // Only a FrameLayout parent stacks the panel over the content, so only then does the
            // content need a bottom margin equal to the panel height.
            if (panelHost.activityRef.get().bottomPanel.getParent() instanceof FrameLayout) {
                ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) panelHost.activityRef.get().contentView.getLayoutParams();
                layoutParams.bottomMargin =
                    panelHost.activityRef.get().bottomPanel.getHeight();
                panelHost.activityRef.get().contentView.setLayoutParams(layoutParams);
            }
        }
    }
}
