package galrotix.volumepanelads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.dialogs.DialogClickListener;
import app.dialogs.OrientationSwitchListener;
import app.dialogs.DismissClickListener;
import app.dialogs.FillStyleListener;
import app.dialogs.DialogDismissClickListener;
import app.dialogs.DialogDismissClickListener2;
import app.dialogs.VibeSeekStepListener;
import app.dialogs.SeekStepListener;
import app.dialogs.IconSeekStepListener;
import app.dialogs.PosSeekStepListener;

import app.volumepanel.util.VolPanelUtils;
import app.volumepanel.util.RepeatTouchListener;
import compat.DrawableLoader;
import java.util.Objects;

public class VolumePanelMain extends AppCompatActivity {

    public static boolean panelDismissed;
    public boolean ringChanged;
    public boolean triggerEnabled;
    public boolean customSize = false;
    public boolean cornerScalesShown = false;
    public boolean adReady = false;
    public int radiusValue;
    public int panelOffset;
    public int accentColour;
    public int iconColour;
    public int fillColour;
    public int backgroundColor;
    public int accentColor;
    public int tintColor;
    public SharedPreferences prefs;
    public boolean borderMode = false;
    public boolean horizontal = false;
    public String packageSuffix;

    public void rearrangeDialog(View view) {
        showProDialog();
    }

    public void rearrangeShortcuts(View view) {
        showProDialog();
    }

