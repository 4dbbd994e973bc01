package galrotix.volumepanelads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.k1_2;
import com.google.android.material.switchmaterial.SwitchMaterial;
import app.dialogs.DismissClickListener;
import app.dialogs.SwitchToggleListener;
import app.dialogs.SettingsCheckListener;
import app.dialogs.DialogActionClickListener;
import app.dialogs.VibeSeekStepListener;
import app.dialogs.SeekStepListener;
import app.dialogs.IconSeekStepListener;
import app.dialogs.PosSeekStepListener;
import app.dialogs.GradientToggleListener;
import app.dialogs.GradientBackListener;
import app.dialogs.DialogActionListener;
import app.dialogs.PositionClickListener;
import app.dialogs.GradientStartResetListener;
import dialogs.GradientMidClickListener;
import app.dialogs.GradientMidResetListener;
import app.dialogs.GradientEndResetListener;
import app.dialogs.GlobalActionRunnable;
import app.dialogs.PanelActionClickListener;
import app.volumepanel.util.RepeatTouchListener;
import compat.DrawableLoader;
import java.util.ArrayList;
import java.util.Objects;

import galrotix.volumepanelads.activities.DesignPresets;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Settings screen: expands and collapses option sections, shows the slider colour dialog, creates
 * launcher shortcuts and starts a panel preview.
 */
public class VolumePanelMain extends AppCompatActivity {
    public static boolean panelShowing;

    public int layoutMode;
    public SharedPreferences prefs;
    public ContextThemeWrapper themeWrapper;
    public String packageSuffix;

    public int accentColor;
    public int fillColour;
    public int boarderColour;
    public int tintColor;
    public int panelOffset;

    public boolean borderMode = false;
    public boolean horizontal = false;


    public final void createLauncherShortcut(ComponentName cn) {
        PackageManager manager = this.getPackageManager();
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(cn);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // cn must resolve to an activity, because the shortcut's icon and label are read from the
        // resolved info.
        ActivityInfo info = shortcutIntent.resolveActivityInfo(manager, 0);
        Icon icon = Icon.createWithResource(this, info.getIconResource());
        CharSequence name = info.loadLabel(manager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);

            // The flattened component string is the shortcut id, so repeat calls for the same
            // component update one shortcut instead of adding another.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, cn.flattenToString())
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIcon(icon)
                    .setIntent(shortcutIntent)
                    .build();
            ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
            shortcutInfos.add(shortcutInfo);

            shortcutManager.updateShortcuts(shortcutInfos);

            if (shortcutManager.isRequestPinShortcutSupported()) {
                shortcutManager.requestPinShortcut(shortcutInfo, null);
            }
        }

        // The legacy install broadcast is sent on every API level, including after the
        // pinned-shortcut path above.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

