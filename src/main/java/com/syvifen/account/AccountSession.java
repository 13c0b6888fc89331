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

    public AccountSession(Activity activity) {
        this.activity = activity;
    }
}
