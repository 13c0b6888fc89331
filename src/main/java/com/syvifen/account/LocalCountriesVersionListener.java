/*
 * Callback that, when notified, stores the given version under LOCAL_COUNTRIES_VERSION in the
 * given preferences and then opens the country picker on the activity. Used as the loadCountries
 * listener, it records the version only after a country list has been parsed.
 */
package com.syvifen.account;

import android.content.SharedPreferences;

import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.callbacklistener.CallbackListener;

public class LocalCountriesVersionListener implements CallbackListener {
    
    public final PhoneLoginActivity activity;
    public final SharedPreferences preferences;
    public final int version;

    public LocalCountriesVersionListener(PhoneLoginActivity activity,
                                  SharedPreferences preferences,
                                  int version) {
        this.activity = activity;
        this.preferences = preferences;
        this.version = version;
    }

    @Override
    public void onFinish() {
        preferences.edit().putInt("LOCAL_COUNTRIES_VERSION", version).apply();
        activity.openCountryPicker();
    }
}
