package app.volume;

import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import helpers.ChooserViewHelper;

/**
 * Handles the IME "done" key on the input field: submits the text, hides the input frame and
 * restores keyboard focus.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final OwnerListener parent;
    public final EditText editText;
    public final FrameLayout frame;

    public EditorActionListener(OwnerListener parent, EditText editText, FrameLayout frame) {
        this.parent = parent;
        this.editText = editText;
        this.frame = frame;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        OwnerListener ownerListener = this.parent;

        // 6 is the "done" IME action.
        if (actionId == 6) {
            PanelOwner panelOwner = ownerListener.panelOwner;
            ContextWrapper contextWrapper = panelOwner.host.activityRef.get().context;
            EditText editText = this.editText;
            // The keyboard is hidden before the frame becomes GONE while the EditText still holds
            // focus.
            ChooserViewHelper.hideKeyboard(contextWrapper, editText);

            PanelHost panelHost = panelOwner.host;
            panelHost.activityRef.get().submitInput(editText.getText().toString());

            View     view     = this.frame;
            view.setVisibility(8);
            view.clearFocus();

            // With keyboard navigation on, focus must move to a focusable view, or it is lost once
            // the frame is hidden.
            if (panelHost.activityRef.get().keyboardNavigation) {
                TextView textView2 = panelHost.activityRef.get().modeButton;
                textView2.setFocusable(true);
                textView2.requestFocus();
                panelHost.activityRef.get().contentView.setFocusable(true);
            }

            return true;
        }
        // Returning false for other actions lets the system handle them normally.
        return false;
    }
}
