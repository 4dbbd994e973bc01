package galrotix.volumepanelads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.k1_2;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;

import compat.ChangeBoundsTransition;
import compat.view.ConsentHelper;
import compat.view.LoadedAd;
import compat.ViewTransition;
import compat.ViewTransitions;

import app.dialogs.ConfigFileCallback;
import app.dialogs.DialogActionClickListener;
import app.dialogs.DialogDismissClickListener;
import app.dialogs.DialogDismissClickListener2;
import app.dialogs.DialogDismissListener;
import app.dialogs.DismissClickListener;
import app.dialogs.HintTouchListener;
import app.dialogs.PanelActionClickListener;

import dmax.dialog.SpotsDialog;

import app.volumepanel.util.ColorPickerDialog;
import app.volumepanel.util.DialogFactory;

import showcase.HintSequence;
import showcase.HintView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Objects;

import adevents.AdEventListener;

import palette.BitmapTask;
import palette.ImagePalette;

import adrequest.BannerRequest;

import app.volume.DialogClickListener;

import resources.DrawableLoader;

public class VolumePanelMain extends AppCompatActivity {

    public int accentColour;
    public SharedPreferences prefs;
    public ContextThemeWrapper themeWrapper;
    public boolean gradientEnabled;
    public SpotsDialog loadingDialog;
    public boolean isPhone;
    public ConsentHelper adConsent;
    public boolean isDark;
    public int fillColour;
    public int backgroundColor;
    public int iconColour;
    public int sliderMin;
    public int cHolder;
    public int tintColor;
    public int uiHolder;
    public boolean iconColourChanged = false;
    public boolean isLight = false;
    public boolean ringChanged = false;
    public boolean alarmPanelShown = false;
    public boolean isDarkMode = false;

