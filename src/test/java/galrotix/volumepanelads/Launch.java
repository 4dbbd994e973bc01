package galrotix.volumepanelads;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: runs one component of the app in Robolectric, saves what it shows as PNGs
 * under target/screens/ and prints the texts on screen.
 * <p>
 * {@code mvn -B -q test -Dtest=Launch -Dlaunch=VolumePanelMain} starts the activity to resumed;
 * {@code -Dlaunch=services.VolumePanelHorizontal} creates and starts the service and draws each
 * view it added to the WindowManager, an overlay on the whole screen at its place.
 * {@code -Daction=}, {@code -Ddata=} (a file path or URI) and {@code -Dextras=key=value,key=value}
 * (true/false and numbers are typed) shape the intent (a local file is handed on as the content URI
 * of the app's FileProvider, as another app would);
 * {@code -Dprefs=key=value,…} is stored in the app's settings first, {@code -Dgrants=overlay,policy,storage}
 * names the grants a user has given (overlay, policy, storage; default: overlay), {@code -Dlocked=true} locks the keyguard,
 * and {@code -Dclick=id,…} clicks those views of the started activity, in turn, before the shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch", "VolumePanelMain");
        // launch is a name under galrotix.volumepanelads, for example
        // "services.VolumePanelHorizontal". An unknown name throws ClassNotFoundException.
        Class<?> type = Class.forName("galrotix.volumepanelads." + name);
        Context app = RuntimeEnvironment.getApplication();
        // The panels and the trigger draw over other apps: the grant a user would give first.
        List<String> grants = Arrays.asList(System.getProperty("grants", "overlay").split(","));
        ShadowSettings.setCanDrawOverlays(grants.contains("overlay"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(grants.contains("policy"));
        if (grants.contains("storage")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(Boolean.getBoolean("locked"));
        SharedPreferences.Editor prefs = app.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE).edit();
        for (String[] pair : pairs(System.getProperty("prefs", ""))) {
            // "true" and "false" become booleans and whole numbers become ints. A number beyond
            // int range, such as 9999999999, matches the pattern, so parseInt throws
            // NumberFormatException.
            Object value = typed(pair[1]);
            if (value instanceof Boolean) prefs.putBoolean(pair[0], (Boolean) value);
            else if (value instanceof Integer) prefs.putInt(pair[0], (Integer) value);
            else prefs.putString(pair[0], pair[1]);
        }
        // commit, not apply, so the values are written before the component reads them.
        prefs.commit();
        // Background loads (the blacklist's app list) finish before the shot.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = intent(app, type);
        String shot = name.replace('.', '_');
        List<View> shown = new ArrayList<>();
        if (Activity.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
            for (String id : System.getProperty("click", "").split(",")) {
                if (id.isEmpty()) continue;
                // An unknown id name makes getIdentifier return 0, findViewById then returns null,
                // and the run stops with the name.
                View view = activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
                if (view == null) throw new IllegalArgumentException("no view " + id);
                view.performClick();
                // One idle second after each click lets posted delays and animations finish before
                // the next click.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            shown.add(activity.getWindow().getDecorView());
        } else if (Service.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) type, intent)
                    .create().startCommand(0, 1).get();
            WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            shown.addAll(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        } else {
            throw new IllegalArgumentException(name + " is neither an activity nor a service");
        }
        // Dialogs shown earlier but since dismissed are filtered out by isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown.add(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        for (int i = 0; i < shown.size(); i++) {
            View view = shown.get(i);
            // The first view keeps the plain name and later ones get a suffix, for example
            // services_VolumePanelHorizontal.png, then services_VolumePanelHorizontal-1.png.
            File png = new File(dir, shot + (i == 0 ? "" : "-" + i) + ".png");
            save(view, metrics, png);
            System.out.println("screen: " + png + " (" + view.getWidth() + "x" + view.getHeight() + ")");
            List<String> texts = new ArrayList<>();
            texts(view, texts);
            for (String text : texts) System.out.println("  text: " + text);
        }
        if (shown.isEmpty()) System.out.println("screen: " + name + " showed nothing");
        // Only the latest toast is printed.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) texts(toast.getView(), texts);
            else texts.add(ShadowToast.getTextOfLatestToast());
            System.out.println("  toast: " + String.join(" ", texts));
        }
    }

    private static Intent intent(Context app, Class<?> type) throws Exception {
        Intent intent = new Intent(app, type);
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            File file = new File(data);
            // Data containing ':' is always parsed as a URI, even if a file exists at that path,
            // such as a path with a drive letter.
            if (!data.contains(":") && file.isFile()) {
                // A file that another app hands on comes as a content URI: copied into the app's
                // files, the app's own FileProvider serves it.
                File copy = new File(app.getFilesDir(), file.getName());
                // REPLACE_EXISTING lets repeated runs with the same file name overwrite the
                // earlier copy.
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // getUriForFile throws IllegalArgumentException unless this authority matches the
                // app's declared provider and the files directory is among its paths.
                intent.setData(FileProvider.getUriForFile(app, "com.example.volumepanelads.provider", copy));
            } else {
                intent.setData(Uri.parse(data));
            }
        }
        for (String[] pair : pairs(System.getProperty("extras", ""))) {
            Object value = typed(pair[1]);
            if (value instanceof Boolean) intent.putExtra(pair[0], (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(pair[0], (Integer) value);
            else intent.putExtra(pair[0], pair[1]);
        }
        return intent;
    }

    private static List<String[]> pairs(String list) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : list.split(",")) {
            // Each entry splits at its first '=', so "a=b=c" gives key "a" and value "b=c".
            // Entries without '=' are dropped, and values cannot contain commas.
            if (pair.contains("=")) pairs.add(new String[]{pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)});
        }
        return pairs;
    }

    private static Object typed(String value) {
        if (value.equals("true") || value.equals("false")) return Boolean.parseBoolean(value);
        // "007" becomes 7, while "+5" and "1.5" stay strings.
        if (value.matches("-?\\d+")) return Integer.parseInt(value);
        return value;
    }

    /** Robolectric lays out no overlay window: measure and lay out at the window's size first. */
    private static void save(View view, DisplayMetrics metrics, File png) throws Exception {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth();
        int height = view.getHeight();
        // Only a view that has not been laid out is measured here; a laid-out view keeps its size.
        if (width == 0 || height == 0) {
            // Missing params count as -1, MATCH_PARENT, so the view fills the screen.
            width = spec(params == null ? -1 : params.width, metrics.widthPixels);
            height = spec(params == null ? -1 : params.height, metrics.heightPixels);
            view.measure(width, height);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // An overlay window is drawn on the whole screen, where its gravity and offsets put it.
        Rect place = new Rect(0, 0, view.getWidth(), view.getHeight());
        if (params instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) params;
            Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            // A gravity of 0 is taken as CENTER.
            Gravity.apply(window.gravity == 0 ? Gravity.CENTER : window.gravity, view.getWidth(), view.getHeight(),
                    screen, window.x, window.y, place);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            width = view.getWidth();
            height = view.getHeight();
        }
        // createBitmap throws on a zero width or height, so both are at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark gray shows the screen area the overlay does not cover.
        canvas.drawColor(Color.DKGRAY);
        canvas.translate(place.left, place.top);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int spec(int size, int screen) {
        // For example, 200 gives EXACTLY 200 and MATCH_PARENT gives EXACTLY the screen.
        // WRAP_CONTENT and 0 fall through to AT_MOST the screen.
        if (size > 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
    }

    private static void texts(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Newlines become spaces so each text prints on one line.
            if (text != null && text.length() > 0) out.add(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
