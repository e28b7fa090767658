/*
 * Keeps the app's display language in step with the stored preference. On a change to the
 * "app_language" key it stores the normalized value in the shared LocalizedStrings.language field,
 * then posts a ServiceTask of kind 2 to the service handler, which rebuilds notification channels
 * and the ongoing notification in that language.
 */
package app.billing;

import android.content.SharedPreferences;

import app.welralio.android.vpn.WelraLioVpnService;

import app.welralio.ui.LocalizedStrings;

public final class AppLanguageListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final WelraLioVpnService service;

    public AppLanguageListener(WelraLioVpnService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any other key is ignored; when the key has been removed, getString yields null and null
        // is what gets normalized.
        if ("app_language".equals(key)) {
            LocalizedStrings.language = LocalizedStrings.normalizeLanguage(
                LocalizedStrings.normalizeLanguage(prefs.getString(key, null))
            );
            this.service.handler
                .post(new ServiceTask(this.service, 2));
        }
    }
}
