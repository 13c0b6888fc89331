/*
 * Static entry point of the account SDK. One YHSDKAccount, one AccountManager and the current
 * Activity live in static fields. setLoginCallback, setLogoutCallback, login and setLogoImage
 * create whichever of the first two is missing before acting. registerApp stores key, id and mode
 * on AccountRequests. isLogin, logout, showDetails, getAccountInfo and the two URL getters read
 * the manager field directly, so registerApp or another creating call must come first.
 * handleLoginResult routes activity results to Google or Facebook handling.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;

import org.json.JSONException;

public class YHSDKAccount {
    /**
     * Shared manager. Each lazy creator passes its own activity, so the first caller decides which
     * activity the manager is built with.
     */
    public static AccountManager mYHSDKAccountInstance;
    public static YHSDKAccount mYHSDKAccount;
    /**
     * Current activity, overwritten by every constructor call and by onAccountResume. getContext
     * and lazy creation use it.
     */
    public static Activity mActivity;

    /**
     * Lazily creates the manager from mActivity, which is still null if no activity has been set
     * yet.
     */
    public static AccountManager getAccountInstance(){
        if(mYHSDKAccountInstance == null){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }

        return mYHSDKAccountInstance;
    }

    public Activity getContext(){
        return mActivity;
    }

    /**
     * The activity argument is used only when the manager does not exist yet; an existing manager
     * keeps its own.
     */
    public static void getDeviceId(Activity activity, YHSDKAccountCallbackListener listener){
        if(mYHSDKAccountInstance == null){
            mYHSDKAccountInstance = new AccountManager(activity);
        }

        mYHSDKAccountInstance.fetchDeviceId(listener);
    }

    public static void getGAID(Activity activity, YHSDKAccountCallbackListener listener){
        if(mYHSDKAccountInstance == null){
            mYHSDKAccountInstance = new AccountManager(activity);
        }

        mYHSDKAccountInstance.fetchGaid(listener);
    }

    /**
     * Null until registerApp or a constructor has run.
     */
    public static YHSDKAccount getInstance(){
        return mYHSDKAccount;
    }

    /**
     * Also makes this activity the SDK's current one. The relaunch happens only while appRunning
     * is false and autoClose is true, and appRunning is set first, so later resumes skip it. An
     * empty lastActivityName or a failed start leaves nothing reopened.
     */
    public static void onAccountResume(Activity activity){
        mActivity = activity;
        if(mYHSDKAccountInstance == null){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }

        if(!mYHSDKAccountInstance.appRunning && mYHSDKAccountInstance.autoClose) {
            mYHSDKAccountInstance.appRunning = true;
            try {
                if (!"".equals(mYHSDKAccountInstance.lastActivityName)) {

                    Intent appIntent = new Intent();

                    appIntent.setClassName(mYHSDKAccountInstance.activity, mYHSDKAccountInstance.lastActivityName);

                    mYHSDKAccountInstance.activity.startActivity(appIntent);
                    mYHSDKAccountInstance.autoClose = true;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as the four-argument form with modeType Online.
     */
    public static YHSDKAccount registerApp(Activity activity, String appKey, String appID){
        return YHSDKAccount.registerApp(activity, appKey, appID, "Online");
    }

    /**
     * Singletons are created only on the first call. A later call ignores its activity and just
     * overwrites the three static request settings, which every later request shares. Because the
     * constructor may already create the manager, the second check covers a YHSDKAccount that
     * existed without one.
     */
    public static YHSDKAccount registerApp(Activity activity, String appKey, String appID, String modeType){
        if( mYHSDKAccount == null ){
            mYHSDKAccount = new YHSDKAccount(activity);
        }
        if( mYHSDKAccountInstance==null ){
            mYHSDKAccountInstance = new AccountManager(activity);
        }

        AccountRequests.appKey = appKey;
        AccountRequests.appId = appID;
        AccountRequests.modeType = modeType;
        return mYHSDKAccount;
    }

    /**
     * Assigns the static mActivity, so creating any instance repoints the whole SDK at this
     * activity. It also starts a GAID fetch with no listener, which may create the manager and
     * its config fetch; that fetch's answer reads getInstance(), so this instance is set first.
     */
    public YHSDKAccount(Activity context) {
        mYHSDKAccount = this;
        mActivity = context;
        YHSDKAccount.getGAID(mActivity,null);
    }

    public void handleLoginResult(int requestCode, int resultCode, Intent data){
        // A 1001 result becomes a Google sign-in task for thirdPartyLogin, which must already
        // exist. Any exception, including a missing helper, is only logged.
        if( requestCode == 1001){
            try{
                // Fails when the Google sign-in library is not bundled
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                getAccountInstance().thirdPartyLogin.handleGoogleSignInResult(task);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if (requestCode == 64206) {

            try{
                // Fails when the Facebook SDK is not bundled
                Class.forName("com.facebook.CallbackManager");
                CallbackManager loginCallbackManager = getAccountInstance().thirdPartyLogin.callbackManager;
                CallbackManager bindCallbackManager = getAccountInstance().getBindHelper().callbackManager;
                // Only one manager receives the result. The one on thirdPartyLogin takes
                // precedence over the bind helper's.
                if( loginCallbackManager != null )
                {
                    loginCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
                else if( bindCallbackManager != null)
                {
                    bindCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * thirdPartyLogin is created in setLoginCallback or setLogoutCallback, so one of those must
     * have run first.
     */
    public boolean isLogin(){
        return mYHSDKAccountInstance.thirdPartyLogin.isAnyChannelLoggedIn();
    }

    /**
     * Collects aid from the user info helper, channel from the selected login channel, token from
     * the LAST_LOGIN_TOKEN preference and gameInfo from the locale config. token and gameInfo fall
     * back to empty strings when absent.
     */
    public Bundle getAccountInfo(){
        AccountManager instance = mYHSDKAccountInstance;
        SharedPreferences sp = instance.activity.getPreferences(Context.MODE_PRIVATE);
        String userToken;
        String userId = getAccountInstance().getUserInfoHelper().userId;
        String gameInfo = "";
        int userChannel = getAccountInstance().thirdPartyLogin.selectedChannel;
        userToken = sp.getString("LAST_LOGIN_TOKEN","");
        if( instance.localeJson!=null ){
            try {
                gameInfo = instance.localeJson.getString("game_info");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle result = new Bundle();
        result.putString("aid",userId);
        result.putInt("channel",userChannel);
        result.putString("token",userToken);
        result.putString("gameInfo",gameInfo);
        return result;
    }

    /**
     * Creates whatever is missing, then replaces authCallback. Only the last listener set receives
     * login results and the failure reports from SocialLoginHandler.
     */
    public YHSDKAccount setLoginCallback(YHSDKAccountCallbackListener callback) {
        if( mYHSDKAccount == null ){
            mYHSDKAccount = new YHSDKAccount(mActivity);
        }
        if( mYHSDKAccountInstance == null ){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }
        if( mYHSDKAccountInstance.thirdPartyLogin == null ){
            mYHSDKAccountInstance.thirdPartyLogin = new ThirdPartyLogin(mYHSDKAccountInstance.activity);
        }

        mYHSDKAccountInstance.thirdPartyLogin.authCallback = callback;
        return mYHSDKAccount;
    }

    /**
     * Mirror of setLoginCallback that fills logoutCallback instead.
     */
    public YHSDKAccount setLogoutCallback(YHSDKAccountCallbackListener callback) {

        if( mYHSDKAccount == null ){
            mYHSDKAccount = new YHSDKAccount(mActivity);
        }
        if( mYHSDKAccountInstance == null ){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }

        if( mYHSDKAccountInstance.thirdPartyLogin == null ){
            mYHSDKAccountInstance.thirdPartyLogin = new ThirdPartyLogin(mYHSDKAccountInstance.activity);
        }

        mYHSDKAccountInstance.thirdPartyLogin.logoutCallback = callback;
        return mYHSDKAccount;
    }

    /**
     * Returns the locale config's user_agreement value, or an empty string when the config is not
     * loaded or the key is missing.
     */
    public String getUserAgreementUrl(){
        if( mYHSDKAccountInstance.localeJson != null ){
            try {
                return mYHSDKAccountInstance.localeJson.getString("user_agreement");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same lookup for privacy_policy.
     */
    public String getPrivacyPolicyUrl(){
        if( mYHSDKAccountInstance.localeJson != null ){
            try {
                return mYHSDKAccountInstance.localeJson.getString("privacy_policy");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Creates any missing singletons, then hands the flow to AccountManager.login.
     */
    public YHSDKAccount login() {
        if( mYHSDKAccount == null ){
            mYHSDKAccount = new YHSDKAccount(mActivity);
        }

        if( mYHSDKAccountInstance == null ){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }

        mYHSDKAccountInstance.login();
        return mYHSDKAccount;
    }

    /**
     * Unlike login, creates nothing, so the manager must already exist.
     */
    public void logout() {
        mYHSDKAccountInstance.logout();
    }

    /**
     * The details launcher is created once with the manager's activity and reused on later calls.
     */
    public void showDetails() {
        AccountManager instance = mYHSDKAccountInstance;
        if (instance.userInfoHelper == null) {
            instance.userInfoHelper = new AccountDetailsLauncher(instance.activity);
        }

        instance.userInfoHelper.showDetails();
    }

    /**
     * Only records the resource name on the manager; nothing is loaded here.
     */
    public YHSDKAccount setLogoImage(String resName) {
        if( mYHSDKAccount == null ){
            mYHSDKAccount = new YHSDKAccount(mActivity);
        }

        if( mYHSDKAccountInstance == null ){
            mYHSDKAccountInstance = new AccountManager(mActivity);
        }

        mYHSDKAccountInstance.logoName = resName;
        return mYHSDKAccount;
    }
}
