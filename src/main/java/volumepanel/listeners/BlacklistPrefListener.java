/*
 * Makes the accessibility service run its onServiceConnected work again whenever the shared
 * preference keyed "volBlacklist" changes. Any other key, or a null key, is ignored.
 */
package volumepanel.listeners;

import android.content.SharedPreferences;

import galrotix.volumepanelads.services.QSAccService;

public final class BlacklistPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final QSAccService service;

    public BlacklistPrefListener(QSAccService service)
    {
        this.service = service;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        if (key != null && key.equals("volBlacklist"))
            service.onServiceConnected();
    }
}
