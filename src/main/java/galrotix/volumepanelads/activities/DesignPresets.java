/*
 * Offers eight design presets on a single intro slide built from design_main. onCreate loads the
 * current panel settings from VolPanelSettings into fields. Each designN handler overwrites a
 * subset of those fields and opens confirmOverwrite, whose proceed button receives the activity
 * and the dialog. Fields that a preset doesn't assign keep their current values. Skip and done
 * both restart the main screen as a fresh task.
 */
package galrotix.volumepanelads.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import app.dialogs.DesignPresetCallback;
import app.dialogs.DialogDismissClickListener;

import volumepanel.ui.LayoutFragment;
import volumepanel.ui.DialogActionClickListener;

import app.volumepanel.util.DialogFactory;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;

import com.google.android.gms.ads.MobileAds;

import androidx.appcompat.content.res.AppCompatResources;

public class DesignPresets extends AppIntro {
    /**
     * Code passed to the proceed button's listener.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * The field initializers are the fallbacks used when a key is missing from the store.
     */
    public boolean hideSets = false;
    public SharedPreferences prefs;
    /**
     * Has no initializer, so it is 0 when the key for the current orientation is absent.
     */
    public int sliderSize;
    public boolean horizontal = false;
    public boolean showLevel = false;
    public boolean mergeIcons = false;
    public boolean mergePanel = false;
    public boolean fillStyle = false;
    public boolean fillVertically = false;
    public int fillWidth = 54;
    public boolean addBorder = false;
    public boolean shortcutsBelow = false;
    public int volBorderThickness = 4;
    public int fillBorder = 4;
    public int cornerScale = 30;
    public int fillRadii = 30;
    public boolean splitIcons = false;
    public boolean bottomPanel = false;
    public boolean flipIcons = false;

    public DesignPresets() {
    }

