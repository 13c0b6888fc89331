/*
 * Carries out the Facebook and Google sign-ins that bind an account. On the Facebook path,
 * registerFacebookCallback hooks facebookCallback into LoginManager, a successful login fetches
 * the Graph profile, and GraphUserInfoCallback sends the bind request. On the Google path,
 * handleGoogleSignIn reads the finished task and sends the bind request itself. Both paths put the
 * provider token in loginParams and pass the last stored login token and callbackListener to
 * AccountRequests.requestBind. Facebook cancellations and errors, and Google failures with status
 * 7 or 16, report code -1 to thirdPartyLogin.authCallback.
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHandler {

    public Activity activity;
    /**
     * Receives the bind result on both paths. Nothing here assigns it, so the owner must set it
     * before a sign-in completes.
     */
    public YHSDKAccountCallbackListener callbackListener;
    /**
     * Set to 1 on the Google path and 2 on the Facebook path, just before the token is read.
     */
    public int loginType;
    /**
     * Rebuilt on each successful sign-in. Google puts only token, while Facebook also adds user_id
     * and user_name.
     */
    public Map<String, Object> loginParams;
    /**
     * Created once and kept by registerFacebookCallback, so later calls reuse the same
     * LoginManager registration.
     */
    public CallbackManager callbackManager;
    public JSONArray accountList;
    public FacebookCallback<LoginResult> facebookCallback = new FacebookLoginHandler(this);

    /**
     * Static with an explicit outer reference, which GraphUserInfoCallback reaches as owner.outer
     * to store loginParams.
     */
    public static class FacebookLoginHandler implements FacebookCallback<LoginResult> {
        final SocialLoginHandler outer;

        FacebookLoginHandler(SocialLoginHandler socialLoginHandler) {
            this.outer = socialLoginHandler;
        }

        @Override
        public void onCancel() {
            // Cancel and error take the same path, so the caller cannot tell them apart.
            this.outer.onLoginFailed();
        }

        @Override
        public void onError(FacebookException exception) {
            this.outer.onLoginFailed();
        }


        @Override
        public void onSuccess(LoginResult loginResult) {
            try{

                // Throws when the Facebook SDK classes are missing. The catch below then only
                // logs, and no listener is told.
                Class.forName("com.facebook.AccessToken");
                this.outer.loginType = 2;
                AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphUserInfoCallback(this, accessToken));
                Bundle parameters = new Bundle();
                // Only name is read from the response, in GraphUserInfoCallback.
                parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                request.setParameters(parameters);
                // Returns at once; the profile arrives later in GraphUserInfoCallback.onCompleted.
                request.executeAsync();

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }




    public SocialLoginHandler(Activity activity) {
        this.activity = activity;
    }


    /**
     * Returns true only when the loaded locale config holds a dbind value that reads as boolean
     * true. A missing config, or a dbind that is absent or not readable as a boolean, gives false.
     */
    public boolean isBound(){
        JSONObject locale = YHSDKAccount.getAccountInstance().localeJson;
        if( locale!=null ){
            try {
                return locale.getBoolean("dbind");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unregisters and clears the manager stored on thirdPartyLogin, so that handleLoginResult
     * falls through to the other manager. The own manager is created and registered only once;
     * later calls register nothing.
     */
    public void registerFacebookCallback() {

        try {
            Class.forName("com.facebook.CallbackManager");
            CallbackManager loginCallbackManager = YHSDKAccount.getAccountInstance().thirdPartyLogin.callbackManager;
            if( loginCallbackManager != null )
            {
                YHSDKAccount.getAccountInstance().thirdPartyLogin.callbackManager = null;
                LoginManager.getInstance().unregisterCallback(loginCallbackManager);
            }
            if( this.callbackManager == null ) {
                this.callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(this.callbackManager, this.facebookCallback);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void openBindingActivity(){
        Intent intent = new Intent();
        intent.setClassName(activity,"com.syvifen.account.activity.BindingAccountActivity");
        activity.startActivity(intent);
    }


    public void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        try
        {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
            loginType = 1;
            // Throws ApiException when the sign-in did not succeed, which skips the bind request.
            GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);

            this.loginParams = new HashMap<>();
            this.loginParams.put("token", googleSignInAccount.getIdToken());

            // The stored token comes from the SDK activity's own preferences, and an empty string
            // is sent if none was saved.
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
            String userToken = sp.getString("LAST_LOGIN_TOKEN","");

            AccountRequests.requestBind(this.loginType, "android", userToken, this.loginParams, this.callbackListener);


        } catch (ApiException e) {
            AccountUtils.dismissLoading();
            Log.w("yhsdk", "googleSignInResult: failed code = " + e.getStatusCode());
            // Every ApiException dismisses loading and logs, but only status 7 or 16 reports
            // failure to authCallback; other codes end silently.
            if (e.getStatusCode() == 7 || e.getStatusCode() == 16) {
                YHSDKAccountCallbackListener authCallback = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
                if (authCallback != null) {
                    YHSDKAccountError yhSdkAccountError = new YHSDKAccountError();
                    yhSdkAccountError.setErrorCode(-1);
                    yhSdkAccountError.setErrorMessage(AccountUtils.getLocalizedString("yh_tip_login_failed"));
                    authCallback.onFailed(yhSdkAccountError);
                }
            }
        } 
        catch(ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Ends the Google or Facebook bind this handler started, giving back autoClose as
     * BindingAccountActivity.onActivityResult does. loginType stays: the bind result reads it.
     */
    public void finishBind() {
        YHSDKAccount.getAccountInstance().autoClose = true;
    }

    /**
     * Shared failure path. Loading is dismissed before the toast is shown, and authCallback, if
     * set, gets code -1 with the localized login-failed text.
     */
    public final void onLoginFailed() {
        AccountUtils.dismissLoading();
        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_show_Authorization_failed"));
        YHSDKAccountCallbackListener authCallback = YHSDKAccount.getAccountInstance().thirdPartyLogin.authCallback;
        if (authCallback != null) {
            YHSDKAccountError error = new YHSDKAccountError();
            error.setErrorCode(-1);
            error.setErrorMessage(AccountUtils.getLocalizedString("yh_tip_login_failed"));
            authCallback.onFailed(error);
        }
    }

}
