/*
 * Lets the user pick launcher apps to exclude, storing their package names as the string set
 * volBlacklist in VolPanelSettings. onCreate themes the screen, starts ads, reads the saved set
 * and runs LoadAppsTask. That task lists launcher activities off the UI thread and fills the full
 * list that both the grid adapter and the search filter read. Each grid tap flips one entry and
 * writes the changed set at once. Back saves the set again, clears the lists, finishes and starts
 * QSAccService.
 */
package galrotix.volumepanelads.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dmax.dialog.SpotsDialog;

import volumepanel.ui.AppNameComparator;
import app.dialogs.DesignPresetCallback;

import app.volumepanel.util.AppListAdapter;
import app.volumepanel.util.AppEntry;
import app.volumepanel.util.VolPanelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.QSAccService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.dialogs.ActionClickListener;

import androidx.appcompat.content.res.AppCompatResources;

public class AppBlacklist extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so one comparator instance orders the loaded entries for every run of the task.
     */
    public static final AppNameComparator comparator = new AppNameComparator();
    public GridView gridView;
    public Vibrator vibrator;
    /**
     * Working copy of the saved package set, held as a fresh HashSet because a set returned by
     * getStringSet must not be modified; it is copied again on every write.
     */
    public Set<String> blacklist;
    public AppListAdapter adapter;
    public Context appContext;
    /**
     * apps is the list the grid currently shows and the list that tap positions index, while
     * allApps is the full list. onCreate makes them the same object, and a search replaces apps
     * with a filtered copy while allApps stays whole.
     */
    public ArrayList<AppEntry> apps = new ArrayList<>();
    public ArrayList<AppEntry> allApps = new ArrayList<>();
    public SpotsDialog loadingDialog;
    /**
     * Vibration length in milliseconds for each tap: 20 when the system haptic setting is on,
     * otherwise 0.
     */
    public int hapticDuration;
    /**
     * Incremented once for each launcher activity whose label loads, before its entry is built.
     */
    public int loadedCount;
    public InterstitialAd interstitialAd;

    /**
     * Writes a copy of the set with apply(), which saves in the background so exiting doesn't wait
     * on disk. It then drops the lists, finishes and starts QSAccService; a refused start, such as
     * one from the background on newer releases, is swallowed so exiting still completes.
     */
    public final void saveBlacklistAndExit() {
        SharedPreferences prefs = appContext.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        prefs.edit().putStringSet("volBlacklist", new HashSet<>(blacklist)).apply();
        apps.clear();
        apps.clear();
        allApps.clear();
        finish();
            try {
                appContext.startService(new Intent(appContext, QSAccService.class));
            } catch (Exception ignored) {
            }
    }


    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        boolean dark = prefs.getBoolean("appDark", true);
        // Following the system's dark mode only happens on API 28 and up and when autoDarkApp is
        // on (on by default); isSystemDarkMode then decides, receiving the stored choice. Example:
        // on API 27 with appDark false, the light theme is used.
        boolean auto = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && prefs.getBoolean("autoDarkApp", true);
        dark = auto ? VolPanelUtils.isSystemDarkMode(getApplicationContext(), dark) : dark;
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(dark ? R.style.AppTheme : R.style.AppThemeLight);
        setContentView(R.layout.app_drawer);

        // Initialize the ads SDK
        try {
            // Failures starting the ad SDK are printed and ignored so the app list still loads.
            MobileAds.initialize(this, new DesignPresetCallback(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest(new AdRequest.Builder()));

        appContext = getApplicationContext();
        // Vibe
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.exclude_applications);
        SearchView searchView = findViewById(R.id.searchView);
        // From here allApps and apps are one list, so the apps.clear() below and the addAll in
        // onPostExecute act on both.
        allApps = apps;
        searchView.setIconified(true);
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String query) {
                // Each query filters from the full list rather than the previous result, so
                // deleting characters widens the match again.
                apps = allApps;
                final ArrayList<AppEntry> filteredModelList = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    String label = String.valueOf(apps.get(i).label);
                    String activityName = String.valueOf(apps.get(i).activityName);
                    String packageName = String.valueOf(apps.get(i).packageName);
                    // Case-insensitive substring match on label, activity name or package. An
                    // empty query is contained in every string, so it shows every entry.
                    if (label.toLowerCase().contains(query.toLowerCase()) || activityName.toLowerCase().contains(query.toLowerCase()) || packageName.toLowerCase().contains(query.toLowerCase())) {
                        filteredModelList.add(apps.get(i));
                    }
                }
                apps = filteredModelList;
                // A new adapter is built for each change so that grid positions line up with the
                // new apps list that onItemClick indexes.
                adapter = new AppListAdapter(AppBlacklist.this, apps);
                gridView.setAdapter(adapter);
                // Returning false lets SearchView run its default handling as well.
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        TextView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new ActionClickListener(1,this));
        // Check if custom haptic effect should be enabled
        boolean hapticEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        hapticDuration = hapticEnabled ? 20 : 0;
        loadingDialog = new SpotsDialog(this, R.style.CustomProgressApps);
        // The dialog stays up until LoadAppsTask finishes or the activity is destroyed.
        loadingDialog.show();
        // Uses the stored set, or a two-package default when nothing is saved, copied so later
        // adds and removes don't touch the set SharedPreferences owns.
        blacklist = new HashSet<>(prefs.getStringSet("volBlacklist", new HashSet<>(Arrays.asList(
                "com.instagram.android",
                "com.sonos.acr"))));
        title.setText(R.string.select_apps);
        apps.clear();
        loadedCount = 0;
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        adapter = new AppListAdapter(this, apps);
        gridView.setAdapter(adapter);
        // The task starts only after adapter and gridView exist, because onPostExecute notifies
        // that adapter and fades in that grid.
        LoadAppsTask task = new LoadAppsTask();
        task.execute();
        // Banner ad
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest(new AdRequest.Builder()));
        mAdView.setAdListener(new AdLoadListener());

    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // position indexes the shown apps list, which is the list the current adapter was built
        // on, so entry and apps.get(position) refer to the same app.
        AppEntry entry = this.adapter.getItem(position);
        String packageName = apps.get(position).packageName;
        boolean check = apps.get(position).selected;
        vibrator.vibrate(hapticDuration);
        boolean select = !check;
        entry.selected = select;

        // Replace the entry in the list so the grid refreshes it
        this.adapter.remove(entry);
        this.adapter.insert(entry, position);


        SharedPreferences prefs = appContext.getSharedPreferences("VolPanelSettings", Context.MODE_PRIVATE);
        // Re-reads the stored set on each tap. Selecting a package that is already stored, or
        // deselecting one that is not stored, returns without writing. Example: tapping an
        // unselected package that is absent from the store adds it to blacklist and saves the new
        // set.
        Set<String> savedSet = prefs.getStringSet("volBlacklist", new HashSet<>(Arrays.asList(
                "com.instagram.android",
                "com.sonos.acr")));
        try {
            if (select) {
                if (!savedSet.contains(packageName)) {
                    blacklist.add(packageName);
                } else
                    return;
            } else {
                if (savedSet.contains(packageName)) {
                    blacklist.remove(packageName);
                } else
                    return;
            }

            prefs.edit().putStringSet("volBlacklist", new HashSet<>(blacklist)).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * saveBlacklistAndExit finishes the activity itself, so the default back handling is not
     * called.
     */
    @Override
    public final void onBackPressed() {
        saveBlacklistAndExit();
    }

    /**
     * An inner class, so it reads blacklist, adapter and the grid of the running activity.
     * doInBackground fills only its own list, and only onPostExecute, on the UI thread, touches
     * the shared lists.
     */
    @SuppressLint("StaticFieldLeak")
    public final class LoadAppsTask extends AsyncTask<Void, Void, String> {
        // Filled off the UI thread; onPostExecute hands it to the full list that the grid and the
        // search read.
        public final ArrayList<AppEntry> loaded = new ArrayList<>();

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(final Void... params) {

            // Matches every activity shown in the launcher, so an app with two launcher activities
            // yields two entries.
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = getPackageManager();
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(mainIntent, 0)) {
                try {
                    final ActivityInfo activityInfo = resolveInfo.activityInfo;
                    final String packageName = activityInfo.applicationInfo.packageName;
                    Drawable icon;
                    // If an icon fails to load it falls back to error_emoji, or to a null icon if
                    // even that fails, so one bad package still keeps its entry.
                    try {
                        icon = resolveInfo.activityInfo.loadIcon(pm);
                    } catch (Exception e) {
                        // Catching bad package icons
                        try {
                            icon = AppCompatResources.getDrawable(AppBlacklist.this, R.mipmap.error_emoji);
                        } catch (Exception ee) {
                            icon = null;
                        }

                    }
                    // targetActivity is set for an activity alias; otherwise the activity's own
                    // name is used.
                    String activityName = resolveInfo.activityInfo.targetActivity;
                    activityName = activityName == null ? resolveInfo.activityInfo.name : activityName;
                    final CharSequence label = resolveInfo.activityInfo.loadLabel(getApplicationContext().getPackageManager());
                    // A styled label is taken as its plain text.
                    String labelText = label.toString();
                    // Apps already in the blacklist start out selected.
                    boolean enable = blacklist.contains(packageName);
                    loadedCount++;
                    AppEntry entry = new AppEntry(labelText, icon, packageName, activityName, enable);
                    loaded.add(entry);
                } catch (Exception e) {
                    // Any other failure skips only this entry.
                    e.printStackTrace();
                }
            }
            // Sorting happens here, once, so the UI thread receives an ordered list.
            Collections.sort(loaded, comparator);
            return "You are at PostExecute";
        }

        @Override
        public final void onPostExecute(final String result) {
            // Appends to the full list, which is also the shown list unless a search has replaced
            // it; the grid then fades in from alpha 0 to 1.
            allApps.addAll(loaded);
            adapter.notifyDataSetChanged();
            gridView.setAlpha(0);
            gridView.setVisibility(View.VISIBLE);
            gridView.animate().alpha(1);
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // Show the interstitial only once it has finished loading
            boolean loaded = interstitialAd.isLoaded();
            if (loaded) {
                interstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Covers leaving while the scan still runs, so the dialog is not left on the window of a
        // destroyed activity.
        if (loadingDialog != null) loadingDialog.dismiss();
    }
}
