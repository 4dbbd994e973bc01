package galrotix.volumepanelads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.k1_2;
import com.google.android.material.switchmaterial.SwitchMaterial;
import app.dialogs.BackgroundResetLongClickListener;
import app.dialogs.GradientSwitchListener;
import app.dialogs.DialogDismissClickListener;
import app.dialogs.PanelActionClickListener;
import app.dialogs.DialogDismissClickListener2;
import app.dialogs.VibeSeekStepListener;
import app.dialogs.SeekStepListener;
import app.dialogs.IconSeekStepListener;
import app.dialogs.PosSeekStepListener;
import app.dialogs.PositionClickListener;
import app.dialogs.ActionClickListener2;
import app.dialogs.GradientMidResetListener;
import app.dialogs.GradientEndResetListener;
import app.dialogs.SettingToggleListener;
import app.volumepanel.util.RepeatTouchListener;
import tasks.DelayedRefresh;
import resourcecompat.DrawableLoader;
import contextcompat.NotificationColors;
import activitycompat.PermissionRequester;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import galrotix.volumepanelads.services.Trigger;

@SuppressWarnings({"ConstantConditions", "RedundantCast"})
public class VolumePanelMain extends AppCompatActivity {

    public static boolean debug = false;
    public int currentValue;
    public String prefSuffix;
    public ContextThemeWrapper themeWrapper;
    public boolean refreshOnLeave;
    public SharedPreferences prefs;
    public int secondaryColour;
    public int accentColour;
    public int tintColour;
    public int borderColour;
    public int primaryColour;
    public int iconColour;
    public int highlightColour;
    public int backPresses = 0;
    public boolean refreshed = false;

