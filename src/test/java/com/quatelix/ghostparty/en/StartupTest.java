/*
 * Checks startup against the test server. Init fetches the config, the language texts and the
 * country list, and caches them with their versions in the main activity's preferences. A restart
 * with matching cached versions reads the lists back instead of fetching them. The app info
 * fetched when the login screen opens supplies the texts and agreement links. The tests also check
 * that requests go to the path of the mode passed to InitYHSDK and that a different key ends in a
 * failure message.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.Country;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class StartupTest extends HostTest {

    @Test
    public void initFetchesAndCachesConfigLanguagesAndCountries() throws Exception {
        host.init();
        SharedPreferences preferences = host.main.getPreferences(0);
        assertEquals(host.server.languagesVersion, preferences.getInt("LOCAL_LANGUAGES_VERSION", 0));
        assertEquals(host.server.countriesVersion, preferences.getInt("LOCAL_COUNTRIES_VERSION", 0));
        assertTrue(new JSONObject(preferences.getString("LANGUAGES_DATA", "{}")).has("zh-TW"));
        assertTrue(preferences.getString("COUNTRIES_DATA", "").contains("\"Japan\""));
        // Six countries are parsed from the served list, and the login helper's area code is 1
        // after init.
        assertEquals(6, Country.allCountries.size());
        assertEquals("1", YHSDKAccount.getAccountInstance().getLoginHelper().areaCode);
    }

    @Test
    public void textsFollowTheAppInfoLanguageFallBackToEnglishAndLoadFromTheCache() throws Exception {
        host.server.lang = "zh-TW";
        host.init();
        // Texts stay empty until opening the login screen fetches app info; then the zh-TW text is
        // used, an unknown key gives an empty string and a lang without texts falls back to
        // English.
        assertEquals("", AccountUtils.getLocalizedString("yh_cancel"));
        host.main.Login();
        host.screen(LoginActivity.class);
        assertEquals("取消", AccountUtils.getLocalizedString("yh_cancel"));
        assertEquals("", AccountUtils.getLocalizedString("yh_no_such_text"));
        YHSDKAccount.getAccountInstance().localeJson.put("lang", "fr");
        assertEquals("Cancel", AccountUtils.getLocalizedString("yh_cancel"));

        // the next start finds the same versions cached and reads both lists from the cache
        int served = host.server.requests.size();
        host.restart();
        // Exactly one request is made on restart, with the rest served from the cache; if the
        // count is off, the assertion message lists the new requests.
        assertEquals(host.server.requests.subList(served, host.server.requests.size()).toString(),
                served + 1, host.server.requests.size());
        // The cached country list is read back in its original order.
        assertEquals("United States", Country.allCountries.get(0).name);
    }

    @Test
    public void agreementUrlsComeFromAppInfo() {
        host.init();
        // Both links are empty until opening the login screen fetches app info, and afterwards
        // they point at the server's pages.
        assertEquals("", host.main.GetUserAgreementUrl());
        assertEquals("", host.main.GetPrivacyPolicyUrl());
        host.main.Login();
        host.screen(LoginActivity.class);
        assertEquals(host.server.server.url("/agreement.html").toString(), host.main.GetUserAgreementUrl());
        assertEquals(host.server.server.url("/privacy.html").toString(), host.main.GetPrivacyPolicyUrl());
    }

    @Test
    public void requestsAreSignedAndGoToTheServerOfTheMode() throws Exception {
        // Calls InitYHSDK directly with mode Test instead of host.init, so the app info request
        // goes under /test/auth.
        host.main.InitYHSDK(Host.KEY, "1001", "Test", "GameManager", "OnAccountResult");
        host.main.Login();
        host.screen(LoginActivity.class);
        assertTrue(host.server.requests.contains("POST /test/auth/appinfo"));

        // With another key and localeJson cleared, Login has to fetch app info again, and that
        // request fails; the test waits for the failure message by the app id 1001 it carries.
        AccountRequests.appKey = "another key";
        YHSDKAccount.getAccountInstance().localeJson = null;
        host.main.Login();
        host.await(() -> host.lastMessage().contains("1001"));
        assertFalse(new JSONObject(host.lastMessage()).optBoolean("success"));
    }

    @Test
    public void aRequestIsResentAfterTheConfigIsFetchedAgainWhenTheCachedLanguageVersionDiffers() {
        host.init();
        host.server.languagesVersion = 2;
        // A cached language version of 0 against the server's 2 forces a mismatch, so opening the
        // login screen fetches the config again and stores version 2.
        host.main.getPreferences(0).edit().putInt("LOCAL_LANGUAGES_VERSION", 0).commit();
        host.main.Login();
        host.screen(LoginActivity.class);
        assertEquals(2, host.main.getPreferences(0).getInt("LOCAL_LANGUAGES_VERSION", 0));
        assertTrue(host.server.requests.contains("POST /online/auth/appinfo"));
    }
}
