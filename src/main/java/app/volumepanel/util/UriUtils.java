/*
 * Saves and loads the "VolPanelSettings" preferences as a Java-serialized Map. backupSettings
 * writes the whole getAll() map. On Android 11 and later it writes to app storage and shares the
 * file; otherwise it writes a file in the given directory. restoreSettings applies only theme
 * keys, choosing the dark list, the light list or both by a marker key, while importSettings
 * replaces every preference with the file's contents. Both readers go through openSettingsStream,
 * which rejects any class outside a fixed set, and both then restart the app's services by
 * broadcast.
 */
package app.volumepanel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.core.content.FileProvider;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.VolumePanelMain;
import galrotix.volumepanelads.services.RestartServices;

public final class UriUtils {

    // classes that make up a map written by backupSettings from SharedPreferences.getAll()
    private static final Set<String> SETTINGS_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float"));

    /**
     * resolveClass runs for each class descriptor in the stream before an object of that class is
     * built. A file naming any other class fails with InvalidClassException before its data is
     * used, and both readers catch that as an IOException before touching any preference.
     */
    private static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Number has to be listed because the stream describes Integer, Long and Float
                // together with their superclass, and that descriptor is resolved too.
                if (!SETTINGS_CLASSES.contains(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unexpected class in settings file");
                return super.resolveClass(desc);
            }
        };
    }

    @SuppressLint("ApplySharedPref")
    public static void restoreSettings(Context context, Uri uri, boolean relaunch) {
        // Holds the keys this restore may write. After matching, whatever remains is the keys
        // absent from the file.
        ArrayList<String> allKeys = new ArrayList<>();
        // Each list holds the shared layout keys plus colour keys ending in Light or Dark.
        // "sliderWidth" appears twice in each list, and the dedupe step below collapses the
        // repeat.
        final ArrayList<String> lightKeys = new ArrayList<>(Arrays.asList((
                "darkVol,autoDark,showLevel,mergePanel,VolStartCollapsed,vol_backgroundLight,vol_icon_tintLight,vol_icon_tint2Light,fillStyle,hideSets,slideTintLight," +
                        "slideTintOffLight,thumbTintLight,fillVertically,mergeIcons,fillWidth,sliderWidth,addBoarder,vol_boarder_tintLight," +
                        "vol_boarder_thickness,cornerScale,vol_text_colourLight,flipIcons,splitIcons,sliderHeight,sliderWidth,fillboarder,fillRadii,vol_fill_boarder_tintLight," +
                        "bottom,sliderWidthH,sliderHeightH,horizontal,roundTop,gradientProgress,gradientProgressBack,gradientProgressBackAlpha,animateSeek,gradStartLight," +
                        "gradMidLight,gradEndLight,gradientBack,animateBorder,backGradStartLight,backGradMidLight,backGradEndLight").split(",")));
        final ArrayList<String> darkKeys = new ArrayList<>(Arrays.asList((
                "darkVol,autoDark,showLevel,mergePanel,VolStartCollapsed,vol_backgroundDark,vol_icon_tintDark,vol_icon_tint2Dark,fillStyle,hideSets,slideTintDark," +
                        "slideTintOffDark,thumbTintDark,fillVertically,mergeIcons,fillWidth,sliderWidth,addBoarder,vol_boarder_tintDark," +
                        "vol_boarder_thickness,cornerScale,vol_text_colourDark,flipIcons,splitIcons,sliderHeight,sliderWidth,fillboarder,fillRadii,vol_fill_boarder_tintDark," +
                        "bottom,sliderWidthH,sliderHeightH,horizontal,roundTop,gradientProgress,gradientProgressBack,gradientProgressBackAlpha,animateSeek,gradStartDark," +
                        "gradMidDark,gradEndDark,gradientBack,animateBorder,backGradStartDark,backGradMidDark,backGradEndDark").split(",")));
        // Declared outside the try so that the finally block can close it.
        ObjectInputStream input = null;
        // The content stream is closed here too, for when openSettingsStream throws and input
        // stays null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            input = openSettingsStream(in);
            final SharedPreferences mPrefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            // The marker sets the scope. A dark export restores the dark keys and forces darkVol
            // on with autoDark off, and a light export does the same with darkVol off. A file with
            // no marker gets the union of both lists and takes darkVol and autoDark from its own
            // entries.
            if(entries.containsKey("darkExport")) {
                allKeys.addAll(darkKeys);
                mPrefs.edit().putBoolean("darkVol", true).apply();
                mPrefs.edit().putBoolean("autoDark", false).apply();
            } else if(entries.containsKey("lightExport")) {
                allKeys.addAll(lightKeys);
                mPrefs.edit().putBoolean("darkVol", false).apply();
                mPrefs.edit().putBoolean("autoDark", false).apply();
            } else {
                allKeys.addAll(darkKeys);
                allKeys.addAll(lightKeys);
            }
            // The duplicates must go. With "sliderWidth" listed twice, remove(key) would drop only
            // one copy, and the leftover would be removed as missing, wiping the value just
            // restored.
            HashSet<String> uniqueKeys = new HashSet<>(allKeys);
            allKeys.clear();
            allKeys.addAll(uniqueKeys);
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                // Keys outside the scope, such as light colours in a dark export or non-theme
                // settings, are skipped. A key in scope counts as restored even if its value has a
                // type none of the branches write.
                if(allKeys.contains(key)) {
                    allKeys.remove(key);
                    if (v instanceof Boolean)
                        mPrefs.edit().putBoolean(key, ((Boolean) v)).apply();
                    else if (v instanceof Float)
                        mPrefs.edit().putFloat(key, ((Float) v)).apply();
                    else if (v instanceof Integer)
                        mPrefs.edit().putInt(key, ((Integer) v)).apply();
                    else if (v instanceof Long)
                        mPrefs.edit().putLong(key, ((Long) v)).apply();
                    else if (v instanceof String)
                        mPrefs.edit().putString(key, ((String) v)).apply();
                }
            }
            // theme keys missing from the backup are reset to their defaults
            for (String key : allKeys) {
                mPrefs.edit().remove(key).apply();
            }
            Toast.makeText(context, context.getString(R.string.restore)+": "+context.getString(R.string.done), Toast.LENGTH_SHORT).show();
            // Clearing the task restarts the launcher activity from scratch so that it reads the
            // new values.
            if(relaunch) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }
            // Preferences are already written at this point, so a failed broadcast is ignored.
            try{context.sendBroadcast(new Intent(context, RestartServices.class));} catch (Exception ignored){}
        } catch (IOException | ClassNotFoundException e) {
            // A read failure leaves preferences unchanged, because readObject runs before any
            // edit.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void backupSettings(VolumePanelMain context, File dir, String name) {
        ObjectOutputStream output = null;
        SharedPreferences mPrefs = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // This snapshot includes the darkExport or lightExport marker if one was set before
        // calling.
        Map<String, ?> entries = mPrefs.getAll();
        // On Android 11 and later, dir is not used. The file goes into getFilesDir() and is
        // offered to a share target through a FileProvider content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // write into app storage and hand the file to a share target
            String filePath = context.getFilesDir()+"/" + name;
            try {
                OutputStream fileStream = new FileOutputStream(filePath);
                output = new ObjectOutputStream(fileStream);
                output.writeObject(entries);
                File backupFile = new File(filePath);
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(context, "com.example.volumepanelads.provider",
                        backupFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Volume Panel Theme:" + name);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read grant lets the receiving app open the content URI without needing any
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/octet-stream");
                context.startActivity(shareIntent);
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Records whether the write threw, so the finally block shows either the error toast
            // or the success toast.
            boolean fail = false;
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                String path = String.valueOf(dir) + "/" + name;
                output = new ObjectOutputStream(new FileOutputStream(path));
                output.writeObject(entries);
            } catch (IOException e) {
                fail = true;
                Toast.makeText(context, context.getString(R.string.access_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (!fail) {
                        Toast.makeText(context, context.getString(R.string.backup) + ": " + context.getString(R.string.done) + ": \n "
                                + String.valueOf(dir) + "/" + name, Toast.LENGTH_SHORT).show();
                        // After a successful write the markers are removed from preferences. They
                        // then exist only in the written file and do not tag later full backups.
                        mPrefs.edit().remove("darkExport").apply();
                        mPrefs.edit().remove("lightExport").apply();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.access_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @SuppressLint("ApplySharedPref")
    public static void importSettings(Activity context, Uri uri) {
        ObjectInputStream input = null;
        // The content stream is closed here too, for when openSettingsStream throws and input
        // stays null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            input = openSettingsStream(in);
            // All edits go through one Editor. The clear is applied by the first commit, before
            // that commit's put regardless of call order. With an empty map nothing is committed,
            // so the old preferences survive.
            SharedPreferences.Editor prefEdit = context.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE).edit();
            prefEdit.clear();
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, ((Boolean) v));
                else if (v instanceof Float)
                    prefEdit.putFloat(key, ((Float) v));
                else if (v instanceof Integer)
                    prefEdit.putInt(key, ((Integer) v));
                else if (v instanceof Long)
                    prefEdit.putLong(key, ((Long) v));
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
                // The app's string set, the excluded apps, comes back too; the whitelist lets the
                // HashSet that getAll() gives through for it.
                else if (v instanceof Set)
                    prefEdit.putStringSet(key, (Set<String>) v);
                // Each commit writes to disk synchronously, one per entry, which is why the
                // ApplySharedPref lint warning is suppressed.
                prefEdit.commit();
            }
            Toast.makeText(context, context.getString(R.string.restore)+": "+context.getString(R.string.done), Toast.LENGTH_SHORT).show();
            {
                // Unlike restoreSettings, the app is always relaunched here, so every screen
                // rereads the replaced preferences.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }
            try{context.sendBroadcast(new Intent(context, RestartServices.class));} catch (Exception ignored){}
        } catch (IOException | ClassNotFoundException e) {
            // If opening or reading the file fails, nothing is committed, so the earlier clear
            // never takes effect.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
