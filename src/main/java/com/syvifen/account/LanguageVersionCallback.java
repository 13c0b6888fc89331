/*
 * Once notified, records a language data version in the given preferences under
 * LOCAL_LANGUAGES_VERSION, then passes the notice on to the next listener when one was given.
 */
package com.syvifen.account;

import android.content.SharedPreferences;

import com.syvifen.account.callbacklistener.CallbackListener;

public final class LanguageVersionCallback implements CallbackListener {
    public final SharedPreferences preferences;
    public final int languageVersion;
    public final CallbackListener nextListener;

    public LanguageVersionCallback(
            SharedPreferences preferences, int languageVersion, CallbackListener nextListener) {
        this.preferences = preferences;
        this.languageVersion = languageVersion;
        this.nextListener = nextListener;
    }

    @Override
    public void onFinish() {
        // apply() writes to disk in the background, so nextListener may run before the value is
        // stored; reads from these preferences already see it.
        preferences.edit().putInt("LOCAL_LANGUAGES_VERSION", languageVersion).apply();
        if (nextListener != null) {
            nextListener.onFinish();
        }
    }
}
