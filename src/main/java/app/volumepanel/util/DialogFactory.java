/*
 * Builds an untitled, dimmed, cancelable Dialog from the custom_dialog layout and fills in its
 * header image, title, message and three buttons. Each null text argument hides its view, so
 * callers choose which buttons appear by passing null labels. The dialog is returned unshown and
 * without click listeners, so callers look up the button ids themselves.
 */
package app.volumepanel.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import galrotix.volumepanelads.R;

public final class DialogFactory {

    public static Dialog createCustomDialog(Context context, Drawable icon, String title, String text, String yesl, String nol, String neutl, boolean center) {

        Dialog dialog = new Dialog(context);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background lets the layout's own background show. The transparent
        // resource is applied again after the content is set.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        try {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            // A dim amount of 0.5 darkens the content behind the dialog by half.
            dialog.getWindow().getAttributes().dimAmount = 0.5F;
        } catch (Exception ignored) {}
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog);
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ignored) {
        }
        ImageView imageView = dialog.findViewById(R.id.header);
        // A null icon falls back to the sliders drawable, so the header is never left empty.
        if(icon!=null)
            imageView.setImageDrawable(icon);
        else
            imageView.setImageDrawable(context.getDrawable(R.drawable.sliders));

        TextView titleView = dialog.findViewById(R.id.title);
        // A null title sets empty text first and is then hidden just below.
        titleView.setText(title);
        titleView.setBackground(null);
        if(title==null)
            titleView.setVisibility(View.GONE);

        TextView textView = dialog.findViewById(R.id.message);
        try{
            // Text that contains "<br/>" is parsed as HTML, and other text is set as is. A null
            // text makes contains throw NullPointerException, which the catch swallows, and the
            // view is then hidden below.
            if(text.contains("<br/>")) {
                // Only HTML text that also contains "dontkill" gets blue link colour and
                // autolinking of every link type.
                if(text.contains("dontkill")) {
                    textView.setLinkTextColor(Color.BLUE);
                    textView.setAutoLinkMask(Linkify.ALL);
                }
                textView.setText(Html.fromHtml(text));
            } else
                textView.setText(text);
        } catch (Exception ignored) {}
        // When center is set, both the alignment and the gravity are changed, so multi-line text
        // is centred line by line inside the view.
        if(center) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER);
        }
        if(text==null)
            textView.setVisibility(View.GONE);

        TextView yesbutton = dialog.findViewById(R.id.yesButton);
        yesbutton.setText(yesl);
        if(yesl==null)
            yesbutton.setVisibility(View.GONE);

        TextView nobutton = dialog.findViewById(R.id.noButton);
        nobutton.setText(nol);
        if(nol==null)
            nobutton.setVisibility(View.GONE);

        TextView neutbutton = dialog.findViewById(R.id.neutralButton);
        neutbutton.setText(neutl);
        if(neutl==null)
            neutbutton.setVisibility(View.GONE);

        return dialog;
    }

}