    @SuppressLint("ClickableViewAccessibility")
    public final void cornerScaleDialog() {
        int cornerScale = prefs.getInt("cornerScale", 30);
        // Start the dialog
        final Dialog dialog = new Dialog(this);
        // A transparent window background and no dimming leave only the inflated layout visible
        // over the screen.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.0f);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        @SuppressLint("InflateParams") final View positiveButton = getLayoutInflater().inflate(R.layout.seek_dialog, null);
        dialog.addContentView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set value text
        final TextView valueText = positiveButton.findViewById(R.id.value);
        valueText.setText(getResources().getString(R.string.corner_scale, cornerScale));

        // setup seekbar
        final SeekBar seekBar = positiveButton.findViewById(R.id.seekbar);
        // Corner scale ranges from 0 to 100, defaulting to 30.
        seekBar.setMax(100);
        // Set before the listener exists, so opening the dialog doesn't rewrite cornerScale or
        // change the settings label.
        seekBar.setProgress(cornerScale);

        // minus button
        ImageView imageView = positiveButton.findViewById(R.id.minus);
        imageView.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(seekBar, 0)));

        // plus button
        imageView = positiveButton.findViewById(R.id.plus);
        imageView.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(seekBar, 0)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt("cornerScale", progress).apply();

                final Resources res = getResources();

                // set value in settings
                ((TextView) findViewById(R.id.cornerValv)).setText(res.getString(R.string.corner_scalev, progress));

                valueText.setText(res.getString(R.string.corner_scale, progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final TextView closeButton = positiveButton.findViewById(R.id.close);
        closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 0));

        // Tapping outside the dialog dismisses it, just as the close button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void borderDialog() {
        final Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.0f);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        @SuppressLint("InflateParams") final View positiveButton = getLayoutInflater().inflate(R.layout.seek_dialog_borders, null);
        dialog.addContentView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // fill colour for non gradient
        final TextView fillColour = positiveButton.findViewById(R.id.fillBorderColour);

        GradientDrawable circle = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        // Drawables loaded from one resource share state; mutate keeps setColor from recolouring
        // other circles.
        circle.mutate();
        circle.setColor(borderColour);
        fillColour.setCompoundDrawablesWithIntrinsicBounds(null, null, circle, null);
        fillColour.setOnClickListener(new PanelActionClickListener(this, dialog, 3));

        // Gradient start colour
        int dFlt = prefs.getInt("backGradStart" + prefSuffix, borderColour);
        TextView mTimeText = positiveButton.findViewById(R.id.start);

        GradientDrawable circle0 = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        circle0.mutate();
        circle0.setColor(dFlt);
        mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, circle0, null, null);
        mTimeText.setOnClickListener(new ActionClickListener2(this, dialog, dFlt, 1));
        mTimeText.setOnLongClickListener(new BackgroundResetLongClickListener(this, circle0, mTimeText));

        // Gradient mid colour
        final int dFlt1 = prefs.getInt("backGradMid" + prefSuffix, dFlt);
        mTimeText = positiveButton.findViewById(R.id.mid);

        GradientDrawable circle1 = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        circle1.mutate();
        circle1.setColor(dFlt1);
        mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, circle1, null, null);
        mTimeText.setOnClickListener(new PositionClickListener(this, dialog, dFlt1, 2));
        mTimeText.setOnLongClickListener(new GradientEndResetListener(this, circle1, dFlt, mTimeText, 1));

        // Gradient end colour
        final int dFlt2 = prefs.getInt("backGradEnd" + prefSuffix, dFlt1);
        mTimeText = positiveButton.findViewById(R.id.end);

        GradientDrawable circle2 = (GradientDrawable) DrawableLoader.getDrawable(this, R.drawable.circle);
        circle2.mutate();
        circle2.setColor(dFlt2);
        mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, circle2, null, null);
        mTimeText.setOnClickListener(new ActionClickListener2(this, dialog, dFlt2, 2));
        mTimeText.setOnLongClickListener(new GradientMidResetListener(this, circle2, dFlt1, mTimeText, 1));

        final LinearLayout gradColourCont = positiveButton.findViewById(R.id.gradColourCont);
        final RelativeLayout animCont = positiveButton.findViewById(R.id.animCont);
        final TextView info = positiveButton.findViewById(R.id.info);

        final SwitchMaterial gradientBack = positiveButton.findViewById(R.id.gradient);
        final SwitchMaterial animate = positiveButton.findViewById(R.id.animate);
        // The pro-only label is added after the switch's existing text.
        animate.append(getString(R.string.pro_only));
        animate.setChecked(prefs.getBoolean("animateBorder", false));

        animate.setOnCheckedChangeListener(new SettingToggleListener(this, 10));

        // Overwritten below, where the gradient switch is also taken into account.
        animCont.setVisibility(animate.isChecked() ? View.VISIBLE : View.GONE);

        // setup gradient switch
        boolean gradientBE = prefs.getBoolean("gradientBack", false);
        gradientBack.setChecked(gradientBE);
        gradientBack.setOnCheckedChangeListener(new GradientSwitchListener(this, fillColour, gradColourCont, animate, info, animCont));

        // colour picker for non gradient
        fillColour.setVisibility(gradientBE ? View.GONE : View.VISIBLE);
        gradColourCont.setVisibility(gradientBE ? View.VISIBLE : View.GONE);
        animate.setVisibility(gradientBE ? View.VISIBLE : View.GONE);
        info.setVisibility(gradientBE ? View.VISIBLE : View.GONE);
        // The animation container shows only with the gradient on and animation checked.
        animCont.setVisibility(gradientBE && animate.isChecked() ? View.VISIBLE : View.GONE);

        // setup border thickness
        int thickness = prefs.getInt("vol_boarder_thickness", 1);

        // set value text
        final TextView valueText1 = positiveButton.findViewById(R.id.value1);
        valueText1.setText(getResources().getString(R.string.border_thickness, thickness));

        // setup seekbar
        final SeekBar seekBar0 = positiveButton.findViewById(R.id.seekbar1);
        // Border thickness ranges from 0 to 20, defaulting to 1.
        seekBar0.setMax(20);
        seekBar0.setProgress(thickness);

        // minus button
        ImageView imageView1 = positiveButton.findViewById(R.id.minus1);
        imageView1.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(seekBar0, 6)));

        // plus button
        imageView1 = positiveButton.findViewById(R.id.plus1);
        imageView1.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(seekBar0, 5)));

        seekBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // store the thickness in settings
                prefs.edit().putInt("vol_boarder_thickness", progress).apply();

                // set value text
                final Resources res = getResources();
                valueText1.setText(res.getString(R.string.border_thickness, progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // setup border gradient duration
        int duration = prefs.getInt("gradientDurationB", 1500);

        // set value text
        final TextView valueText2 = positiveButton.findViewById(R.id.valuea);
        // The stored value is in milliseconds and is shown in seconds, e.g. 1500 becomes 1.5.
        valueText2.setText(getResources().getString(R.string.anim_duration, duration / 1000f));

        // setup seekbar
        final SeekBar seekBar1 = positiveButton.findViewById(R.id.seekbara);

        // The animation duration slider goes up to 10000 ms; the listener keeps it at 500 ms or
        // more.
        seekBar1.setMax(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar1.setMin(0);
        }
        // Progress is set before the listener is attached, so opening the dialog neither rewrites
        // the preference nor triggers the 500 ms clamp.
        seekBar1.setProgress(duration);

        // minus button
        ImageView imageView2 = positiveButton.findViewById(R.id.minusa);
        imageView2.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(seekBar1, 4)));

        // plus button
        imageView2 = positiveButton.findViewById(R.id.plusa);
        imageView2.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(seekBar1, 3)));

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Durations under half a second are pushed up to 500 ms. setProgress re-enters
                // this listener once with 500; setting the same value again fires no further
                // change, so the recursion stops there and 500 is what gets stored.
                if (progress <= 500) {
                    progress = 500;
                    seekBar.setProgress(progress);
                }

                // store the progress in settings
                k1_2.d(prefs, "gradientDurationB", progress);

                // set value text
                final Resources res = getResources();
                final String text = res.getString(R.string.anim_duration, progress / 1000f);
                valueText2.setText(text);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final TextView closeButton = positiveButton.findViewById(R.id.close);
        closeButton.setOnClickListener(new DialogDismissClickListener2(dialog, 3));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (refreshOnLeave) {
            // debug is static, so clearing it affects every instance of this activity.
            debug = false;

            // refresh the panel
            refreshPanel();
        }
    }

    @Override
    public final void finish() {
        super.finish();
        debug = false;
        if (refreshOnLeave) refreshPanel();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving through Home or Recents also schedules the refresh; the refreshed guard stops
        // onPause from scheduling a second one.
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH) && refreshOnLeave) {
            debug = false;

            // refresh the panel
            refreshPanel();
        }

        // default key handling
        return super.onKeyDown(keyCode, event);
    }

    public final void refreshPanel() {
        // get intent for service
        Intent intent = new Intent(this, Trigger.class);

        // identify that a refresh is required
        intent.setAction("refresh");

        // start the service with intent
        if (!refreshed && refreshOnLeave) {
            // wait half a second before calling the refresh
            try {
                // Handler() binds to the calling thread's looper and throws if that thread has
                // none; the failure is swallowed and refreshed is still set below, so no retry
                // happens.
                new Handler().postDelayed(new DelayedRefresh(1, this, intent), 500);
            } catch (Exception ignored) {
            }

            // set up so that it can't be run twice
            refreshed = true;
        }
    }

    public void followMe(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/developer"));
        // NEW_TASK opens the viewer in its own task instead of this activity's.
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(browse);
    }

    public void googlePlay(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(browse);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("SwitchIntDef")
    public final boolean isPanelComponentEnabled() {
        ComponentName comp = new ComponentName(this, "galrotix.volumepanelads.OpenPanel");
        String className = comp.getClassName();
        PackageManager packageManager = getPackageManager();
        boolean isEnabled;
        // An enabled or disabled state set at runtime takes precedence over the manifest.
        switch (packageManager.getComponentEnabledSetting(comp)) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                isEnabled = true;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                isEnabled = false;
                break;
            // The default state, and any other state, falls back to the enabled flag declared in
            // the manifest.
            default:
                try {
                    // GET_DISABLED_COMPONENTS is needed so that a component disabled in the
                    // manifest still appears in the lists and its flag can be read.
                    PackageInfo packageInfo = packageManager.getPackageInfo("galrotix.volumepanelads", PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_DISABLED_COMPONENTS);

                    //list of all components
                    ArrayList<ComponentInfo> components = new ArrayList<>();
                    if (packageInfo.activities != null) Collections.addAll(components, packageInfo.activities);
                    if (packageInfo.services != null) Collections.addAll(components, packageInfo.services);
                    if (packageInfo.providers != null) Collections.addAll(components, packageInfo.providers);
                    //search
                    isEnabled = false;
                    for (ComponentInfo component : components) {
                        if (component.name.equals(className)) {
                            isEnabled = component.isEnabled();
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException notFound) {
                    // If the package lookup fails the component counts as disabled.
                    isEnabled = false;
                }
        }

        return isEnabled;
    }

    public void layoutOpts(View v) {
        // hide / show options
        RelativeLayout behaviourOpts = findViewById(R.id.layoutOpts);
        // True means the section is open and is about to collapse.
        boolean canBe = behaviourOpts.getVisibility() == View.VISIBLE;

        // setup the texts for open and closed
        TextView onClick = findViewById(R.id.layoutOptsClick);
        Drawable drawable0 = DrawableLoader.getDrawable(this, R.drawable.ic_view_week_black_24dp);

        animateLayout(behaviourOpts, !canBe);

        // A left chevron is shown once the section is collapsing, and a down arrow while it opens.
        Drawable drawable1 = DrawableLoader.getDrawable(this, canBe ? R.drawable.ic_chevron_left_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp);

        // Both drawables are loaded fresh on each call, so both need the tint every time.
        drawable1.setTint(tintColour);
        drawable0.setTint(tintColour);

        onClick.setCompoundDrawablesWithIntrinsicBounds(drawable0, null, drawable1, null);
    }

    public final void removeShortcut(ComponentName comp) {
        //Get the package manager
        PackageManager packageManager = getPackageManager();

        // Create an activity intent
        Intent intent = new Intent();

        // Set the component to the shortcut component
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Get the activity info for the Icon
        ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, 0);

        // Get the icon res id
        int iconResource = activityInfo.getIconResource();

        // Create an icon object
        Icon icon = Icon.createWithResource(this, iconResource);

        // Get activity label
        CharSequence label = activityInfo.loadLabel(packageManager);

        // Create an uninstall shortcut intent
        Intent shortcut = new Intent();
        // The wrapped intent is a MAIN/LAUNCHER intent for comp, sent with its label and icon, so
        // the broadcast describes the shortcut to remove.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        try {
            // Now, broadcast the shortcut intent.
            sendBroadcast(shortcut);
        } catch (Exception ignored) {

            // Fallback path used only when sendBroadcast throws.
            VolumePanelMain.broadcastToReceivers(this, shortcut);
        }

    }

    public final boolean checkStoragePermissions() {
        int hasWriteStoragePermission = NotificationColors.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With granted reported as 0 and denied as -1, the sum is 0 only when both permissions are
        // held.
        boolean hasExternalWritePermissions = (hasWriteStoragePermission + NotificationColors.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == 0);

        if (!hasExternalWritePermissions) {
            // We don't have permission so prompt the user
            PermissionRequester.requestPermissions(10, this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            });
        }

        // Still false right after a request is made; the user's answer arrives later through the
        // permission result callback under request code 10.
        return hasExternalWritePermissions;
    }

    @Override
    public final void onBackPressed() {
        // Counted on every press, including presses that only collapse a section.
        backPresses++;
        boolean shown = false;

        RelativeLayout opts = findViewById(R.id.triggerOpts);
        if (opts.getVisibility() == View.VISIBLE) {
            triggerOpts(opts);
            shown = true;
        }

        RelativeLayout layoutOpts = findViewById(R.id.layoutOpts);
        if (layoutOpts.getVisibility() == View.VISIBLE) {
            layoutOpts(layoutOpts);
            shown = true;
        }

        RelativeLayout behaviourOpts = findViewById(R.id.behaviourOpts);
        if (behaviourOpts.getVisibility() == View.VISIBLE) {
            behaviourOpts(behaviourOpts);
            shown = true;
        }

        RelativeLayout design = findViewById(R.id.designOpts);
        if (design.getVisibility() == View.VISIBLE) {
            designOpts(design);
            shown = true;
        }

        final TextView helpText = findViewById(R.id.helpText);
        if (helpText.getVisibility() == View.VISIBLE) {
            helpText(helpText);
            shown = true;
        }

        // The activity closes only when no section was open and this is at least the second back
        // press in total, so the very first press never leaves the screen. backPresses is never
        // reset here, so later presses with nothing open exit at once.
        if (!shown && backPresses > 1) {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // get the darktheme menu item
        try {
            // get if dark theme is set
            boolean darkTheme = prefs.getBoolean("autoDarkApp", true);

            // set the menu item for darktheme
            MenuItem item = menu.findItem(R.id.autoDarkApp);
            item.setChecked(darkTheme);
            // Before Android 9 the auto-dark item is removed. From 9 on, the theme item is hidden
            // only while auto-dark is on, so with it off both items show.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // remove the dark mode option for android 8.1 and below
                menu.removeItem(item.getItemId());
            } else if (darkTheme) {
                // autoDarkApp is set to true, so remove the theme option on android 9+
                menu.removeItem(menu.findItem(R.id.theme).getItemId());
            }

            // get if english is forced
            boolean forceEnglish = prefs.getBoolean("forceEnglish", true);

            // set the menu item for forcing english
            item = menu.findItem(R.id.forceEnglish);
            item.setChecked(forceEnglish);

            // languages that have support
            String valid = "ar,de,es,fr,pl,pt,ru,tr,vi,zh,am,cs,hu,ko";
            String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            // A substring test against the comma-separated list; a system language outside it
            // hides the force-English item.
            if (!valid.contains(lang)) {
                // the system language isn't supported, so no need to show this item
                menu.removeItem(item.getItemId());
            }
        } catch (Exception e) {
        }

        // Always true, so the menu still shows even if an adjustment above threw and left it
        // partly changed.
        return true;
    }
}
