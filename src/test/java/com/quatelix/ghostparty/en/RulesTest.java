/*
 * Drives the account SDK's listeners, helpers and utilities directly, without the login screens,
 * to pin down how each server answer code is routed and what state it leaves behind. Each test
 * starts from host.init() and takes the singleton AccountManager. It resets the manager's locale
 * JSON to English, so toasts and dialog texts come out in English. Recorder captures what a
 * listener passes on to the callback the SDK holds. Tests write the main activity's preferences
 * directly to seed saved login state, then read them back to see what a listener cleared or kept.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.syvifen.account.AccountManager;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.Country;
import com.syvifen.account.ThirdPartyLogin;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.BindingAccountActivity;
import com.syvifen.account.activity.DialogTipActivity;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the jobs rest on. */
public class RulesTest extends HostTest {
    /**
     * The singleton manager, fetched in start(); tests change its public fields freely, and
     * start() replaces localeJson before each test.
     */
    AccountManager manager;
    /**
     * Mode 0 is Context.MODE_PRIVATE; the saved login keys checked in these tests live here, so
     * tests can seed and inspect them.
     */
    SharedPreferences preferences;

    /**
     * Takes the place of the game's callback, keeping the last success bundle, a success count and
     * the last error. The fields are overwritten, never reset, so a test that checks that nothing
     * arrived clears them first, as loginAnswersByCode does before code 1210.
     */
    static class Recorder implements YHSDKAccountCallbackListener {
        Bundle success;
        int successes;
        YHSDKAccountError error;

        @Override
        public void onSuccess(Bundle bundle) {
            success = bundle;
            successes++;
        }

        @Override
        public void onFailed(YHSDKAccountError error) {
            this.error = error;
        }

        /**
         * Parses the "result" string of the last success bundle as JSON and returns its code; if
         * no success has arrived yet, success is null and this throws NullPointerException.
         */
        int successCode() throws Exception {
            return new JSONObject(success.getString("result")).getInt("code");
        }
    }

    /**
     * Wraps a raw response string under the "result" key, the shape the listeners read; the string
     * need not be valid JSON, as the saveLoginToken test shows.
     */
    static Bundle result(String json) {
        Bundle bundle = new Bundle();
        bundle.putString("result", json);
        return bundle;
    }

    /**
     * Builds an error that carries only a code, which is all the listeners under test branch on.
     */
    static YHSDKAccountError error(int code) {
        YHSDKAccountError error = new YHSDKAccountError();
        error.setErrorCode(code);
        return error;
    }

    @Before
    public void start() throws Exception {
        host.init();
        manager = YHSDKAccount.getAccountInstance();
        // Replacing localeJson with only lang=en drops any phone or channel lists, so tests that
        // need those put them in themselves.
        manager.localeJson = new JSONObject().put("lang", "en");
        preferences = host.main.getPreferences(0);
    }

