/*
 * Holds the state of one account screen interaction: the activity it runs in, the login
 * credentials and token, and the text and callbacks for a message with up to two buttons.
 */
package com.syvifen.account;

import android.app.Activity;

import com.syvifen.account.callbacklistener.CallbackListener;

public class AccountSession {

    public String token;
    public Activity activity;
    public String accountName;
    public String password;
    public CallbackListener loginCallback;
    public CallbackListener finishCallback;
    public String content;
    public String firstButtonText;
    public CallbackListener firstButtonListener;
    public String secondButtonText;
    public CallbackListener secondButtonListener;

    public AccountSession(Activity activity) {
        this.activity = activity;
    }
}
