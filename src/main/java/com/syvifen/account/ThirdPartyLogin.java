/*
 * Runs login over several channels and tracks which one is active: 0 is phone, 1 Google, 2
 * Facebook and 10 guest, while 4 is listed but has no result listener. Start-up goes from
 * checkGooglePlayAndLogin to loadAccountConfig to autoLogin, which replays the saved channel and
 * token or opens LoginActivity. Each channel's server listener leads to a handler that, once the
 * user agreement is accepted, sets selectedChannel, leaves only that flag set in channelStates and
 * saves the token in private preferences; otherwise it opens the agreement and sends the login
 * again. logout undoes the flags and the saved channel.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {

    // Logged-in flag per login channel, indexed by channel id
    public boolean[] channelStates;
    /**
     * Its private preferences hold LAST_LOGIN_CHANNEL, LAST_LOGIN_TOKEN and GUEST_LOGIN_TOKEN; it
     * also launches LoginActivity and the primary Google sign-in.
     */
    public Activity activity;
    /**
     * Channel id of the latest successful login. logout reads this field from the account
     * instance's thirdPartyLogin to pick which provider to sign out of.
     */
    public int selectedChannel;
    /**
     * Body of the latest login request; each attempt replaces it, and the Google and Facebook
     * agreement retries resend it unchanged, so it must still belong to that channel.
     */
    public Map<String, Object> loginParams;
    public GoogleSignInOptions googleSignInOptions;
    public CallbackManager callbackManager;
    /**
     * The login screen in front; Facebook's dialog is launched from it, and the success handlers
     * finish it after checking its local class name.
     */
    public Activity loginActivity;
    public boolean loginInProgress = false;
    /**
     * Told of each logout with code 0 and the localized logout-success message, before any
     * provider sign-out runs.
     */
    public YHSDKAccountCallbackListener logoutCallback;
    /**
     * Failure listener; notifyLoginFailed and handleGoogleSignInResult read it from the account
     * instance's thirdPartyLogin and always pass error code -1.
     */
    public YHSDKAccountCallbackListener authCallback;

    public ThirdPartyLogin(Activity activity) {
        // Field initializers leave channelStates null, so this always allocates 20 slots, all
        // false. Channel ids are used as indexes, so each must be 0 to 19; 10 fits, while 20 would
        // throw ArrayIndexOutOfBoundsException in setCurrentChannelState or isChannelLoggedIn.
        if (channelStates == null) {
            this.channelStates = new boolean[20];
        }
        this.activity = activity;
    }

    /**
     * At most one channel reads true afterwards. Set selectedChannel first: for example,
     * selectedChannel 2 with state true leaves only index 2 set.
     */
    public void setCurrentChannelState(boolean state) {
        clearChannelStates();
        this.channelStates[this.selectedChannel] = state;
    }

    public void autoLogin() {
        Activity activity = this.activity;
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        int lastLoginChannel = prefs.getInt("LAST_LOGIN_CHANNEL", -1);
        String lastLoginToken = prefs.getString("LAST_LOGIN_TOKEN", "");
        String guestToken = prefs.getString("GUEST_LOGIN_TOKEN", "");
        // Nothing saved, or a login is already under way: show the login screen and call
        // AccountUtils.dismissLoading.
        if (lastLoginChannel == -1 || loginInProgress) {
            openLoginActivity();
            AccountUtils.dismissLoading();
        } else {
            this.loginParams = new HashMap<>();
            // Guest logins replay the separate GUEST_LOGIN_TOKEN, and every other channel replays
            // LAST_LOGIN_TOKEN. For example, channel 2 with token t1 sends {user_token: t1} with
            // facebookAuthCallback, while channel 10 with an empty guest token falls back to
            // LoginActivity.
            if (lastLoginChannel != 10) {
                if ("".equals(lastLoginToken)) {
                    openLoginActivity();
                    AccountUtils.dismissLoading();
                } else {
                    this.loginParams.put("user_token", lastLoginToken);
                    // For channel 4 or an unlisted id, getLoginCallback yields null, and
                    // requestAutoLogin receives that null.
                    AccountRequests.requestAutoLogin(lastLoginChannel, "android", this.loginParams, getLoginCallback(lastLoginChannel));
                }
            } else if (!"".equals(guestToken)) {
                this.loginParams.put("user_token", guestToken);
                AccountRequests.requestAutoLogin(lastLoginChannel, "android", this.loginParams, getLoginCallback(lastLoginChannel));
            } else {
                openLoginActivity();
                AccountUtils.dismissLoading();
            }
        }
    }

    /**
     * The Class.forName probe throws ClassNotFoundException when the Google sign-in library is
     * absent; that and any other exception are only printed, and no screen opens. The result
     * returns through this activity's onActivityResult under requestCode.
     */
    public void startGoogleSignIn(int requestCode) {
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
            Intent signInIntent = GoogleSignIn.getClient(this.activity, googleSignInOptions).getSignInIntent();
            if (signInIntent != null) {
                this.activity.startActivityForResult(signInIntent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow, but launched from loginActivity so that screen receives the result; when
     * loginActivity is null, nothing happens.
     */
    public void startGoogleSignInFromLogin(int requestCode) {
        if (this.loginActivity != null) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                Intent signInIntent = GoogleSignIn.getClient(this.loginActivity, googleSignInOptions).getSignInIntent();
                if (signInIntent != null) {
                    this.loginActivity.startActivityForResult(signInIntent, requestCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Server result for a channel 1 login. Success still has to pass the agreement check in
     * handleGoogleLoginSuccess.
     */
    public YHSDKAccountCallbackListener googleLoginCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError err) {
            // A server failure only shows the authorization-failed toast, and authCallback is not
            // told.
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_show_Authorization_failed"));
        }

        @Override
        public void onSuccess(Bundle data) {
            ThirdPartyLogin.this.handleGoogleLoginSuccess(data);
        }
    };

    /**
     * Reports the failure to the authCallback of the account instance's thirdPartyLogin, not to
     * this object's own field. The error code is always -1.
     */
    public final void notifyLoginFailed() {
        AccountUtils.dismissLoading();
        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_show_Authorization_failed"));
        YHSDKAccountCallbackListener authCallback = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
        if (authCallback != null) {
            YHSDKAccountError errorInfo = new YHSDKAccountError();
            errorInfo.setErrorCode(-1);
            errorInfo.setErrorMessage(AccountUtils.getLocalizedString("yh_tip_login_failed"));
            authCallback.onFailed(errorInfo);
        }
    }

    /**
     * Registered with LoginManager by registerFacebookCallback, so it receives the outcome of
     * logInWithReadPermissions. On success it requests the profile, and FacebookProfileCallback
     * then sends the channel 2 login; cancel and error both end in notifyLoginFailed.
     */
    public FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            // A missing Facebook library makes Class.forName throw; the exception is printed, no
            // login is sent and no failure is reported.
            try {
                Class.forName("com.facebook.AccessToken");
                AccessToken accessToken = result.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(ThirdPartyLogin.this, accessToken));
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            ThirdPartyLogin.this.notifyLoginFailed();
        }

        @Override
        public void onError(FacebookException error) {
            ThirdPartyLogin.this.notifyLoginFailed();
        }
    };

    /**
     * Server result for channel 2 logins, whether they come from the dialog, a cached token,
     * auto-login or the agreement retry; success goes to handleFacebookLoginSuccess.
     */
    public YHSDKAccountCallbackListener facebookAuthCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError err) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_show_Authorization_failed"));
        }

        @Override
        public void onSuccess(Bundle data) {
            ThirdPartyLogin.this.handleFacebookLoginSuccess(data);
        }
    };

    /**
     * Keeps the ids 0, 1, 2, 4 and 10 from localeJson's "channel" array in their given order,
     * including duplicates, and drops the rest; for example, [0, 3, 10, 2, 2] gives [0, 10, 2, 2].
     * Returns null when localeJson is null, and the ids read so far when a JSONException stops the
     * loop; a missing "channel" key gives an empty list.
     */
    public ArrayList<Integer> getAvailableChannels() {
        JSONObject languageData = YHSDKAccount.getAccountInstance().localeJson;
        if (languageData != null) {
            ArrayList<Integer> result = new ArrayList<>();
            try {
                JSONArray channels = languageData.getJSONArray("channel");
                for (int i = 0; i < channels.length(); i++) {
                    // Each element must come back as an Integer; any other type throws
                    // ClassCastException, which the JSONException catch does not take.
                    int channelId = ((Integer) channels.get(i)).intValue();
                    if (channelId == 0 || channelId == 1 || channelId == 2 || channelId == 4 || channelId == 10) {
                        result.add(channelId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    public boolean isAnyChannelLoggedIn() {
        for (boolean state : this.channelStates) {
            if (state) {
                return true;
            }
        }
        return false;
    }

    public void checkGooglePlayAndLogin() {
        if (YHSDKAccount.getAccountInstance().advertisingId != "") {
            loadAccountConfig();
        } else {
            // If fetchGaid fails, only an error is logged, so neither the config load nor
            // auto-login follows.
            YHSDKAccount.getAccountInstance().fetchGaid(new YHSDKAccountCallbackListener() {
                @Override
                public void onFailed(YHSDKAccountError err) {
                    Log.e("yhsdk", "Google Play services missing");
                }

                @Override
                public void onSuccess(Bundle data) {
                    ThirdPartyLogin.this.loadAccountConfig();
                }
            });
        }
    }

    /**
     * Builds a channel 0 login from the phone, area and code held by the account's login helper
     * and sends it with mode 0 to that helper's loginResultCallback, so success lands in
     * PhoneLoginHelper.handlePhoneLoginSuccess. Those fields must be filled before this runs.
     */
    public CallbackListener phoneDataCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            PhoneLoginHelper loginHelper = YHSDKAccount.getAccountInstance().getLoginHelper();
            String phone = loginHelper.phone;
            String code = loginHelper.code;
            String area = loginHelper.areaCode;
            ThirdPartyLogin.this.loginParams = new HashMap<>();
            ThirdPartyLogin.this.loginParams.put("phone", phone);
            ThirdPartyLogin.this.loginParams.put("area", area);
            ThirdPartyLogin.this.loginParams.put("code", code);
            AccountRequests.requestLogin(0, "android", ThirdPartyLogin.this.loginParams, 0, loginHelper.loginResultCallback);
        }
    };

    public CallbackListener autoLoginCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            ThirdPartyLogin.this.autoLogin();
        }
    };

    /**
     * With localeJson already loaded, autoLogin runs at once; otherwise the app info is requested
     * first and autoLoginCallback runs autoLogin afterwards, so both paths end in autoLogin.
     */
    public final void loadAccountConfig() {
        if (YHSDKAccount.getAccountInstance().localeJson != null) {
            autoLogin();
            return;
        }
        AccountRequests.requestAppInfo("android", this.autoLoginCallback);
    }

    public void logout() {
        clearChannelStates();
        // Writing -1 makes the next autoLogin open LoginActivity instead of replaying a login;
        // GUEST_LOGIN_TOKEN is left as is and is only used again once channel 10 is saved as the
        // last channel.
        YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE).edit().putInt("LAST_LOGIN_CHANNEL", -1).putString("LAST_LOGIN_TOKEN", "").apply();
        if (this.logoutCallback != null) {
            Bundle data = new Bundle();
            data.putInt("code", 0);
            data.putString("msg", AccountUtils.getLocalizedString("yh_tip_logout_success"));
            this.logoutCallback.onSuccess(data);
        }
        // selectedChannel is read from the account instance's thirdPartyLogin and is not reset
        // here, so it keeps the last channel. Only channels 2 and 1 have a provider session ended.
        int selectedChannel = YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel;
        if (selectedChannel == 2) {
            try {
                Class.forName("com.facebook.login.LoginManager");
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (selectedChannel == 1) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
                GoogleSignInOptions gso = YHSDKAccount.getAccountInstance().thirdPartyLogin.googleSignInOptions;
                GoogleSignInClient gsc = GoogleSignIn.getClient(this.activity, gso);
                gsc.signOut();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the bind helper's CallbackManager so only this object's manager gets Facebook
     * results. That manager is created once and then reused. Facebook delivers login results only
     * to a manager whose onActivityResult is called.
     */
    public void registerFacebookCallback() {
        try {
            Class.forName("com.facebook.CallbackManager");
            CallbackManager bindCallbackManager = YHSDKAccount.getAccountInstance().getBindHelper().callbackManager;
            if (bindCallbackManager != null) {
                YHSDKAccount.getAccountInstance().getBindHelper().callbackManager = null;
                LoginManager.getInstance().unregisterCallback(bindCallbackManager);
            }
            if (this.callbackManager == null) {
                this.callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(this.callbackManager, this.facebookLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClassName(this.activity, "com.syvifen.account.activity.LoginActivity");
        this.activity.startActivity(intent);
    }

    /**
     * Expects data's "result" to be JSON whose "data" value is parsed again as JSON holding
     * "token"; for example, {"data":"{\"token\":\"t1\"}"} saves t1. Every channel overwrites
     * LAST_LOGIN_CHANNEL and LAST_LOGIN_TOKEN, and channel 10 also writes GUEST_LOGIN_TOKEN in the
     * same apply(). A missing key or bad JSON throws JSONException, which is printed, and then
     * nothing is saved.
     */
    public void saveLoginToken(int loginChannel, Bundle data) {
        try {
            JSONObject jsonObject = new JSONObject(data.getString("result"));
            String loginData = jsonObject.getString("data");
            if (loginData != null) {
                String token = new JSONObject(jsonObject.getString("data")).getString("token");
                SharedPreferences.Editor editor = this.activity.getPreferences(Context.MODE_PRIVATE).edit();
                if (loginChannel == 10) {
                    editor.putString("GUEST_LOGIN_TOKEN", token);
                }
                editor.putInt("LAST_LOGIN_CHANNEL", loginChannel).putString("LAST_LOGIN_TOKEN", token).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public YHSDKAccountCallbackListener guestLoginCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError err) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_failed"));
        }

        @Override
        public void onSuccess(Bundle data) {
            ThirdPartyLogin.this.handleGuestLogin(data);
        }
    };

    /**
     * Once the agreement has been accepted, saves the token, marks channel 10 and shows the login
     * banner. Otherwise it opens the agreement, and when that finishes it requests a new
     * guest login with empty params and mode 1. That response comes back here and is checked
     * again.
     */
    public final void handleGuestLogin(Bundle data) {
        if (YHSDKAccount.getAccountInstance().getServiceHelper().accepted) {
            saveLoginToken(10, data);
            this.selectedChannel = 10;
            setCurrentChannelState(true);
            AccountUtils.showLoginSuccessToast();
            // The extra guest notice is skipped while the user info helper's isVisible is true.
            if (!YHSDKAccount.getAccountInstance().getUserInfoHelper().isVisible) {
                AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_guest"));
            }
            if (this.loginActivity != null && this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                this.loginActivity.finish();
            }
        } else {
            YHSDKAccount.getAccountInstance().getServiceHelper().openUserAgreement(new CallbackListener() {
                @Override
                public void onFinish() {
                    // The guest retry sends an empty parameter map, while the Google and Facebook
                    // retries resend the stored loginParams.
                    ThirdPartyLogin.this.loginParams = new HashMap<>();
                    AccountRequests.requestLogin(10, "android", ThirdPartyLogin.this.loginParams, 1, ThirdPartyLogin.this.guestLoginCallback);
                    if (ThirdPartyLogin.this.loginActivity != null && ThirdPartyLogin.this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                        ThirdPartyLogin.this.loginActivity.finish();
                    }
                }
            });
        }
    }

    public void loginWithFacebook() {
        try {
            // Runs first, so a callbackManager is registered before the dialog opens; a missing
            // Facebook library makes the later Class.forName throw, and the attempt ends in the
            // catch with nothing reported.
            registerFacebookCallback();
            Class.forName("com.facebook.AccessToken");
            AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
            if (fbAccessToken == null || fbAccessToken.isExpired()) {
                YHSDKAccount.getAccountInstance().autoClose = false;
                LoginManager.getInstance().logInWithReadPermissions(this.loginActivity, Arrays.asList("public_profile"));
                return;
            }
            // A cached, unexpired token skips the dialog: the profile is fetched and a channel 2
            // login is sent with mode 0, without starting the loading screen.
            GraphRequest request = GraphRequest.newMeRequest(fbAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user, GraphResponse response) {
                    // Unlike FacebookProfileCallback, a null user still sends the login, with an
                    // empty user_name.
                    String fbUserName = user != null ? user.optString("name") : "";
                    ThirdPartyLogin.this.loginParams = new HashMap<>();
                    ThirdPartyLogin.this.loginParams.put("token", fbAccessToken.getToken());
                    ThirdPartyLogin.this.loginParams.put("user_id", fbAccessToken.getUserId());
                    ThirdPartyLogin.this.loginParams.put("user_name", fbUserName);
                    AccountRequests.requestLogin(2, "android", ThirdPartyLogin.this.loginParams, 0, ThirdPartyLogin.this.facebookAuthCallback);
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a channel id to its server result listener: 0 to the login helper's
     * loginResultCallback, 1 to Google, 2 to Facebook and 10 to guest; 4 and every other id give
     * null.
     */
    public YHSDKAccountCallbackListener getLoginCallback(int c) {
        if (c == 0) {
            return YHSDKAccount.getAccountInstance().getLoginHelper().loginResultCallback;
        }
        if (c == 1) {
            return this.googleLoginCallback;
        }
        if (c == 2) {
            return this.facebookAuthCallback;
        }
        if (c == 4) {
            return null;
        }
        if (c != 10) {
            return null;
        }
        return this.guestLoginCallback;
    }

    public void clearChannelStates() {
        for (int i = 0; i < this.channelStates.length; i++) {
            this.channelStates[i] = false;
        }
    }

    /**
     * getResult(ApiException.class) throws ApiException when sign-in failed. On success the ID
     * token becomes a channel 1 login, sent with mode 0 to googleLoginCallback after the loading
     * screen starts.
     */
    public void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
            GoogleSignInAccount account = task.getResult(ApiException.class);
            this.loginParams = new HashMap<>();
            this.loginParams.put("token", account.getIdToken());
            AccountUtils.startLoadingActivity();
            AccountRequests.requestLogin(1, "android", this.loginParams, 0, this.googleLoginCallback);
        } catch (ApiException e) {
            AccountUtils.dismissLoading();
            Log.w("yhsdk", "googleSignInResult: failed code = " + e.getStatusCode());
            // Only status codes 7 and 16 are passed to authCallback; any other failed code just
            // hides the loading screen and logs.
            if (e.getStatusCode() == 7 || e.getStatusCode() == 16) {
                YHSDKAccountCallbackListener authCallback = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
                if (authCallback != null) {
                    YHSDKAccountError errorInfo = new YHSDKAccountError();
                    errorInfo.setErrorCode(-1);
                    errorInfo.setErrorMessage(AccountUtils.getLocalizedString("yh_tip_login_failed"));
                    authCallback.onFailed(errorInfo);
                }
            }
        } catch (Exception e2) {
            // Any other exception, such as a missing Google library, is only printed, and the
            // loading screen is not dismissed.
            e2.printStackTrace();
        }
    }

    public boolean isChannelLoggedIn(int loginChannel) {
        return this.channelStates[loginChannel];
    }

    public final void handleGoogleLoginSuccess(Bundle data) {
        if (YHSDKAccount.getAccountInstance().getServiceHelper().accepted) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_success"));
            // selectedChannel is set before setCurrentChannelState, which reads it; the token is
            // saved afterwards, whereas the phone handler saves it first.
            this.selectedChannel = 1;
            setCurrentChannelState(true);
            saveLoginToken(1, data);
            AccountUtils.showLoginSuccessToast();
            if (this.loginActivity != null && this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                this.loginActivity.finish();
            }
        } else {
            // The agreement screen keeps this listener; when it finishes, the channel 1 login is
            // resent with mode 1 and the stored loginParams, and its reply re-enters this method
            // through googleLoginCallback to be checked again.
            YHSDKAccount.getAccountInstance().getServiceHelper().openUserAgreement(new CallbackListener() {
                @Override
                public void onFinish() {
                    AccountRequests.requestLogin(1, "android", loginParams, 1, googleLoginCallback);
                    if (ThirdPartyLogin.this.loginActivity != null && ThirdPartyLogin.this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                        ThirdPartyLogin.this.loginActivity.finish();
                    }
                }
            });
        }
    }

    public final void handleFacebookLoginSuccess(Bundle data) {
        if (YHSDKAccount.getAccountInstance().getServiceHelper().accepted) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_success"));
            this.selectedChannel = 2;
            setCurrentChannelState(true);
            saveLoginToken(2, data);
            AccountUtils.showLoginSuccessToast();
            if (this.loginActivity != null && this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                this.loginActivity.finish();
            }
        } else {
            // Resends loginParams from the last attempt, so they must still hold this Facebook
            // token, user_id and user_name; a login on another channel in between would have
            // replaced them.
            YHSDKAccount.getAccountInstance().getServiceHelper().openUserAgreement(new CallbackListener() {
                @Override
                public void onFinish() {
                    AccountRequests.requestLogin(2, "android", loginParams, 1, facebookAuthCallback);
                    if (ThirdPartyLogin.this.loginActivity != null && ThirdPartyLogin.this.loginActivity.getLocalClassName().equals("com.syvifen.account.activity.LoginActivity")) {
                        ThirdPartyLogin.this.loginActivity.finish();
                    }
                }
            });
        }
    }

}