    @Test
    public void loginAnswersByCode() throws Exception {
        Recorder login = new Recorder();
        AccountRequests.loginCallback = login;
        // Code 0 with a user in data: the callback gets the result, the user info takes uid and
        // name, the user is marked bound, the service helper records acceptance and a success
        // message reaches the host.
        AccountRequests.loginListener.onSuccess(result("{\"code\":0,\"data\":{\"uid\":\"7\",\"name\":\"Eve\",\"channel\":2,"
                + "\"binds\":[{\"channel\":2,\"user_name\":\"Eve\"}]}}"));
        assertEquals(0, login.successCode());
        assertEquals("7", manager.getUserInfoHelper().userId);
        assertEquals("Eve", manager.getUserInfoHelper().userName);
        assertTrue(manager.getUserInfoHelper().bound);
        assertTrue(manager.getServiceHelper().accepted);
        assertTrue(new JSONObject(host.lastMessage()).getBoolean("success"));

        // Code 1205 still goes to onSuccess with its code in the result, but it clears the
        // accepted flag that the previous answer set.
        AccountRequests.loginListener.onSuccess(result("{\"code\":1205}"));
        assertEquals(1205, login.successCode());
        assertFalse(manager.getServiceHelper().accepted);

        // Clearing success first lets the asserts below show that code 1210 reaches neither
        // callback method and only shows a toast.
        login.success = null;
        AccountRequests.loginListener.onSuccess(result("{\"code\":1210}"));
        assertEquals("This guest account is bound: log in with the bound account", ShadowToast.getTextOfLatestToast());
        assertNull(login.success);
        assertNull(login.error);

        // Code 1206 goes to onFailed instead, leaves third-party login marked in progress and
        // passes the code on to the host.
        AccountRequests.loginListener.onSuccess(result("{\"code\":1206}"));
        assertEquals(1206, login.error.getErrorCode());
        assertTrue(manager.thirdPartyLogin.loginInProgress);
        assertEquals(1206, new JSONObject(host.lastMessage()).getInt("code"));

        // Seeds a saved guest login on channel 10 with both tokens and marks channel 10 logged in,
        // so the 1203 answer below has state to clear.
        preferences.edit().putInt("LAST_LOGIN_CHANNEL", 10).putString("LAST_LOGIN_TOKEN", "t").putString("GUEST_LOGIN_TOKEN", "t").commit();
        manager.thirdPartyLogin.selectedChannel = 10;
        manager.thirdPartyLogin.setCurrentChannelState(true);
        // Code 1203 with data 10 resets LAST_LOGIN_CHANNEL to -1, empties the guest token, forgets
        // the user id, leaves no channel logged in and shows the expiry toast.
        AccountRequests.loginListener.onSuccess(result("{\"code\":1203,\"data\":10}"));
        assertEquals(-1, preferences.getInt("LAST_LOGIN_CHANNEL", 0));
        assertEquals("", preferences.getString("GUEST_LOGIN_TOKEN", null));
        assertNull(manager.getUserInfoHelper().userId);
        assertFalse(manager.thirdPartyLogin.isAnyChannelLoggedIn());
        assertEquals("Your login has expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAnswersPassOn1205AndFailOtherCodes() throws Exception {
        Recorder code = new Recorder();
        AccountRequests.loginCodeCallback = code;
        // On the code listener, 1205 passes to onSuccess, while any other code, here 1208, goes to
        // onFailed with the raw JSON string as the error message.
        AccountRequests.loginCodeListener.onSuccess(result("{\"code\":1205}"));
        assertEquals(1205, code.successCode());
        AccountRequests.loginCodeListener.onSuccess(result("{\"code\":1208}"));
        assertEquals(1208, code.error.getErrorCode());
        assertEquals("{\"code\":1208}", code.error.getErrorMessage());
    }

    @Test
    public void bindAnswersEndTheSocialBindAndClearAnExpiredLogin() throws Exception {
        Recorder bind = new Recorder();
        AccountRequests.bindCallback = bind;
        // loginType 1 and autoClose false set up the state before a social bind; the code 0 answer
        // must turn autoClose back on and keep the type.
        manager.getBindHelper().loginType = 1;
        manager.autoClose = false;
        AccountRequests.bindListener.onSuccess(result("{\"code\":0,\"data\":{\"uid\":\"8\",\"name\":\"Ann\",\"channel\":1,"
                + "\"binds\":[{\"channel\":1,\"user_name\":\"Ann\"}]}}"));
        assertTrue(manager.autoClose);
        assertEquals(1, manager.getBindHelper().loginType);
        // accountList holds the single binds entry from the answer.
        assertEquals(1, manager.getBindHelper().accountList.length());
        assertEquals(0, bind.successCode());

        AccountRequests.bindListener.onSuccess(result("{\"code\":1208}"));
        assertEquals(1208, bind.error.getErrorCode());

        preferences.edit().putString("LAST_LOGIN_TOKEN", "t").putString("GUEST_LOGIN_TOKEN", "g").commit();
        // Unlike the login listener, code 1203 on the bind listener empties only LAST_LOGIN_TOKEN
        // and keeps the guest token, while it still forgets the user.
        AccountRequests.bindListener.onSuccess(result("{\"code\":1203,\"data\":1}"));
        assertEquals("", preferences.getString("LAST_LOGIN_TOKEN", null));
        assertEquals("g", preferences.getString("GUEST_LOGIN_TOKEN", null));
        assertNull(manager.getUserInfoHelper().userId);
    }

    @Test
    public void aBindRefusedFor1208NamesThePhoneOrTheChannel() {
        manager.getBindHelper().accountList = new JSONArray();
        manager.getBindHelper().openBindingActivity();
        BindingAccountActivity binding = host.screen(BindingAccountActivity.class);
        // The 1208 toast depends on loginType as read when the failure arrives: 1 names Google and
        // 0 names the phone.
        manager.getBindHelper().loginType = 1;
        binding.bindResultListener.onFailed(error(1208));
        assertEquals("This Google account is bound to another account", ShadowToast.getTextOfLatestToast());
        manager.getBindHelper().loginType = 0;
        binding.bindResultListener.onFailed(error(1208));
        assertEquals("This phone is bound to another account", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects each country's locale in order, e.g. [zh-TW, ja-JP, en-US], so a test can compare
     * whole orders as one string; it throws if an entry has no locale.
     */
    static String locales(JSONArray countries) throws Exception {
        String[] locales = new String[countries.length()];
        for (int i = 0; i < locales.length; i++) {
            locales[i] = countries.getJSONObject(i).getString("locale");
        }
        return Arrays.toString(locales);
    }

    @Test
    public void countriesOfThePriorityLocalesComeFirst() throws Exception {
        String countries = "[{\"locale\":\"en-US\"},{\"locale\":\"ja-JP\"},{\"locale\":\"zh-TW\"}]";
        // Countries whose locale is in the phone list move to the front in that list's order
        // (zh-TW, then ja-JP), and en-US follows.
        manager.localeJson.put("phone", new JSONArray("[\"zh-TW\",\"ja-JP\"]"));
        assertEquals("[zh-TW, ja-JP, en-US]", locales(Country.prioritizeCountries(new JSONArray(countries))));
        // A phone list that matches no country, a missing list or a null localeJson each leave the
        // input order unchanged.
        manager.localeJson.put("phone", new JSONArray("[\"fr-FR\"]"));
        assertEquals("[en-US, ja-JP, zh-TW]", locales(Country.prioritizeCountries(new JSONArray(countries))));
        manager.localeJson.remove("phone");
        assertEquals("[en-US, ja-JP, zh-TW]", locales(Country.prioritizeCountries(new JSONArray(countries))));
        manager.localeJson = null;
        assertEquals("[en-US, ja-JP, zh-TW]", locales(Country.prioritizeCountries(new JSONArray(countries))));
    }

    @Test
    public void countryNamesFollowTheLanguage() throws Exception {
        // Each pair is a lang and the code expected for it: zh-CN, zh-HK and zh-TW map to zh, hk
        // and tw, and ja, which is not among them, gets en.
        String[][] cases = {{"zh-CN", "zh"}, {"zh-HK", "hk"}, {"zh-TW", "tw"}, {"ja", "en"}};
        for (String[] language : cases) {
            manager.localeJson.put("lang", language[0]);
            assertEquals(language[1], Country.getLanguageCode());
        }
    }

    @Test
    public void utilsDecodeEscapesHashAndMerge() throws Exception {
        // Well-formed escapes are decoded, while a non-hex escape and an escape cut short after
        // two digits are kept as written.
        assertEquals("中文 x \\uZZZZ \\u12", AccountUtils.decodeUnicodeEscapes("\\u4e2d\\u6587 x \\uZZZZ \\u12"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AccountUtils.md5Hex(""));
        // mergeJsonArrays appends b's items after a's in order; an empty array on either side
        // yields the other side's items.
        JSONArray a = new JSONArray("[{\"n\":1}]");
        JSONArray b = new JSONArray("[{\"n\":2},{\"n\":3}]");
        assertEquals("[{\"n\":1},{\"n\":2},{\"n\":3}]", AccountUtils.mergeJsonArrays(a, b).toString());
        assertEquals("[{\"n\":2},{\"n\":3}]", AccountUtils.mergeJsonArrays(new JSONArray(), b).toString());
        assertEquals("[{\"n\":1}]", AccountUtils.mergeJsonArrays(a, new JSONArray()).toString());
    }

    @Test
    public void onlyKnownChannelsAreAvailable() throws Exception {
        // Channels outside the known set, here 3 and 99, are dropped and the rest keep their
        // order; a null localeJson gives null rather than an empty list.
        manager.localeJson.put("channel", new JSONArray("[0,3,1,10,99]"));
        assertEquals(Arrays.asList(0, 1, 10), manager.thirdPartyLogin.getAvailableChannels());
        manager.localeJson = null;
        assertNull(manager.thirdPartyLogin.getAvailableChannels());
    }

    /**
     * Pumps pending work first so that a login screen just started is counted; the count is
     * cumulative, so each autoLogin that falls back to the login screen adds one.
     */
    int loginScreens() {
        host.pump();
        return (int) host.screens.stream().filter(screen -> screen instanceof LoginActivity).count();
    }

    @Test
    public void autoLoginResumesOnlyASavedLogin() {
        ThirdPartyLogin login = manager.thirdPartyLogin;
        // With nothing saved, autoLogin opens the login screen.
        login.autoLogin();
        assertEquals(1, loginScreens());
        // A saved channel with an empty token also falls back to the login screen.
        preferences.edit().putInt("LAST_LOGIN_CHANNEL", 1).putString("LAST_LOGIN_TOKEN", "").commit();
        login.autoLogin();
        assertEquals(2, loginScreens());
        preferences.edit().putInt("LAST_LOGIN_CHANNEL", 10).putString("GUEST_LOGIN_TOKEN", "g").commit();
        // A saved guest channel with its token is still not resumed while a login is in progress.
        login.loginInProgress = true;
        login.autoLogin();
        assertEquals(3, loginScreens());
        // Only once the flag is cleared does it post the auto-login request instead of opening
        // another screen.
        login.loginInProgress = false;
        login.autoLogin();
        host.await(() -> host.server.requests.contains("POST /online/auth/autologin"));
        assertEquals(3, loginScreens());
    }

    @Test
    public void saveLoginTokenKeepsTheGuestTokenApart() {
        ThirdPartyLogin login = manager.thirdPartyLogin;
        // Channel 10's token lands in GUEST_LOGIN_TOKEN and survives the later channel 1 save,
        // which sets the last-login channel and token; the unparsable channel 2 answer changes
        // neither.
        login.saveLoginToken(10, result("{\"code\":0,\"data\":{\"token\":\"t1\"}}"));
        login.saveLoginToken(1, result("{\"code\":0,\"data\":{\"token\":\"t2\"}}"));
        login.saveLoginToken(2, result("not json"));
        assertEquals(1, preferences.getInt("LAST_LOGIN_CHANNEL", 0));
        assertEquals("t2", preferences.getString("LAST_LOGIN_TOKEN", null));
        assertEquals("t1", preferences.getString("GUEST_LOGIN_TOKEN", null));
    }

    @Test
    public void aNullLabelHidesItsButtonAndAnEmptyOneKeepsTheDefault() {
        boolean[] called = {false};
        // A null first label hides Btn1, and an empty second label keeps Btn2 visible with its
        // default text OK; pressing Btn2 runs the action and finishes the dialog.
        manager.showDialog("Sure?", null, null, "", () -> called[0] = true);
        DialogTipActivity dialog = host.screen(DialogTipActivity.class);
        assertEquals(View.GONE, Host.view(dialog, "Btn1").getVisibility());
        assertEquals(View.VISIBLE, Host.view(dialog, "Btn2").getVisibility());
        assertEquals("OK", Host.text(dialog, "Btn2"));
        host.click(dialog, "Btn2");
        assertTrue(called[0] && dialog.isFinishing());

        // Here the null falls on the second label, so Btn2 is hidden and Btn1 shows the given
        // text; a null action is accepted.
        manager.showDialog("Sure?", "Yes", null, null, null);
        DialogTipActivity other = host.screen(DialogTipActivity.class);
        assertEquals("Yes", Host.text(other, "Btn1"));
        assertEquals(View.GONE, Host.view(other, "Btn2").getVisibility());
    }
}
