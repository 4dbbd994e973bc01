/*
 * Robolectric tests for the design section of the settings screen. Each test calls start(dark),
 * which seeds the preferences and builds VolumePanelMain. It then opens a row's dialog with a
 * click, or through unlockWithReward for rows that are locked. Finally it checks the stored keys
 * and the row's summary or swatch. Colour keys carry a theme suffix, Light or Dark, taken from the
 * screen's current theme, so the same row writes different keys depending on the darkVol and
 * autoDark switches. The static helpers send raw touches, read a row's swatch colour and collect a
 * picker's palette swatches, so the tests need no helpers from the screen.
 */
package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.volumepanel.util.ColorPickerDialog;

/**
 * The settings screen's design section (jobs 3 and 4): the colour rows and their picker, the
 * slider colour, border, style, fill, corner and size dialogs, the panel theme switches, and the
 * rewarded-ad and Pro locks on them.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumePanelMainDesignTest {
    /**
     * Assigned only inside start(), so every test must call start before it reads or writes prefs.
     */
    private SharedPreferences prefs;

    /** The screen past its tutorial, with the panel theme chosen by hand and the level text shown. */
    private VolumePanelMain start(boolean dark) {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // With autoDark off, darkVol alone picks the theme. commit writes synchronously, so the
        // activity built next reads these values.
        prefs.edit().putBoolean("introSeen", true).putBoolean("autoDark", false).putBoolean("darkVol", dark)
                .putBoolean("showLevel", true).commit();
        return Robolectric.buildActivity(VolumePanelMain.class).setup().get();
    }

    @Test
    public void pickingAColourStoresItUnderTheThemeKeyAndRepaintsTheSwatch() {
        VolumePanelMain main = start(true);
        TextView row = main.findViewById(R.id.levelColour);
        row.performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Typed into the hex field, then confirmed by a tap on the wheel's centre.
        picker.hexField.setText("#FF123456");
        // A tap at the wheel's own centre point confirms the typed colour and closes the picker.
        tap(picker.colorWheel, picker.colorWheel.centerX, picker.colorWheel.centerY);

        // start(true) chose the dark theme, so the colour goes under the Dark key and the Light
        // key is never written.
        assertEquals(0xFF123456, prefs.getInt("vol_text_colourDark", 0));
        assertFalse(prefs.contains("vol_text_colourLight"));
        assertEquals(0xFF123456, swatch(row));
        assertFalse(picker.isShowing());
    }

    @Test
    public void wallpaperSwatchesOfferTheStoredPaletteAndPickOnTap() {
        VolumePanelMain main = start(false);
        // The palette of the wallpaper as ConfigFileCallback stores it; it had no dark muted swatch.
        prefs.edit().putInt("vibrant", 0xFFE91E63).putInt("vibrantLight", 0xFFF8BBD0).putInt("vibrantDark", 0xFF880E4F)
                .putInt("muted", 0xFF607D8B).putInt("mutedLight", 0xFFCFD8DC).putInt("mutedDark", 0).commit();
        TextView row = main.findViewById(R.id.levelColour);
        row.performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        List<ImageView> swatches = new ArrayList<>();
        collectSwatches(picker.getWindow().getDecorView(), swatches);
        // Six palette keys were seeded but mutedDark is 0, and only five swatches appear. In walk
        // order they are vibrant, vibrantLight, vibrantDark, muted and mutedLight, so index 3 is
        // muted.
        assertEquals(5, swatches.size());

        swatches.get(3).performClick();
        // The theme is light here, so the pick lands under the Light key.
        assertEquals(0xFF607D8B, prefs.getInt("vol_text_colourLight", 0));
        assertEquals(0xFF607D8B, swatch(row));
        assertFalse(picker.isShowing());
    }

    @Test
    public void lockedRowOpensOnlyItsUnlockPromptUntilTheTestDeliversAReward() {
        VolumePanelMain main = start(false);
        TextView row = main.findViewById(R.id.background);
        row.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(prompt instanceof ColorPickerDialog);
        assertEquals(main.getString(R.string.ad_click), ((TextView) prompt.findViewById(R.id.title)).getText().toString());

        // Proceed: the ads stand-in serves nothing, so the load fails and the row stays locked.
        prompt.findViewById(R.id.yesButton).performClick();
        // Up to 100 main-looper tasks are run, one at a time, until the failed load hides the
        // loading dialog.
        for (int i = 0; i < 100 && main.loadingDialog.isShowing(); i++) shadowMainLooper().runOneTask();
        assertFalse(main.loadingDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed To Load Ad"));
        // Clicking again after the failed load must give the prompt, not the picker: the failure
        // unlocked nothing.
        row.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(again instanceof ColorPickerDialog);
        assertNotNull(again.findViewById(R.id.yesButton));

        // Only a video that the test itself has the stand-in deliver earns the reward.
        again.findViewById(R.id.yesButton).performClick();
        main.adConsent.deliverForTest(new RewardItem() {});
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker's title is compared with the row's string, which shows the reward opened the
        // background picker and not some other dialog.
        assertEquals(main.getString(R.string.background_colour), picker.title);
        // Without a gradient border the background may be see-through, as on every later opening.
        assertNotNull(picker.alphaSlider);
        // Opening the picker leaves the row's label text as it was.
        assertEquals(main.getString(R.string.background_colour), row.getText().toString());
    }

    @Test
    public void sizeDialogStoresItsValuesAndUpdatesTheSummary() {
        VolumePanelMain main = start(false);
        unlockWithReward(main, R.id.sliderHeight);
        Dialog size = ShadowDialog.getLatestDialog();
        SeekBar length = size.findViewById(R.id.seekbar);
        TextView summary = main.findViewById(R.id.sliderHeightValy);

        length.setProgress(140);
        assertEquals(140, prefs.getInt("sliderHeight", 0));
        // The stored length is 140, yet the summary shows 120. The summary number follows the icon
        // size instead, as the minus step below shows.
        assertEquals(main.getString(R.string.slide_heightyv, 120), summary.getText().toString());
        // One step of the second bar's minus button: the icon size.
        press(size.findViewById(R.id.minus1));
        assertEquals(99, prefs.getInt("sliderWidth", 0));
        // One minus step stores sliderWidth 99, and the summary moves from 120 to 119 with it.
        assertEquals(main.getString(R.string.slide_heightyv, 119), summary.getText().toString());
        // Sizes under 60 are stored as 60.
        length.setProgress(30);
        assertEquals(60, prefs.getInt("sliderHeight", 0));
    }

    @Test
    public void cornerDialogStepsStoreTheScaleAndUpdateTheSummary() {
        VolumePanelMain main = start(false);
        unlockWithReward(main, R.id.cornerVal);
        Dialog corners = ShadowDialog.getLatestDialog();
        press(corners.findViewById(R.id.plus));
        // One plus step stores 31 and shows the same number in the corner summary.
        assertEquals(31, prefs.getInt("cornerScale", 0));
        assertEquals(main.getString(R.string.corner_scalev, 31),
                ((TextView) main.findViewById(R.id.cornerValv)).getText().toString());
    }

    @Test
    public void gradientColourLongPressRemovesItsKey() {
        VolumePanelMain main = start(false);
        // Gradients are switched on for both the slider and the border, and all six colours are
        // seeded, so every long press below has a key to remove.
        prefs.edit().putBoolean("gradientProgress", true).putInt("gradStartLight", 0xFF111111).putInt("gradMidLight", 0xFF222222)
                .putInt("gradEndLight", 0xFF333333).putBoolean("addBoarder", true).putBoolean("gradientBack", true)
                .putInt("backGradStartLight", 0xFF444444).putInt("backGradMidLight", 0xFF555555)
                .putInt("backGradEndLight", 0xFF666666).commit();
        // The slider colour dialog, behind its rewarded ad.
        unlockWithReward(main, R.id.slider);
        // Long-presses the start, mid and end colour views of the latest dialog, each once.
        longPressAll(ShadowDialog.getLatestDialog());
        assertFalse(prefs.contains("gradStartLight"));
        assertFalse(prefs.contains("gradMidLight"));
        assertFalse(prefs.contains("gradEndLight"));
        // The border dialog's gradient.
        main.findViewById(R.id.designBoarders).performClick();
        Dialog border = ShadowDialog.getLatestDialog();
        longPressAll(border);
        assertFalse(prefs.contains("backGradStartLight"));
        assertFalse(prefs.contains("backGradMidLight"));
        assertFalse(prefs.contains("backGradEndLight"));
        // The reset start shows the default, the border colour.
        assertEquals(main.boarderColour, ((GradientDrawable) ((TextView) border.findViewById(R.id.start))
                .getCompoundDrawables()[1]).getColor().getDefaultColor());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkSwitchesChangeTheThemeKeysOfTheColours() {
        VolumePanelMain main = start(false);
        // The two theme variants hold different colours, so the swatch shows which suffix the
        // screen is reading.
        prefs.edit().putInt("vol_backgroundLight", 0xFFEEEEEE).putInt("vol_backgroundDark", 0xFF101010).commit();
        TextView background = main.findViewById(R.id.background);
        View dark = main.findViewById(R.id.dark);

        dark.performClick();
        assertTrue(prefs.getBoolean("darkVol", false));
        assertEquals("Dark", main.packageSuffix);
        assertEquals(0xFF101010, swatch(background));
        dark.performClick();
        assertFalse(prefs.getBoolean("darkVol", true));
        assertEquals("Light", main.packageSuffix);
        assertEquals(0xFFEEEEEE, swatch(background));
        // Following the system (at night here) hides the manual switch.
        main.findViewById(R.id.autoDark).performClick();
        assertTrue(prefs.getBoolean("autoDark", false));
        assertEquals("Dark", main.packageSuffix);
        // With autoDark on, the theme follows the night qualifier, and the manual dark switch is
        // hidden.
        assertEquals(View.GONE, dark.getVisibility());
    }

    @Test
    public void sliderStyleChoiceStoresFillStyle() {
        VolumePanelMain main = start(false);
        main.findViewById(R.id.fillStyle).performClick();
        Dialog style = ShadowDialog.getLatestDialog();
        RadioButton thin = style.findViewById(R.id.seek1);
        RadioButton fill = style.findViewById(R.id.seek2);
        View fillOptions = style.findViewById(R.id.designFill);

        fill.performClick();
        assertTrue(prefs.getBoolean("fillStyle", false));
        assertFalse(thin.isChecked());
        // Choosing fill shows the fill options entry, and choosing thin hides it again below. The
        // two radio buttons clear each other.
        assertEquals(View.VISIBLE, fillOptions.getVisibility());
        thin.performClick();
        assertFalse(prefs.getBoolean("fillStyle", true));
        assertFalse(fill.isChecked());
        assertEquals(View.GONE, fillOptions.getVisibility());
    }

    @Test
    public void fillDialogKeepsTheWidthAtTwentyAndTheLockedCornerScaleOut() {
        VolumePanelMain main = start(false);
        main.findViewById(R.id.fillStyle).performClick();
        // The fill options entry inside the style dialog opens the fill dialog, which replaces it
        // as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.designFill).performClick();
        Dialog fill = ShadowDialog.getLatestDialog();

        ((SeekBar) fill.findViewById(R.id.seekbar)).setProgress(10);
        // A progress of 10 is stored and shown as 20, which keeps the width at 20 or above.
        assertEquals(20, prefs.getInt("fillWidth", 0));
        assertEquals(main.getString(R.string.fill_level, 20), ((TextView) fill.findViewById(R.id.value)).getText().toString());
        press(fill.findViewById(R.id.plus1));
        // One plus step on the second bar stores a fillboarder value of 3.
        assertEquals(3, prefs.getInt("fillboarder", 0));
        // The corner scale belongs to the corner radius row, which is still locked.
        assertEquals(View.GONE, fill.findViewById(R.id.valuea).getVisibility());
        // The corner-scale label and the row holding its seekbar both stay hidden while the corner
        // radius row is locked.
        assertEquals(View.GONE, ((View) fill.findViewById(R.id.seekbara).getParent()).getVisibility());
    }

    @Test
    public void proOnlySwitchStoresNothing() {
        VolumePanelMain main = start(false);
        // Border and border gradient are turned on so the dialog shows the animate switch.
        prefs.edit().putBoolean("addBoarder", true).putBoolean("gradientBack", true).commit();
        main.findViewById(R.id.designBoarders).performClick();
        Dialog border = ShadowDialog.getLatestDialog();
        View animate = border.findViewById(R.id.animate);
        assertEquals(View.VISIBLE, animate.getVisibility());

        animate.performClick();
        // The click writes no animateBorder key and opens the Pro prompt instead.
        assertFalse(prefs.contains("animateBorder"));
        assertEquals(main.getString(R.string.pro),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    /** Opens a locked row's unlock prompt, proceeds, and has the ads stand-in deliver a watched video. */
    private static void unlockWithReward(VolumePanelMain main, int row) {
        main.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        // The reward is delivered directly, so the row's dialog opens without any ad load.
        main.adConsent.deliverForTest(new RewardItem() {});
    }

    private static void longPressAll(Dialog dialog) {
        // Each of the three gradient colour views gets one long click, in the order start, mid,
        // end.
        for (int id : new int[]{R.id.start, R.id.mid, R.id.end}) dialog.findViewById(id).performLongClick();
    }

    private static int swatch(TextView row) {
        // Index 2 is the end compound drawable. Its colour state list's default colour is the
        // swatch colour shown.
        return ((GradientDrawable) row.getCompoundDrawables()[2]).getColor().getDefaultColor();
    }

    private static void press(View button) {
        // Drives the button through raw touch events, down then up, at a point just inside its
        // top-left corner, rather than through performClick.
        tap(button, 1, 1);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair counts as a short tap and never as a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collectSwatches(View view, List<ImageView> out) {
        // Only an ImageView whose drawable is a plain ColorDrawable counts as a swatch.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof ColorDrawable) {
            out.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, so the list order matches the
            // on-screen order that the index-based picks rely on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectSwatches(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