    /**
     * Follows the same route as done: NEW_TASK with CLEAR_TASK makes the main screen the only
     * activity in a new task, then this screen fades out and finishes.
     */
    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        Intent intent = new Intent(this, VolumePanelMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        shortcutsBelow = prefs.getBoolean("shortcutsBelow", false);
        setTheme(R.style.AppTheme);

        try {
            // Failures starting the ad SDK are printed and ignored, so the intro still appears.
            MobileAds.initialize(this, new DesignPresetCallback(1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomPanel = prefs.getBoolean("bottom",bottomPanel);
        hideSets = prefs.getBoolean("hideSets", hideSets);
        shortcutsBelow = prefs.getBoolean("shortcutsBelow", shortcutsBelow);
        horizontal = prefs.getBoolean("horizontal", horizontal);
        showLevel = prefs.getBoolean("showLevel", showLevel);
        mergePanel = prefs.getBoolean("mergePanel", mergePanel);
        splitIcons = prefs.getBoolean("splitIcons", splitIcons);
        fillStyle = prefs.getBoolean("fillStyle", fillStyle);
        fillVertically = prefs.getBoolean("fillVertically", fillVertically);
        fillWidth = prefs.getInt("fillWidth", fillWidth);
        // Keys are read exactly as spelled here, including addBoarder, vol_boarder_thickness and
        // fillboarder; any other spelling would fall back to the field default.
        addBorder = prefs.getBoolean("addBoarder", addBorder);
        volBorderThickness = prefs.getInt("vol_boarder_thickness", volBorderThickness);
        fillBorder = prefs.getInt("fillboarder", fillBorder);
        mergeIcons = prefs.getBoolean("mergeIcons", mergeIcons);
        cornerScale = prefs.getInt("cornerScale", cornerScale);
        flipIcons = prefs.getBoolean("flipIcons", flipIcons);
        fillRadii = prefs.getInt("fillRadii", fillRadii);

        // Must follow the read of horizontal: horizontal panels take sliderHeightH and vertical
        // ones take sliderWidth. Example: horizontal true with sliderHeightH missing leaves
        // sliderSize at 0.
        sliderSize = horizontal ? prefs.getInt("sliderHeightH", sliderSize) : prefs.getInt("sliderWidth", sliderSize);

        Fragment welcomeFragment = new LayoutFragment();
            Bundle b = new Bundle();
            // LayoutFragment receives the slide's layout through the layoutResId argument.
            b.putInt("layoutResId", R.layout.design_main);
            welcomeFragment.setArguments(b);
        addSlide(welcomeFragment);

        setSkipText(getString(R.string.skip));
        setDoneText(getString(R.string.close));
        showPagerIndicator(false);
        showSeparator(false);
        setProgressButtonEnabled(true);
        showSkipButton(true);
    }

    @Override
    public final void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Intent intent = new Intent(this, VolumePanelMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Opens an external channel page in a viewer app; NEW_TASK puts that app in its own task.
     */
    public void presetsChannel(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Takes the clicked View, as a layout click handler does. Turns flipIcons on and leaves
     * mergeIcons, fillVertically, fillWidth, fillBorder and fillRadii at their current values.
     */
    public void design1(View v) {
        hideSets = false;
        splitIcons = false;
        sliderSize = 100;
        horizontal = false;
        showLevel = false;
        mergePanel = false;
        fillStyle = false;
        addBorder = false;
        volBorderThickness = 4;
        cornerScale = 30;
        flipIcons = true;
        shortcutsBelow = false;
        confirmOverwrite();
    }

    /**
     * Vertical fill at width 90 with no borders, the level shown and shortcuts below; splitIcons
     * is left as it was.
     */
    public void design2(View v) {
        hideSets = false;
        sliderSize = 100;
        horizontal = false;
        showLevel = true;
        mergeIcons = true;
        mergePanel = false;
        fillStyle = true;
        fillVertically = true;
        fillWidth = 90;
        addBorder = false;
        volBorderThickness = 0;
        fillBorder = 0;
        cornerScale = 40;
        fillRadii = 50;
        shortcutsBelow = true;
        flipIcons = false;
        confirmOverwrite();
    }

    /**
     * The only preset that turns mergePanel on; flipIcons and splitIcons are left as they were.
     */
    public void design3(View v) {
        hideSets = true;
        sliderSize = 100;
        horizontal = false;
        showLevel = true;
        mergePanel = true;
        fillStyle = true;
        mergeIcons = true;
        fillVertically = true;
        fillWidth = 100;
        addBorder = false;
        volBorderThickness = 0;
        fillBorder = 0;
        cornerScale = 70;
        fillRadii = 100;
        shortcutsBelow = true;
        confirmOverwrite();
    }

    /**
     * The only preset that turns splitIcons on; it uses slider size 90 and vertical fill at width
     * 90.
     */
    public void design4(View v) {
        flipIcons = false;
        hideSets = false;
        splitIcons = true;
        sliderSize = 90;
        horizontal = false;
        mergeIcons = false;
        showLevel = true;
        mergePanel = false;
        fillStyle = true;
        fillVertically = true;
        fillWidth = 90;
        addBorder = false;
        volBorderThickness = 4;
        fillBorder = 0;
        cornerScale = 40;
        fillRadii = 100;
        shortcutsBelow = false;
        confirmOverwrite();
    }

    /**
     * A horizontal panel with fill; shortcutsBelow and splitIcons are left as they were.
     */
    public void design5(View v) {
        hideSets = false;
        sliderSize = 90;
        horizontal = true;
        mergeIcons = false;
        showLevel = true;
        mergePanel = false;
        fillStyle = true;
        fillVertically = true;
        fillWidth = 85;
        addBorder = false;
        volBorderThickness = 4;
        fillBorder = 0;
        cornerScale = 30;
        fillRadii = 20;
        flipIcons = false;
        confirmOverwrite();
    }

    /**
     * A horizontal panel without fill; fillWidth is still set to 90.
     */
    public void design6(View v) {
        shortcutsBelow = true;
        hideSets = true;
        sliderSize = 90;
        mergeIcons = false;
        horizontal = true;
        showLevel = true;
        mergePanel = false;
        fillStyle = false;
        fillVertically = false;
        fillWidth = 90;
        addBorder = false;
        volBorderThickness = 4;
        fillBorder = 0;
        cornerScale = 30;
        fillRadii = 100;
        flipIcons = true;
        confirmOverwrite();
    }

    /**
     * Matches design5 in every field it sets, except that hideSets, mergeIcons and shortcutsBelow
     * are turned on.
     */
    public void design7(View v) {
        shortcutsBelow = true;
        hideSets = true;
        sliderSize = 90;
        mergeIcons = true;
        horizontal = true;
        showLevel = true;
        mergePanel = false;
        fillStyle = true;
        fillVertically = true;
        fillWidth = 85;
        addBorder = false;
        volBorderThickness = 4;
        fillBorder = 0;
        cornerScale = 30;
        fillRadii = 20;
        flipIcons = false;
        confirmOverwrite();
    }

    /**
     * The only preset that turns addBorder on, with thickness 2, and it has the largest slider
     * size, 110.
     */
    public void design8(View v) {
        hideSets = true;
        sliderSize = 110;
        horizontal = false;
        showLevel = false;
        mergePanel = false;
        fillStyle = true;
        mergeIcons = true;
        fillVertically = true;
        fillWidth = 100;
        addBorder = true;
        volBorderThickness = 2;
        fillBorder = 0;
        cornerScale = 40;
        fillRadii = 100;
        shortcutsBelow = true;
        confirmOverwrite();
    }

    /**
     * Only asks for confirmation: proceed hands the activity, with its preset fields, to
     * DialogActionClickListener, and cancel goes to a dismiss listener. Cancelling leaves the
     * fields as the preset set them, so a later preset starts from those values for any field it
     * doesn't assign.
     */
    public final void confirmOverwrite() {

        final Dialog dialog;
        Drawable warningIcon = AppCompatResources.getDrawable(DesignPresets.this, R.drawable.ic_warning_black_24dp);
        warningIcon.setTint(Color.RED);
        dialog = DialogFactory.createCustomDialog(DesignPresets.this,warningIcon,getString(R.string.design_preset),getString(R.string.overwrite),getString(R.string.proceed),getString(R.string.cancel),null,false);

        dialog.findViewById(R.id.yesButton).setOnClickListener(new DialogActionClickListener(DesignPresets.this, dialog, DEFAULT_VALUE));
        dialog.findViewById(R.id.noButton).setOnClickListener(new DialogDismissClickListener(dialog, 7));
        dialog.show();
    }
}