    public void telegram(View view) {
        Uri uri = Uri.parse("http://www.t.me/examplechannel");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void triggerOpts(View view) {
        RelativeLayout relativeLayout = findViewById(R.id.triggerOpts);
        // The options block counts as open when it is visible, so a click toggles it: a visible
        // block collapses and the arrow points left, a hidden one expands and the arrow points
        // down.
        boolean isDismissed = relativeLayout.getVisibility() == View.VISIBLE;
        TextView textView = findViewById(R.id.trigSets);
        Drawable gesture = DrawableLoader.getDrawable(this, R.drawable.ic_gesture_black_24dp);
        Drawable arrow;
        if (isDismissed) {
            animateLayout(relativeLayout, false);
            arrow = DrawableLoader.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(relativeLayout, true);
            arrow = DrawableLoader.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
        // Both icons are tinted on every toggle, so a change to tintColor shows up the next time
        // the header is clicked.
        arrow.setTint(tintColor);
        gesture.setTint(tintColor);
        textView.setCompoundDrawablesWithIntrinsicBounds(gesture, null, arrow, null);
        if (triggerEnabled) {
            // The static flag is set only while the trigger is enabled, and holds true when the
            // block is being expanded.
            panelDismissed = !isDismissed;
            scheduleTriggerRefresh();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showSliderStyleDialog() {
        // The dialog window gets a transparent background, no dim and a custom animation;
        // requireNonNull throws if the dialog has no window.
        final Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations =
                R.style.DialogAnimation;
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with no parent, so its root params are discarded and
        // addContentView supplies MATCH_PARENT for both sizes.
        final View dialogView = inflater.inflate(R.layout.slider_style, null);
        dialog.addContentView(dialogView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        TextView direction = dialogView.findViewById(R.id.designFill);
        direction.setOnClickListener(new DialogClickListener(this, dialog, 0));
        // These switches come from the activity layout, not the dialog, and are handed to both
        // radio listeners.
        SwitchMaterial mergeIcons = findViewById(R.id.mergeIcons);
        SwitchMaterial mergeText = findViewById(R.id.mergeText);
        SwitchMaterial flipIcons = findViewById(R.id.flipIcons);
        SwitchMaterial level = findViewById(R.id.showLevel);
        SwitchMaterial split = findViewById(R.id.splitIcons);
        RadioButton slide1 = dialogView.findViewById(R.id.seek1);
        RadioButton slide2 = dialogView.findViewById(R.id.seek2);
        // Each radio button's checked state is set before its own listener is attached, so the
        // initial state does not trigger that listener.
        slide1.setChecked(!borderMode);
        slide1.setOnCheckedChangeListener(new OrientationSwitchListener(this,slide2,direction, mergeIcons, mergeText, level,flipIcons,split));
        direction.setVisibility(borderMode ? View.VISIBLE : View.GONE);
        slide2.setChecked(borderMode);
        slide2.setOnCheckedChangeListener(new FillStyleListener(this,slide1,direction, mergeIcons, mergeText, level,flipIcons,split));
        //tints
        int minusTintColour = prefs.getInt("slideTintOff" + packageSuffix,
                Color.argb(155, Color.red(accentColor),
                        Color.green(accentColor), Color.blue(accentColor)));
        int thumbTint = prefs.getInt("thumbTint" + packageSuffix,
                accentColor);
        // The size and shape keys below have no packageSuffix, so every suffix shares them.
        int border = prefs.getInt("fillboarder", 2);
        int borderTint = prefs.getInt("vol_fill_boarder_tint" + packageSuffix,
                accentColor);
        // dimensions
        float fillWidth = prefs.getInt("fillWidth",
                90) / 100f;
        float sliderWidth = prefs.getInt("sliderWidth",
                100) / 100f;
        final int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                52f, getResources().getDisplayMetrics());
        // Fill width in pixels. Example at density 2: 52dp is 104px, 104 * 0.90 = 93 after
        // truncation, minus 2 * 2 of border gives 89.
        int fWidth = (int) (widthPixels * fillWidth) - border * 2;
        // The corner radius grows with the slider width percentage, for example 30 * 1.00 = 30.
        int corners = (int) (prefs.getInt("cornerScale",
                30) * sliderWidth);
        int radius = prefs.getInt("fillRadii",
                20);
        // Custom or horizontal sizing uses fillRadii for both the fill and the background corners.
        // Otherwise the fill radius comes from corners.
        if (!customSize && !horizontal) {
            // scale the corner radius down to the fill's share of the slider width
            radius = (int) ((float) (fWidth + (2 * border)) / (float) (widthPixels + 4) * corners);
        } else {
            corners = radius;
        }

        SeekBar seekBar = dialogView.findViewById(R.id.seekbar1ex);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        // Track thickness is the 52dp base scaled by sliderWidth.
        params.height = (int) (widthPixels * sliderWidth);
        seekBar.setBackgroundColor(0);
        seekBar.setProgressDrawable(VolPanelUtils.createProgressDrawable(this,
                accentColor, minusTintColour));
        seekBar.setThumb(VolPanelUtils.createThumbDrawable(this,
                thumbTint, ((float) seekBar.getProgress() / seekBar.getMax())));
        SeekBar seekBa2 = dialogView.findViewById(R.id.seekbar2ex);
        seekBa2.setBackgroundColor(0);
        // These are the bounds of the drawable the layout provided, read before it is replaced.
        Rect bounds = seekBa2.getProgressDrawable().getBounds();
        seekBa2.setProgressDrawable(VolPanelUtils.createFillDrawable(this, radius,
                accentColor, bounds, fWidth, border, borderTint, minusTintColour));
        seekBa2.setSplitTrack(false);
        // The thumb on the second bar is made fully transparent, so that preview shows only the
        // fill.
        seekBa2.getThumb().setAlpha(0);
        seekBar.setBackground(VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderTint,
                2, corners));
        seekBa2.setBackground(VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderTint,
                2, corners));
        // Both bars share one params object, so they get the same height.
        seekBar.setLayoutParams(params);
        seekBa2.setLayoutParams(params);
        // Padding centres the fill inside the 52dp slider. Example: (104 - 89) / 2 = 7 with
        // integer division.
        int padding = (widthPixels - fWidth) / 2;
        seekBa2.setPadding(padding, padding, padding, padding);
        TextView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new DialogDismissClickListener(dialog, 3));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public final void applyIconTint(boolean whiteIcon, ImageView icon) {
        if (whiteIcon) {
            icon.setColorFilter(getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
            // The icon must have a foreground drawable, or requireNonNull throws.
            Objects.requireNonNull(icon.getForeground())
                    .setColorFilter(getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
        } else {
            // panelOffset is used here as the tint colour.
            icon.setColorFilter(panelOffset, PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(icon.getForeground())
                    .setColorFilter(panelOffset, PorterDuff.Mode.SRC_IN);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showSliderSizeDialog() {
        // The "H" suffix keeps horizontal sizes under separate keys from vertical ones. The
        // default height is 90 for horizontal and 100 for vertical.
        final String s = horizontal ? "H" : "";
        final int[] fillHeight = {prefs.getInt("sliderHeight" + s,
                horizontal ? 90 : 100)};
        final int[] fillWidth = {prefs.getInt("sliderWidth" + s,
                100)};
        final TextView heightValy = findViewById(R.id.sliderHeightValy);
        final Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations =
                R.style.DialogAnimation;
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.seek_dialog_double, null);
        dialog.addContentView(dialogView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView valueText = dialogView.findViewById(R.id.value);
        final TextView value1 = dialogView.findViewById(R.id.value1);
        // The two labels swap meaning with orientation: in horizontal mode the first bar is the
        // icon scale and the second is the slider length.
        if (horizontal) {
            valueText.setText(
                    getResources().
                            getString(R.string.icon_scale, fillHeight[0]));
            value1.setText(getResources().
                    getString(R.string.slider_length, fillWidth[0]));
        } else {
            valueText.setText(
                    getResources().
                            getString(R.string.slider_length, fillHeight[0]));
            value1.setText(getResources().
                    getString(R.string.icon_scale, fillWidth[0]));
        }

        TextView title = dialogView.findViewById(R.id.title);
        title.setText(getString(R.string.slide_heights));
        final SeekBar bar = dialogView.findViewById(R.id.seekbar);
        final SeekBar secondBar = dialogView.findViewById(R.id.seekbar1);
        // The second bar tops out at 100 in horizontal mode and 160 otherwise; the first bar
        // always tops out at 160.
        secondBar.setMax(horizontal ? 100 : 160);
        bar.setMax(160);
        // Progress is set before the listener is attached, so opening the dialog writes nothing to
        // prefs.
        bar.setProgress(fillHeight[0]);
        final ImageView minusImg = dialogView.findViewById(R.id.minus);
        final ImageView plusImg = dialogView.findViewById(R.id.plus);
        minusImg.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(bar, 1)));
        plusImg.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(bar, 2)));
        // The minimum is pinned at 0 where the bar has one (API 26 and above).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) bar.setMin(0);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 60 are stored and shown as 60, though the bar itself can still sit
                // lower. The activity's summary shows the average of both bars, for example (100 +
                // 140) / 2 = 120.
                if (progress >= 60) {
                    prefs.edit().putInt("sliderHeight" + s, progress).apply();
                    heightValy.setText(getResources().
                            getString(R.string.slide_heightyv, (secondBar.getProgress() + progress) / 2));
                    valueText.setText(horizontal ? getResources().
                            getString(R.string.icon_scale, progress) : getResources().
                            getString(R.string.slider_length, progress));
                } else {
                    prefs.edit().putInt("sliderHeight" + s,
                            60).apply();
                    heightValy.setText(getResources().
                            getString(R.string.slide_heightyv, (secondBar.getProgress() +
                                    60) / 2));
                    valueText.setText(horizontal ? getResources().
                            getString(R.string.icon_scale, 60) :
                            getResources().
                                    getString(R.string.slider_length, 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The second bar gets its progress before its own listener is attached, and the first
        // bar's listener does not observe it, so this writes nothing either.
        secondBar.setProgress(fillWidth[0]);
        final ImageView minusImg1 = dialogView.findViewById(R.id.minus1);
        final ImageView plusImg1 = dialogView.findViewById(R.id.plus1);
        minusImg1.setOnTouchListener(new RepeatTouchListener(
                new VibeSeekStepListener(secondBar, 1)));
        plusImg1.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(secondBar, 0)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) secondBar.setMin(0);
        secondBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This uses the same 60 floor and averaged summary as the first bar, but stores to
                // the width key.
                if (progress >= 60) {
                    prefs.edit().putInt("sliderWidth" + s, progress).apply();
                    heightValy.setText(getResources().
                            getString(R.string.slide_heightyv, (bar.getProgress() + progress) / 2));
                    value1.setText(horizontal ? getResources().
                            getString(R.string.slider_length, progress) : getResources().
                            getString(R.string.icon_scale, progress));
                } else {
                    prefs.edit().putInt("sliderWidth" + s,
                            60).apply();
                    heightValy.setText(getResources().
                            getString(R.string.slide_heightyv, (bar.getProgress() +
                                    60) / 2));
                    value1.setText(horizontal ? getResources().
                            getString(R.string.slider_length, 60) :
                            getResources().
                                    getString(R.string.icon_scale, 60));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        TextView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new DialogDismissClickListener2(dialog, 1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showTimeoutDialog() {
        int currentTime = prefs.getInt("volTimeout",
                4);
        final Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations =
                R.style.DialogAnimation;
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.seek_dialog, null);
        dialog.addContentView(dialogView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView valueText = dialogView.findViewById(R.id.value);
        valueText.setText(getResources().getString(R.string.vol_timeout, currentTime));
        SeekBar sensBar = dialogView.findViewById(R.id.seekbar);
        // The timeout ranges from 0 to 60, with a default of 4 when nothing is stored.
        sensBar.setMax(60);
        // Progress is set before the listener is attached, so opening the dialog does not rewrite
        // the pref.
        sensBar.setProgress(currentTime);
        final ImageView minusImg = dialogView.findViewById(R.id.minus);
        final ImageView plusImg = dialogView.findViewById(R.id.plus);
        minusImg.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(sensBar, 1)));
        plusImg.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(sensBar, 0)));
        sensBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved at once, including steps from the repeat-touch buttons,
                // and the activity's own timeout label is refreshed with it.
                prefs.edit().putInt("volTimeout", progress).apply();
                final TextView textView = findViewById(R.id.timeOutVal);
                textView.setText(getResources().
                        getString(R.string.vol_timeoutv, progress));
                String string = getResources().
                        getString(R.string.vol_timeout, progress);
                valueText.setText(string);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new DismissClickListener(dialog, 1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


}
