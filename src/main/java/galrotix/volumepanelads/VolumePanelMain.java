/*
 * Runs the settings screen of a volume panel app. onCreate picks the language and app theme, then
 * the panel's Light or Dark key suffix and theme colours, and builds every row from the
 * "VolPanelSettings" store. Each row gets a listener class that receives this activity, the views
 * it needs and a small case number. The colour picker and rewarded-ad listeners held as fields
 * write choices back to the store and reopen the dialogs built further down, such as
 * showColourDialog, borderDialog and cornerScaleDialog. onResume re-checks permissions and
 * services and re-syncs the matching rows. Leaving the screen sends one delayed "refresh" to the
 * Trigger service after each scheduleTriggerRefresh.
 */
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.SliderPrefCalls;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardItem;
import app.dialogs.DeferredActionRunnable;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import dmax.dialog.SpotsDialog;

import app.volumepanel.util.ColorPickerDialog;
import java.util.ArrayList;
import java.util.Objects;

import com.google.android.gms.ads.InterstitialAd;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PrefTextCalls;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.dialogs.AutoDarkSwitchListener;
import app.dialogs.BoolToggleListener;
import app.dialogs.BrightnessToggleListener;
import app.dialogs.ButtonActionListener;
import app.dialogs.DarkThemeListener;
import app.dialogs.DesignPresetCallback;
import app.dialogs.LevelToggleListener;
import app.dialogs.MainMenuClickListener;
import app.dialogs.MergeIconsSwitchListener;
import app.dialogs.OrientationSwitchListener;
import app.dialogs.OptionClickListener;
import app.dialogs.OverlayPermissionClickListener;
import app.dialogs.OverrideClickListener;
import app.dialogs.PanelOptionClickListener;
import app.dialogs.PanelToggleListener;
import app.dialogs.PrefSwitchListener;
import app.dialogs.RefreshRunnable;
import app.dialogs.RingPanelListener;
import app.dialogs.SecureCheckListener;
import app.dialogs.SettingToggleListener;
import app.dialogs.SettingsCheckListener;
import app.dialogs.SettingsToggleListener;
import app.dialogs.ShortcutToggleListener;
import app.dialogs.SwitchCheckedListener;
import app.dialogs.SwitchClickListener;
import app.dialogs.SwitchToggleListener;
import app.dialogs.ToggleActionListener;

import app.volumepanel.util.VolPanelUtils;
import java.util.Locale;
import java.util.Map;
import galrotix.volumepanelads.services.AdminService;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.RestartServices;

import app.volume.PanelClickListener;

import preload.Preloader.PreloadManager;
import startup.AppInitializer;
import com.google.android.gms.ads.MobileAds;

import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import app.volume.FilePicker;
import app.dialogs.ConfigFileCallback;
import app.dialogs.FileSaveClickListener;
import app.dialogs.FilePickerClickListener;
import app.dialogs.HideOnAnimationEndListener;
import app.dialogs.PanelActionClickListener;
import app.dialogs.PanelTask;
import app.dialogs.SaveFileClickListener;
import app.dialogs.ShowOnAnimationEndListener;
import app.dialogs.ToggleDialogClickListener;
import pickeroptions.FilePickerOptions;
import app.volumepanel.util.DialogFactory;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.dialogs.DialogActionClickListener;
import app.dialogs.DialogDismissClickListener;
import app.dialogs.HintTouchListener;

import showcase.HintSequence;
import showcase.HintView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;


import androidx.palette.graphics.Palette;


import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.widget.SeekBar;
import app.dialogs.VibeSeekStepListener;
import app.dialogs.SeekStepListener;
import app.dialogs.IconSeekStepListener;
import app.dialogs.PosSeekStepListener;
import app.dialogs.GradientToggleListener;
import app.dialogs.GradientBackListener;
import app.dialogs.DialogActionListener;
import app.dialogs.PositionClickListener;
import app.dialogs.GradientStartResetListener;
import app.dialogs.GradientMidResetListener;
import app.dialogs.GradientEndResetListener;
import app.dialogs.GlobalActionRunnable;
import app.volumepanel.util.RepeatTouchListener;

import galrotix.volumepanelads.activities.DesignPresets;
import galrotix.volumepanelads.activities.Permissions;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.Menu;
import app.dialogs.BackgroundResetLongClickListener;
import app.dialogs.GradientSwitchListener;
import app.dialogs.ActionClickListener2;
import tasks.DelayedRefresh;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import java.util.Collections;
import galrotix.volumepanelads.services.Trigger;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.RadioButton;

import app.dialogs.DialogClickListener;
import app.dialogs.FillStyleListener;

/**
 * Settings screen for the volume panel. Each colour listener saves the picked colour under a key
 * ending in packageSuffix in "VolPanelSettings" and refreshes the matching preview. The ad
 * listeners unlock a setting once a rewarded ad has been watched.
 * <p>
 * Every listener below is handed this activity, and the
 * state it needs is kept in public fields that onCreate fills in before any of those listeners can
 * run.
 * <p>
 * The screen also expands and collapses option sections, shows the slider colour dialog, creates
 * launcher shortcuts and starts a panel preview.
 */
