/*
 * Holds the state of a phone number login and handles its result. startPhoneLogin stores the
 * button text, code type and listeners, then opens PhoneLoginActivity. The server reply comes back
 * through loginResultCallback, which forwards failures to loginCallback and routes success into
 * handlePhoneLoginSuccess. A success is only recorded once the user agreement has been accepted;
 * otherwise the agreement screen opens and the login is sent again after it closes.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginHelper {
    /**
     * Login requests read phone, code and areaCode from the account instance's login helper, so
     * values set on any other PhoneLoginHelper are not sent.
     */
    public String phone;
    public Map<String, Object> loginParams;
    public String code;
    public String areaCode;
    public String loginButtonText;
    public String codeType;
    public Activity activity;
    /**
     * Caller's listener; may be null, and then failures and successes are simply not forwarded to
     * it.
     */
    public YHSDKAccountCallbackListener loginCallback;
    /**
     * Finished by AreaResultListener after a country is picked; null when no phone screen is
     * tracked.
     */
    public Activity phoneLoginActivity;
    public CallbackListener primaryListener;
    public CallbackListener secondaryListener;

    public PhoneLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the login button's text, the code type and the listeners, then starts
     * PhoneLoginActivity by its class name.
     */
    public void startPhoneLogin(String loginButtonText, String codeType, CallbackListener primaryListener, CallbackListener secondaryListener) {
        this.loginButtonText = loginButtonText;
        this.codeType = codeType;
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        Intent intent = new Intent();
        // The target is named as a string, so a missing or renamed activity fails only at runtime
        // with ActivityNotFoundException.
        intent.setClassName(this.activity, "com.syvifen.account.activity.PhoneLoginActivity");
        this.activity.startActivity(intent);
    }

    public YHSDKAccountCallbackListener getLoginCallback() {
        return this.loginCallback;
    }

    public CallbackListener getSecondaryListener() {
        return this.secondaryListener;
    }

    /**
     * Server result listener for channel 0 logins; ThirdPartyLogin also hands it out from
     * getLoginCallback(0) for auto-login and uses it in phoneDataCallback.
     */
    public YHSDKAccountCallbackListener loginResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError err) {
            if (PhoneLoginHelper.this.loginCallback != null) {
                PhoneLoginHelper.this.loginCallback.onFailed(err);
            }
        }

        @Override
        public void onSuccess(Bundle data) {
            PhoneLoginHelper.this.handlePhoneLoginSuccess(data);
        }
    };

    /**
     * Saves the token before marking channel 0. Both the token and the channel are set on the
     * account instance's thirdPartyLogin.
     */
    public final void handlePhoneLoginSuccess(Bundle data) {
        if (YHSDKAccount.getAccountInstance().getServiceHelper().accepted) {
            YHSDKAccount.getAccountInstance().thirdPartyLogin.saveLoginToken(0, data);
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_success"));
            // setCurrentChannelState clears every channel flag and sets only selectedChannel's
            // slot, so the channel must be set to 0 before that call.
            YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel = 0;
            YHSDKAccount.getAccountInstance().thirdPartyLogin.setCurrentChannelState(true);
            AccountUtils.showLoginSuccessToast();
            // Two listeners may be told of success: this object's loginCallback and the one held
            // by the account instance's login helper, when that is another listener.
            if (this.loginCallback != null) {
                this.loginCallback.onSuccess(data);
            }
            YHSDKAccountCallbackListener finalCallback = YHSDKAccount.getAccountInstance().getLoginHelper().getLoginCallback();
            if (finalCallback != null && finalCallback != this.loginCallback) {
                finalCallback.onSuccess(data);
            }
            if (YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity != null && YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity.getLocalClassName().equals("PhoneLoginActivity")) {
                YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity.finish();
            }
        } else {
            // The agreement screen keeps this listener; when it finishes, the login is rebuilt
            // from the login helper's phone, area and code and sent with mode 1 to
            // loginResultCallback, so the reply re-enters this method and is checked again.
            YHSDKAccount.getAccountInstance().getServiceHelper().openUserAgreement(new CallbackListener() {
                @Override
                public void onFinish() {
                    String phone = YHSDKAccount.getAccountInstance().getLoginHelper().phone;
                    String code = YHSDKAccount.getAccountInstance().getLoginHelper().code;
                    String area = YHSDKAccount.getAccountInstance().getLoginHelper().areaCode;
                    PhoneLoginHelper.this.loginParams = new HashMap<>();
                    PhoneLoginHelper.this.loginParams.put("phone", phone);
                    PhoneLoginHelper.this.loginParams.put("area", area);
                    PhoneLoginHelper.this.loginParams.put("code", code);
                    AccountRequests.requestLogin(0, "android", PhoneLoginHelper.this.loginParams, 1, PhoneLoginHelper.this.loginResultCallback);
                    if (YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity != null && YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity.getLocalClassName().equals("PhoneLoginActivity")) {
                        YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity.finish();
                    }
                }
            });
        }
    }
}