    /**
     * Each of the three ad listeners sets its own flag when the ad is clicked or loaded, and
     * onAdImpression opens the matching colour picker only while that flag is set. Closing,
     * failing or dismissing the ad always dismisses loadingDialog when it exists.
     */
    public final AdEventListener sliderListener = new AdEventListener() {
        @Override
        public void onAdClosed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdClicked() {
            isDarkMode = true;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAdDismissed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // After a dismissal the consent prompt is shown again, in addition to clearing the
            // loading dialog.
            adConsent.show();
        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            // This flag is what lets the later impression callback open the slider colour picker.
            isDarkMode = true;
            TextView slider = findViewById(R.id.slider);
            slider.setText(getString(R.string.slider_colour));
        }

        @Override
        public void onAdImpression() {
            if (isDarkMode) {
                showColourDialog();
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdStarted() {
        }
    };


    public final AdEventListener backgroundListener2 = new AdEventListener() {
        @Override
        public void onAdClosed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdClicked() {
            alarmPanelShown = true;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAdDismissed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            alarmPanelShown = true;
            TextView background = findViewById(R.id.background);
            background.setText(getString(R.string.background_colour));
        }

        @Override
        public void onAdImpression() {
            if (alarmPanelShown) {
                // This is true only when both gradientBack and addBoarder are set. Either one
                // alone leaves backgroundColor and the picker mode unchanged.
                boolean gradient1 = prefs.getBoolean("gradientBack", false) && prefs.getBoolean("addBoarder", false);
                if (gradient1) {
                    // This keeps the RGB channels and forces full opacity, so 0x80112233 becomes
                    // 0xFF112233.
                    backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                }
                ColorPickerDialog backGroundDialog = new ColorPickerDialog(VolumePanelMain.this, backgroundListener, backgroundColor, getString(R.string.background_colour), gradient1);
                Window window = backGroundDialog.getWindow();
                // requireNonNull throws straight away if the dialog has no window, instead of
                // failing when the animation attribute is assigned.
                Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
                backGroundDialog.show();
            }

        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdStarted() {
        }
    };

    public final AdEventListener iconListener = new AdEventListener() {
        @Override
        public void onAdClosed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdClicked() {
            iconColourChanged = true;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Toast.makeText(VolumePanelMain.this, "Failed To Load Ad, " +
                    "Are you connected to the internet?", Toast.LENGTH_LONG).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onAdDismissed() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adConsent.show();
        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            iconColourChanged = true;
            TextView slider = findViewById(R.id.icon);
            slider.setText(getString(R.string.icon_colour));

        }

        @Override
        public void onAdImpression() {
            if (iconColourChanged) {
                // The icon picker always gets true as its last argument, unlike the background
                // picker, which passes gradient1.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(VolumePanelMain.this, iconTintListener, iconColour, getString(R.string.icon_colour), true);
                Window window = colorPickerDialog.getWindow();
                Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
                colorPickerDialog.show();
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdStarted() {
        }
    };


    /**
     * The ad id is handed to the proceed listener. Both buttons use mode 2 for this prompt.
     */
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
        cancel.setOnClickListener(new DialogDismissClickListener2(dialogInitBilling, 2));

        dialogInitBilling.show();
    }

    public void changeLog(View v) {

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                DrawableLoader.load(this, R.drawable.sliders),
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

    public void creditsPopup(View v) {

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, the title reads as the app name followed by " v" with no
            // version.
            versionName = "";
        }


        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                DrawableLoader.load(this, R.drawable.sliders),
                getString(R.string.app_name) + " v" + versionName,
                getString(R.string.about),
                getString(R.string.rate_app),
                getString(R.string.close),
                null,
                true);


        TextView yes = dialogConfirm.findViewById(R.id.yesButton);
        yes.setOnClickListener(new PanelActionClickListener(VolumePanelMain.this, dialogConfirm, 1));

        TextView cancel = dialogConfirm.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissListener(dialogConfirm, 0));

        dialogConfirm.show();
    }

    public final void confirmRestore(File file) {

        // replaceAll takes a regular expression, so the dot matches any character and every match
        // is removed, not just the suffix. "a1vpb.vpb" is shown as "a".
        String message = getString(R.string.restore) + ": " +
                file.getName().replaceAll(".vpb", "") + "\n\n" + getString(R.string.overwrite);

        Drawable icon = DrawableLoader.load(this, R.drawable.ic_warning_black_24dp);
        icon.setTint(Color.RED);

        // There are three choices. Yes restores the file in full through DialogClickListener mode
        // 1, neutral applies only the theme through DialogActionClickListener mode 0, and no just
        // dismisses.
        Dialog dialogConfirm = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.restore),
                message,
                getString(R.string.full),
                getString(R.string.cancel),
                getString(R.string.theme),
                true);


        TextView yes = dialogConfirm.findViewById(R.id.yesButton);
        yes.setOnClickListener(new DialogClickListener(VolumePanelMain.this, file, dialogConfirm, 1));

        TextView partial = dialogConfirm.findViewById(R.id.neutralButton);
        partial.setOnClickListener(new DialogActionClickListener(VolumePanelMain.this, file, dialogConfirm, 0));

        TextView cancel = dialogConfirm.findViewById(R.id.noButton);
        cancel.setOnClickListener(new DialogDismissClickListener2(dialogConfirm, 0));

        dialogConfirm.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only successful results for request 1246 are handled here. Anything else is passed to
        // super only.
        if (resultCode == Activity.RESULT_OK && requestCode == 1246) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            Uri uri = resultData.getData();

            ContentResolver contentResolver = getContentResolver();
            // Both the display name and the size are requested, but only the name is read below.
            Cursor returnCursor =
                    contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // The name is taken from the first row of the result.
            returnCursor.moveToFirst();
            String name = (returnCursor.getString(nameIndex));
            // Keep only the last path segment so the copy stays inside VPFiles
            if (name != null) {
                // For example, "a/b/backup.vpb" becomes "backup.vpb".
                name = new File(name).getName();
            }

            // mkdir creates only this last directory level. The app files directory itself already
            // exists.
            File vpDirectory = new File(getFilesDir() + "/VPFiles");

            if (!vpDirectory.exists()) {
                if (vpDirectory.mkdir()) { //directory is created;
                    Log.v("VP New DIR", vpDirectory.getName());
                }
            }


            // A file with the same name already in VPFiles is overwritten, because
            // FileOutputStream truncates it.
            File saveLocal = new File(getFilesDir() + "/VPFiles/" + name);
            try {

                InputStream input = contentResolver.openInputStream(uri);
                OutputStream output = null;

                output = new FileOutputStream(saveLocal);

                // The file is copied in 1 KB chunks. Writing only "read" bytes keeps a short final
                // chunk from being padded.
                byte[] buffer = new byte[1024]; // or other buffer size
                int read;

                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                input.close();
                output.close();
            } catch (Exception e) {
                Log.e("VPB Exception", Objects.requireNonNull(e.getMessage()));
            }
            // The restore prompt is shown for this path whether or not the copy above succeeded.
            String pathTwo = saveLocal.getPath();
            File file = new File(pathTwo);
            confirmRestore(file);

        }
    }

    public final void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        BannerRequest.Builder builder = new BannerRequest.Builder();
        mAdView.a(new BannerRequest(builder));
        mAdView.setAdListener(new VolumeChangeListener());
    }

    public final void showTutorial() {
        // The sequence id is the current time in milliseconds, so it is different on every call.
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
        // Only the preview and thanks hints let the user touch the target, and touching it
        // dismisses the hint.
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
        if (sequence.singleUse) {
            // A stored status of -1 stops the tutorial before any hint is shown.
            if (sequence.statusStore.getStatus() == -1) {
                return;
            }
            // A stored status n greater than 0 becomes the position, and the first n hints are
            // dropped. With 2, welcome and launch are skipped and the tutorial starts at design.
            if ((sequence.position = sequence.statusStore.getStatus()) > 0) {
                for (int i = 0; i < sequence.position; i++) {
                    queue.poll();
                }
            }
        }
        // showNext runs only if hints remain. With six hints, a status of 6 or more leaves the
        // queue empty.
        if (queue.size() > 0) {
            sequence.showNext();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void helpText(View v) {

        ViewTransition t = new ChangeBoundsTransition();
        t.interpolator = new AccelerateInterpolator();

        final TextView help = findViewById(R.id.helpText);
        ViewGroup transitionsContainer = (ViewGroup) help.getParent();
        // The transition has to begin before the visibility change below, or the change happens
        // without animation.
        ViewTransitions.beginDelayedTransition(transitionsContainer, t);

        NestedScrollView scrollView = findViewById(R.id.main_content);

        // The text and the scroll touch listener are set only when the help is about to appear.
        // Hiding it only toggles visibility.
        if (help.getVisibility() != View.VISIBLE) {
            help.setText(Html.fromHtml(k1_2.b(k1_2.b(k1_2.b(getString(R.string.tips))
                    .append(getString(R.string.telegram)).toString())
                    .append(getString(R.string.telegram_presets)).toString())
                    .append(getString(R.string.my_site_tips)).toString()));

            scrollView.setOnTouchListener(new HintTouchListener(help, scrollView));
        }

        help.setVisibility(help.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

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
        // The yes button is labelled close and only dismisses. The no button is labelled proceed
        // and runs PanelActionClickListener mode 0.
        proceed.setOnClickListener(new DismissClickListener(dialogInitBilling, 0));

        TextView cancel = dialogInitBilling.findViewById(R.id.noButton);
        cancel.setOnClickListener(new PanelActionClickListener(VolumePanelMain.this, dialogInitBilling, 0));

        dialogInitBilling.show();
    }

    public final void processBitmap(Bitmap myBitmap) {
        ImagePalette.BitmapHolder image = new ImagePalette.BitmapHolder(myBitmap);

        ConfigFileCallback callback = new ConfigFileCallback(this);

        BitmapTask task = new BitmapTask(image, callback);

        // Running on THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind
        // other AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (image.bitmap));

    }

    public final void showMapperWarning() {
        Drawable icon = getDrawable(R.drawable.ic_warning_black_24dp);
        icon.setTint(Color.RED);

        Dialog dialogInitBilling = DialogFactory.createCustomDialog(VolumePanelMain.this,
                icon,
                getString(R.string.mapper),
                getString(R.string.mapper_detail),
                getString(R.string.dismiss),
                null,
                null,
                false);

        // This dialog has a single button, so only the yes button gets a listener.
        TextView dismiss = dialogInitBilling.findViewById(R.id.yesButton);
        dismiss.setOnClickListener(new DialogDismissClickListener(dialogInitBilling, 4));

        dialogInitBilling.show();
    }
}
