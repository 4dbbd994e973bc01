package galrotix.volumepanelads;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.n_2;

import compat.view.ConsentHelper;
import compat.view.LoadedAd;
import app.dialogs.DeferredActionRunnable;
import adlistener.AdListener;
import resources.DrawableLoader;

import dmax.dialog.SpotsDialog;

import app.volumepanel.util.ColorPickerDialog;
import java.util.ArrayList;
import java.util.Objects;

import ads.InterstitialAd;

/**
 * Settings screen for the volume panel. Each colour listener saves the picked colour under a key
 * ending in packageSuffix in "VolPanelSettings" and refreshes the matching preview. The ad
 * listeners unlock a setting once a rewarded ad has been watched.
 */
public class VolumePanelMain extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares the value, and it outlives activity
     * recreation for as long as the process lives.
     */
    public static boolean panelDismissed;
    /**
     * Static, so every instance of this activity shares the value.
     */
    public static boolean panelShowing;
    public InterstitialAd adHelper;
    public boolean notificationPolicyGranted;
    public boolean blackListActive;
    public boolean accessibilityOn;
    public boolean isRewarded;
    public boolean adsLoaded;
    // for text
    public int textColour;
    public SharedPreferences prefs;
    public Resources.Theme theme;
    public ContextThemeWrapper themeWrapper;
    public String profileName;
    public boolean adShown;
    public boolean triggerEnabled;
    public boolean adReady;
    public SpotsDialog loadingDialog;
    public boolean isInterstitial;
    public ConsentHelper adConsent;
    public boolean isTrigPanel;
    public String packageSuffix;
    public int panelOffset;
    // background drawable
    public int backgroundColor;
    // trigger panel colour
    public int accentColour;
    // slider tint
    public int accentColor;
    // icon colour
    public int iconColour;
    // for the border
    public int boarderColour;
    public int sliderMin;
    public int sliderMax;
    public int tintColor;
    public int fillColour;
    public boolean initialized = false;
    // Has corner scales ad reward been received
    public boolean cornerScalesShown = false;
    // Has time out ad reward been received
    public boolean ringChanged = false;
    // Has slider height ad reward been received
    public boolean sliderHeightShown = false;
    public boolean customSize = false;
    public boolean isDarkMode = false;
    /**
     * Listener for color selection for background.
     */
    public final ColorPickerDialog.ColorChangeListener backgroundListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            // Keys end in packageSuffix so each suffix keeps its own colours. The suffix must be
            // set before any picker reports a choice, because a null suffix is concatenated as
            // "null".
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_background" + packageSuffix, color).apply();
            backgroundColor = color;
            TextView dBack = findViewById(R.id.background);
            Drawable land = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.ic_landscape_black_24dp);
            land.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this,R.drawable.circle);
            // Drawables loaded from one resource share their constant state, so mutate() must come
            // before setColor. Without it the new colour would reach every other view that shows
            // the circle drawable.
            cir.mutate();
            cir.setColor(backgroundColor);
            // The icon sits on the left, tinted with tintColor. The circle on the right shows the
            // picked colour.
            dBack.setCompoundDrawablesWithIntrinsicBounds(land, null, cir, null);
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    public boolean alarmPanelShown = false;
    /**
     * Listener for color selection for border.
     */
    public final ColorPickerDialog.ColorChangeListener boarderListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_boarder_tint" + packageSuffix, color).apply();
            boarderColour = color;
            // The colour is saved and stored in the field first, then the border button's own
            // click handler is reused. Whatever that handler reads already holds the new colour.
            findViewById(R.id.designBoarders).performClick();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for the merged icon colour.
     */
    public final ColorPickerDialog.ColorChangeListener mergeIconsListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            // This only stores the colour. No field or preview is updated here.
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_icon_tint2" + packageSuffix, color).apply();
        }

        @Override
        public void onColorPreview(int color) {
            // unused
        }
    };
    // Has the slider tint been changed to a new colour
    public boolean sliderTintChanged = false;
    public boolean borderMode = false;
    public int backPressCount = 0;
    public boolean isTriggerSet = false;
    /**
     * Listener for color selection for Trigger panel color button
     */
    public final ColorPickerDialog.ColorChangeListener trigColorListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt("trigColor" + packageSuffix, color).apply();
            accentColour = color;
            TextView dBack = findViewById(R.id.trigBack);
            Drawable paint = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.ic_color_lens_black_24dp);
            paint.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.circle);
            cir.mutate();
            cir.setColor(accentColour);
            dBack.setCompoundDrawablesWithIntrinsicBounds(paint, null, cir, null);
            if (triggerEnabled) {
                // This is cleared before the refresh is scheduled, so the refresh starts from a
                // not-dismissed state. It is only cleared while the trigger is enabled.
                panelDismissed = false;
                scheduleTriggerRefresh();
                // Runs the deferred action for this listener after five seconds
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so the delayed runnable runs
                // on the thread that delivered this callback. The runnable receives this listener,
                // not the activity.
                handler.postDelayed(new DeferredActionRunnable(1, this), 5000L);
            }
        }

        @Override
        public void onColorPreview(int color) {
            // unused
        }
    };
    public boolean isAnimating = false;
    public boolean iconColourChanged = false;
    /**
     * Listener for color selection for text.
     */
    public final ColorPickerDialog.ColorChangeListener textColourListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_text_colour" + packageSuffix, color).apply();
            textColour = color;
            TextView dBack = findViewById(R.id.levelColour);
            Drawable land = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.ic_text_fields_black_24dp);
            land.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.circle);
            cir.mutate();
            cir.setColor(textColour);
            dBack.setCompoundDrawablesWithIntrinsicBounds(land, null, cir, null);
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };

    /**
     * Listener for color selection for background gradient middle.
     */
    public final ColorPickerDialog.ColorChangeListener backGradMidListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // apply() writes to disk in the background but updates the in-memory map at once.
            // showBorderDialog therefore already sees the new value through getSharedPreferences.
            editor.putInt("backGradMid" + packageSuffix, color).apply();
            showBorderDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for background gradient end.
     */
    public final ColorPickerDialog.ColorChangeListener backGradEndListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("backGradEnd" + packageSuffix, color).apply();
            showBorderDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for background gradient start.
     */
    public final ColorPickerDialog.ColorChangeListener backGradStartListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("backGradStart" + packageSuffix, color).apply();
            showBorderDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for slider tint background.
     */
    public final ColorPickerDialog.ColorChangeListener slideTintListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            // This compares against accentColor before the field is overwritten below. Swapping
            // the two lines would make this always false.
            sliderTintChanged = color != accentColor;
            me.edit().putInt("slideTint" + packageSuffix, color).apply();
            accentColor = color;
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            // Create a drawable to show with selected color
            Drawable colorSwatch = getDrawable(R.drawable.sliders);
            colorSwatch.setTint(tintColor);
            GradientDrawable circle = (GradientDrawable) getDrawable(R.drawable.circle);
            circle.mutate();
            circle.setColor(accentColor);
            tv.setCompoundDrawablesWithIntrinsicBounds(colorSwatch, null, circle, null);
            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };

    /**
     * Listener for color selection for slider gradient start.
     */
    public final ColorPickerDialog.ColorChangeListener gradStartListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            me.edit().putInt("gradStart" + packageSuffix, color).apply();
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            GradientDrawable circle;
            // Create a drawable to show with selected color
            Drawable colorSwatch = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.sliders);
            // This key is read without the suffix, so the switch is shared by every suffix.
            boolean gradientProgress = me.getBoolean("gradientProgress",false);
            colorSwatch.setTint(tintColor);
            /*
            Making three strings of prefs for the colours, then making an array of the distinct ones
             */
            String start = Integer.toString(color);
            // An unset middle colour falls back to the start, and an unset end falls back to the
            // middle. With neither saved, all three strings match and the list holds one entry.
            // For example, start -16777216 with no mid saved and end -1 gives ["-16777216", "-1"],
            // so len is 2.
            String mid = Integer.toString(me.getInt("gradMid" + packageSuffix, Integer.parseInt(start)));
            String end = Integer.toString(me.getInt("gradEnd" + packageSuffix, Integer.parseInt(mid)));
            ArrayList<String> get = new ArrayList<>();
            get.add(start);
            // Duplicates are skipped so the gradient never repeats a colour, and the order stays
            // start, middle, end.
            if (!get.contains(mid)) {
                get.add(mid);
            }
            if (!get.contains(end)) {
                get.add(end);
            }
            //holds the length of the drawable colour array
            int len = get.size();
            int[] grad = new int[len];
            //get array of all the colours
            for (String s : get) {
                // The entries are distinct, so indexOf returns each entry's own position and grad
                // keeps the list order.
                grad[get.indexOf(s)] = Integer.parseInt(s);
            }
            circle = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.circle);
            circle.mutate();
            // Both operands are plain booleans, so the non-short-circuit & gives the same result
            // as &&. If the gradient is switched off or there is only one distinct colour, the
            // swatch shows the slider tint accentColor instead of the picked colour.
            if (gradientProgress & (len > 1)) {
                circle.setColors(grad);
            }
            else{circle.setColor(accentColor);}
            tv.setCompoundDrawablesWithIntrinsicBounds(colorSwatch, null, circle, null);

            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for slider gradient end.
     */
    public final ColorPickerDialog.ColorChangeListener gradEndListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            me.edit().putInt("gradEnd" + packageSuffix, color).apply();
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            GradientDrawable circle;

            // Create a drawable to show with selected color
            Drawable colorSwatch = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.sliders);
            boolean gradientProgress = me.getBoolean("gradientProgress",false);
            colorSwatch.setTint(tintColor);
            /*
            Making three strings of prefs for the colours, then making an array of the distinct ones
             */
            String start = Integer.toString(me.getInt("gradStart" + packageSuffix, accentColor));
            // The start falls back to the slider tint and the middle to the start. With neither
            // saved, only the chosen end can differ.
            String mid = Integer.toString(me.getInt("gradMid" + packageSuffix, Integer.parseInt(start)));
            String end = Integer.toString(color);
            ArrayList<String> get = new ArrayList<>();
            get.add(start);
            if (!get.contains(mid)) {
                get.add(mid);
            }
            if (!get.contains(end)) {
                get.add(end);
            }
            //holds the length of the drawable colour array
            int len = get.size();
            int[] grad = new int[len];
            //get array of all the colours
            for (String s : get) {
                grad[get.indexOf(s)] = Integer.parseInt(s);
            }
            circle = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.circle);
            circle.mutate();
            if (gradientProgress & (len > 1)) {
                circle.setColors(grad);
            }
            else{circle.setColor(accentColor);}
            tv.setCompoundDrawablesWithIntrinsicBounds(colorSwatch, null, circle, null);

            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };

    /**
     * Listener for color selection for border fill tint.
     */
    public final ColorPickerDialog.ColorChangeListener fillBoarderTintListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            // This only stores the colour before reopening the colour dialog. No field is updated.
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_fill_boarder_tint" + packageSuffix, color).apply();
            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for color selection for gradient middle.
     */
    public final ColorPickerDialog.ColorChangeListener gradMidListener = new ColorPickerDialog.ColorChangeListener() {

        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            me.edit().putInt("gradMid" + packageSuffix, color).apply();
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            GradientDrawable circle;
            // Create a drawable to show with selected color
            Drawable colorSwatch = getDrawable(R.drawable.ic_color_lens_black_24dp);
            boolean gradientProgress = me.getBoolean("gradientProgress",false);
            colorSwatch.setTint(tintColor);
            /*
            Making three strings of prefs for the colours, then making an array of the distinct ones
             */
            String start = Integer.toString(me.getInt("gradStart" + packageSuffix, accentColor));
            String mid = Integer.toString(color);
            // An unset end falls back to the chosen middle and then drops out as a duplicate.
            String end = Integer.toString(me.getInt("gradEnd" + packageSuffix, Integer.parseInt(mid)));
            ArrayList<String> get = new ArrayList<>();
            get.add(start);
            if (!get.contains(mid)) {
                get.add(mid);
            }
            if (!get.contains(end)) {
                get.add(end);
            }
            //holds the length of the drawable colour array
            int len = get.size();
            int[] grad = new int[len];
            //get array of all the colours
            for (String s : get) {
                grad[get.indexOf(s)] = Integer.parseInt(s);
            }
            // This is loaded with the activity's getDrawable, like the slider tint listener, and
            // is mutated for the same reason as the others.
            circle = (GradientDrawable) getDrawable(R.drawable.circle);
            circle.mutate();
            if (gradientProgress & (len > 1)) {
                circle.setColors(grad);
            }
            else{circle.setColor(accentColor);}
            tv.setCompoundDrawablesWithIntrinsicBounds(colorSwatch, null, circle, null);

            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };

    /**
     * Listener for Color selection for thumb.
     */
    public final ColorPickerDialog.ColorChangeListener thumbTintListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "thumbTint" + packageSuffix, color).apply();
            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    /**
     * Listener for Color selection for slider off tint.
     */
    public final ColorPickerDialog.ColorChangeListener slideTintOffListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "slideTintOff" + packageSuffix, color).apply();
            showColourDialog();
        }

        /**
         * @param color not used
         */
        @Override
        public void onColorPreview(int color) {
            // Unused
        }
    };
    public boolean mergeIcons = false;
    /**
     * Listener for color selection for icon tint; also offers the merged icon colour when icons are merged.
     */
    public final ColorPickerDialog.ColorChangeListener iconTintListener = new ColorPickerDialog.ColorChangeListener() {
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("vol_icon_tint" + packageSuffix, color).apply();
            iconColour = color;
            TextView dBack = findViewById(R.id.icon);
            Drawable icon = DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.ring_new);
            icon.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) DrawableLoader.getDrawable(VolumePanelMain.this, R.drawable.circle);
            cir.mutate();
            cir.setColor(iconColour);
            dBack.setCompoundDrawablesWithIntrinsicBounds(icon, null, cir, null);

            // A missing key counts as merged, so by default the second picker opens in border
            // mode.
            mergeIcons = mySharedPreferences.getBoolean("mergeIcons", true);
            if (borderMode && mergeIcons) {
                int colour;
                // When this check passes, the suffixed key is read; otherwise the unsuffixed one
                // is read. In both cases a missing value falls back to backgroundColor.
                if (n_2.i(new StringBuilder("vol_icon_tint2"), packageSuffix, mySharedPreferences)) {
                    colour = mySharedPreferences.getInt("vol_icon_tint2" +
                            packageSuffix, backgroundColor);
                } else {
                    colour = mySharedPreferences.getInt("vol_icon_tint2", backgroundColor);
                }
                ColorPickerDialog icon2Choice = new ColorPickerDialog(VolumePanelMain.this,
                        mergeIconsListener,
                        colour,
                        getString(R.string.merge_icons_colour), true);
                Window window = icon2Choice.getWindow();
                // This throws NullPointerException if the dialog has no window, instead of showing
                // the dialog without the animation.
                Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
                icon2Choice.show();
            }
        }

        @Override
        public void onColorPreview(int color) {
            // unused
        }
    };

    /**
     * Ad listener that unlocks the corner scales setting once the reward is earned.
     */
    public final AdListener cornerScalesAdListener = new AdListener() {

        // The reward flag is set here and again in onVideoCompleted. Nothing in this listener
        // clears it, so once earned it stays true for this activity instance. The text view must
        // be in the current layout, since findViewById returns null otherwise.
        @Override
        public void onRewarded(LoadedAd loadedAd) {
            cornerScalesShown = true;
            final TextView cornerScales = findViewById(R.id.cornerValvtext);
            cornerScales.setText(getString(R.string.corner_scales));
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // The spinner is dismissed on load, open and failure, so it never outlives the ad
            // request.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVideoStarted() {
            // Unused
        }

        @Override
        public void onVideoCompleted() {
            cornerScalesShown = true;
        }

        /**
         * Shows the corner scales dialog once the reward has been earned.
         */
        @Override
        public void onAdClosed() {
            // If the ad is closed before the reward, the flag stays false and no dialog opens.
            if (cornerScalesShown) {
                showCornerScaleDialog();
            }
        }

        @Override
        public void onAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // adConsent must be non-null by the time an ad loads, unlike loadingDialog, which
            // every callback null-checks.
            adConsent.show();
        }
    };

    /**
     * Ad listener that unlocks the volume time out setting once the reward is earned.
     */
    public final AdListener timeOutAdListener = new AdListener() {

        @Override
        public void onRewarded(LoadedAd loadedAd) {
            // Same rule as the corner scales listener: the flag is set here and in
            // onVideoCompleted, is never cleared here, and the text view must be in the current
            // layout.
            ringChanged = true;
            final TextView alarmText = findViewById(R.id.timeOuttext);
            alarmText.setText(getString(R.string.vol_timeouts));
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVideoStarted() {
            // Unused
        }

        @Override
        public void onVideoCompleted() {
            ringChanged = true;
        }

        /**
         * Shows the time out dialog once the reward has been earned.
         */
        @Override
        public void onAdClosed() {
            // If the ad is closed before the reward, no time out dialog opens.
            if (ringChanged) {
                showTimeoutDialog();
            }
        }

        @Override
        public void onAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }
    };

    /**
     * Ad listener that unlocks the slider height setting once the reward is earned.
     */
    public final AdListener sliderHeightAdListener = new AdListener() {

        @Override
        public void onRewarded(LoadedAd loadedAd) {
            // Same rule as the corner scales listener: the flag is set here and in
            // onVideoCompleted, is never cleared here, and the text view must be in the current
            // layout.
            sliderHeightShown = true;
            final TextView sliderHeightText = findViewById(R.id.sliderHeightText);
            sliderHeightText.setText(getString(R.string.slide_heights));
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVideoStarted() {
            // Unused
        }

        @Override
        public void onVideoCompleted() {
            sliderHeightShown = true;
        }

        /**
         * Shows the slider size dialog once the reward has been earned.
         */
        @Override
        public void onAdClosed() {
            // If the ad is closed before the reward, no slider size dialog opens.
            if (sliderHeightShown) {
                showSliderSizeDialog();
            }
        }

        @Override
        public void onAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }
    };
}