        // If sendBroadcast throws, the same intent is passed to broadcastToReceivers instead.
        try {
            this.sendBroadcast(intent);
        } catch (Exception e) {
            broadcastToReceivers(this, intent);
        }
    }

    public void accPerms(View view) {
        // OVERRIDE is true here, unlike the permissions launch from doPreview.
        Intent intent = new Intent(this, Permissions.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NEW", true);
        intent.putExtra("OVERRIDE", true);
        intent.putExtra("BLACKLIST", false);
        intent.putExtra("CAST", false);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Opens the behaviour options section
    public void behaviourOpts(View view) {
        // Toggles the section. A left chevron marks it collapsed and a down arrow marks it
        // expanded. Both icons are tinted with tintColor.
        boolean visible;

        RelativeLayout cont = findViewById(R.id.behaviourOpts);

        visible = cont.getVisibility() == View.VISIBLE;

        TextView click = findViewById(R.id.behaviourOptsClick);

        Drawable cog = DrawableLoader.getDrawable(this, R.drawable.ic_settings_black_24dp);
        Drawable back;

        if (visible) {
            animateLayout(cont, false);
            back = DrawableLoader.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(cont, true);
            back = DrawableLoader.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        back.setTint(tintColor);
        cog.setTint(tintColor);

        click.setCompoundDrawablesWithIntrinsicBounds(cog, null, back, null);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public final void showColourDialog() {
        final Dialog dialog = new Dialog(this);

        // requireNonNull throws if the dialog has no window. The transparent background and zero
        // dim leave only the inflated layout visible, with the activity behind it undimmed.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        View view = getLayoutInflater().inflate(R.layout.colour_dialog, null);

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The preference stores the inverse of what the slider shows, so it is flipped here. The
        // default 80 gives opacity 175, shown as 68% (175/255*100, truncated).
        int opacity = 255 - prefs.getInt("gradientProgressBackAlpha", 80);

        final TextView value = view.findViewById(R.id.value);
        value.setText(getString(R.string.transparency));
        value.append(" " + getResources().getString(R.string.slide_heightyv, (int) (((float) opacity / 255) * 100)));

        SeekBar width = view.findViewById(R.id.seekbar);
        width.setMax(255);
        width.setProgress(opacity);

        ImageView minus = view.findViewById(R.id.minus);
        ImageView plus = view.findViewById(R.id.plus);

        minus.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(width, 1)));

        plus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(width, 2)));

        width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seek, int progressa, boolean fromUser) {

                // Converts back to the stored form: slider 255 saves 0, slider 0 saves 255. Every
                // change, including steps from the plus and minus buttons, is written at once.
                int progress = 255 - progressa;

                prefs.edit().putInt("gradientProgressBackAlpha", progress).apply();

                // Truncates rather than rounds: progress 128 shows 50 (50.19), and 254 shows 99,
                // so only a full 255 reads 100.
                int progressx = (int) (((float) progressa / 255) * 100);

                Log.d("VPERC", " " + progressx);

                value.setText(getString(R.string.transparency));
                value.append(" " + getResources().getString(R.string.slide_heightyv, progressx));
            }

            public void onStartTrackingTouch(SeekBar seek) {
            }

            public void onStopTrackingTouch(SeekBar seek) {
            }
        });

        RelativeLayout sliderCont = view.findViewById(R.id.holder);

        RelativeLayout singleCont = view.findViewById(R.id.sliderBackColourCont);

        SwitchMaterial backGrad = view.findViewById(R.id.gradientBack);

        RelativeLayout backGradCont = view.findViewById(R.id.gradBackCont);

        ImageView titleSpacer = view.findViewById(R.id.spacer);
        ImageView titleSpacer2 = view.findViewById(R.id.spacer2);

        final boolean gradient = prefs.getBoolean("gradientProgressBack", false);
        backGrad.setChecked(gradient);
        backGrad.setOnCheckedChangeListener(new GradientBackListener(this, singleCont, value, sliderCont));

        // With a gradient background, the single-colour row is hidden and the transparency text
        // and slider are shown. Without one, the reverse applies.
        singleCont.setVisibility(gradient ? View.GONE : View.VISIBLE);

        value.setVisibility(gradient ? View.VISIBLE : View.GONE);
        sliderCont.setVisibility(gradient ? View.VISIBLE : View.GONE);


        // slider colour
        final TextView sliderColour = view.findViewById(R.id.sliderColour);
        GradientDrawable bg = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        // mutate() gives this circle its own state, so setColor does not recolour other drawables
        // loaded from the same resource. The same applies to each circle below.
        bg.mutate();
        bg.setColor(this.accentColor);
        sliderColour.setCompoundDrawablesWithIntrinsicBounds(null, null, bg, null);

        RelativeLayout sliderColourCont = view.findViewById(R.id.sliderColourCont);
        sliderColourCont.setOnClickListener(new DialogActionListener(this, dialog, 0));

        // The gradient colours fall back in a chain: start to the accent, mid to start, end to
        // mid. With nothing saved, all three circles show the accent colour.
        int gcolor = prefs.getInt("gradStart" + packageSuffix, accentColor);

        TextView start = view.findViewById(R.id.start);
        GradientDrawable bgstart = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        bgstart.mutate();
        bgstart.setColor(gcolor);
        start.setCompoundDrawablesWithIntrinsicBounds(null, bgstart, null, null);
        start.setOnClickListener(new PositionClickListener(this, dialog, gcolor, 0));
        start.setOnLongClickListener(new GradientStartResetListener(this, bgstart, start));

        int midColour = prefs.getInt("gradMid" + packageSuffix, gcolor);

        TextView mid = view.findViewById(R.id.mid);
        GradientDrawable bgmid = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        bgmid.mutate();
        bgmid.setColor(midColour);
        mid.setCompoundDrawablesWithIntrinsicBounds(null, bgmid, null, null);
        mid.setOnClickListener(new GradientMidClickListener(this, dialog, midColour, 0));
        mid.setOnLongClickListener(new GradientMidResetListener(this, bgmid, gcolor, mid, 0));

        int endColour = prefs.getInt("gradEnd" + packageSuffix, midColour);

        TextView end = view.findViewById(R.id.end);
        GradientDrawable bgend = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        bgend.mutate();
        bgend.setColor(endColour);
        end.setCompoundDrawablesWithIntrinsicBounds(null, bgend, null, null);
        end.setOnClickListener(new PositionClickListener(this, dialog, endColour, 1));
        end.setOnLongClickListener(new GradientEndResetListener(this, bgend, midColour, end, 0));

        RelativeLayout borderGradCont = view.findViewById(R.id.sliderBorderColourCont);

        TextView border = view.findViewById(R.id.sliderBorderColour);

        LinearLayout cont = view.findViewById(R.id.gradColourCont);

        SwitchMaterial gradSwitch = view.findViewById(R.id.gradient);
        SwitchMaterial matchThumb = view.findViewById(R.id.matchThumb);

        boolean grad = prefs.getBoolean("gradientProgress", false);

        boolean match = prefs.getBoolean("matchThumb", false);
        matchThumb.setChecked(match);

        matchThumb.setOnCheckedChangeListener(new SwitchToggleListener(this, border, titleSpacer, grad));

        SwitchMaterial animSwitch = view.findViewById(R.id.animate);

        RelativeLayout speedCont = view.findViewById(R.id.animCont);

        boolean anim = prefs.getBoolean("animateSeek", false);

        // The pro-only label is appended to the switch text on every dialog open.
        animSwitch.append(getString(R.string.pro_only));
        animSwitch.setChecked(anim);
        animSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 7));

        TextView info = view.findViewById(R.id.info);

        gradSwitch.setChecked(grad);
        gradSwitch.setOnCheckedChangeListener(new GradientToggleListener(this,
                sliderColour, cont, animSwitch,
                info, backGradCont,
                titleSpacer, titleSpacer2,
                matchThumb, backGrad,
                speedCont));

        sliderColour.setVisibility(grad ? View.GONE : View.VISIBLE);
        cont.setVisibility(grad ? View.VISIBLE : View.GONE);
        info.setVisibility(grad ? View.VISIBLE : View.GONE);
        backGradCont.setVisibility(grad ? View.VISIBLE : View.GONE);

        animSwitch.setVisibility(grad ? View.VISIBLE : View.GONE);

        int fb = prefs.getInt("fillboarder", 2);

        // The first spacer needs both a gradient and a fillboarder value of at least 1. It may be
        // changed again below, depending on borderMode.
        titleSpacer.setVisibility((grad && fb >= 1) ? View.VISIBLE : View.GONE);
        titleSpacer2.setVisibility(grad ? View.VISIBLE : View.GONE);
        // Thumb matching is offered only in thumb mode with a gradient.
        matchThumb.setVisibility((!borderMode && grad) ? View.VISIBLE : View.GONE);

        // This must run after animSwitch's visibility is set from grad. The speed row shows only
        // when animation is both visible and checked.
        if (animSwitch.getVisibility() == View.VISIBLE && animSwitch.isChecked()) {
            speedCont.setVisibility(View.VISIBLE);
        } else {
            speedCont.setVisibility(View.GONE);
        }


        // back colour
        int[] checkedColors = {Color.argb(155, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor))};

        int tint = prefs.getInt("slideTintOff" + packageSuffix, checkedColors[0]);

        final TextView slideTint = view.findViewById(R.id.sliderBackColour);

        final GradientDrawable g = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        g.mutate();
        g.setColor(tint);

        slideTint.setCompoundDrawablesWithIntrinsicBounds(null, null, g, null);
        singleCont.setOnClickListener(new DialogActionClickListener(this, dialog, checkedColors));

        int borderTint;

        if (!borderMode) {
            border.setText(R.string.thumb);

            borderTint = prefs.getInt("thumbTint" + packageSuffix, accentColor);

            // In thumb mode this overrides the titleSpacer visibility set above from grad and fb.
            // Reordering these lines changes which rule wins.
            border.setVisibility((grad && match) ? View.GONE : View.VISIBLE);
            titleSpacer.setVisibility((grad && match) ? View.GONE : View.VISIBLE);
        } else {

            border.setText(R.string.border_colour);

            borderTint = prefs.getInt("vol_fill_boarder_tint" + packageSuffix, accentColor);

            int fillboarder = prefs.getInt("fillboarder", 2);

            // In border mode, a fillboarder value below 1 hides the border colour row and its
            // spacer. The default is 2.
            if (fillboarder < 1) {
                borderGradCont.setVisibility(View.GONE);
                titleSpacer.setVisibility(View.GONE);
            }
        }

        GradientDrawable bgborder = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        bgborder.mutate();
        bgborder.setColor(borderTint);
        border.setCompoundDrawablesWithIntrinsicBounds(null, null, bgborder, null);
        borderGradCont.setOnClickListener(new PanelActionClickListener(this, dialog, 2));


        int duration = prefs.getInt("gradientDuration", 1500);

        TextView durationText = view.findViewById(R.id.valuea);
        durationText.setText(getResources().getString(R.string.anim_duration, (float) duration / 1000));

        SeekBar durationseek = view.findViewById(R.id.seekbara);
        // The slider works in milliseconds, up to 10 seconds.
        durationseek.setMax(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) durationseek.setMin(0);
        durationseek.setProgress(duration);

        ImageView minusa = view.findViewById(R.id.minusa);
        ImageView plusa = view.findViewById(R.id.plusa);

        minusa.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(durationseek, 3)));

        plusa.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(durationseek, 2)));

        durationseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Durations below 500 ms snap to 500, so the stored value stays within 500–10000
                // ms. Calling setProgress(500) re-enters this listener with 500, which takes this
                // branch again without changing anything.
                if (progress <= 500) {
                    seek.setProgress(500);
                    progress = 500;
                }

                // The clamped value, not the raw slider position, is passed on.
                k1_2.d(prefs, "gradientDuration", progress);

                // The value is shown in seconds, for example 1500 becomes 1.5.
                String info = getResources().getString(R.string.anim_duration, (float) progress / 1000);
                durationText.setText(info);
            }

            public void onStartTrackingTouch(SeekBar seek) {
            }

            public void onStopTrackingTouch(SeekBar seek) {
            }
        });


        TextView close = view.findViewById(R.id.close);
        close.setOnClickListener(new DismissClickListener(dialog, 2));

        // Tapping outside dismisses the dialog. Settings are already saved as they change, so
        // nothing is lost.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    // Opens the look and feel options section
    public void designOpts(View view) {
        // Same toggle as behaviourOpts, for the design section.
        boolean visible;

        RelativeLayout cont = findViewById(R.id.designOpts);

        visible = cont.getVisibility() == View.VISIBLE;

        TextView click = findViewById(R.id.designOptsClick);

        Drawable cog = DrawableLoader.getDrawable(this, R.drawable.ic_color_lens_black_24dp);
        Drawable back;

        if (visible) {
            animateLayout(cont, false);
            back = DrawableLoader.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(cont, true);
            back = DrawableLoader.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        back.setTint(tintColor);
        cog.setTint(tintColor);

        click.setCompoundDrawablesWithIntrinsicBounds(cog, null, back, null);
    }

    public void designPresets(View view) {
        Intent intent = new Intent(this, DesignPresets.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Called after startActivity, so the presets screen is already requested when consent is
        // asked.
        requestConsent();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Starts the preview by using the current settings
    public void doPreview(View view) {
        // Without overlay permission, no preview starts and the permissions screen opens instead,
        // with OVERRIDE false; accPerms passes true.
        if (Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(this, VolumePanel.class);
            // The horizontal flag picks which panel service is previewed.
            if (horizontal) intent = new Intent(this, VolumePanelHorizontal.class);
            // Set before the service starts, and shared by all instances because it is static.
            panelShowing = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, a foreground-started service must call startForeground shortly
                // after it starts.
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            Handler handler = new Handler();
            // Runs 400 ms after the start request, on the thread that created this Handler.
            handler.postDelayed(new GlobalActionRunnable(0), 400);
        } else {
            Intent intent = new Intent(this, Permissions.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("NEW", true);
            intent.putExtra("OVERRIDE", false);
            intent.putExtra("BLACKLIST", false);
            intent.putExtra("CAST", false);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

}
