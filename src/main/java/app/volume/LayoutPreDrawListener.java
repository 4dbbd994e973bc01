package app.volume;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import helpers.ChooserViewHelper;

/**
 * One-shot pre-draw hook that finishes the panel layout once the bottom panel has a measured
 * height.
 */
public final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final LayoutRunnable layoutRunnable;
    public final ViewTreeObserver observer;

    public LayoutPreDrawListener(LayoutRunnable layoutRunnable, ViewTreeObserver observer) {
        this.layoutRunnable = layoutRunnable;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        LayoutRunnable layoutRunnable = this.layoutRunnable;
        PanelHost   panelHost   = layoutRunnable.host;

        // Skip drawing until the bottom panel has a real height.
        if (panelHost.activityRef.get().bottomPanel.getHeight() <= 0) {
            return false;
        }

        // Detach before doing the work so the margin change below cannot trigger this listener a
        // second time.
        this.observer.removeOnPreDrawListener(this);

        int p = ChooserViewHelper.getListScrollY(panelHost.activityRef.get().contentView);
        LayoutRunnable outer = layoutRunnable;
        outer.holder.value = p;

        // The margin trick only applies when the panel overlays the content in a FrameLayout;
        // other parents lay the two out themselves.
        if (panelHost.activityRef.get().bottomPanel.getParent() instanceof FrameLayout) {
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) panelHost.activityRef.get().contentView.getLayoutParams();
            layoutParams.bottomMargin =
                panelHost.activityRef.get().bottomPanel.getHeight();
            panelHost.activityRef.get().contentView.setLayoutParams(layoutParams);
        }

        panelHost.activityRef.get().bottomPanel.setVisibility(0);
        panelHost.activityRef.get().bottomPanel.requestFocus();
        return true;
    }
}
