/*
 * Opens UserAgreementActivity and stores the listener to run when it ends. The login handlers read
 * accepted to decide whether a result is kept or the agreement is shown first.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Intent;

import com.syvifen.account.callbacklistener.CallbackListener;

public class UserAgreementLauncher {
    public Activity activity;
    public boolean accepted;
    public CallbackListener agreementCallback;

    public UserAgreementLauncher(Activity activity) {
        this.activity = activity;
    }

    public void openUserAgreement(CallbackListener listener) {
        this.agreementCallback = listener;
        Intent intent = new Intent();
        intent.setClassName(this.activity, "com.syvifen.account.activity.UserAgreementActivity");
        this.activity.startActivity(intent);
    }
}
