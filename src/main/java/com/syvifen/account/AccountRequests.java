/*
 * Sends the account SDK's server requests and turns their JSON replies into SDK state and caller
 * callbacks. Each request method builds a sorted parameter map from the shared app fields and
 * saves the caller's listener in a static field. It then passes the map to
 * AccountUtils.sendRequest along with one of four static response listeners. Those listeners read
 * the reply's "code", update the YHSDKAccount helpers and preferences, and then call the saved
 * caller listener. Since the caller listeners are static, a second request of the same kind sent
 * before the first reply arrives makes that reply go to the second caller. fetchSdkConfig fetches
 * the remote config on its own path and runs the phone-area and language handlers before it
 * reports success.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class holds one request state shared by the whole process.
 */
public class AccountRequests {
    
    /**
     * appKey, appId and modeType are copied into each request map when the request method is
     * called, so they must be set before the first request.
     */
    public static String appKey;
    public static String appId;
    public static String modeType;
    /** Where fetchSdkConfig reads the SDK config (serverList, langText, phoneArea). */
    public static String configUrl = "https://sdk-config.example/SdkConfTW.json?";
    /**
     * Set by requestAppInfo and run only after a code-0 reply with a "data" field has been stored
     * as localeJson.
     */
    public static CallbackListener appInfoCallback;
    /**
     * Shared by requestLogin and requestAutoLogin, and also used by notifyLoginFailed.
     */
    public static YHSDKAccountCallbackListener loginCallback;
    public static YHSDKAccountCallbackListener loginCodeCallback;
    public static YHSDKAccountCallbackListener bindCallback;
    public static YHSDKAccountCallbackListener appInfoListener = new YHSDKAccountCallbackListener() {
        // A transport failure only hides the loading screen. No callback fires, so a caller
        // waiting on appInfoCallback gets no answer.
        public void onFailed(YHSDKAccountError yhSDKAccountError) {
            AccountUtils.dismissLoading();
        }

        public void onSuccess(Bundle bundle) {
            try {
                String result = bundle.getString("result");
                JSONObject resultJson = new JSONObject(result);
                int accountCode = resultJson.getInt("code");
                if (accountCode != 0) {
                    Log.e("yhsdk", result);
                    // A failed or unreadable app-info response is reported through the login callbacks.
                    // appInfoCallback is not called on failure, and it is also not called when
                    // "data" is absent.
                    AccountRequests.notifyLoginFailed(accountCode);
                    return;
                }

                if (!resultJson.has("data")) return;
                // getString also accepts a nested object, because org.json turns it into its text.
                // So "data" may arrive either as an object or as an encoded JSON string.
                JSONObject accountData = new JSONObject(resultJson.getString("data"));
                // Each successful app-info reply replaces the previously stored localeJson.
                YHSDKAccount.getAccountInstance().localeJson = accountData;

                if (appInfoCallback != null) appInfoCallback.onFinish();
            } catch (JSONException e) {
                e.printStackTrace();
                AccountRequests.notifyLoginFailed(-1);
            }
        }
    };
    public static YHSDKAccountCallbackListener loginListener = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError yhSDKAccountError) {
            AccountUtils.dismissLoading();
            AccountRequests.notifyLoginFailed(yhSDKAccountError.getErrorCode());
        }

        public void onSuccess(Bundle bundle) {
            try {
                // The loading screen is hidden before parsing, so every outcome hides it,
                // including a JSON error.
                AccountUtils.dismissLoading();

                String result = bundle.getString("result");
                JSONObject resultJson = new JSONObject(result);
                int accountCode = resultJson.getInt("code");
                // Code 1205 counts as success for the caller: the raw server bundle goes to
                // loginCallback.onSuccess, so the caller must check its "code" itself. The session
                // listener is not told, and loginInProgress stays as it was.
                if (accountCode == 1205) {
                    YHSDKAccount.getAccountInstance().getServiceHelper().accepted = false;
                    if (loginCallback != null) loginCallback.onSuccess(bundle);

                    return;
                }
                // accepted is true for every parsed code except 1205, including failure codes.
                YHSDKAccount.getAccountInstance().getServiceHelper().accepted = true;
                if (accountCode != 0) {
                    Log.e("yhsdk", result);
                    if (accountCode == 1203) {
                        // A 1203 reply clears the saved last login channel and token so that no
                        // stale session is reused.
                        SharedPreferences sharedPreferences = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
                        sharedPreferences.edit().putInt("LAST_LOGIN_CHANNEL", -1).putString("LAST_LOGIN_TOKEN", "").apply();
                        // Here "data" must be an int. Value 10 is the same channel value that the
                        // success path labels with yh_details_logintype10, and only then is the
                        // guest token also cleared. A non-int "data" throws after the first clear
                        // and is reported with code -1.
                        if (resultJson.getInt("data") == 10) {
                            sharedPreferences.edit().putString("GUEST_LOGIN_TOKEN", "").apply();
                        }
                        YHSDKAccount.getAccountInstance().clearLoginInfo();
                        YHSDKAccount.getAccountInstance().resetLoginState();
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_expired"));
                        // In the 1203 case neither loginCallback nor the session listener is
                        // notified, with or without an activity.
                        Activity activity = YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity;
                        if (activity != null) {
                            activity.finish();
                        }
                    } else if (accountCode == 1210) {
                        // 1210 only shows a toast. No callback fires and loginInProgress is not
                        // touched.
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_guest_bind_error"));
                    } else {
                        // For any other failure code, loginInProgress is set to true before both
                        // listeners receive the error.
                        YHSDKAccount.getAccountInstance().thirdPartyLogin.loginInProgress = true;
                        AccountRequests.notifyLoginFailed(accountCode);
                    }

                } else {
                    // A code-0 reply without "data" still reports success and leaves the stored
                    // user info unchanged.
                    if (resultJson.has("data")) {
                        boolean hasBind = false;
                        // "uid", "name" and "channel" are required. If a later one is missing,
                        // userId may already be updated when the throw turns a code-0 reply into a
                        // failure with code -1.
                        JSONObject userData = new JSONObject(resultJson.getString("data"));
                        YHSDKAccount.getAccountInstance().getUserInfoHelper().userId = userData.getString("uid");
                        String userName = userData.getString("name");
                        if (userData.getInt("channel") == 10) {
                            userName = AccountUtils.getLocalizedString("yh_details_logintype10");
                        }
                        YHSDKAccount.getAccountInstance().getUserInfoHelper().userName = userName;
                        // When "binds" is absent, accountList and bound keep their earlier values.
                        // An empty array such as [] sets bound to false.
                        if (userData.has("binds")) {
                            JSONArray binds = userData.getJSONArray("binds");
                            YHSDKAccount.getAccountInstance().getBindHelper().accountList = binds;
                            if (binds.length() > 0) hasBind = true;
                            YHSDKAccount.getAccountInstance().getUserInfoHelper().bound = hasBind;
                        }
                    }
                    // The session listener receives this new bundle with code 0 and a localized
                    // message, while loginCallback receives the server's raw bundle.
                    Bundle successBundle = new Bundle();
                    successBundle.putInt("code", 0);
                    successBundle.putString("msg", AccountUtils.getLocalizedString("yh_tip_login_success"));
                    YHSDKAccount.getAccountInstance().thirdPartyLogin.loginInProgress = false;
                    YHSDKAccountCallbackListener sessionListener = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
                    if (sessionListener != null) {
                        sessionListener.onSuccess(successBundle);
                    }
                    if (loginCallback != null) {
                        loginCallback.onSuccess(bundle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AccountRequests.notifyLoginFailed(-1);
            }
        }
    };

    public static YHSDKAccountCallbackListener loginCodeListener = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError yhSDKAccountError) {
            // A transport failure goes to loginCodeCallback unchanged. authCallback is not told,
            // and no SDK state changes.
            AccountUtils.dismissLoading();

            YHSDKAccountCallbackListener callback = loginCodeCallback;
            if (callback != null) {
                callback.onFailed(yhSDKAccountError);
            }
        }

        public void onSuccess(Bundle bundle) {
            try {
                AccountUtils.dismissLoading();

                String result = bundle.getString("result");
                // Only the code is checked. Nothing from the reply's "data" is stored, so the
                // caller must read the user data from the bundle itself.
                int code = new JSONObject(result).getInt("code");
                // Unlike loginListener, 1205 counts as success here. A JSON error fails with code -1.
                if (code != 0 && code != 1205) {
                    Log.e("yhsdk", result);
                    // The error message is the raw result JSON text, not the localized text that
                    // notifyLoginFailed uses.
                    YHSDKAccountError error = new YHSDKAccountError();
                    error.setErrorCode(code);
                    error.setErrorMessage(result);
                    if (loginCodeCallback != null) {
                        loginCodeCallback.onFailed(error);
                    }
                    return;
                }

                if (loginCodeCallback != null) {
                    loginCodeCallback.onSuccess(bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                YHSDKAccountError error = new YHSDKAccountError();
                error.setErrorCode(-1);
                // This calls its own onFailed, so loading is hidden again and loginCodeCallback
                // gets code -1 with no message.
                onFailed(error);
            }
        }
    };

    public static YHSDKAccountCallbackListener bindListener = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError yhSDKAccountError) {
            // As with login by code, a transport failure is passed to bindCallback unchanged.
            AccountUtils.dismissLoading();

            YHSDKAccountCallbackListener callback = bindCallback;
            if (callback != null) {
                callback.onFailed(yhSDKAccountError);
            }
        }

        public void onSuccess(Bundle bundle) {
            try {
                AccountUtils.dismissLoading();
                // For loginType 1 or 2, finishBind runs before the reply is parsed, so it also
                // runs on failure codes and JSON errors.
                int bindType = YHSDKAccount.getAccountInstance().getBindHelper().loginType;
                if (bindType == 1 || bindType == 2) {
                    YHSDKAccount.getAccountInstance().getBindHelper().finishBind();
                }

                String result = bundle.getString("result");
                JSONObject resultJson = new JSONObject(result);
                int code = resultJson.getInt("code");
                if (code != 0 && code != 1205) {
                    Log.e("yhsdk", result);
                    // A 1203 reply is handled as in loginListener and returns without calling
                    // bindCallback.
                    if (code == 1203) {
                        SharedPreferences sharedPreferences = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
                        sharedPreferences.edit().putInt("LAST_LOGIN_CHANNEL", -1).putString("LAST_LOGIN_TOKEN", "").apply();
                        // A non-int "data" throws here, after the login prefs were already
                        // cleared, and bindCallback gets code -1.
                        if (resultJson.getInt("data") == 10) {
                            sharedPreferences.edit().putString("GUEST_LOGIN_TOKEN", "").apply();
                        }
                        YHSDKAccount.getAccountInstance().clearLoginInfo();
                        YHSDKAccount.getAccountInstance().resetLoginState();
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_expired"));
                        Activity activity = YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity;
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                    }
                    // Every other failure code reaches bindCallback with that code and the raw
                    // result text.
                    YHSDKAccountError error = new YHSDKAccountError();
                    error.setErrorCode(code);
                    error.setErrorMessage(result);
                    if (bindCallback != null) {
                        bindCallback.onFailed(error);
                    }
                    return;
                }

                // On code 0 or 1205 with "data", the user info is updated the same way as after a
                // login. bound is set straight from the array length.
                if (resultJson.has("data")) {
                    JSONObject data = new JSONObject(resultJson.getString("data"));
                    YHSDKAccount.getAccountInstance().getUserInfoHelper().userId = data.getString("uid");
                    String username = data.getString("name");
                    if (data.getInt("channel") == 10) {
                        username = AccountUtils.getLocalizedString("yh_details_logintype10");
                    }
                    YHSDKAccount.getAccountInstance().getUserInfoHelper().userName = username;
                    if (data.has("binds")) {
                        JSONArray binds = data.getJSONArray("binds");
                        YHSDKAccount.getAccountInstance().getBindHelper().accountList = binds;
                        YHSDKAccount.getAccountInstance().getUserInfoHelper().bound = binds.length() > 0;
                    }
                }
                // bindCallback receives the raw server bundle, so on 1205 the caller must check
                // "code" itself.
                if (bindCallback != null) {
                    bindCallback.onSuccess(bundle);
                }
            } catch (JSONException e) {
                // Any JSON error fails bindCallback with code -1.
                e.printStackTrace();
                YHSDKAccountError error = new YHSDKAccountError();
                error.setErrorCode(-1);
                onFailed(error);
            }
        }
    };

    /**
     * The same error object goes to loginCallback first and then to authCallback. Its message is
     * always the localized login-failed text, whatever the code; for example, a JSON error passes
     * -1.
     */
    public static void notifyLoginFailed(int code) {
        YHSDKAccountError error = new YHSDKAccountError();
        error.setErrorCode(code);
        error.setErrorMessage(AccountUtils.getLocalizedString("yh_tip_login_failed"));
        YHSDKAccountCallbackListener listener = loginCallback;
        if (listener != null) listener.onFailed(error);

        listener = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
        if (listener != null) {
            listener.onFailed(error);
        }
    }

    /**
     * Acts only while Country.allCountries is null. For example, with local version 3 and config
     * version 4, the countries load from the config URL and CountriesVersionCallback gets the
     * prefs and 4. With config version 3 the list loads with an empty URL and no callback. A
     * missing "phoneArea" or any other error is only logged.
     */
    public static void handlePhoneAreaConfig(JSONObject config) {
        try {
            JSONObject phoneArea = config.getJSONObject("phoneArea");
            SharedPreferences sharedPreferences = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
            int localVersion = sharedPreferences.getInt("LOCAL_COUNTRIES_VERSION", 0);
            int version = phoneArea.getInt("version");
            if (Country.allCountries == null) {
                if (version > localVersion) {
                    Country.loadCountries(phoneArea.getString("url"), new CountriesVersionCallback(sharedPreferences, version));
                } else {
                    Country.loadCountries("", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Produces exactly one onFinish on success, through the callback passed to loadLanguages or
     * directly. For example, with languagesJson null and local and config version both 2,
     * loadLanguages gets an empty URL. With config version 3 it gets langText's URL. Any exception
     * shows the timeout toast and never finishes, so the fetchSdkConfig listener never hears back.
     */
    public static void handleLanguageConfig(JSONObject config, CallbackListener callbackListener) {
    	try {
            JSONObject langText = config.getJSONObject("langText");

             // 获取本地缓存的语言版本
             SharedPreferences preferences = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
             // The version defaults to 0 when nothing has been saved, so on a first run any config
             // version above 0 triggers a download.
             int localVersion = preferences.getInt("LOCAL_LANGUAGES_VERSION", 0);
             // 获取JSON中的版本号
             int version = langText.getInt("version");
             
             // Languages already in memory finish right away unless the config names a newer
             // version, which RequestTask waits for.
             if (YHSDKAccount.getAccountInstance().languagesJson == null || version > localVersion) {

                 if (version > localVersion) {
                     String languageUrl = langText.getString("url");
                     YHSDKAccount.getAccountInstance().loadLanguages(languageUrl,
                         new LanguageVersionCallback(preferences, version, callbackListener));
                 } else {
                     YHSDKAccount.getAccountInstance().loadLanguages("",
                         new NullSafeFinishListener(callbackListener));
                 }
             } else {
                 // 已经加载过语言配置
                 if (callbackListener != null) {
                     callbackListener.onFinish();
                 }
             }

        } catch (Exception e) {
             e.printStackTrace();
            showTimeoutTip(-1);
        }
    }

    /**
     * A new OkHttpClient is built for each call, and the response handlers run on OkHttp's worker
     * thread. The listener is called only on full success; on a network failure the user sees the
     * timeout toast and the listener is never called.
     */
    public static void fetchSdkConfig(YHSDKAccountCallbackListener listener) {
        new OkHttpClient().newCall(new Request.Builder().url(configUrl).build()).enqueue(new Callback() {
            public void onFailure(Call call, IOException iOException) {
                iOException.printStackTrace();
                AccountRequests.showTimeoutTip(-1);
            }

            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        // The body is passed through decodeUnicodeEscapes before parsing, and the
                        // listener later gets this decoded text as "result".
                        String responseStr = AccountUtils.decodeUnicodeEscapes(response.body().string());
                        JSONObject config = new JSONObject(responseStr);
                        // The config is stored before the handlers run, and it stays stored even
                        // if the language step fails later.
                        YHSDKAccount.getAccountInstance().accountJson = config;
                        // 处理手机区号配置
                        AccountRequests.handlePhoneAreaConfig(config);
                        // 处理 langText 配置
                        AccountRequests.handleLanguageConfig(config,new CallbackListener() {
                            @Override
                            public void onFinish() {
                                if (listener != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", responseStr);
                                    listener.onSuccess(bundle);
                                }
                            }
                        });
                    } else {
                        // A non-200 status closes the body and shows the toast with the HTTP
                        // status, for example "… 404".
                        response.close();
                        AccountRequests.showTimeoutTip(response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error on a 200 reply also lands here, so the toast shows 200 even
                    // though the request itself succeeded.
                    AccountRequests.showTimeoutTip(response.code());
                }
            }
        });
    }

    /**
     * The string resource is looked up by name at run time. The code is appended after a space,
     * for example "… -1" when the config handling fails.
     */
    public static void showTimeoutTip(int code) {
        AccountUtils.dismissLoading();
        Activity context = YHSDKAccount.getInstance().getContext();
        String message = context.getString(context.getResources().getIdentifier("yh_connection_timed_out", "string", context.getPackageName()));
        AccountUtils.showToastOnUiThread(message + " " + code);
    }

    /**
     * "did" is the MD5 hex of the advertising id, and "timestamp" is the current time in
     * milliseconds.
     */
    public static void requestAppInfo(String plat, CallbackListener callbackListener) {
        // A TreeMap keeps the parameters ordered by the given comparator before sendRequest
        // receives them. Every request type uses the same comparator.
        Map treeMap = new TreeMap(new AscendingStringComparator());
        treeMap.put("akey", appKey);
        treeMap.put("modeType", modeType);
        treeMap.put("aid", appId);
        treeMap.put("plat", plat);
        treeMap.put("did", AccountUtils.md5Hex(YHSDKAccount.getAccountInstance().advertisingId));
        treeMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        treeMap.put("version", "1.0.8");
        treeMap.put("sdk_type", "os");
        treeMap.put("device_type", Build.BRAND);
        treeMap.put("device_name", Build.MODEL);
        appInfoCallback = callbackListener;
        AccountUtils.sendRequest("auth/appinfo", treeMap, "post", appInfoListener);
    }

    /**
     * "agree" is sent only when agree is 1; any other value leaves it out. No loading screen is
     * started here, although loginListener still hides one on reply.
     */
    public static void requestLogin(int channel, String plat, Map map, int agree, YHSDKAccountCallbackListener callback) {
        Map treeMap = new TreeMap(new AscendingStringComparator());
        treeMap.put("akey", appKey);
        treeMap.put("modeType", modeType);
        treeMap.put("aid", appId);
        treeMap.put("channel", Integer.valueOf(channel));
        treeMap.put("plat", plat);
        treeMap.put("did", AccountUtils.md5Hex(YHSDKAccount.getAccountInstance().advertisingId));
        treeMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        treeMap.put("version", "1.0.8");
        treeMap.put("sdk_type", "os");
        treeMap.put("device_type", Build.BRAND);
        treeMap.put("device_name", Build.MODEL);
        if (agree == 1) {
            treeMap.put("agree", Integer.valueOf(agree));
        }
        // Caller entries are put last, so a same-named key replaces a base field; for example,
        // "plat" in map overrides the plat argument. map must not be null.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        loginCallback = callback;
        AccountUtils.sendRequest("auth/login", treeMap, "post", loginListener);
    }

    /**
     * Same fields as requestLogin without "agree", and it shows the loading screen before sending.
     * The reply goes through the same loginListener and loginCallback.
     */
    public static void requestAutoLogin(int channel, String plat, Map map, YHSDKAccountCallbackListener callback) {
        Map treeMap = new TreeMap(new AscendingStringComparator());
        treeMap.put("akey", appKey);
        treeMap.put("modeType", modeType);
        treeMap.put("aid", appId);
        treeMap.put("channel", Integer.valueOf(channel));
        treeMap.put("plat", plat);
        treeMap.put("did", AccountUtils.md5Hex(YHSDKAccount.getAccountInstance().advertisingId));
        treeMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        treeMap.put("version", "1.0.8");
        treeMap.put("sdk_type", "os");
        treeMap.put("device_type", Build.BRAND);
        treeMap.put("device_name", Build.MODEL);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        loginCallback = callback;
        AccountUtils.startLoadingActivity();
        AccountUtils.sendRequest("auth/autologin", treeMap, "post", loginListener);
    }

    /**
     * Sends phone and area instead of a channel. The reply goes to loginCodeListener, so only
     * loginCodeCallback hears about it.
     */
    public static void requestLoginByCode(String phone, String area, String plat, Map map, YHSDKAccountCallbackListener callback) {
        Map treeMap = new TreeMap(new AscendingStringComparator());
        treeMap.put("akey", appKey);
        treeMap.put("modeType", modeType);
        treeMap.put("aid", appId);
        treeMap.put("phone", phone);
        treeMap.put("area", area);
        treeMap.put("plat", plat);
        treeMap.put("did", AccountUtils.md5Hex(YHSDKAccount.getAccountInstance().advertisingId));
        treeMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        treeMap.put("version", "1.0.8");
        treeMap.put("sdk_type", "os");
        treeMap.put("device_type", Build.BRAND);
        treeMap.put("device_name", Build.MODEL);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        loginCodeCallback = callback;
        AccountUtils.startLoadingActivity();
        AccountUtils.sendRequest("auth/login_code", treeMap, "post", loginCodeListener);
    }

    /**
     * Adds "user_token", which a same-named caller entry would override. The reply is handled by
     * bindListener and reported to bindCallback.
     */
    public static void requestBind(int channel, String plat, String userToken, Map map, YHSDKAccountCallbackListener callback) {
        Map treeMap = new TreeMap(new AscendingStringComparator());
        treeMap.put("akey", appKey);
        treeMap.put("modeType", modeType);
        treeMap.put("aid", appId);
        treeMap.put("channel", Integer.valueOf(channel));
        treeMap.put("plat", plat);
        treeMap.put("did", AccountUtils.md5Hex(YHSDKAccount.getAccountInstance().advertisingId));
        treeMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        treeMap.put("version", "1.0.8");
        treeMap.put("sdk_type", "os");
        treeMap.put("device_type", Build.BRAND);
        treeMap.put("device_name", Build.MODEL);
        treeMap.put("user_token", userToken);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        bindCallback = callback;
        AccountUtils.startLoadingActivity();
        AccountUtils.sendRequest("auth/bind", treeMap, "post", bindListener);
    }
}