@SuppressWarnings({"ConstantConditions", "RedundantCast"})
public class VolumePanelMain extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares the value, and it outlives activity
     * recreation for as long as the process lives.
     * True while the trigger options are open: Trigger then draws its handle in the preview tint,
     * so the user sees where it sits while changing it.
     */
    public static boolean previewTrigger;
    /**
     * Static, so every instance of this activity shares the value.
     * True from the preview button until the panel has started (GlobalActionRunnable 0 clears it
     * 400 ms later): VolumePanelHorizontal then shows itself as a preview.
     */
    public static boolean previewMode;
    // Interstitial ad. onCreate creates it and starts a load straight away, so by the time
    // requestConsent runs it is often ready to show without waiting.
    public InterstitialAd adHelper;
    // Do Not Disturb policy access, read in onCreate and again in every onResume. The trigger, the
    // button override and the shortcut icon count as on only while it holds.
    public boolean notificationPolicyGranted;
    // Written only in onResume: true when the stored "blackListEnable" is on and usage access is
    // still granted. The two exclude rows are enabled or greyed out from it.
    public boolean blackListActive;
    // Usage access as last checked in onResume; onCreate runs the same check into a local variable
    // instead of this field.
    public boolean usageStatsGranted;
    // Despite its name, onResume stores the overlay permission result from
    // Settings.canDrawOverlays here; it holds no ad state. The shortcut tint, the trigger flag and
    // the button override in onResume all require it.
    public boolean isRewarded;
    public boolean adsLoaded;
    // for text
    public int textColour;
    // The "VolPanelSettings" store, assigned first in onCreate. The colour listeners fetch the
    // same store again by name, so both paths read and write one set of keys.
    public SharedPreferences prefs;
    public Resources.Theme theme;
    // Context themed with panelStyle, so attributes resolved through panelTheme give the panel's
    // Light or Dark colours and not the app theme's colours.
    public ContextThemeWrapper themeWrapper;
    public String profileName;
    // Static: app.volume.PanelClickListener sets VolumePanelMain.triggerEnabled directly.
    public static boolean triggerEnabled;
    public boolean adReady = false;
    // Progress dialog shown while a rewarded ad loads. All six rewarded listeners dismiss it when
    // it is non-null, on open, on load and on failure, so null is allowed here.
    public SpotsDialog loadingDialog;
    public boolean isInterstitial;
    // The shared rewarded video instance from MobileAds, set in onCreate. Each rewarded listener
    // calls show() on it as soon as an ad has loaded.
    public RewardedVideoAd adConsent;
    public boolean isTrigPanel;
    // "Light" or "Dark", chosen in onCreate from darkVol and appended to each per-theme colour
    // key, so the two themes keep separate colours. Fields read under one suffix and written under
    // another would mix both themes.
    public String packageSuffix;
    // Tint for icons of options that are off. applyIconTint reads it, and onCreate sets it to the
    // screen's icon tint before the first applyIconTint call, which must stay in that order.
    public int offIconTint;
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
    // Read only by showSliderStyleDialog: while false and the panel is vertical, the preview
    // derives the fill radius from the corner scale; otherwise it uses the stored "fillRadii".
    public boolean customSize = false;
    // Reward flag for the slider colour ad, whatever its name says: sliderListener sets it and
    // opens showColourDialog on close only while it is true. onCreate clears it, so the reward
    // lasts one activity instance.
    public boolean isDarkMode = false;

    // Overlay permission as checked in onCreate; there it narrows triggerEnabled and
    // overrideAvailable. onResume keeps its own fresh copy in isRewarded.
    public boolean canDrawOverlays;
    // Border on or off from "addBoarder". onCreate forces it true and stores it when none of four
    // first-run keys exist yet.
    public boolean addBorder;
    // Level text colour for its row swatch: the suffixed key, then the unsuffixed key, then the
    // background colour with fill style or the slider tint without it.
    public int levelTextColour;
    // Theme of themeWrapper. Panel colours such as prefTop and prefIconTint are resolved through
    // it rather than through the activity theme.
    public Resources.Theme panelTheme;
    // True when the enabled accessibility services string contains one of three key mapper names.
    // onCreate and onResume both recompute it and show the mapper row only then.
    public boolean accessibilityEnabled;
    // Whether the OpenPanel launcher component is enabled, from isPanelComponentEnabled; read once
    // in onCreate for the shortcut icon tint.
    public boolean shortcutEnabled;
    // onCreate's button override check: the app's accessibility service is on, notification policy
    // access is granted and overlays are allowed. All three must hold; it decides which key
    // options show.
    public boolean overrideAvailable;
    // Panel dark theme. Read from "darkVol"; on Android 9 and up with "autoDark" on, the system
    // dark mode decides instead, with the stored value passed as fallback.
    public boolean darkVol;
    // R.style.LightTheme or R.style.DarkTheme, following darkVol; themeWrapper is built from it.
    public int panelStyle;
    // Theme colours
    public int triggerColour;
    // Slider tint read in onCreate, teal when no key is stored; it is also the first fallback of
    // the gradient start on the slider row.
    public int sliderTint;
    // Icon tint of the panel theme, the last fallback for both iconColour and the border colour.
    public int panelIconTint;
    public int prefTextColour;
    // From "showLevel"; in onCreate it decides whether the text colour row and the merge text
    // switch show.
    public boolean showLevel = false;
    public boolean gradientEnabled = false;
    // Merged panels, vertical layout only: onCreate reads "mergePanel" and forces false when
    // horizontal.
    public boolean panelsMerged = false;
    // Horizontal slider layout. It selects the "H" key variants for position and size, the preview
    // service in doPreview, and hides several switches that only apply to the vertical panel.
    public boolean horizontal = false;
    // Merge icons as onCreate shows them: the stored choice, but false whenever fill style is off.
    public boolean mergeIconsEnabled = false;

    // onResume's version of overrideAvailable, built with the fresh overlay check in isRewarded;
    // after returning to the screen it decides the key option visibility.
    public boolean buttonOverrideAvailable;

    public boolean isPhone;
    public boolean isDark;
    public int cHolder;
    public int uiHolder;
    public boolean isLight = false;

    public int layoutMode;

    // Static; cleared on leaving the screen through onPause with a pending refresh, finish, or the
    // Home and app switch keys.
    public static boolean debugEnabled = false;
    public int currentValue;
    // Set by scheduleTriggerRefresh and never cleared in this class, so once the trigger has been
    // touched, each way of leaving asks refreshPanel to rebuild it.
    public boolean refreshOnLeave;
    public int secondaryColour;
    public int primaryColour;
    public int highlightColour;
    // Counts every back press, including those that only close a section; onBackPressed leaves the
    // screen only from the second press on.
    public int backPresses = 0;
    // Guard for refreshPanel: once a refresh is queued it stays true until scheduleTriggerRefresh
    // clears it, so leaving by several routes queues only one refresh.
    public boolean refreshed = false;

    public int radiusValue;
    // Name of the backup file being saved; kept so that a folder picked afterwards
    // (StoragePathListener) saves under the same name.
    public String saveFileName;
    /**
     * Listener for color selection for background.
     */
    public final ColorPickerDialog.ColorChangeListener backgroundListener = new ColorPickerDialog.ColorChangeListener() {
        // Saves the background colour, keeps backgroundColor in step for later dialogs and the
        // style preview, and redraws the background row: landscape icon on the left in the screen
        // tint, a swatch circle on the right.
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_background" + packageSuffix, color).apply();
            backgroundColor = color;
            TextView dBack = findViewById(R.id.background);
            Drawable land = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.ic_landscape_black_24dp);
            land.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this,R.drawable.circle);
            // getDrawable returns drawables that share one constant state with other circles from
            // this resource; mutate() gives this one its own state, so setColor recolours only
            // this swatch and not the other rows.
            cir.mutate();
            cir.setColor(backgroundColor);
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
    // Reward flag for the background colour ad, whatever its name says: backgroundListener2 sets
    // it and opens the background picker on close only while it is true. onCreate resets it.
    public boolean alarmPanelShown = false;
    /**
     * Listener for color selection for border.
     */
    public final ColorPickerDialog.ColorChangeListener boarderListener = new ColorPickerDialog.ColorChangeListener() {
        // Saves the border colour and updates boarderColour first, then runs a click on the border
        // row exactly as if the user had tapped it, so its click listener sees the new field
        // value.
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_boarder_tint" + packageSuffix, color).apply();
            boarderColour = color;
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
        // Only stores the merged icon colour; no field and no preview row change, so the new
        // colour appears the next time the key is read.
        @Override
        public void onColorSelected(int color) {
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
    // Slider style choice: false for the slider with a thumb, true for the fill style. onCreate
    // copies it from "fillStyle"; showColourDialog, showSliderStyleDialog and iconTintListener
    // branch on it.
    public boolean fillStyle = false;
    public boolean isTriggerSet = false;
    /**
     * Listener for color selection for Trigger panel color button
     */
    public final ColorPickerDialog.ColorChangeListener trigColorListener = new ColorPickerDialog.ColorChangeListener() {
        // Saves the trigger colour into "trigColor" and accentColour and redraws the trigger row.
        // With the trigger on it also drops the preview tint, rebuilds the trigger so the new
        // colour shows on the real handle, and posts DeferredActionRunnable case 1 five seconds
        // later.
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt("trigColor" + packageSuffix, color).apply();
            accentColour = color;
            TextView dBack = findViewById(R.id.trigBack);
            Drawable paint = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.ic_color_lens_black_24dp);
            paint.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.circle);
            cir.mutate();
            cir.setColor(accentColour);
            dBack.setCompoundDrawablesWithIntrinsicBounds(paint, null, cir, null);
            // The static flag as onCreate or onResume last computed it, or as PanelClickListener
            // set it; with the trigger off there is nothing to redraw.
            if (triggerEnabled) {
                // Clearing the preview tint before the rebuild makes the trigger draw in the
                // colour just saved rather than in the preview colour.
                previewTrigger = false;
                scheduleTriggerRefresh();
                // Runs the deferred action for this listener after five seconds
                Handler handler = new Handler();
                // new Handler() binds to the calling thread's Looper, so the delayed runnable runs
                // on the thread that delivered this callback. The runnable needs the activity.
                handler.postDelayed(new DeferredActionRunnable(1, VolumePanelMain.this), 5000L);
            }
        }

        @Override
        public void onColorPreview(int color) {
            // unused
        }
    };
    public boolean isAnimating = false;
    // Reward flag for the icon colour ad: iconListener sets it and opens the icon picker on close
    // only while it is true. onCreate resets it.
    public boolean iconColourChanged = false;
    /**
     * Listener for color selection for text.
     */
    public final ColorPickerDialog.ColorChangeListener textColourListener = new ColorPickerDialog.ColorChangeListener() {
        // Saves the level text colour, keeps textColour for later reads and redraws the swatch on
        // the text colour row.
        @Override
        public void onColorSelected(int color) {
            getSharedPreferences("VolPanelSettings", MODE_PRIVATE).edit().putInt(
                    "vol_text_colour" + packageSuffix, color).apply();
            textColour = color;
            TextView dBack = findViewById(R.id.levelColour);
            Drawable land = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.ic_text_fields_black_24dp);
            land.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.circle);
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
        // Saves the middle stop of the border gradient and reopens borderDialog, which reads this
        // key for its middle circle and as the end circle's fallback.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // apply() writes to disk in the background but updates the in-memory map at once.
            // borderDialog therefore already sees the new value through getSharedPreferences.
            editor.putInt("backGradMid" + packageSuffix, color).apply();
            borderDialog();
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
        // Saves the border gradient end and reopens borderDialog. The end circle there falls back
        // to the middle colour only while this key is unset.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("backGradEnd" + packageSuffix, color).apply();
            borderDialog();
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
        // Saves the border gradient start. In borderDialog the middle and end circles fall back
        // along the chain to the start while their keys are unset, so this one pick can recolour
        // all three swatches.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("backGradStart" + packageSuffix, color).apply();
            borderDialog();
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
        // Saves the plain slider tint, records whether it differs from the previous tint, updates
        // accentColor and the slider row, then reopens showColourDialog, whose slider colour
        // circle reads accentColor.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            // Compared before accentColor is overwritten below; in the other order the flag would
            // always be false. Example: picking the current tint leaves the flag false.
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
        // Saves the gradient start, then redraws the slider row from the three stored gradient
        // colours and reopens showColourDialog.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            me.edit().putInt("gradStart" + packageSuffix, color).apply();
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            GradientDrawable circle;
            // Create a drawable to show with selected color
            Drawable colorSwatch = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.sliders);
            boolean gradientProgress = me.getBoolean("gradientProgress",false);
            colorSwatch.setTint(tintColor);
            /*
            Making three strings of prefs for the colours, then making an array of the distinct ones
             */
            String start = Integer.toString(color);
            String mid = Integer.toString(me.getInt("gradMid" + packageSuffix, Integer.parseInt(start)));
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
            circle = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.circle);
            circle.mutate();
            // A gradient swatch needs gradientProgress on and at least two distinct colours;
            // otherwise the swatch shows accentColor, not the picked start. & on two booleans
            // gives the same result as &&.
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
        // Saves the gradient end and redraws the slider row. The start falls back to accentColor
        // and the middle to the start; the picked end is used as given.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences me = getSharedPreferences("VolPanelSettings", MODE_PRIVATE);
            me.edit().putInt("gradEnd" + packageSuffix, color).apply();
            // Find the views for showing color
            TextView tv = findViewById(R.id.slider);
            GradientDrawable circle;

            // Create a drawable to show with selected color
            Drawable colorSwatch = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.sliders);
            boolean gradientProgress = me.getBoolean("gradientProgress",false);
            colorSwatch.setTint(tintColor);
            /*
            Making three strings of prefs for the colours, then making an array of the distinct ones
             */
            String start = Integer.toString(me.getInt("gradStart" + packageSuffix, accentColor));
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
            circle = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.circle);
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
        // Saves the fill style's border colour and reopens showColourDialog, whose border circle
        // reads this key when fillStyle is true.
        @Override
        public void onColorSelected(int color) {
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

        // Saves the gradient middle and redraws the slider row. Unlike the start and end listeners
        // it puts the colour lens icon on the left, the same icon onCreate uses for this row.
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
            // Example: start A, middle picked as A, end unset: the end takes A too, the list is
            // [A] and the swatch falls back to accentColor even with gradientProgress on.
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
        // Saves the thumb colour; showColourDialog shows it on the thumb circle when fillStyle is
        // false, with accentColor as default.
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
        // Saves the colour of the unfilled slider track; showColourDialog and
        // showSliderStyleDialog read it, defaulting to the slider tint at alpha 155.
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
    // Merge icons as last read: onCreate takes "mergeIcons" (default true) before its fill style
    // check, and iconTintListener reads the key again on every pick.
    public boolean mergeIcons = false;
    /**
     * Listener for color selection for icon tint; also offers the merged icon colour when icons are merged.
     */
    public final ColorPickerDialog.ColorChangeListener iconTintListener = new ColorPickerDialog.ColorChangeListener() {
        // Saves the icon colour, updates iconColour and redraws the icon row. With fill style and
        // merged icons both on, it then opens a second picker for the merged icon colour.
        @Override
        public void onColorSelected(int color) {
            SharedPreferences mySharedPreferences = getSharedPreferences("VolPanelSettings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt("vol_icon_tint" + packageSuffix, color).apply();
            iconColour = color;
            TextView dBack = findViewById(R.id.icon);
            Drawable icon = AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.ring_new);
            icon.setTint(tintColor);
            GradientDrawable cir = (GradientDrawable) AppCompatResources.getDrawable(VolumePanelMain.this, R.drawable.circle);
            cir.mutate();
            cir.setColor(iconColour);
            dBack.setCompoundDrawablesWithIntrinsicBounds(icon, null, cir, null);

            // Read from the store again rather than taken from onCreate, so a change made since
            // then counts; the default true matches onCreate's read.
            mergeIcons = mySharedPreferences.getBoolean("mergeIcons", true);
            if (fillStyle && mergeIcons) {
                int colour;
                // Start value for the second picker: the suffixed merged colour if
                // SliderPrefCalls.hasKey finds it, else the unsuffixed key, else backgroundColor.
                if (SliderPrefCalls.hasKey(new StringBuilder("vol_icon_tint2"), packageSuffix, mySharedPreferences)) {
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
                // requireNonNull throws at once if the dialog has no window; otherwise the
                // animation style is set before show() so the opening uses it.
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
    public final RewardedVideoAdListener cornerScalesAdListener = new RewardedVideoAdListener() {

        // The reward flag is set here and again in onRewardedVideoCompleted. Nothing in this listener
        // clears it, so once earned it stays true for this activity instance. The text view must
        // be in the current layout, since findViewById returns null otherwise.
        @Override
        public void onRewarded(RewardItem loadedAd) {
            cornerScalesShown = true;
            final TextView cornerScales = findViewById(R.id.cornerValvtext);
            cornerScales.setText(getString(R.string.corner_scales));
        }

        // A failed load clears the loading dialog and shows a long toast; no flag changes, so
        // nothing is unlocked.
        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRewardedVideoStarted() {
            // Unused
        }

        @Override
        public void onRewardedVideoCompleted() {
            cornerScalesShown = true;
        }

        /**
         * Shows the corner scales dialog once the reward has been earned.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // The dialog opens after the ad has gone, and only when onRewarded or
            // onRewardedVideoCompleted set the flag before the close; closing early gives nothing.
            if (cornerScalesShown) {
                cornerScaleDialog();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        // The ad shows right after loading ends, so the listener has to be in place before the
        // load is requested; the loading dialog is closed first so it doesn't sit over the ad.
        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }
    };

    /**
     * Ad listener that unlocks the volume time out setting once the reward is earned.
     */
    public final RewardedVideoAdListener timeOutAdListener = new RewardedVideoAdListener() {

        @Override
        public void onRewarded(RewardItem loadedAd) {
            // Same rule as the corner scales listener: the flag is set here and in
            // onRewardedVideoCompleted, is never cleared here, and the text view must be in the current
            // layout.
            ringChanged = true;
            final TextView alarmText = findViewById(R.id.timeOuttext);
            alarmText.setText(getString(R.string.vol_timeouts));
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Same failure handling as the corner scales listener: dismiss the loading dialog when
            // present, then a long toast.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRewardedVideoStarted() {
            // Unused
        }

        @Override
        public void onRewardedVideoCompleted() {
            ringChanged = true;
        }

        /**
         * Shows the time out dialog once the reward has been earned.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // The timeout editor opens only after a rewarded close; the reward flag is also set by
            // onRewarded, which updates the row label at the same time.
            if (ringChanged) {
                showTimeoutDialog();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // As in the corner scales listener, showing is tied to the load finishing.
            adConsent.show();
        }
    };

    /**
     * Ad listener that unlocks the slider height setting once the reward is earned.
     */
    public final RewardedVideoAdListener sliderHeightAdListener = new RewardedVideoAdListener() {

        @Override
        public void onRewarded(RewardItem loadedAd) {
            // Same rule as the corner scales listener: the flag is set here and in
            // onRewardedVideoCompleted, is never cleared here, and the text view must be in the current
            // layout.
            sliderHeightShown = true;
            final TextView sliderHeightText = findViewById(R.id.sliderHeightText);
            sliderHeightText.setText(getString(R.string.slide_heights));
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Failure leaves sliderHeightShown unchanged; a reward earned earlier in this activity
            // instance still counts on a later close.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRewardedVideoStarted() {
            // Unused
        }

        @Override
        public void onRewardedVideoCompleted() {
            sliderHeightShown = true;
        }

        /**
         * Shows the slider size dialog once the reward has been earned.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // Opens the two-bar size editor once the reward flag holds.
            if (sliderHeightShown) {
                showSliderSizeDialog();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Shows the ad as soon as it has loaded, after clearing the loading dialog.
            adConsent.show();
        }
    };

    // Builds the screen in a fixed order: language and app theme first, since both must precede
    // setContentView, then permission and service checks, then the panel theme and its colours,
    // then every row with its listener, and last services, the wallpaper palette, the tutorial and
    // the banner. Later steps read fields set by earlier ones, such as packageSuffix before any
    // colour key.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Reward flags start false for each new instance, so an ad reward does not survive the
        // activity being recreated.
        iconColourChanged = false;
        isDarkMode = false;
        alarmPanelShown = false;
        cornerScalesShown = false;
        ringChanged = false;
        sliderHeightShown = false;

        prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // First read of the static trigger flag, the raw preference only; the enableAcc visibility
        // below uses this value before permissions narrow it further down.
        triggerEnabled = prefs.getBoolean("floatingTrigger", false);

        // The forced or system language goes into config before setContentView, so the layout and
        // its strings are inflated in that language.
        if (prefs.getBoolean("forceEnglish", false)) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Resources.getSystem().getConfiguration().locale;
        }

        // updateConfiguration changes the base context's resources in place; every getString after
        // this returns text in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // App theme: "appDark", default dark, replaced on Android 9 and up by the system dark
        // setting while "autoDarkApp" is on. Example: on Android 8 with appDark false the light
        // theme is used whatever autoDarkApp holds.
        boolean autoDark = prefs.getBoolean("appDark", true);
        boolean autoDark1 = prefs.getBoolean("autoDarkApp", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            autoDark1 = false;
        }
        if (autoDark1) {
            autoDark = VolPanelUtils.isSystemDarkMode(getApplicationContext(), autoDark);
        }

        // setTheme has to run before setContentView, or the views would be inflated with the
        // manifest theme.
        setTheme(autoDark ? R.style.AppTheme : R.style.AppThemeLight);

        // Right-to-left layouts are turned back to left-to-right unless the language is Arabic.
        // Example: a Hebrew locale is right-to-left and not "ar", so the main layout becomes
        // left-to-right; an Arabic locale keeps right-to-left.
        boolean rtl_en = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        boolean rtl_ar = Locale.getDefault().getLanguage().equals("ar");
        setContentView(R.layout.activity_scrolling);

        CollapsingToolbarLayout trans = findViewById(R.id.ctl);
        // Colour drawn behind the status bar while the collapsing toolbar is collapsed.
        trans.setStatusBarScrimColor(getColor(R.color.blue));

        if (rtl_en && !rtl_ar) {
            CoordinatorLayout layout = findViewById(R.id.main_app);
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The shared PreloadManager gets these calls in this order, before the toolbar and any row
        // are set up.
        PreloadManager pM = PreloadManager.getInstance();
        pM.prepare();
        pM.warmUp();
        pM.prime();
        pM.configure();
        pM.setUp();
        pM.initialise();
        pM.load();
        pM.apply();

        setSupportActionBar(findViewById(R.id.toolbar));

        // Check whether a key mapper accessibility service is enabled - if so show the mapper option
        accessibilityEnabled = false;
        // Settings.Secure.getString returns null when the setting is unset; toLowerCase then
        // throws and the catch leaves the flag false. The test is a plain substring match on the
        // lower-cased service list.
        try {
            String enabledServices = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                    .toLowerCase();
            accessibilityEnabled = (enabledServices.contains("bxactions") || enabledServices.contains("homebutton") || enabledServices.contains("mapper"));
        } catch (Exception ignored) {
        }

        // Initialise theme colours
        Resources.Theme theme = getTheme();
        TypedValue tvColorText = new TypedValue();
        TypedValue tvColorTextSum = new TypedValue();
        TypedValue tvColorVols = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so for colour attributes
        // .data holds the final colour value.
        theme.resolveAttribute(R.attr.prefText, tvColorText, true);
        theme.resolveAttribute(R.attr.prefTextSum, tvColorTextSum, true);
        theme.resolveAttribute(R.attr.prefIconTint, tvColorVols, true);
        prefTextColour = tvColorText.data;
        tintColor = tvColorVols.data;
        // An option that is off shows its header icon in the screen's icon tint (applyIconTint).
        offIconTint = tintColor;

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationPolicyGranted = notificationManager.isNotificationPolicyAccessGranted();

        canDrawOverlays = Settings.canDrawOverlays(getApplicationContext());

        AppInitializer.initialize(getApplicationContext());

        boolean restricted;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // On Android 9 and up the app counts as restricted when background restriction is on;
        // below that, when it is not exempt from battery optimisations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            restricted = activityManager.isBackgroundRestricted();
        } else {
            restricted = !powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }

        // Set up pro dialog
        final TextView proDialog = findViewById(R.id.disable);
        proDialog.setText(getString(R.string.pro) + "\n" + getString(R.string.pro_un));
        proDialog.setOnClickListener(new MainMenuClickListener(this, 1));

        // Battery optimisation option, shown only while the app is restricted
        final RelativeLayout opt = findViewById(R.id.opt);

        // The battery row appears and gets its click listener, PanelOptionClickListener case 3,
        // only while the app is restricted.
        if (!restricted) {
            opt.setVisibility(View.GONE);
        } else {
            opt.setVisibility(View.VISIBLE);
            opt.setOnClickListener(new PanelOptionClickListener(this, 3));
        }

        // Set up mapper
        final RelativeLayout mapper = findViewById(R.id.mapper);
        // Set mapper visibility
        if (accessibilityEnabled) {
            mapper.setVisibility(View.VISIBLE);
            mapper.setOnClickListener(new OptionClickListener(this, 3));
        } else {
            mapper.setVisibility(View.GONE);
        }

        // First run defaults
        Map<String, ?> prefsMap = prefs.getAll();
        // New install heuristic: fewer than five stored entries and none of "fillStyle",
        // "newInstall" or "darkVol". Example: an empty store gives true; a store holding "darkVol"
        // gives false whatever its size.
        boolean newInstall = prefsMap.size() < 5 && !prefs.contains("fillStyle") && !prefs.contains("newInstall") && !prefs.contains("darkVol");

        boolean save = newInstall;

        // Writing "newInstall" makes the check false on every later start, so these defaults are
        // written once. A new install stores "autoDark" false, while a missing "autoDark" key
        // reads as true below.
        if (save) {
            PrefTextCalls.putBoolean(prefs, "newInstall", false);
            // Set dark mode
            PrefTextCalls.putBoolean(prefs, "darkVol", false);
            PrefTextCalls.putBoolean(prefs, "autoDark", false);

        }

        // Get dark theme preference
        darkVol = prefs.getBoolean("darkVol", false);
        // The same system override as the app theme, now for the panel: ignored below Android 9;
        // on 9 and up the system dark mode decides, with darkVol as fallback.
        boolean autoDark2 = prefs.getBoolean("autoDark", true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            autoDark2 = false;
        }
        if (autoDark2) {
            darkVol = VolPanelUtils.isSystemDarkMode(getApplicationContext(), darkVol);
        }
        // packageSuffix picks the Light or Dark copy of every per-theme colour key read below, such
        // as "slideTint" + "Dark".
        panelStyle = R.style.LightTheme;
        packageSuffix = "Light";
        if (darkVol) {
            packageSuffix = "Dark";
            panelStyle = R.style.DarkTheme;

        }

        // Ads are prepared before any can be requested: MobileAds initialisation, where a failure
        // is only printed, an interstitial whose load starts now, and the shared rewarded
        // instance.
        try {
            MobileAds.initialize(this, new DesignPresetCallback(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adHelper = new InterstitialAd(this);
        adHelper.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adHelper.loadAd(new AdRequest.Builder().build());
        adConsent = MobileAds.getRewardedVideoAdInstance(this);

        // Fill style
        gradientEnabled = prefs.getBoolean("fillStyle", false);
        // gradientEnabled serves the rows set up below; the style dialog and the listeners read
        // and change the fill style through fillStyle.
        fillStyle = gradientEnabled;

        // Icon override
        final ImageView overrideIcon = findViewById(R.id.buttonOverride);
        // The first time the override is found available with the key still missing, it is stored
        // as on. After that the stored choice stands, even when the user has turned it off.
        boolean overrideButtons = prefs.getBoolean("buttonOverrideEnabled", false);
        overrideAvailable = VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext()) && notificationPolicyGranted && canDrawOverlays;
        if (!prefs.contains("buttonOverrideEnabled")) {

            if (overrideAvailable) {

                prefs.edit().putBoolean("buttonOverrideEnabled", true).apply();
                overrideButtons = true;
            }
        }



        // The icon is blue only when the override is available now and the store also has it
        // enabled.
        applyIconTint(overrideAvailable && prefs.getBoolean("buttonOverrideEnabled", false), overrideIcon);
        overrideIcon.setOnClickListener(new OverrideClickListener(this, overrideIcon, 0));

        // The enable accessibility hint shows only when the trigger preference is on but the
        // override is unavailable; triggerEnabled at this point is still the raw preference.
        final TextView enableAcc = findViewById(R.id.enableAcc);
        // Check if accessibility on
        enableAcc.setVisibility(overrideAvailable || !triggerEnabled ? View.GONE : View.VISIBLE);

        // FAB
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new PanelOptionClickListener(this, 8));

        // Shortcut
        final ImageView shortcutIcon = findViewById(R.id.shortcut);
        // Read once here; onResume tints the same icon again with stricter permission checks.
        shortcutEnabled = isPanelComponentEnabled();
        applyIconTint(shortcutEnabled, shortcutIcon);
        shortcutIcon.setOnClickListener(new OverlayPermissionClickListener(this, shortcutIcon, 0));


        final ImageView triggerIcon = findViewById(R.id.trigger);
        applyIconTint(triggerEnabled, triggerIcon);
        triggerIcon.setOnClickListener(new PanelClickListener(this, enableAcc, triggerIcon, 1));

        // From here on the flag also needs notification policy access and overlay permission, and
        // the trigger settings row shows only when all three hold.
        triggerEnabled = prefs.getBoolean("floatingTrigger", false) && notificationPolicyGranted && canDrawOverlays;

        View trigSets = findViewById(R.id.trigSets);
        trigSets.setVisibility(triggerEnabled ? View.VISIBLE : View.GONE);

        // Trigger side
        boolean leftSide = prefs.getBoolean("leftVol", false);
        boolean leftSideBoolean = prefs.getBoolean("leftVolTrig", leftSide);
        SwitchMaterial leftTrig = findViewById(R.id.leftTrig);
        leftTrig.setChecked(leftSideBoolean);
        leftTrig.setOnCheckedChangeListener(new SwitchCheckedListener(this, leftTrig, 4));

        SwitchMaterial showNotif = findViewById(R.id.disableNotif);

        showNotif.setChecked(prefs.getBoolean("enableNotif", true));

        showNotif.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

        // On Android 8 and up the notification switch is hidden, though its state and listener are
        // still set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotif.setVisibility(View.GONE);
        }

        // Margin
        final RelativeLayout margin = findViewById(R.id.margin);
        horizontal = prefs.getBoolean("horizontal", false);


        margin.setOnClickListener(new PanelOptionClickListener(this, 0));

        // Trigger side in landscape
        boolean leftSideLand = prefs.getBoolean("leftVolLand", false);
        // The same fallback in landscape: "leftVolLandTrig" defaults to "leftVolLand".
        boolean leftSideLandBoolean = prefs.getBoolean("leftVolLandTrig", leftSideLand);
        SwitchMaterial leftTrigLand = findViewById(R.id.leftLandTrig);
        leftTrigLand.setChecked(leftSideLandBoolean);
        leftTrigLand.setOnCheckedChangeListener(new SwitchCheckedListener(this, leftTrigLand, 0));

        boolean shortcutsBelow = prefs.getBoolean("shortcutsBelow", false);
        SwitchMaterial shortcutsBelowSwitch = findViewById(R.id.shortcutsBelow);
        shortcutsBelowSwitch.setChecked(shortcutsBelow);
        shortcutsBelowSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
        // Shortcuts below the sliders applies only to the vertical layout, so the switch hides
        // when horizontal.
        shortcutsBelowSwitch.setVisibility(horizontal ? View.GONE : View.VISIBLE);

        // Panel side, in portrait and in landscape; the trigger's side switches follow them
        SwitchMaterial leftVol = findViewById(R.id.leftVol);
        leftVol.setChecked(leftSide);
        leftVol.setOnCheckedChangeListener(new ToggleActionListener(this, leftVol, 2));
        SwitchMaterial leftVolLand = findViewById(R.id.leftVolLand);
        leftVolLand.setChecked(leftSideLand);
        leftVolLand.setOnCheckedChangeListener(new PanelToggleListener(this, leftVolLand, 4));

        // Set corner scales
        final TextView cornerVal = findViewById(R.id.cornerValv);

        ((TextView) findViewById(R.id.cornerValvtext)).append(" - " + getString(R.string.ad));

        // Row label with the stored corner scale, 30 when unset; cornerScaleDialog rewrites this
        // row while its bar moves.
        cornerVal.setText(resources.getString(R.string.corner_scalev, prefs.getInt("cornerScale", 30)));

        // Set onclick listener
        RelativeLayout cornerValLay = findViewById(R.id.cornerVal);
        cornerValLay.setOnClickListener(new OptionClickListener(this, 0));

        // Lock ring and media sliders together
        SwitchMaterial lockRingSwitch = findViewById(R.id.lockRingvol);
        // Locking the ring and media sliders together defaults to on only when the device maker
        // string equals one specific value; elsewhere it is off until the user sets it.
        boolean OEM = Build.MANUFACTURER.equals("OnePlus");
        boolean lockvolumes = prefs.getBoolean("lockRingSlider", OEM);
        lockRingSwitch.setChecked(lockvolumes);
        lockRingSwitch.setOnCheckedChangeListener(new ShortcutToggleListener(this, 0));

        // Set timeout length
        final RelativeLayout volTimeOutLay = findViewById(R.id.timeOut);
        final TextView volTimeVal = findViewById(R.id.timeOutVal);

        ((TextView) findViewById(R.id.timeOuttext)).append(" - " + getString(R.string.ad));

        // Timeout label, 4 when unset; showTimeoutDialog keeps it in step while its bar moves.
        volTimeVal.setText(resources.getString(R.string.vol_timeoutv, prefs.getInt("volTimeout", 4)));
        volTimeOutLay.setOnClickListener(new MainMenuClickListener(this, 0));

        // Set animation length
        final RelativeLayout animationLayout = findViewById(R.id.anim);
        final TextView animationValue = findViewById(R.id.animVal);
        // The stored animation length is divided by 100 for display: the default 40 shows as 0.4.
        animationValue.setText(resources.getString(R.string.anim_durationv, prefs.getInt("animDuration", 40) / 100f));
        animationLayout.setOnClickListener(new ButtonActionListener(this, 0));

        // Set vibe length
        final RelativeLayout vibeLayout = findViewById(R.id.vibe);

        final TextView vibeValue = findViewById(R.id.vibeVal);
        // Same scale for vibration: the default 30 shows as 0.3.
        vibeValue.setText(resources.getString(R.string.vibe_durationv, prefs.getInt("vibeDuration", 30) / 100f));
        vibeLayout.setOnClickListener(new OptionClickListener(this, 1));

        // Set Y pos of trigger
        final RelativeLayout vertPosTrig = findViewById(R.id.vertposTrig);
        final TextView trigvert = findViewById(R.id.trigVertVal);
        // Trigger vertical position, 50 when unset.
        trigvert.setText(resources.getString(R.string.ver_posv, prefs.getInt("VertposTrig", 50)));
        vertPosTrig.setOnClickListener(new PanelOptionClickListener(this, 1));

        // Trigger scale
        final RelativeLayout trigx = findViewById(R.id.trigx);
        final TextView trigXval = findViewById(R.id.trigXval);
        int trigScaleH = prefs.getInt("triggerScale", 100);
        int trigScaleW = prefs.getInt("triggerScaleW", 100);
        // The label shows the mean of the height and width scales with integer division. Example:
        // height 120 and width 81 give 100.
        int triggerScale = (trigScaleW + trigScaleH) / 2;
        trigXval.setText(resources.getString(R.string.trigger_scale_txv, triggerScale));
        trigx.setOnClickListener(new ButtonActionListener(this, 1));

        // The horizontal layout keeps its own position and size keys ending in "H" and other
        // defaults: vertical position 0 instead of 40, slider height 90 instead of 100.
        String horzEnd = "";
        int yPos = 40;
        int swidth = 100;
        if (horizontal) {
            horzEnd = "H";
            yPos = 0;
            swidth = 90;
        }

        // Set up panel vertical position
        final RelativeLayout vertPos = findViewById(R.id.vertPos);
        final TextView vertVal = findViewById(R.id.vertPosVal);
        int scaledMeasure = prefs.getInt("VertPos" + horzEnd, yPos);
        vertVal.setText(resources.getString(R.string.ver_posv, scaledMeasure));
        vertPos.setOnClickListener(new OptionClickListener(this, 2));

        final RelativeLayout sliderHeight = findViewById(R.id.sliderHeight);
        final TextView sliderVal = findViewById(R.id.sliderHeightValy);

        ((TextView) findViewById(R.id.sliderHeightText)).append(" - " + getString(R.string.ad));

        int scaledMeasure2 = prefs.getInt("sliderHeight" + horzEnd, swidth);
        int scaledMeasure2_1 = prefs.getInt("sliderWidth" + horzEnd, 100);
        // Example: height 100 and width 60 show (60 + 100) / 2 = 80, the same mean
        // showSliderSizeDialog writes to this row.
        int scaledMeasure2final = (scaledMeasure2_1 + scaledMeasure2) / 2;
        sliderVal.setText(resources.getString(R.string.slide_heightyv, scaledMeasure2final));
        sliderHeight.setOnClickListener(new PanelOptionClickListener(this, 2));

        // Enable cast compatibility mode
        final boolean castCompat = VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext());
        SwitchMaterial compatCast = findViewById(R.id.cast);
        compatCast.setChecked(castCompat);
        compatCast.setOnCheckedChangeListener(new SettingToggleListener(this, 0));

        boolean displayAlarm = prefs.getBoolean("showAlarmPanel", true);
        SwitchMaterial alarmPanel = findViewById(R.id.alarm);
        alarmPanel.setChecked(displayAlarm);
        alarmPanel.setOnCheckedChangeListener(new ToggleActionListener(this, alarmPanel, 0));
        boolean displaySys = prefs.getBoolean("showSysPanel", false);
        SwitchMaterial sysPanel2 = findViewById(R.id.showSys);
        sysPanel2.setChecked(displaySys);
        sysPanel2.setOnCheckedChangeListener(new PanelToggleListener(this, sysPanel2, 0));

        boolean display = prefs.getBoolean("showRingPanel", true);
        // "volDefSlide" equal to 1 makes the ring slider the default, see isRing below;
        // RingPanelListener receives the value read now, not a live one.
        int defVolSlide = prefs.getInt("volDefSlide", 0);
        SwitchMaterial ringPanel = findViewById(R.id.ringPanel);
        ringPanel.setChecked(display);
        ringPanel.setOnCheckedChangeListener(new RingPanelListener(this, ringPanel, defVolSlide));
        SwitchMaterial detectKeys = findViewById(R.id.detectKeys);
        TextView detetctKeysSum = findViewById(R.id.detectKeysSum);
        boolean detect = prefs.getBoolean("detectKeys", false);
        detectKeys.setChecked(detect);
        detectKeys.setOnCheckedChangeListener(new SettingToggleListener(this, 1));

        boolean isRing = defVolSlide == 1;
        SwitchMaterial ringPanelSlide = findViewById(R.id.ring);
        ringPanelSlide.setChecked(isRing);
        ringPanelSlide.setOnCheckedChangeListener(new ToggleActionListener(this, ringPanelSlide, 1));

        boolean firstClick = prefs.getBoolean("firstClick", false);
        SwitchMaterial firstClickCheckBox = findViewById(R.id.firstClick);
        firstClickCheckBox.setChecked(firstClick);
        firstClickCheckBox.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));

        boolean notif = prefs.getBoolean("showNotif", false);
        SwitchMaterial notifPanel = findViewById(R.id.notif);
        notifPanel.setChecked(notif);
        notifPanel.setOnCheckedChangeListener(new SwitchCheckedListener(this, notifPanel, 1));

        boolean alwaysCall = prefs.getBoolean("alwaysCall", false);
        SwitchMaterial alwaysCallPanel = findViewById(R.id.alwaysCall);
        alwaysCallPanel.setChecked(alwaysCall);
        alwaysCallPanel.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));

        SwitchMaterial ignoreFlipDown = findViewById(R.id.ignoreVolD);
        TextView ivdTxt = findViewById(R.id.ignoteVDLay);
        boolean ignoreVDO = prefs.getBoolean("ignoreVolD", false);
        ivdTxt.setOnClickListener(new SwitchClickListener(0, ignoreFlipDown));
        ignoreFlipDown.setChecked(ignoreVDO);
        ignoreFlipDown.setOnCheckedChangeListener(new PrefSwitchListener(this, ignoreFlipDown, 0));

        // Blocking a long press on volume down is on by default only below Android 9.
        boolean legVolDown = Build.VERSION.SDK_INT < Build.VERSION_CODES.P;

        boolean bvDOn = prefs.getBoolean("blockVolDownLP", legVolDown);
        SwitchMaterial bvD = findViewById(R.id.blockVolDownLP);
        TextView bvDT = findViewById(R.id.blockVolDownLPT);
        bvD.setChecked(bvDOn);
        bvD.setOnCheckedChangeListener(new SettingToggleListener(this, 2));

        boolean bvUOn = prefs.getBoolean("blockVolUpLP", false);
        SwitchMaterial bvU = findViewById(R.id.blockVolUpLP);
        bvU.setChecked(bvUOn);
        bvU.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));

        SwitchMaterial showScreenshot = findViewById(R.id.showShot);
        showScreenshot.setChecked(prefs.getBoolean("showShot", false));
        showScreenshot.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));

        SwitchMaterial showRing = findViewById(R.id.showRing);
        showRing.setChecked(prefs.getBoolean("showRing", false));
        showRing.setOnCheckedChangeListener(new ShortcutToggleListener(this, 1));

        SwitchMaterial showPower = findViewById(R.id.showPower);
        showPower.setChecked(prefs.getBoolean("showPower", false));
        showPower.setOnCheckedChangeListener(new SettingToggleListener(this, 3));
        showPower.append(getString(R.string.pro_only));

        SwitchMaterial showLockA = findViewById(R.id.showLockA);
        showLockA.setChecked(prefs.getBoolean("showLockA", false));
        showLockA.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));

        SwitchMaterial showSplit = findViewById(R.id.showSplit);
        showSplit.setChecked(prefs.getBoolean("showSplit", false));
        showSplit.setOnCheckedChangeListener(new ShortcutToggleListener(this, 2));

        // A one-element array, so SecureCheckListener holds the same slot as this method rather
        // than a copy of the boolean.
        final boolean[] secureSettings = {VolPanelUtils.hasWriteSecureSettings(this)};

        SwitchMaterial setSecure = findViewById(R.id.setSecure);
        // Checked only while the stored choice and the permission both hold; an unset choice
        // defaults to the permission.
        setSecure.setChecked(prefs.getBoolean("setSecure", secureSettings[0]) && secureSettings[0]);
        setSecure.setOnCheckedChangeListener(new SecureCheckListener(this, secureSettings, setSecure));

        SwitchMaterial showMute = findViewById(R.id.showMute);
        showMute.setChecked(prefs.getBoolean("showMute", false));
        showMute.setOnCheckedChangeListener(new SettingsToggleListener(this, 4));
        showMute.append(getString(R.string.pro_only));

        SwitchMaterial showVp = findViewById(R.id.showVp);
        showVp.setChecked(prefs.getBoolean("showVp", false));
        showVp.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));

        SwitchMaterial showLiveCap = findViewById(R.id.liveCap);
        // Live caption is offered only with the secure settings permission.
        showLiveCap.setVisibility(secureSettings[0] ? View.VISIBLE : View.GONE);

        showLiveCap.setChecked(prefs.getBoolean("showLiveCap", false));
        showLiveCap.setOnCheckedChangeListener(new ShortcutToggleListener(this, 3));

        SwitchMaterial showOrient = findViewById(R.id.showOrient);
        // Starts unchecked and marked pro only; no stored value is read for it.
        showOrient.setChecked(false);
        showOrient.append(getString(R.string.pro_only));
        showOrient.setOnCheckedChangeListener(new SettingToggleListener(this, 4));

        // The split screen switch is set twice and the Android 7 check below wins. Example: on
        // Android 8 this block hides it and the next one shows it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Screenshot
            showScreenshot.setVisibility(View.VISIBLE);
            // Lock Android
            showLockA.setVisibility(View.VISIBLE);
            // Split-screen
            showSplit.setVisibility(View.VISIBLE);
        } else {
            // Screenshot
            showScreenshot.setVisibility(View.GONE);
            // Lock Android
            showLockA.setVisibility(View.GONE);
            // Split-screen
            showSplit.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Split-screen
            showSplit.setVisibility(View.VISIBLE);
        } else {
            // Split-screen
            showSplit.setVisibility(View.GONE);
        }

        TextView brightCalibrate = findViewById(R.id.brightLay);
        brightCalibrate.setOnClickListener(new ButtonActionListener(this, 2));

        CheckBox autoBright = findViewById(R.id.auto_bright);
        autoBright.setChecked(prefs.getBoolean("autoDisable", false));
        autoBright.setOnCheckedChangeListener(new BoolToggleListener(this, autoBright, 0));

        // Checked only when stored on and the app may still write system settings; the calibrate
        // row and the auto box follow the switch.
        boolean brightPanelOn = prefs.getBoolean("showbrightPanel", false) && Settings.System.canWrite(this);
        SwitchMaterial brightPanel = findViewById(R.id.bright);
        brightPanel.setChecked(brightPanelOn);
        brightPanel.setOnCheckedChangeListener(new BrightnessToggleListener(this, brightCalibrate, brightPanel, autoBright));
        brightCalibrate.setVisibility(brightPanel.isChecked() ? View.VISIBLE : View.GONE);
        autoBright.setVisibility(brightPanel.isChecked() ? View.VISIBLE : View.GONE);

        boolean hideSettings = prefs.getBoolean("hideSets", false);

        SwitchMaterial hideSets = findViewById(R.id.hideSets);
        hideSets.setChecked(hideSettings);
        hideSets.setOnCheckedChangeListener(new SwitchCheckedListener(this, hideSets, 2));

        // Panel theme colours
        themeWrapper = new ContextThemeWrapper(this, panelStyle);
        panelTheme = themeWrapper.getTheme();
        TypedValue tvColourText = new TypedValue();
        panelTheme.resolveAttribute(R.attr.prefTop, tvColourText, true);
        accentColour = tvColourText.data;

        // Set up text colour
        final TextView textColour = findViewById(R.id.levelColour);

        TypedValue tvColourView = new TypedValue();
        panelTheme.resolveAttribute(R.attr.prefIconTint, tvColourView, true);
        panelIconTint = tvColourView.data;
        // Fallback chain used for most panel colours: the suffixed key if SliderPrefCalls.hasKey
        // finds it, else the unsuffixed key, else a theme colour.
        iconColour = SliderPrefCalls.hasKey(new StringBuilder("vol_icon_tint"), packageSuffix, prefs) ?
                prefs.getInt("vol_icon_tint" + packageSuffix, panelIconTint) :
                prefs.getInt("vol_icon_tint", panelIconTint);

        boarderColour = SliderPrefCalls.hasKey(new StringBuilder("vol_boarder_tint"), packageSuffix, prefs) ?
                prefs.getInt("vol_boarder_tint" + packageSuffix, panelIconTint) :
                prefs.getInt("vol_boarder_tint", panelIconTint);

        sliderTint = SliderPrefCalls.hasKey(new StringBuilder("slideTint"), packageSuffix, prefs) ?
                prefs.getInt("slideTint" + packageSuffix, getColor(R.color.teal)) : prefs.getInt("slideTint", getColor(R.color.teal));
        // The slider colour rows, the colour dialog and the style preview read the slider tint as
        // accentColor, which slideTintListener keeps up to date.
        accentColor = sliderTint;

        prefs.getInt(SliderPrefCalls.hasKey(new StringBuilder("vol_fill_boarder_tint"), packageSuffix, prefs)
                ? "vol_fill_boarder_tint" + packageSuffix : "vol_fill_boarder_tint", sliderTint);
        boolean suffixedBackground = SliderPrefCalls.hasKey(new StringBuilder("vol_background"), packageSuffix, prefs);
        // The background falls back to the panel theme's prefTop colour.
        backgroundColor = prefs.getInt(suffixedBackground ? "vol_background" + packageSuffix : "vol_background", accentColour);
        // Example: no text colour stored and fill style on, so the level text takes the background
        // colour; with the slider style it takes the slider tint.
        levelTextColour = SliderPrefCalls.hasKey(new StringBuilder("vol_text_colour"), packageSuffix, prefs) ?
                prefs.getInt("vol_text_colour" + packageSuffix, gradientEnabled ? backgroundColor : sliderTint) : prefs.getInt("vol_text_colour",
                gradientEnabled ? backgroundColor : sliderTint);

        // The trigger default is the background at alpha 180 of 255. Example: opaque white
        // 0xFFFFFFFF becomes 0xB4FFFFFF.
        int changeTo = Color.argb(180, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

        triggerColour = prefs.getInt(SliderPrefCalls.hasKey(new StringBuilder("trigColor"), packageSuffix, prefs)
                ? "trigColor" + packageSuffix :
                "trigColor", changeTo);

        // Block touch if clickout is active
        final SwitchMaterial blockTouch = findViewById(R.id.blockTouch);
        final SwitchMaterial clickOut = findViewById(R.id.clickOut);
        // Click outside defaults to on. The block touch switch shows only while it is on, and
        // PanelToggleListener case 1 receives that switch.
        boolean clickout = prefs.getBoolean("clickOut", true);
        clickOut.setChecked(clickout);
        clickOut.setOnCheckedChangeListener(new PanelToggleListener(this, blockTouch, 1));
        blockTouch.setVisibility(clickout ? View.VISIBLE : View.GONE);

        blockTouch.setChecked(prefs.getBoolean("blockTouch", false));
        blockTouch.setOnCheckedChangeListener(new ShortcutToggleListener(this, 4));

        final SwitchMaterial levelPref = findViewById(R.id.showLevel);
        mergeIconsEnabled = prefs.getBoolean("mergeIcons", true);
        // The stored choice, before the fill style check below; the style and merge listeners
        // keep mergeIcons up to date.
        mergeIcons = mergeIconsEnabled;
        final SwitchMaterial flipIconsSwitch = findViewById(R.id.flipIcons);
        if (horizontal) {
            flipIconsSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp), null, null, null);
        }
        // Merged icons need the fill style; without it they count as off for the rest of onCreate.
        if (!gradientEnabled) {
            mergeIconsEnabled = false;
        }
        // Split icons default to on but are off whenever merged icons or merged panels apply.
        final boolean splitIcons_toggle = prefs.getBoolean("splitIcons", true) && !mergeIconsEnabled && !panelsMerged;

        final SwitchMaterial split_icons = findViewById(R.id.splitIcons);
        split_icons.setChecked(splitIcons_toggle);
        split_icons.setOnCheckedChangeListener(new SettingToggleListener(this, 5));
        final SwitchMaterial mergeText = findViewById(R.id.mergeText);
        showLevel = prefs.getBoolean("showLevel", false);
        levelPref.setChecked(showLevel);
        // Fill width as a percentage of the slider width, 90 when unset; showSliderStyleDialog
        // multiplies by it, and several switches below need it over 50.
        int fillWidth = prefs.getInt("fillWidth", 90);
        levelPref.setOnCheckedChangeListener(new LevelToggleListener(this, levelPref, textColour, mergeText, fillWidth));

        // Fill text vertically
        final boolean centreText = prefs.getBoolean("fillVertically", false);
        mergeText.setChecked(centreText);
        // Set again after the fill style row; that later value, which leaves out the fillWidth
        // test, is the one that shows.
        mergeText.setVisibility(showLevel && gradientEnabled && fillWidth > 50 ? View.VISIBLE : View.GONE);
        mergeText.setOnCheckedChangeListener(new SettingsCheckListener(this, 4));

        // Merge icons
        final SwitchMaterial mergeIcons = findViewById(R.id.mergeIcons);

        TextView fillStyle = findViewById(R.id.fillStyle);
        fillStyle.setOnClickListener(new PanelOptionClickListener(this, 4));

        // Merged icons can be chosen only with fill style and a fill over 50 percent.
        mergeIcons.setVisibility(gradientEnabled && fillWidth > 50 ? View.VISIBLE : View.GONE);

        // Replaces the earlier visibility: fill style and the level switch decide it, without the
        // fillWidth test.
        mergeText.setVisibility(gradientEnabled && levelPref.isChecked() ? View.VISIBLE : View.GONE);

        // Swipe in panels from edge
        final boolean swiping = prefs.getBoolean("swipeIn", true);
        final SwitchMaterial swipeIn = findViewById(R.id.swipeIn);
        swipeIn.setChecked(swiping);
        swipeIn.setOnCheckedChangeListener(new SettingToggleListener(this, 6));

        // Enable long press on trigger
        final boolean longPressEnable = prefs.getBoolean("longPressTrig", true);
        final SwitchMaterial longPress = findViewById(R.id.longPressTrig);
        longPress.setChecked(longPressEnable);
        longPress.setOnCheckedChangeListener(new SettingsToggleListener(this, 5));

        final boolean clickEnable = prefs.getBoolean("clickTrig", false);
        final SwitchMaterial click = findViewById(R.id.clickTrig);
        click.setChecked(clickEnable);
        click.setOnCheckedChangeListener(new SettingsCheckListener(this, 5));

        // Show lock
        final SwitchMaterial showLock = findViewById(R.id.showLock);
        final boolean lockShow = prefs.getBoolean("showLock", true);
        showLock.setChecked(lockShow);
        showLock.setOnCheckedChangeListener(new ShortcutToggleListener(this, 5));

        // Slider colour
        final TextView settingsText = findViewById(R.id.slider);
        // The slider row swatch, built like the gradient listeners' swatches but with a blended
        // middle. Unset keys chain: start to sliderTint, middle to start, end to middle.
        boolean gradientProgress = prefs.getBoolean("gradientProgress", false);
        String cg1 = Integer.toString(prefs.getInt("gradStart" + packageSuffix, sliderTint));
        String cg2 = Integer.toString(prefs.getInt("gradMid" + packageSuffix, Integer.parseInt(cg1)));
        String cg3 = Integer.toString(prefs.getInt("gradEnd" + packageSuffix, Integer.parseInt(cg2)));
        String cg2_ = cg2;

        // Only a middle colour stored: blend start and middle, end on the middle colour
        if (!SliderPrefCalls.hasKey(new StringBuilder("gradEnd"), packageSuffix, prefs) && SliderPrefCalls.hasKey(new StringBuilder("gradMid"), packageSuffix, prefs)) {
            // Only a middle colour M stored besides start S: the end becomes M and the middle
            // shown is the half-way blend. Example: S red and M blue give [red, blend of red and
            // blue, blue].
            cg2_ = Integer.toString(((Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(cg1), Integer.parseInt(cg2))).intValue());
            cg3 = cg2;
        }

        // Only an end colour stored: blend start and end for the middle
        if (SliderPrefCalls.hasKey(new StringBuilder("gradEnd"), packageSuffix, prefs) && !SliderPrefCalls.hasKey(new StringBuilder("gradMid"), packageSuffix, prefs)) {
            // Only an end colour E stored: the middle read falls back to S, so the half-way blend
            // of S and E fills the gap. With both keys or neither, the stored colours are used
            // unchanged.
            cg2_ = Integer.toString(((Integer) new ArgbEvaluator().evaluate(0.5f, Integer.parseInt(cg1), Integer.parseInt(cg3))).intValue());
        }

        ArrayList<String> cgList = new ArrayList<>();

        cgList.add(cg1);

        if (!cgList.contains(cg2_)) {
            cgList.add(cg2_);
        }
        if (!cgList.contains(cg3)) {
            cgList.add(cg3);
        }
        // With no gradient key at all, every entry equals sliderTint, the array has one entry and
        // the plain tint shows.
        int[] cgInt = new int[cgList.size()];
        for (String s : cgList) {
            int i = cgList.indexOf(s);
            cgInt[i] = Integer.parseInt(s);
        }

        Drawable dw = AppCompatResources.getDrawable(this, R.drawable.ic_color_lens_black_24dp);

        dw.setTint(tintColor);

        GradientDrawable d = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        d.mutate();

        if (gradientProgress & cgInt.length > 1) {
            d.setColors(cgInt);
        } else {
            d.setColor(sliderTint);
        }
        settingsText.setCompoundDrawablesWithIntrinsicBounds(dw, null, d, null);
        settingsText.setOnClickListener(new ButtonActionListener(this, 3));

        // The " - ad" ending marks rows unlocked through a rewarded ad; the reward listeners set
        // the whole text again and so drop it.
        settingsText.append(" - " + getString(R.string.ad));

        // Set up background
        final TextView bgText = findViewById(R.id.background);
        Drawable dw2 = AppCompatResources.getDrawable(this, R.drawable.ic_landscape_black_24dp);

        dw2.setTint(tintColor);
        GradientDrawable d2 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        d2.mutate();

        d2.setColor(backgroundColor);

        bgText.setCompoundDrawablesWithIntrinsicBounds(dw2, null, d2, null);
        bgText.setOnClickListener(new OptionClickListener(this, 4));

        bgText.append(" - " + getString(R.string.ad));

        // Show order pref
        TextView orderPref = findViewById(R.id.orderTitle);
        orderPref.append(getString(R.string.pro_only));

        TextView orderPrefShorts = findViewById(R.id.orderTitleShorts);
        orderPrefShorts.append(getString(R.string.pro_only));

        // Trigger background
        final TextView trigText = findViewById(R.id.trigBack);
        Drawable dw3 = AppCompatResources.getDrawable(this, R.drawable.ic_color_lens_black_24dp);

        dw3.setTint(tintColor);
        GradientDrawable d3 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        d3.mutate();

        d3.setColor(triggerColour);
        trigText.setCompoundDrawablesWithIntrinsicBounds(dw3, null, d3, null);
        trigText.setOnClickListener(new PanelOptionClickListener(this, 5));

        // Set up icon
        final TextView icon = findViewById(R.id.icon);
        Drawable dw4 = AppCompatResources.getDrawable(this, R.drawable.ring_new);

        dw4.setTint(tintColor);
        GradientDrawable d4 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);

        d4.mutate();
        d4.setColor(iconColour);
        icon.setCompoundDrawablesWithIntrinsicBounds(dw4, null, d4, null);
        icon.setOnClickListener(new MainMenuClickListener(this, 2));

        icon.append(" - " + getString(R.string.ad));

        final TextView buttonsColour = findViewById(R.id.designBoarders);
        buttonsColour.setOnClickListener(new ButtonActionListener(this, 4));

        final SwitchMaterial borders = findViewById(R.id.boarders);
        addBorder = prefs.getBoolean("addBoarder", false);

        // The border defaults to on for a store holding none of these four keys, and the choice is
        // stored so it sticks.
        if (!prefs.contains("addBoarder") && !prefs.contains("darkVol") && !prefs.contains("mediaVolSlider") && !prefs.contains("alarmVolSlider")) {
            addBorder = true;
            PrefTextCalls.putBoolean(prefs, "addBoarder", true);
        }

        borders.setChecked(addBorder);

        borders.setOnCheckedChangeListener(new BoolToggleListener(this, buttonsColour, 1));
        buttonsColour.setVisibility(addBorder ? View.VISIBLE : View.GONE);

        Drawable dw5 = AppCompatResources.getDrawable(this, R.drawable.ic_color_lens_black_24dp);

        // tvColorVols.data is the same value as tintColor.
        dw5.setTint(tvColorVols.data);
        GradientDrawable d5 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        d5.mutate();

        d5.setColor(levelTextColour);
        textColour.setCompoundDrawablesWithIntrinsicBounds(dw5, null, d5, null);
        textColour.setVisibility(showLevel ? View.VISIBLE : View.GONE);
        textColour.setOnClickListener(new PanelOptionClickListener(this, 6));

        final SwitchMaterial darkVol_m = findViewById(R.id.dark);
        darkVol_m.setChecked(darkVol);
        // The dark switch listener gets the background, icon, text and trigger swatches together
        // with their rows and icons.
        DarkThemeListener al1 = new DarkThemeListener(this, darkVol_m, d2,
                bgText, dw2, d4, icon, dw4, d5, textColour, dw5, d3, trigText, dw3);

        darkVol_m.setOnCheckedChangeListener(al1);

        final SwitchMaterial autoDark_m = findViewById(R.id.autoDark);
        autoDark_m.setChecked(autoDark2);
        AutoDarkSwitchListener al2 = new AutoDarkSwitchListener(this, darkVol_m, d2,
                bgText, dw2, d5, textColour, dw5, d4, icon, dw4, d3, trigText, dw3);
        autoDark_m.setOnCheckedChangeListener(al2);
        // While auto dark is on the system decides the panel theme, so the manual dark switch is
        // hidden.
        if (autoDark_m.isChecked()) {
            darkVol_m.setVisibility(View.GONE);
        } else {
            darkVol_m.setVisibility(View.VISIBLE);
        }

        final TextView autoDarkCont = findViewById(R.id.autoDarkCont);
        autoDarkCont.setOnClickListener(new SwitchClickListener(1, autoDark_m));

        // Below Android 9 the system dark setting is ignored, so the auto switch and its label are
        // hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            autoDark_m.setVisibility(View.GONE);
            autoDarkCont.setVisibility(View.GONE);
        }

        panelsMerged = prefs.getBoolean("mergePanel", false) && !horizontal;

        final SwitchMaterial mergePanels = findViewById(R.id.mergePanels);
        mergePanels.setChecked(panelsMerged);
        mergePanels.setOnCheckedChangeListener(new SwitchCheckedListener(this, split_icons, 3));
        mergePanels.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        // split_icons visibility is set three times in onCreate; only the last, after merge icons
        // are set up, takes effect.
        split_icons.setVisibility(panelsMerged ? View.GONE : View.VISIBLE);

        split_icons.setVisibility(horizontal ? View.GONE : View.VISIBLE);

        boolean mergeShortcuts = prefs.getBoolean("mergeShortcuts", false);
        SwitchMaterial mergeShortCuts = findViewById(R.id.mergeShortcuts);
        mergeShortCuts.setChecked(mergeShortcuts);
        mergeShortCuts.setOnCheckedChangeListener(new SettingsToggleListener(this, 6));
        mergeShortCuts.setVisibility(horizontal ? View.GONE : View.VISIBLE);

        boolean dimBehind = prefs.getBoolean("dimBehind", false);
        SwitchMaterial dimBackground = findViewById(R.id.dimBehind);
        dimBackground.setChecked(dimBehind);
        dimBackground.setOnCheckedChangeListener(new SettingsCheckListener(this, 6));

        boolean flipIcons = prefs.getBoolean("flipIcons", false);
        final SwitchMaterial flipIconsC = findViewById(R.id.flipIcons);
        flipIconsC.setChecked(flipIcons);
        flipIconsC.setOnCheckedChangeListener(new ShortcutToggleListener(this, 6));

        mergeIcons.setChecked(mergeIconsEnabled);
        mergeIcons.setOnCheckedChangeListener(new MergeIconsSwitchListener(this, flipIconsC, fillWidth, split_icons));
        // Flip icons hides while merged icons are in use, meaning fill style on and a fill over
        // 50. Example: fillWidth 90 with merged icons hides it; fillWidth 40 shows it.
        flipIconsC.setVisibility(mergeIconsEnabled && gradientEnabled && fillWidth > 50 ? View.GONE : View.VISIBLE);
        // Final rule: hidden with merged panels, otherwise shown unless merged icons apply. It
        // doesn't test the horizontal layout, so it overrides the horizontal check above.
        split_icons.setVisibility(panelsMerged ? View.GONE : (!mergeIconsEnabled || !gradientEnabled || fillWidth <= 50) ? View.VISIBLE : View.GONE);

        final SwitchMaterial hori = findViewById(R.id.horizontalSliders);
        hori.setChecked(horizontal);
        // OrientationSwitchListener gets the switches whose visibility depends on the layout, the
        // vertical position label and resources for its text.
        OrientationSwitchListener ls = new OrientationSwitchListener(this, flipIconsC, shortcutsBelowSwitch, mergePanels,
                split_icons, mergeShortCuts, vertVal, resources);
        hori.setOnCheckedChangeListener(ls);
        boolean hideTrigger = prefs.getBoolean("hideTrig", false);


        final SwitchMaterial hideTrig = findViewById(R.id.hideTrig);
        hideTrig.setChecked(hideTrigger);
        hideTrig.setOnCheckedChangeListener(new PanelToggleListener(this, hideTrig, 2));

        final TextView excludeSum = findViewById(R.id.excludesum);
        excludeSum.setOnClickListener(new PanelOptionClickListener(this, 7));

        final TextView excludeText = findViewById(R.id.excludeText);
        excludeText.setOnClickListener(new MainMenuClickListener(this, 3));

        final boolean usagePermissionsEnabled = VolPanelUtils.hasUsageStatsPermission(this);

        boolean blackPref = prefs.getBoolean("blackListEnable", false);
        final SwitchMaterial black = findViewById(R.id.blacklist);
        // Listener removed before setChecked so the programmatic check triggers nothing; the real
        // listener is attached after the checks below.
        black.setOnCheckedChangeListener(null);
        black.setChecked(blackPref && usagePermissionsEnabled);
        excludeSum.setEnabled(black.isChecked());
        excludeText.setEnabled(black.isChecked());

        // The stored blacklist is on but usage access is gone: turn the preference off and, with
        // the override available, start QSAccService; a failed start is ignored.
        if ((blackPref & !usagePermissionsEnabled)) {
            PrefTextCalls.putBoolean(prefs, "blackListEnable", false);
            if (overrideAvailable) {
                try {
                    startService(new Intent(this, QSAccService.class));
                } catch (Exception ignored) {
                }
            }
        }

        black.setOnCheckedChangeListener(new SwitchToggleListener(this, usagePermissionsEnabled, excludeSum, excludeText));

        SwitchMaterial assistantPref = findViewById(R.id.showAssistant);
        assistantPref.setChecked(prefs.getBoolean("showAssistant", false));
        assistantPref.setOnCheckedChangeListener(new ShortcutToggleListener(this, 7));

        // The torch switch is hidden on devices without a front camera.
        boolean isFrontFlashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        SwitchMaterial flashPref = findViewById(R.id.showTorch);
        flashPref.setChecked(prefs.getBoolean("showFlashlight", false));
        flashPref.setOnCheckedChangeListener(new SettingToggleListener(this, 7));

        if (!isFrontFlashAvailable) {
            flashPref.setVisibility(View.GONE);
        }

        SwitchMaterial showBT = findViewById(R.id.showBluetooth);
        showBT.setChecked(prefs.getBoolean("showBluetooth", false));
        showBT.setOnCheckedChangeListener(new SettingsToggleListener(this, 7));

        boolean startCollapsed = prefs.getBoolean("VolStartCollapsed", false);
        final SwitchMaterial collapsed = findViewById(R.id.collapsed);
        collapsed.setChecked(startCollapsed);
        collapsed.setOnCheckedChangeListener(new PanelToggleListener(this, collapsed, 3));

        final boolean invert_volume = prefs.getBoolean("invertButtons", false);
        final SwitchMaterial invert_b = findViewById(R.id.invertButtons);
        invert_b.setChecked(invert_volume);
        invert_b.setOnCheckedChangeListener(new PrefSwitchListener(this, invert_b, 1));

        boolean audibleAlert = prefs.getBoolean("audibleFeedback", false);
        final SwitchMaterial audibleFeedback = findViewById(R.id.audibleFeedback);
        audibleFeedback.setChecked(audibleAlert);
        audibleFeedback.setOnCheckedChangeListener(new SettingToggleListener(this, 8));

        final SwitchMaterial keepAlive = findViewById(R.id.keepAlive);

        final DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The keep alive switch reflects whether AdminService is an active device admin; onResume
        // re-syncs it.
        boolean active = mDPM.isAdminActive(new ComponentName(this, AdminService.class));

        keepAlive.setChecked(active);

        keepAlive.setOnCheckedChangeListener(new ToggleActionListener(this, mDPM, 3));

        ViewGroup infoContainer = findViewById(R.id.infoContainer);
        // CHANGING transitions animate these containers when a child changes size, for example
        // when a section opens.
        LayoutTransition lt1 = infoContainer.getLayoutTransition();
        lt1.enableTransitionType(LayoutTransition.CHANGING);

        ViewGroup container = findViewById(R.id.container);
        LayoutTransition lt2 = container.getLayoutTransition();
        lt2.enableTransitionType(LayoutTransition.CHANGING);

        // With the override on, the key detection option gives way to the key handling options;
        // otherwise the reverse. onResume applies the same rule with fresh checks.
        if (overrideAvailable && overrideButtons) {
            detetctKeysSum.setVisibility(View.GONE);
            detectKeys.setVisibility(View.GONE);
            showLock.setVisibility(View.VISIBLE);
            ignoreFlipDown.setVisibility(View.VISIBLE);
            ivdTxt.setVisibility(View.VISIBLE);
            bvDT.setVisibility(View.VISIBLE);
            bvU.setVisibility(View.VISIBLE);
            bvD.setVisibility(View.VISIBLE);
            invert_b.setVisibility(View.VISIBLE);
            firstClickCheckBox.setVisibility(View.VISIBLE);
        } else {
            detetctKeysSum.setVisibility(View.VISIBLE);
            detectKeys.setVisibility(View.VISIBLE);
            showLock.setVisibility(View.GONE);
            ignoreFlipDown.setVisibility(View.GONE);
            ivdTxt.setVisibility(View.GONE);
            bvDT.setVisibility(View.GONE);
            bvD.setVisibility(View.GONE);
            bvU.setVisibility(View.GONE);
            invert_b.setVisibility(View.GONE);
            firstClickCheckBox.setVisibility(View.GONE);
        }
        // RestartServices gets an explicit broadcast, and RefreshRunnable runs 2.5 s later with
        // the override choice and its icon; any exception here is ignored.
        try {
            Intent ser = new Intent(VolumePanelMain.this, RestartServices.class);
            sendBroadcast(ser);
            final boolean overrideB = overrideButtons;
            Handler handler = new Handler();
            handler.postDelayed(new RefreshRunnable(this, overrideB, overrideIcon), 2500);
        } catch (Exception ignored) {
        }

        // Process the wallpaper bitmap; drop the stored vibrant colour if it can't be read
        try {
            // The cast throws when the wallpaper isn't a bitmap; that and any other failure remove
            // the stored "vibrant" colour. Otherwise processBitmap extracts a palette in the
            // background.
            Drawable wallpaper = WallpaperManager.getInstance(VolumePanelMain.this).getDrawable();
            processBitmap(((BitmapDrawable) wallpaper).getBitmap());
        } catch (Exception ignored) {
            prefs.edit().remove("vibrant").apply();
        }
        // Pop tutorial
        if (!prefs.contains("introSeen")) {
            showTutorial();
            PrefTextCalls.putBoolean(prefs, "introSeen", true);
        }

        VolPanelUtils.updatePinnedShortcuts(this);
        loadAd();
    }

    // Handles the menu. Theme, language and auto dark changes relaunch the app in a cleared task
    // so onCreate applies them; backup and restore take different paths from Android 11 on.
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.about:
                creditsPopup(null);
                return true;
            case R.id.email:
                // Version for the feedback subject; an empty string if the package can't be found.
                String versionName = "";

                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Intent email = new Intent(Intent.ACTION_SENDTO);

                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-feedback.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Volume Panel V" + versionName + " Feedback");

                startActivity(email);
                return true;
            case R.id.myapps:
                googlePlay(null);
                return true;
            case R.id.theme:

                // Flips "appDark" (default dark) and relaunches so setTheme in onCreate uses the
                // new value.
                prefs.edit().putBoolean("appDark", !prefs.getBoolean("appDark", true)).apply();

                // Relaunch the app so the new theme is applied
                Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                // NEW_TASK with CLEAR_TASK drops this task and starts the launcher activity fresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return true;
            case R.id.backup:
                final Dialog filePath = new Dialog(VolumePanelMain.this);

                // Marks which theme is exported, storing the dark or light marker; the dark test
                // uses the same auto dark rule as onCreate.
                boolean dark = prefs.getBoolean("darkVol", false);

                boolean appTheme = prefs.getBoolean("autoDark", true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    appTheme = false;
                }

                boolean dark_theme;

                if (appTheme) {
                    dark_theme = VolPanelUtils.isSystemDarkMode(getApplicationContext(), dark);
                } else {
                    dark_theme = dark;
                }

                if (dark_theme) {
                    prefs.edit().putString("darkExport", "darkExport").apply();
                } else {
                    prefs.edit().putString("lightExport", "lightExport").apply();
                }

                Objects.requireNonNull(filePath.getWindow()).setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                Objects.requireNonNull(filePath.getWindow()).setDimAmount(0.0f);
                Objects.requireNonNull(filePath.getWindow()).getAttributes().windowAnimations =
                        R.style.DialogAnimation;

                View inflate = this.getLayoutInflater().inflate(R.layout.edit_text_dialog, null);

                filePath.addContentView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                final EditText editText = inflate.findViewById(R.id.editText);

                TextView fileName = inflate.findViewById(R.id.title);

                fileName.setText(getString(R.string.enter_name));

                // Default backup name: "VPBackup_" plus the default date and time text with spaces
                // turned into dashes and commas and colons removed, then ".vpb".
                String name = "VPBackup_" + DateFormat.getDateTimeInstance().format(new Date()).replaceAll(
                        " ", "-").replaceAll(",", "").replaceAll(":", "") + ".vpb";
                editText.setText(name);

                File bufferLoc = new File(Environment.getExternalStorageDirectory(),
                        "VolumePanel");

                // The saved folder, or a VolumePanel folder at the root of external storage when
                // none is stored.
                String storageDir = prefs.getString("storageDir", bufferLoc.getAbsolutePath());

                File destinationDir = new File(storageDir);

                TextView close = inflate.findViewById(R.id.close);

                TextView dir = inflate.findViewById(R.id.dir);

                // From Android 11 the folder text and its change button hide and the proceed
                // button saves through SaveFileClickListener; earlier versions show the folder and
                // let the user pick another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    close.setText(R.string.proceed);

                    dir.setVisibility(View.GONE);

                    inflate.findViewById(R.id.change).setVisibility(View.GONE);

                    close.setOnClickListener(
                            new SaveFileClickListener(
                                    this,
                                    editText,
                                    destinationDir,
                                    filePath
                            )
                    );
                } else {
                    dir.append(" " + destinationDir);

                    close.setOnClickListener(
                            new FileSaveClickListener(
                                    this,
                                    editText,
                                    destinationDir,
                                    filePath
                            )
                    );

                    TextView change = inflate.findViewById(R.id.change);

                    change.setOnClickListener(
                            new FilePickerClickListener(
                                    this,
                                    editText,
                                    destinationDir,
                                    filePath
                            )
                    );
                }

                filePath.show();

                return true;
            case R.id.restore:

                // From Android 11 restore goes through the system file chooser, and the chosen
                // file comes back to onActivityResult under request code 1246.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11 and up: let the user pick the backup file
                    Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    chooseFile.setType("application/octet-stream");
                    startActivityForResult(chooseFile, 1246);
                } else if (checkStoragePermissions()) {
                    // Older versions: browse from the storage directory

                    File bufferLoc2 = new File(Environment.getExternalStorageDirectory(),
                            "VolumePanel");

                    // Earlier versions need storage permission first; checkStoragePermissions asks
                    // when it is missing and returns false, so that tap only asks. The picker
                    // starts at the saved folder, created if missing, or at the storage root if it
                    // can't be made.
                    String storageDir2 = prefs.getString("storageDir", bufferLoc2.getAbsolutePath());

                    File destinationDir2 = new File(storageDir2);

                    boolean isDirectoryCreated2 = destinationDir2.exists();

                    if (!isDirectoryCreated2) {
                        isDirectoryCreated2 = destinationDir2.mkdir();
                    }

                    if (!isDirectoryCreated2) {
                        destinationDir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }

                    FilePicker picker = new FilePicker(VolumePanelMain.this);

                    picker.setStartPath(destinationDir2.getAbsolutePath());
                    picker.directoryOnly = false;
                    picker.options = new FilePickerOptions();

                    // ConfigFileCallback receives the chosen file; cancel just closes the picker.
                    picker.chosenListener = new ConfigFileCallback(this);
                    picker.negativeListener = (dialogInterface, i) -> dialogInterface.cancel();

                    picker.build();
                    picker.show();
                }

                return true;
            case R.id.tips:
                showTutorial();
                return true;
            case R.id.changelog:
                changeLog(null);
                return true;
            case R.id.forceEnglish:

                // isChecked is the old state; the item and the preference both take its inverse,
                // then the app relaunches.
                boolean forceEnglish = item.isChecked();
                item.setChecked(!forceEnglish);

                prefs.edit().putBoolean("forceEnglish", !forceEnglish).apply();

                Intent englishIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                englishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(englishIntent);
                // break rather than return, so super.onOptionsItemSelected also runs for this
                // item.
                break;
            case R.id.autoDarkApp:

                boolean autoDarkApp = item.isChecked();
                item.setChecked(!autoDarkApp);

                prefs.edit().putBoolean("autoDarkApp", !autoDarkApp).apply();

                Intent autoDark = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                autoDark.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(autoDark);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 2016 is handled here: granted checks the torch switch and stores it,
        // anything else shows a toast. Other request codes reach only the superclass.
        if (requestCode == 2016) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SwitchMaterial showFlash = findViewById(R.id.showTorch);
                showFlash.setChecked(true);
                PrefTextCalls.putBoolean(prefs, "showFlashlight", true);
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Re-checks what can change while the user is away in system settings: battery restriction,
    // key mapper, device admin, overlay and notification access, accessibility, the notification
    // listener and usage access. It re-syncs the matching rows, refreshes the trigger and counts
    // resumes for the rating prompt.
    @Override
    public final void onResume() {
        super.onResume();

        // The trigger preview tint follows whether the trigger section is open, and the trigger is
        // rebuilt at once.
        if (triggerEnabled) {
            RelativeLayout triggerOpts = findViewById(R.id.triggerOpts);
            previewTrigger = triggerOpts.getVisibility() == View.VISIBLE;

            scheduleTriggerRefresh();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // True when the app may run freely in the background, the inverse of onCreate's restricted
        // check.
        boolean disableBatteryOpts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? !((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isBackgroundRestricted() : pm.isIgnoringBatteryOptimizations(getPackageName());

        accessibilityEnabled = false;

        try {
            String setting = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).toLowerCase();

            accessibilityEnabled = (setting.contains("bxactions") || setting.contains("homebutton") || setting.contains("mapper"));
        } catch (Exception e) {
            // The setting may be unset; treat that as no key mapper running
        }

        RelativeLayout opt = findViewById(R.id.opt);

        if (disableBatteryOpts) {
            opt.setVisibility(View.GONE);
        } else {
            opt.setVisibility(View.VISIBLE);
        }

        opt = findViewById(R.id.mapper);

        if (accessibilityEnabled) {
            opt.setVisibility(View.VISIBLE);

            // The mapper row gets OptionClickListener case 5 here, where onCreate used case 3.
            opt.setOnClickListener(new OptionClickListener(this, 5));
        } else {
            opt.setVisibility(View.GONE);
        }

        SwitchMaterial keepDebAlive = findViewById(R.id.keepAlive);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceAdminComponentName = new ComponentName(this, AdminService.class);

        // Re-synced only on a difference; setChecked runs the listener attached in onCreate, as
        // CompoundButton notifies on each change.
        if (keepDebAlive.isChecked() != devicePolicyManager.isAdminActive(deviceAdminComponentName)) {
            keepDebAlive.setChecked(devicePolicyManager.isAdminActive(deviceAdminComponentName));
        }

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationPolicyGranted = notificationManager.isNotificationPolicyAccessGranted();

        isRewarded = android.provider.Settings.canDrawOverlays(getApplicationContext());

        // Starts as the stored override choice and becomes true when the choice is stored for the
        // first time below; together with buttonOverrideAvailable it decides the key rows.
        boolean showFirstClick = prefs.getBoolean("buttonOverrideEnabled", false);
        ImageView showFirstClickIcon = findViewById(R.id.buttonOverride);

        buttonOverrideAvailable = VolPanelUtils.isAccessibilityServiceEnabled(getApplicationContext()) &&
                notificationPolicyGranted &&
                isRewarded;

        if (!prefs.contains("buttonOverrideEnabled") && buttonOverrideAvailable) {
            prefs.edit().putBoolean("buttonOverrideEnabled", true).apply();
            showFirstClick = true;
        }

        applyIconTint(buttonOverrideAvailable && prefs.getBoolean("buttonOverrideEnabled", false), showFirstClickIcon);

        SwitchMaterial detectKeys = findViewById(R.id.detectKeys);
        TextView detectKeysSum = findViewById(R.id.detectKeysSum);
        detectKeys.setChecked(prefs.getBoolean("detectKeys", false));
        // The checked state is set while onCreate's listener is still attached;
        // ShortcutToggleListener case 8 then replaces it.
        detectKeys.setOnCheckedChangeListener(new ShortcutToggleListener(this, 8));

        SwitchMaterial showLock = findViewById(R.id.showLock);
        TextView ignoteVDLay = findViewById(R.id.ignoteVDLay);
        SwitchMaterial ignoreVolD = findViewById(R.id.ignoreVolD);
        SwitchMaterial invertButtons = findViewById(R.id.invertButtons);
        SwitchMaterial blockVolUpLP = findViewById(R.id.blockVolUpLP);
        SwitchMaterial blockVolDownLP = findViewById(R.id.blockVolDownLP);
        TextView blockVolDownLPT = findViewById(R.id.blockVolDownLPT);
        SwitchMaterial firstClick = findViewById(R.id.firstClick);

        if (buttonOverrideAvailable && showFirstClick) {
            detectKeysSum.setVisibility(View.GONE);
            detectKeys.setVisibility(View.GONE);
            showLock.setVisibility(View.VISIBLE);
            ignoreVolD.setVisibility(View.VISIBLE);
            ignoteVDLay.setVisibility(View.VISIBLE);
            blockVolUpLP.setVisibility(View.VISIBLE);
            blockVolDownLPT.setVisibility(View.VISIBLE);
            blockVolDownLP.setVisibility(View.VISIBLE);
            invertButtons.setVisibility(View.VISIBLE);
            firstClick.setVisibility(View.VISIBLE);
        } else {
            detectKeysSum.setVisibility(View.VISIBLE);
            detectKeys.setVisibility(View.VISIBLE);
            showLock.setVisibility(View.GONE);
            ignoreVolD.setVisibility(View.GONE);
            ignoteVDLay.setVisibility(View.GONE);
            blockVolUpLP.setVisibility(View.GONE);
            blockVolDownLPT.setVisibility(View.GONE);
            blockVolDownLP.setVisibility(View.GONE);
            invertButtons.setVisibility(View.GONE);
            firstClick.setVisibility(View.GONE);
        }

        SwitchMaterial cast = findViewById(R.id.cast);
        // The listener is detached during the sync so setChecked triggers nothing, then case 9 is
        // attached where onCreate used case 0.
        cast.setOnCheckedChangeListener(null);
        if (cast.isChecked() != VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
            cast.setChecked(VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext()));
        }
        cast.setOnCheckedChangeListener(new SettingToggleListener(this, 9));

        SwitchMaterial showMC = findViewById(R.id.showMediaController);
        CheckBox showMCAdv = findViewById(R.id.showMediaControllerAdv);
        showMC.setOnCheckedChangeListener(null);
        // Re-synced only when the switch differs from the listener check; it is then on only with
        // the listener enabled and the stored choice on.
        if (showMC.isChecked() != VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext())) {
            showMC.setChecked(VolPanelUtils.ensureNotificationListenerEnabled(getApplicationContext()) && prefs.getBoolean(
                    "showMediaController", false));
        }
        showMC.setOnCheckedChangeListener(new SettingsToggleListener(this, 8));

        showMCAdv.setOnCheckedChangeListener(null);

        showMCAdv.setChecked(prefs.getBoolean("showMediaControllerAdv", true));

        showMCAdv.setOnCheckedChangeListener(new SettingsCheckListener(this, 8));

        ImageView shortcut = findViewById(R.id.shortcut);

        // The shortcut icon is blue only with the component enabled, notification policy access
        // and overlay permission, stricter than onCreate's test.
        applyIconTint(isPanelComponentEnabled() && notificationPolicyGranted && isRewarded, shortcut);

        ImageView trigger = findViewById(R.id.trigger);

        // Recomputed with the fresh overlay check; the trigger is rebuilt below when on.
        triggerEnabled = prefs.getBoolean("floatingTrigger", false) && notificationPolicyGranted && isRewarded;

        applyIconTint(triggerEnabled, trigger);

        if (triggerEnabled) {
            scheduleTriggerRefresh();
        }

        findViewById(R.id.trigSets).setVisibility(triggerEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.enableAcc).setVisibility(buttonOverrideAvailable || !triggerEnabled ? View.GONE : View.VISIBLE);

        usageStatsGranted = VolPanelUtils.hasUsageStatsPermission(this);

        blackListActive = prefs.getBoolean("blackListEnable", false) && usageStatsGranted;

        findViewById(R.id.excludesum).setEnabled(blackListActive);
        findViewById(R.id.excludeText).setEnabled(blackListActive);

        // "launches" grows by one per resume, not per app start. Example: starting from 0, the
        // resume that reads 20 shows the prompt and sets "reviewseen"; the count keeps growing
        // afterwards but the prompt doesn't return.
        int launches = prefs.getInt("launches", 0);

        boolean ratingSeen = prefs.getBoolean("reviewseen", false);

        // Ask for a rating once the app has been opened often enough
        if (launches >= 20 && !ratingSeen) {
            Dialog dialog = DialogFactory.createCustomDialog(
                    this,
                    AppCompatResources.getDrawable(this, R.drawable.sliders),
                    getString(R.string.app_name),
                    getString(R.string.rate_it),
                    getString(R.string.rate_app),
                    getString(R.string.close),
                    null,
                    false
                    );

            TextView cancelButton = dialog.findViewById(R.id.noButton);
            cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 2));

            TextView okButton = dialog.findViewById(R.id.yesButton);

            okButton.setOnClickListener(new PanelActionClickListener(this, dialog, 6));

            dialog.show();

            prefs.edit().putBoolean("reviewseen", true).apply();
        } else {
            prefs.edit().putInt("launches", launches + 1).apply();
        }
    }

    // Red security icon and text about the secure settings permission; validate runs
    // ToggleDialogClickListener case 1 with the dialog, cancel dismisses it.
    public final void showSecureDialog() {
        Drawable securityIcon = AppCompatResources.getDrawable(this, R.drawable.ic_security_black_24dp);
        securityIcon.setTint(Color.RED);

        final Dialog dialog = DialogFactory.createCustomDialog(
                this,
                securityIcon,
                getString(R.string.set_secure),
                getString(R.string.set_secure_desc),
                getString(R.string.validate),
                getString(R.string.cancel),
                null,
                true
        );

        TextView cancelButton = dialog.findViewById(R.id.noButton);

        cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 4));

        TextView okButton = dialog.findViewById(R.id.yesButton);

        okButton.setOnClickListener(new ToggleDialogClickListener(this, dialog, 1));

        dialog.show();
    }

    public boolean adShown = false;

    // Shows the interstitial if one is ready, otherwise loads one and shows it once loaded
    public final void requestConsent() {
        // When no ad is loaded yet, a one-shot listener shows the ad once loading ends and then
        // removes itself, so later loads aren't shown automatically.
        boolean isReady = adHelper.isLoaded();

        if (isReady) {
            adHelper.show();
        } else {
            adHelper.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    adHelper.show();

                    adHelper.setAdListener(null);
                }
            });

            adHelper.loadAd(new AdRequest(new AdRequest.Builder()));
        }
    }

    // Sends the broadcast explicitly to every receiver that handles it
    public static void broadcastToReceivers(Context context, Intent intent) {
        // Asks the package manager for every receiver of the intent and sends each a copy aimed at
        // its component, keeping the action and extras. With no receivers nothing is sent.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(new ComponentName(
                    info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicitIntent);
        }
    }

    // Opens or closes a section over 200 ms by scaling its height from the top edge while fading.
    // Showing makes it visible at scale 0 first; hiding leaves visibility to
    // HideOnAnimationEndListener and the runnable posted for the same 200 ms.
    public static void animateLayout(RelativeLayout layout, boolean show) {
        if (show) {
            new Handler().postDelayed
                    (new PanelTask(0, layout), 200);
            // Pivot 0 anchors the scale at the top edge, so the section grows and shrinks
            // downward.
            layout.setPivotY(0f);
            layout.setScaleY(0f);
            layout.setAlpha(0f);
            layout.setVisibility(View.VISIBLE);
            layout.animate().setInterpolator(new AccelerateInterpolator()).scaleY(1f).setDuration(200).alpha(1.0f).setListener(new ShowOnAnimationEndListener(layout));
        } else {
            new Handler().postDelayed(new DeferredActionRunnable(5, layout), 200);
            layout.setPivotY(0f);
            layout.setScaleY(1f);
            layout.setAlpha(1.0f);
            layout.animate().setInterpolator(new AccelerateInterpolator()).scaleY(0f).setDuration(200).alpha(0.0f).setListener(new HideOnAnimationEndListener(layout));
        }
    }

    /**
     * Each of the three ad listeners sets its own flag when the video completes or the reward
     * arrives, and onRewardedVideoAdClosed opens the matching colour picker only while that flag
     * is set. Opening, failing or loading the ad always dismisses loadingDialog when it exists.
     */
    public final RewardedVideoAdListener sliderListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            isDarkMode = true;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Once loaded, the rewarded video is shown, in addition to clearing the loading
            // dialog.
            adConsent.show();
        }

        @Override
        public void onRewarded(RewardItem loadedAd) {
            // Reward granted: the flag lets the dialog open on close, and the row text is set
            // again, which drops the ad marker.
            isDarkMode = true;
            TextView slider = findViewById(R.id.slider);
            slider.setText(getString(R.string.slider_colour));
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (isDarkMode) {
                showColourDialog();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }
    };


    // Rewarded listener for the background colour. alarmPanelShown is its reward flag; on close
    // with the reward it opens the background picker started at backgroundColor.
    public final RewardedVideoAdListener backgroundListener2 = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            alarmPanelShown = true;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }

        @Override
        public void onRewarded(RewardItem loadedAd) {
            alarmPanelShown = true;
            TextView background = findViewById(R.id.background);
            background.setText(getString(R.string.background_colour));
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (alarmPanelShown) {
                // A gradient background on a bordered panel makes backgroundColor fully opaque and
                // hides the picker's alpha control (last argument false). Example: 0x80FF0000
                // becomes 0xFFFF0000. The opaque value lives in the field until a colour is
                // picked.
                boolean gradient1 = prefs.getBoolean("gradientBack", false) && prefs.getBoolean("addBoarder", false);
                if (gradient1) {
                    backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                }
                ColorPickerDialog backGroundDialog = new ColorPickerDialog(VolumePanelMain.this, backgroundListener, backgroundColor, getString(R.string.background_colour), !gradient1);
                Window window = backGroundDialog.getWindow();
                Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
                backGroundDialog.show();
            }

        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }
    };

    // Rewarded listener for the icon colour; iconColourChanged is its reward flag, and on close it
    // opens the icon picker started at iconColour.
    public final RewardedVideoAdListener iconListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            iconColourChanged = true;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Toast before dismiss here, the reverse of the other listeners, with the same end
            // state.
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }

        @Override
        public void onRewarded(RewardItem loadedAd) {
            iconColourChanged = true;
            TextView slider = findViewById(R.id.icon);
            slider.setText(getString(R.string.icon_colour));

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (iconColourChanged) {
                // The icon picker always offers transparency, unlike the background picker, which
                // leaves it out for a gradient border (the panel draws that background opaque).
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(VolumePanelMain.this, iconTintListener, iconColour, getString(R.string.icon_colour), true);
                Window window = colorPickerDialog.getWindow();
                Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
                colorPickerDialog.show();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }
    };


    // Asks before showing a rewarded ad: proceed hands the id and dialog to
    // DialogActionClickListener case 2, cancel dismisses.
    public final void showAdPrompt(String id) {
        Drawable icon = getDrawable(R.drawable.ic_lock_outline_black_24dp);
        icon.setTint(Color.RED);

        Dialog dialogInitBilling = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.ad_click),
                getString(R.string.ad_watch_message),
                getString(R.string.proceed),
                getString(R.string.cancel),
                null,
                true);

        TextView proceed = dialogInitBilling.findViewById(R.id.yesButton);
        proceed.setOnClickListener(new DialogActionClickListener(this, id, dialogInitBilling, 2));

        TextView cancel = dialogInitBilling.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissClickListener(dialogInitBilling, 2));

        dialogInitBilling.show();
    }

    // Changelog dialog with the app icon, title and text and a single close button.
    public void changeLog(View v) {

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                AppCompatResources.getDrawable(this, R.drawable.sliders),
                getString(R.string.recent_changes),
                getString(R.string.change_log),
                null,
                getString(R.string.close),
                null,
                false);


        TextView cancel = dialogConfirm.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissClickListener(dialogConfirm, 1));

        dialogConfirm.show();
    }

    // About dialog titled with the app name and version, empty version on lookup failure; rate
    // runs PanelActionClickListener case 1.
    public void creditsPopup(View v) {

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }


        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                AppCompatResources.getDrawable(this, R.drawable.sliders),
                getString(R.string.app_name) + " v" + versionName,
                getString(R.string.about),
                getString(R.string.rate_app),
                getString(R.string.close),
                null,
                true);


        TextView yes = dialogConfirm.findViewById(R.id.yesButton);
        yes.setOnClickListener(new PanelActionClickListener(VolumePanelMain.this, dialogConfirm, 1));

        TextView cancel = dialogConfirm.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissClickListener(dialogConfirm, 0));

        dialogConfirm.show();
    }

    // Asks how to restore the file: full restore through app.volume.DialogClickListener case 1,
    // theme only through DialogActionClickListener case 0, or cancel. The shown name drops its
    // .vpb ending.
    public final void confirmRestore(File file) {

        String message = getString(R.string.restore) + ": " +
                file.getName().replaceAll(".vpb", "") + "\n\n" + getString(R.string.overwrite);

        Drawable icon = AppCompatResources.getDrawable(this, R.drawable.ic_warning_black_24dp);
        icon.setTint(Color.RED);

        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.restore),
                message,
                getString(R.string.full),
                getString(R.string.cancel),
                getString(R.string.theme),
                true);


        TextView yes = dialogConfirm.findViewById(R.id.yesButton);
        yes.setOnClickListener(new app.volume.DialogClickListener(VolumePanelMain.this, file, dialogConfirm, 1));

        TextView partial = dialogConfirm.findViewById(R.id.neutralButton);
        partial.setOnClickListener(new DialogActionClickListener(VolumePanelMain.this, file, dialogConfirm, 0));

        TextView cancel = dialogConfirm.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissClickListener(dialogConfirm, 0));

        dialogConfirm.show();
    }

    // Handles the Android 11+ restore pick: copies the chosen document into the app's private
    // VPFiles folder under its display name, then asks confirmRestore about that copy.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK && requestCode == 1246) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            Uri uri = resultData.getData();

            ContentResolver contentResolver = getContentResolver();
            Cursor returnCursor =
                    contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            String name = (returnCursor.getString(nameIndex));
            // Keep only the last path segment so the copy stays inside VPFiles
            if (name != null) {
                name = new File(name).getName();
            }

            // getFilesDir is app-private storage, so writing the copy needs no storage permission.
            File vpDirectory = new File(getFilesDir() + "/VPFiles");

            if (!vpDirectory.exists()) {
                if (vpDirectory.mkdir()) { //directory is created;
                    Log.v("VP New DIR", vpDirectory.getName());
                }
            }


            File saveLocal = new File(getFilesDir() + "/VPFiles/" + name);
            try {

                InputStream input = contentResolver.openInputStream(uri);
                OutputStream output = null;

                output = new FileOutputStream(saveLocal);

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024]; // or other buffer size
                int read;

                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                input.close();
                output.close();
            } catch (Exception e) {
                // A failed copy is only logged; confirmRestore still runs with the target path.
                Log.e("VPB Exception", Objects.requireNonNull(e.getMessage()));
            }
            String pathTwo = saveLocal.getPath();
            File file = new File(pathTwo);
            confirmRestore(file);

        }
    }

    // Loads the banner and attaches VolumeChangeListener as its ad listener.
    public final void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        mAdView.loadAd(new AdRequest(builder));
        mAdView.setAdListener(new VolumeChangeListener());
    }

    // Builds six hints in order: welcome on the help text, launch options, design, layout, preview
    // button and thanks. The first uses shape 2, the three sections shape 1 without full width,
    // the last two shape 0 and close when their target is touched.
    public final void showTutorial() {
        // The sequence id is the current time in ms, so each call gets its own id.
        HintSequence sequence = new HintSequence(this, Long.toString(System.currentTimeMillis()));

        HintView.Builder welcomeBuilder = new HintView.Builder(this);
        HintView welcome = welcomeBuilder.view;
        HintView.setTitleTypeface(welcome, Typeface.DEFAULT_BOLD);
        HintView.setTitle(welcome, getString(R.string.app_name));
        HintView.applyStyle(welcome);
        welcomeBuilder.setTarget(findViewById(R.id.helpText));
        HintView.setSkipText(welcome, getString(R.string.skip));
        HintView.setContent(welcome, getString(R.string.hello_welcome) + getString(R.string.get_started) + getString(R.string.anywhere));
        welcome.setGravity(Gravity.CENTER);
        welcomeBuilder.shape = 2;
        sequence.addItem(welcomeBuilder.build());

        HintView.Builder launchBuilder = new HintView.Builder(this);
        HintView launch = launchBuilder.view;
        HintView.setTitleTypeface(launch, Typeface.DEFAULT_BOLD);
        HintView.setTitle(launch, getString(R.string.launch_opts));
        launchBuilder.setTarget(findViewById(R.id.togglesCont));
        HintView.applyStyle(launch);
        HintView.setContent(launch, getString(R.string.launcha) + getString(R.string.launchb));
        launchBuilder.shape = 1;
        launchBuilder.fullWidth = false;
        sequence.addItem(launchBuilder.build());

        HintView.Builder designBuilder = new HintView.Builder(this);
        HintView design = designBuilder.view;
        HintView.setTitleTypeface(design, Typeface.DEFAULT_BOLD);
        HintView.setTitle(design, getString(R.string.design_layout));
        designBuilder.setTarget(findViewById(R.id.designOptsClick));
        HintView.applyStyle(design);
        HintView.setContent(design, getString(R.string.designa) + getString(R.string.designb));
        designBuilder.shape = 1;
        designBuilder.fullWidth = false;
        sequence.addItem(designBuilder.build());

        HintView.Builder layoutBuilder = new HintView.Builder(this);
        HintView layout = layoutBuilder.view;
        HintView.setTitleTypeface(layout, Typeface.DEFAULT_BOLD);
        HintView.setTitle(layout, getString(R.string.select_panels));
        layoutBuilder.setTarget(findViewById(R.id.layoutOptsClick));
        HintView.applyStyle(layout);
        HintView.setContent(layout, getString(R.string.layouta) + getString(R.string.layoutb));
        layoutBuilder.shape = 1;
        layoutBuilder.fullWidth = false;
        sequence.addItem(layoutBuilder.build());

        HintView.Builder previewBuilder = new HintView.Builder(this);
        HintView preview = previewBuilder.view;
        HintView.setTitleTypeface(preview, Typeface.DEFAULT_BOLD);
        HintView.setTitle(preview, getString(R.string.previewm));
        previewBuilder.setTarget(findViewById(R.id.fab));
        HintView.applyStyle(preview);
        HintView.enableTargetTouch(preview);
        HintView.dismissOnTargetTouch(preview);
        HintView.setContent(preview, getString(R.string.faba));
        previewBuilder.shape = 0;
        sequence.addItem(previewBuilder.build());

        HintView.Builder thanksBuilder = new HintView.Builder(this);
        HintView thanks = thanksBuilder.view;
        HintView.setTitleTypeface(thanks, Typeface.DEFAULT_BOLD);
        HintView.setTitle(thanks, getString(R.string.thank_you));
        HintView.applyStyle(thanks);
        thanksBuilder.setTarget(findViewById(R.id.info));
        HintView.enableTargetTouch(thanks);
        HintView.dismissOnTargetTouch(thanks);
        HintView.setContent(thanks, getString(R.string.tipsa) + getString(R.string.thanks));
        thanksBuilder.shape = 0;
        sequence.addItem(thanksBuilder.build());

        // Start the sequence, skipping the items already seen when it is single use
        LinkedList queue = sequence.queue;
        // For a single-use sequence a stored status of -1 means there is nothing to show; a
        // positive status drops that many hints from the front. Example: status 2 skips welcome
        // and launch.
        if (sequence.singleUse) {
            if (sequence.statusStore.getStatus() == -1) {
                return;
            }
            if ((sequence.position = sequence.statusStore.getStatus()) > 0) {
                for (int i = 0; i < sequence.position; i++) {
                    queue.poll();
                }
            }
        }
        if (queue.size() > 0) {
            sequence.showNext();
        }
    }

    // Toggles the help text under a ChangeBounds transition so the parent animates the size
    // change. On opening it fills the text from four HTML strings and puts HintTouchListener on
    // the scroll view.
    @SuppressLint("ClickableViewAccessibility")
    public void helpText(View v) {

        Transition t = new ChangeBounds();
        t.setInterpolator(new AccelerateInterpolator());

        final TextView help = findViewById(R.id.helpText);
        ViewGroup transitionsContainer = (ViewGroup) help.getParent();
        TransitionManager.beginDelayedTransition(transitionsContainer, t);

        NestedScrollView scrollView = findViewById(R.id.main_content);

        if (help.getVisibility() != View.VISIBLE) {
            help.setText(Html.fromHtml(PrefTextCalls.startText(PrefTextCalls.startText(PrefTextCalls.startText(getString(R.string.tips))
                    .append(getString(R.string.telegram)).toString())
                    .append(getString(R.string.telegram_presets)).toString())
                    .append(getString(R.string.my_site_tips)).toString()));

            scrollView.setOnTouchListener(new HintTouchListener(help, scrollView));
        }

        help.setVisibility(help.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    // The yes button carries the close label and dismisses; the no button carries the proceed
    // label and runs PanelActionClickListener case 0.
    public final void showProDialog() {

        Drawable icon = getDrawable(R.drawable.ic_icons8_google_play);
        icon.setTint(tintColor);

        Dialog dialogInitBilling = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.pro),
                getString(R.string.pro_un),
                getString(R.string.close),
                getString(R.string.proceed),
                null,
                false);

        TextView proceed = dialogInitBilling.findViewById(R.id.yesButton);
        proceed.setOnClickListener(new DialogDismissClickListener(dialogInitBilling, 0));

        TextView cancel = dialogInitBilling.findViewById(R.id.noButton);
        cancel.setOnClickListener(new PanelActionClickListener(VolumePanelMain.this, dialogInitBilling, 0));

        dialogInitBilling.show();
    }

    public final void processBitmap(Bitmap myBitmap) {
        // ConfigFileCallback serves as the palette listener here, as well as the restore picker's
        // callback.
        ConfigFileCallback callback = new ConfigFileCallback(this);

        // Palette runs on THREAD_POOL_EXECUTOR, in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor, and reports to the callback.
        Palette.from(myBitmap).generate(callback);

    }

    // Warning about key mapper apps with a single dismiss button on the yes slot.
    public final void showMapperWarning() {
        Drawable icon = getDrawable(R.drawable.ic_warning_black_24dp);
        icon.setTint(Color.RED);

        Dialog mapperDialog = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.mapper),
                getString(R.string.mapper_detail),
                getString(R.string.dismiss),
                null,
                null,
                false);

        TextView dismiss = mapperDialog.findViewById(R.id.yesButton);
        dismiss.setOnClickListener(new DialogDismissClickListener(mapperDialog, 4));

        mapperDialog.show();
    }

    // Builds a launcher intent for cn and takes its icon and label from the manifest. On Android
    // 8+ it updates a dynamic shortcut and asks to pin it where supported; the legacy install
    // broadcast goes out on every version, aimed at each receiver if the plain send throws.
    public final void createLauncherShortcut(ComponentName cn) {
        PackageManager manager = this.getPackageManager();
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(cn);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // cn has to resolve to an activity, since resolveActivityInfo returns null otherwise.
        ActivityInfo info = shortcutIntent.resolveActivityInfo(manager, 0);
        Icon icon = Icon.createWithResource(this, info.getIconResource());
        CharSequence name = info.loadLabel(manager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);

            // The flattened component name is the shortcut id, so repeated calls for one component
            // update the same shortcut.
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

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

        try {
            this.sendBroadcast(intent);
        } catch (Exception e) {
            broadcastToReceivers(this, intent);
        }
    }

    // Opens the Permissions screen for the override: OVERRIDE true, BLACKLIST and CAST false.
    public void accPerms(View view) {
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
        boolean visible;

        RelativeLayout cont = findViewById(R.id.behaviourOpts);

        visible = cont.getVisibility() == View.VISIBLE;

        TextView click = findViewById(R.id.behaviourOptsClick);

        Drawable cog = AppCompatResources.getDrawable(this, R.drawable.ic_settings_black_24dp);
        Drawable back;

        // Visible means this tap closes the section: animate it out and show the left chevron;
        // otherwise open it and show the down arrow.
        if (visible) {
            animateLayout(cont, false);
            back = AppCompatResources.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(cont, true);
            back = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        back.setTint(tintColor);
        cog.setTint(tintColor);

        click.setCompoundDrawablesWithIntrinsicBounds(cog, null, back, null);
    }

    // Slider colour dialog: a transparency bar for the gradient background, plain or gradient
    // slider colours, thumb or border colour and animation length. Choices write straight to the
    // store; after a pick, the slider colour listeners in this class reopen this dialog.
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public final void showColourDialog() {
        final Dialog dialog = new Dialog(this);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        View view = getLayoutInflater().inflate(R.layout.colour_dialog, null);

        dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The store holds the back alpha and the bar shows its inverse. Example: the default 80
        // gives opacity 175 and a label of (175 / 255) * 100 = 68 percent.
        int opacity = 255 - prefs.getInt("gradientProgressBackAlpha", 80);

        final TextView value = view.findViewById(R.id.value);
        value.setText(getString(R.string.transparency));
        value.append(" " + getResources().getString(R.string.slide_heightyv, (int) (((float) opacity / 255) * 100)));

        SeekBar opacityBar = view.findViewById(R.id.seekbar);
        opacityBar.setMax(255);
        // setProgress runs before the listener is attached, so the initial value writes nothing.
        opacityBar.setProgress(opacity);

        ImageView minus = view.findViewById(R.id.minus);
        ImageView plus = view.findViewById(R.id.plus);

        minus.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(opacityBar, 1)));

        plus.setOnTouchListener(new RepeatTouchListener(new IconSeekStepListener(opacityBar, 2)));

        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seek, int progressa, boolean fromUser) {

                // Stores 255 minus the bar value, so the bar at 255 stores alpha 0; the label
                // shows the bar value as a percentage.
                int progress = 255 - progressa;

                prefs.edit().putInt("gradientProgressBackAlpha", progress).apply();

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

        // With a gradient background the single colour row hides and the transparency bar and
        // label show.
        final boolean gradient = prefs.getBoolean("gradientProgressBack", false);
        backGrad.setChecked(gradient);
        backGrad.setOnCheckedChangeListener(new GradientBackListener(this, singleCont, value, sliderCont));

        singleCont.setVisibility(gradient ? View.GONE : View.VISIBLE);

        value.setVisibility(gradient ? View.VISIBLE : View.GONE);
        sliderCont.setVisibility(gradient ? View.VISIBLE : View.GONE);


        // slider colour
        final TextView sliderColour = view.findViewById(R.id.sliderColour);
        GradientDrawable bg = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        bg.mutate();
        bg.setColor(this.accentColor);
        sliderColour.setCompoundDrawablesWithIntrinsicBounds(null, null, bg, null);

        RelativeLayout sliderColourCont = view.findViewById(R.id.sliderColourCont);
        sliderColourCont.setOnClickListener(new DialogActionListener(this, dialog, 0));

        // Gradient circles chain: start falls back to accentColor, middle to start, end to middle;
        // each long-press listener gets the circle and its fallback colour.
        int gcolor = prefs.getInt("gradStart" + packageSuffix, accentColor);

        TextView start = view.findViewById(R.id.start);
        GradientDrawable bgstart = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        bgstart.mutate();
        bgstart.setColor(gcolor);
        start.setCompoundDrawablesWithIntrinsicBounds(null, bgstart, null, null);
        start.setOnClickListener(new PositionClickListener(this, dialog, gcolor, 0));
        start.setOnLongClickListener(new GradientStartResetListener(this, bgstart, start));

        int midColour = prefs.getInt("gradMid" + packageSuffix, gcolor);

        TextView mid = view.findViewById(R.id.mid);
        GradientDrawable bgmid = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        bgmid.mutate();
        bgmid.setColor(midColour);
        mid.setCompoundDrawablesWithIntrinsicBounds(null, bgmid, null, null);
        mid.setOnClickListener(new ActionClickListener2(this, dialog, midColour, 0));
        mid.setOnLongClickListener(new GradientMidResetListener(this, bgmid, gcolor, mid, 0));

        int endColour = prefs.getInt("gradEnd" + packageSuffix, midColour);

        TextView end = view.findViewById(R.id.end);
        GradientDrawable bgend = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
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

        // Fill border thickness, 2 when unset; showSliderStyleDialog uses it as a pixel width, and
        // below 1 the border row and spacer hide in fill style.
        int fb = prefs.getInt("fillboarder", 2);

        // The first spacer needs both a gradient and a fillboarder value of at least 1. It may be
        // changed again below, depending on fillStyle.
        titleSpacer.setVisibility((grad && fb >= 1) ? View.VISIBLE : View.GONE);
        titleSpacer2.setVisibility(grad ? View.VISIBLE : View.GONE);
        matchThumb.setVisibility((!fillStyle && grad) ? View.VISIBLE : View.GONE);

        // The speed row needs the animate switch both visible and checked.
        if (animSwitch.getVisibility() == View.VISIBLE && animSwitch.isChecked()) {
            speedCont.setVisibility(View.VISIBLE);
        } else {
            speedCont.setVisibility(View.GONE);
        }


        // back colour
        int[] checkedColors = {Color.argb(155, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor))};

        // Default track colour is the slider tint at alpha 155. Example: 0xFF00FF00 gives
        // 0x9B00FF00.
        int tint = prefs.getInt("slideTintOff" + packageSuffix, checkedColors[0]);

        final TextView slideTint = view.findViewById(R.id.sliderBackColour);

        final GradientDrawable g = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        g.mutate();
        g.setColor(tint);

        slideTint.setCompoundDrawablesWithIntrinsicBounds(null, null, g, null);
        singleCont.setOnClickListener(new DialogActionClickListener(this, dialog, checkedColors));

        int borderTint;

        // Slider style: the row is the thumb colour, hidden with its spacer when the gradient is
        // matched to the thumb. Fill style: the row is the fill border colour.
        if (!fillStyle) {
            border.setText(R.string.thumb);

            borderTint = prefs.getInt("thumbTint" + packageSuffix, accentColor);

            border.setVisibility((grad && match) ? View.GONE : View.VISIBLE);
            titleSpacer.setVisibility((grad && match) ? View.GONE : View.VISIBLE);
        } else {

            border.setText(R.string.border_colour);

            borderTint = prefs.getInt("vol_fill_boarder_tint" + packageSuffix, accentColor);

            int fillboarder = prefs.getInt("fillboarder", 2);

            if (fillboarder < 1) {
                borderGradCont.setVisibility(View.GONE);
                titleSpacer.setVisibility(View.GONE);
            }
        }

        GradientDrawable bgborder = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        bgborder.mutate();
        bgborder.setColor(borderTint);
        border.setCompoundDrawablesWithIntrinsicBounds(null, null, bgborder, null);
        borderGradCont.setOnClickListener(new PanelActionClickListener(this, dialog, 2));


        // Gradient animation length in ms, 1500 when unset, shown in seconds.
        int duration = prefs.getInt("gradientDuration", 1500);

        TextView durationText = view.findViewById(R.id.valuea);
        durationText.setText(getResources().getString(R.string.anim_duration, (float) duration / 1000));

        SeekBar durationseek = view.findViewById(R.id.seekbara);
        durationseek.setMax(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) durationseek.setMin(0);
        durationseek.setProgress(duration);

        ImageView minusa = view.findViewById(R.id.minusa);
        ImageView plusa = view.findViewById(R.id.plusa);

        minusa.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(durationseek, 3)));

        plusa.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(durationseek, 2)));

        durationseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Values up to 500 snap to 500: setProgress(500) re-enters this method once and
                // stores 500, and setting an equal value fires no further callback. Example:
                // dragging to 300 stores 500 and shows 0.5.
                if (progress <= 500) {
                    seek.setProgress(500);
                    progress = 500;
                }

                PrefTextCalls.putInt(prefs, "gradientDuration", progress);

                String info = getResources().getString(R.string.anim_duration, (float) progress / 1000);
                durationText.setText(info);
            }

            public void onStartTrackingTouch(SeekBar seek) {
            }

            public void onStopTrackingTouch(SeekBar seek) {
            }
        });


        TextView close = view.findViewById(R.id.close);
        close.setOnClickListener(new DialogDismissClickListener(dialog, 2));

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    // Opens the look and feel options section
    public void designOpts(View view) {
        boolean visible;

        RelativeLayout cont = findViewById(R.id.designOpts);

        visible = cont.getVisibility() == View.VISIBLE;

        TextView click = findViewById(R.id.designOptsClick);

        Drawable cog = AppCompatResources.getDrawable(this, R.drawable.ic_color_lens_black_24dp);
        Drawable back;

        // Same open and close pattern as behaviourOpts, with the colour lens icon.
        if (visible) {
            animateLayout(cont, false);
            back = AppCompatResources.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(cont, true);
            back = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        back.setTint(tintColor);
        cog.setTint(tintColor);

        click.setCompoundDrawablesWithIntrinsicBounds(cog, null, back, null);
    }

    // Opens the presets screen, then shows the interstitial, or loads it and shows it once ready.
    public void designPresets(View view) {
        Intent intent = new Intent(this, DesignPresets.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        requestConsent();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Starts the preview by using the current settings
    public void doPreview(View view) {
        // Without overlay permission the Permissions screen opens instead, with OVERRIDE false.
        if (Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(this, VolumePanel.class);
            // The horizontal layout previews through its own service class.
            if (horizontal) intent = new Intent(this, VolumePanelHorizontal.class);
            previewMode = true;
            // From Android 8 a service started from here has to be a foreground service start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            Handler handler = new Handler();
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

    // Corner scale editor, 0 to 100, 30 when unset. Each bar change is stored at once and updates
    // both the dialog label and the main row.
    @SuppressLint("ClickableViewAccessibility")
    public final void cornerScaleDialog() {
        int cornerScale = prefs.getInt("cornerScale", 30);
        // Start the dialog
        final Dialog dialog = new Dialog(this);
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
        seekBar.setMax(100);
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

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Border editor: a plain colour or a three-stop gradient with optional animation, thickness 0
    // to 20 (1 when unset) and gradient length. Writes go straight to the store; the border
    // gradient colour listeners reopen it.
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

        GradientDrawable circle = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        circle.mutate();
        circle.setColor(boarderColour);
        fillColour.setCompoundDrawablesWithIntrinsicBounds(null, null, circle, null);
        fillColour.setOnClickListener(new PanelActionClickListener(this, dialog, 3));

        // Gradient start colour
        int dFlt = prefs.getInt("backGradStart" + packageSuffix, boarderColour);
        TextView mTimeText = positiveButton.findViewById(R.id.start);

        GradientDrawable circle0 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        circle0.mutate();
        circle0.setColor(dFlt);
        mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, circle0, null, null);
        mTimeText.setOnClickListener(new ActionClickListener2(this, dialog, dFlt, 1));
        mTimeText.setOnLongClickListener(new BackgroundResetLongClickListener(this, circle0, mTimeText));

        // Gradient mid colour
        final int dFlt1 = prefs.getInt("backGradMid" + packageSuffix, dFlt);
        mTimeText = positiveButton.findViewById(R.id.mid);

        GradientDrawable circle1 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
        circle1.mutate();
        circle1.setColor(dFlt1);
        mTimeText.setCompoundDrawablesWithIntrinsicBounds(null, circle1, null, null);
        mTimeText.setOnClickListener(new PositionClickListener(this, dialog, dFlt1, 2));
        mTimeText.setOnLongClickListener(new GradientEndResetListener(this, circle1, dFlt, mTimeText, 1));

        // Gradient end colour
        final int dFlt2 = prefs.getInt("backGradEnd" + packageSuffix, dFlt1);
        mTimeText = positiveButton.findViewById(R.id.end);

        GradientDrawable circle2 = (GradientDrawable) AppCompatResources.getDrawable(this, R.drawable.circle);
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
        animate.append(getString(R.string.pro_only));
        animate.setChecked(prefs.getBoolean("animateBorder", false));

        animate.setOnCheckedChangeListener(new SettingToggleListener(this, 10));

        // Set again below together with the gradient check; that later value is the one that
        // shows.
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
        animCont.setVisibility(gradientBE && animate.isChecked() ? View.VISIBLE : View.GONE);

        // setup border thickness
        int thickness = prefs.getInt("vol_boarder_thickness", 1);

        // set value text
        final TextView valueText1 = positiveButton.findViewById(R.id.value1);
        valueText1.setText(getResources().getString(R.string.border_thickness, thickness));

        // setup seekbar
        final SeekBar seekBar0 = positiveButton.findViewById(R.id.seekbar1);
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
        valueText2.setText(getResources().getString(R.string.anim_duration, duration / 1000f));

        // setup seekbar
        final SeekBar seekBar1 = positiveButton.findViewById(R.id.seekbara);

        seekBar1.setMax(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar1.setMin(0);
        }
        seekBar1.setProgress(duration);

        // minus button
        ImageView imageView2 = positiveButton.findViewById(R.id.minusa);
        imageView2.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(seekBar1, 4)));

        // plus button
        imageView2 = positiveButton.findViewById(R.id.plusa);
        imageView2.setOnTouchListener(new RepeatTouchListener(new SeekStepListener(seekBar1, 3)));

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same 500 ms floor as in showColourDialog, stored under "gradientDurationB".
                if (progress <= 500) {
                    progress = 500;
                    seekBar.setProgress(progress);
                }

                // store the progress in settings
                PrefTextCalls.putInt(prefs, "gradientDurationB", progress);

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
        closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 3));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Leaving with pending trigger changes clears the static flags and rebuilds the trigger;
    // refreshPanel queues that only once.
    @Override
    public final void onPause() {
        super.onPause();
        if (refreshOnLeave) {
            // debugEnabled is static, so clearing it affects every instance of this activity.
            debugEnabled = false;
            // Leaving ends the trigger preview, so the refresh below draws the handle in its own
            // colour again.
            previewTrigger = false;

            // refresh the panel
            refreshPanel();
        }
    }

    // Clears the static flags even when refreshOnLeave is false, unlike onPause.
    @Override
    public final void finish() {
        super.finish();
        debugEnabled = false;
        previewTrigger = false;
        if (refreshOnLeave) refreshPanel();
    }

    // Home and app switch keys, when they reach this activity, do the same clean-up as onPause.
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH) && refreshOnLeave) {
            debugEnabled = false;
            // Leaving ends the trigger preview, so the refresh below draws the handle in its own
            // colour again.
            previewTrigger = false;

            // refresh the panel
            refreshPanel();
        }

        // default key handling
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the trigger for a refresh when the screen is left (refreshPanel) and rebuilds it now,
     * so a change such as the preview tint or a new colour shows at once.
     */
    public final void scheduleTriggerRefresh() {
        refreshOnLeave = true;
        refreshed = false;
        updateTrigger();
    }

    /**
     * Rebuilds the trigger now from the stored settings: Trigger handles the "refresh" action
     * like a configuration change. Nothing happens while the trigger is off (DelayedRefresh).
     */
    public final void updateTrigger() {
        new DelayedRefresh(1, this, new Intent(this, Trigger.class).setAction("refresh")).run();
    }

    /**
     * Shows the preview again when a panel is up, so a change of layout or theme shows at once.
     * The shown panel is stopped first, since the preview may now be the other panel style.
     */
    public final void refreshPreview() {
        if (VolumePanelHorizontal.isRunning || VolumePanel.isPanelVisible) {
            stopService(new Intent(this, VolumePanelHorizontal.class));
            stopService(new Intent(this, VolumePanel.class));
            doPreview(null);
        }
    }

    // Queues the trigger refresh 500 ms later, only while a refresh is wanted and none has been
    // queued since the last scheduleTriggerRefresh.
    public final void refreshPanel() {
        // get intent for service
        Intent intent = new Intent(this, Trigger.class);

        // identify that a refresh is required
        intent.setAction("refresh");

        // start the service with intent
        if (!refreshed && refreshOnLeave) {
            // wait half a second before calling the refresh
            try {
                new Handler().postDelayed(new DelayedRefresh(1, this, intent), 500);
            } catch (Exception ignored) {
            }

            // set up so that it can't be run twice
            refreshed = true;
        }
    }

    // Opens the developer's social profile in a browser.
    public void followMe(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/developer"));
        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(browse);
    }

    // Opens the developer's store page in a browser or store app.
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

    // An explicit enabled or disabled state decides directly. In the default state the manifest
    // decides, so the package info, disabled components included, is searched for OpenPanel and
    // its manifest enabled flag is returned; not found gives false.
    @SuppressLint("SwitchIntDef")
    public final boolean isPanelComponentEnabled() {
        ComponentName comp = new ComponentName(this, "galrotix.volumepanelads.OpenPanel");
        String className = comp.getClassName();
        PackageManager packageManager = getPackageManager();
        boolean isEnabled;
        switch (packageManager.getComponentEnabledSetting(comp)) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                isEnabled = true;
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                isEnabled = false;
                break;
            default:
                try {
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
                    isEnabled = false;
                }
        }

        return isEnabled;
    }

    // Same open and close pattern as the other sections, with the chevron chosen in one
    // expression.
    public void layoutOpts(View v) {
        // hide / show options
        RelativeLayout layoutOpts = findViewById(R.id.layoutOpts);
        boolean visible = layoutOpts.getVisibility() == View.VISIBLE;

        // setup the texts for open and closed
        TextView click = findViewById(R.id.layoutOptsClick);
        Drawable drawable0 = AppCompatResources.getDrawable(this, R.drawable.ic_view_week_black_24dp);

        animateLayout(layoutOpts, !visible);

        Drawable drawable1 = AppCompatResources.getDrawable(this, visible ? R.drawable.ic_chevron_left_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp);

        drawable1.setTint(tintColor);
        drawable0.setTint(tintColor);

        click.setCompoundDrawablesWithIntrinsicBounds(drawable0, null, drawable1, null);
    }

    // Sends the legacy uninstall shortcut broadcast with the same intent, label and icon that
    // createLauncherShortcut builds, aimed at each receiver if the plain send throws.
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
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        try {
            // Now, broadcast the shortcut intent.
            sendBroadcast(shortcut);
        } catch (Exception ignored) {

            VolumePanelMain.broadcastToReceivers(this, shortcut);
        }

    }

    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
    // granted. Example: write granted and read denied give -1 and false. When false it also
    // requests both under code 10 and returns without waiting.
    public final boolean checkStoragePermissions() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasExternalWritePermissions = (hasWriteStoragePermission + ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == 0);

        if (!hasExternalWritePermissions) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            }, 10);
        }

        return hasExternalWritePermissions;
    }

    // Each press closes every open section and the help text. The screen closes only when nothing
    // was open and this is not the first press. Example: first press with nothing open does
    // nothing; the second closes the screen.
    @Override
    public final void onBackPressed() {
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

        if (!shown && backPresses > 1) {
            super.onBackPressed();
        }
    }

    // Adjusts the menu each time it opens; an exception skips the remaining steps and the menu
    // still shows.
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // get the darktheme menu item
        try {
            // get if dark theme is set
            boolean darkTheme = prefs.getBoolean("autoDarkApp", true);

            // set the menu item for darktheme
            MenuItem item = menu.findItem(R.id.autoDarkApp);
            item.setChecked(darkTheme);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // remove the dark mode option for android 8.1 and below
                menu.removeItem(item.getItemId());
            } else if (darkTheme) {
                // autoDarkApp is set to true, so remove the theme option on android 9+
                menu.removeItem(menu.findItem(R.id.theme).getItemId());
            }

            // get if english is forced
            boolean forceEnglish = prefs.getBoolean("forceEnglish", false);

            // set the menu item for forcing english
            item = menu.findItem(R.id.forceEnglish);
            item.setChecked(forceEnglish);

            // languages that have support
            String valid = "ar,de,es,fr,pl,pt,ru,tr,vi,zh,am,cs,hu,ko";
            // The system's language, not the forced app language, decides whether the force
            // English item stays.
            String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            if (!valid.contains(lang)) {
                // the system language isn't supported, so no need to show this item
                menu.removeItem(item.getItemId());
            }
        } catch (Exception e) {
        }

        return true;
    }

    // Reordering the sliders is pro only, so the pro dialog shows instead.
    public void rearrangeDialog(View view) {
        showProDialog();
    }

    // Reordering shortcuts is pro only as well.
    public void rearrangeShortcuts(View view) {
        showProDialog();
    }

    // Opens a chat channel link in whatever app handles it.
    public void telegram(View view) {
        Uri uri = Uri.parse("http://www.t.me/examplechannel");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Toggles the trigger section. With the trigger on, opening turns the preview tint on and
    // closing turns it off, and the trigger is rebuilt either way.
    public void triggerOpts(View view) {
        RelativeLayout relativeLayout = findViewById(R.id.triggerOpts);
        boolean isDismissed = relativeLayout.getVisibility() == View.VISIBLE;
        TextView textView = findViewById(R.id.trigSets);
        Drawable gesture = AppCompatResources.getDrawable(this, R.drawable.ic_gesture_black_24dp);
        Drawable arrow;
        if (isDismissed) {
            animateLayout(relativeLayout, false);
            arrow = AppCompatResources.getDrawable(this, R.drawable.ic_chevron_left_black_24dp);
        } else {
            animateLayout(relativeLayout, true);
            arrow = AppCompatResources.getDrawable(this, R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
        arrow.setTint(tintColor);
        gesture.setTint(tintColor);
        textView.setCompoundDrawablesWithIntrinsicBounds(gesture, null, arrow, null);
        if (triggerEnabled) {
            previewTrigger = !isDismissed;
            scheduleTriggerRefresh();
        }
    }

    // Lets the user choose slider or fill style and shows both previews drawn from the stored
    // colours and sizes; the two radio listeners get the main screen switches that depend on the
    // choice.
    @SuppressLint("ClickableViewAccessibility")
    public final void showSliderStyleDialog() {
        final Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations =
                R.style.DialogAnimation;
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.slider_style, null);
        dialog.addContentView(dialogView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        TextView direction = dialogView.findViewById(R.id.designFill);
        direction.setOnClickListener(new DialogClickListener(this, dialog, 0));
        SwitchMaterial mergeIcons = findViewById(R.id.mergeIcons);
        SwitchMaterial mergeText = findViewById(R.id.mergeText);
        SwitchMaterial flipIcons = findViewById(R.id.flipIcons);
        SwitchMaterial level = findViewById(R.id.showLevel);
        SwitchMaterial split = findViewById(R.id.splitIcons);
        RadioButton slide1 = dialogView.findViewById(R.id.seek1);
        RadioButton slide2 = dialogView.findViewById(R.id.seek2);
        slide1.setChecked(!fillStyle);
        slide1.setOnCheckedChangeListener(new OrientationSwitchListener(this,slide2,direction, mergeIcons, mergeText, level,flipIcons,split));
        direction.setVisibility(fillStyle ? View.VISIBLE : View.GONE);
        slide2.setChecked(fillStyle);
        slide2.setOnCheckedChangeListener(new FillStyleListener(this,slide1,direction, mergeIcons, mergeText, level,flipIcons,split));
        //tints
        int minusTintColour = prefs.getInt("slideTintOff" + packageSuffix,
                Color.argb(155, Color.red(accentColor),
                        Color.green(accentColor), Color.blue(accentColor)));
        int thumbTint = prefs.getInt("thumbTint" + packageSuffix,
                accentColor);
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
        // Example at density 2: widthPixels is 104; fillWidth 90 and border 2 give (int)(104 *
        // 0.9) - 4 = 89.
        int fWidth = (int) (widthPixels * fillWidth) - border * 2;
        // The corner scale times the slider width share: 30 at full width.
        int corners = (int) (prefs.getInt("cornerScale",
                30) * sliderWidth);
        int radius = prefs.getInt("fillRadii",
                20);
        // Example: fWidth 89, border 2, widthPixels 104 and corners 30 give (93 / 108) * 30 =
        // 25.8, so radius 25.
        if (!customSize && !horizontal) {
            // scale the corner radius down to the fill's share of the slider width
            radius = (int) ((float) (fWidth + (2 * border)) / (float) (widthPixels + 4) * corners);
        } else {
            // A custom size or the horizontal layout uses the stored fill radius for both.
            corners = radius;
        }

        SeekBar seekBar = dialogView.findViewById(R.id.seekbar1ex);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        // Both bars share this one params object, so both get the same height.
        params.height = (int) (widthPixels * sliderWidth);
        seekBar.setBackgroundColor(0);
        seekBar.setProgressDrawable(VolPanelUtils.createSmallProgressDrawable(this,
                accentColor, minusTintColour));
        seekBar.setThumb(VolPanelUtils.createThumbDrawable(this,
                thumbTint, ((float) seekBar.getProgress() / seekBar.getMax())));
        SeekBar seekBa2 = dialogView.findViewById(R.id.seekbar2ex);
        seekBa2.setBackgroundColor(0);
        Rect bounds = seekBa2.getProgressDrawable().getBounds();
        seekBa2.setProgressDrawable(VolPanelUtils.createProgressDrawable(this, radius,
                accentColor, bounds, fWidth, border, borderTint, minusTintColour));
        seekBa2.setSplitTrack(false);
        // The fill preview hides its thumb by making it fully transparent.
        seekBa2.getThumb().setAlpha(0);
        seekBar.setBackground(VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderTint,
                2, corners));
        seekBa2.setBackground(VolPanelUtils.createBackgroundDrawable(this, backgroundColor, borderTint,
                2, corners));
        seekBar.setLayoutParams(params);
        seekBa2.setLayoutParams(params);
        // Padding centres the fill: (104 - 89) / 2 = 7 pixels in the example above.
        int padding = (widthPixels - fWidth) / 2;
        seekBa2.setPadding(padding, padding, padding, padding);
        TextView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(new DialogDismissClickListener(dialog, 3));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Tints both the icon and its foreground drawable, blue when on and offIconTint when off; the
    // icon needs a foreground or requireNonNull throws.
    public final void applyIconTint(boolean enabled, ImageView icon) {
        if (enabled) {
            icon.setColorFilter(getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(icon.getForeground())
                    .setColorFilter(getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
        } else {
            icon.setColorFilter(offIconTint, PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(icon.getForeground())
                    .setColorFilter(offIconTint, PorterDuff.Mode.SRC_IN);
        }
    }

    // Two bars, slider length and icon scale, which swap places in the horizontal layout, where
    // both keys end in "H". The main row shows the mean of the two.
    @SuppressLint("ClickableViewAccessibility")
    public final void showSliderSizeDialog() {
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
        // The first bar goes to 160; the second to 160, or 100 in horizontal.
        secondBar.setMax(horizontal ? 100 : 160);
        bar.setMax(160);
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
                // Values under 60 are stored and shown as 60 while the bar keeps its position.
                // Example: bar at 40 with the other at 100 stores 60 and the row shows (100 + 60)
                // / 2 = 80.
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
                // Same 60 floor for the second bar, stored under "sliderWidth".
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
        close.setOnClickListener(new DialogDismissClickListener(dialog, 1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // Timeout editor, 0 to 60, 4 when unset; each change updates the store, the main row and the
    // dialog label.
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
        SeekBar timeoutBar = dialogView.findViewById(R.id.seekbar);
        timeoutBar.setMax(60);
        timeoutBar.setProgress(currentTime);
        final ImageView minusImg = dialogView.findViewById(R.id.minus);
        final ImageView plusImg = dialogView.findViewById(R.id.plus);
        minusImg.setOnTouchListener(new RepeatTouchListener(new PosSeekStepListener(timeoutBar, 1)));
        plusImg.setOnTouchListener(new RepeatTouchListener(new VibeSeekStepListener(timeoutBar, 0)));
        timeoutBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        close.setOnClickListener(new DialogDismissClickListener(dialog, 1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
