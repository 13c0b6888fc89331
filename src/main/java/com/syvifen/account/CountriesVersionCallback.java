/*
 * Listener that, when its task finishes, stores the countries version it was built with in the
 * given preferences.
 */
package com.syvifen.account;

import android.content.SharedPreferences;

import com.syvifen.account.callbacklistener.CallbackListener;

public final class CountriesVersionCallback implements CallbackListener {
    public final SharedPreferences preferences;
    public final int countriesVersion;

    public CountriesVersionCallback(SharedPreferences preferences, int countriesVersion) {
        this.preferences = preferences;
        this.countriesVersion = countriesVersion;
    }

    @Override
    public void onFinish() {
        // apply writes in the background and replaces any earlier LOCAL_COUNTRIES_VERSION value.
        preferences.edit().putInt("LOCAL_COUNTRIES_VERSION", countriesVersion).apply();
    }
}
