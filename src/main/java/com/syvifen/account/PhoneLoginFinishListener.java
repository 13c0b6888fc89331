/*
 * Callback that opens the country picker on the given phone login activity when notified, without
 * recording any version.
 */
package com.syvifen.account;

import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.callbacklistener.CallbackListener;

public class PhoneLoginFinishListener implements CallbackListener {
    
    public final PhoneLoginActivity activity;

    public PhoneLoginFinishListener(PhoneLoginActivity activity) { this.activity = activity; }

    @Override
    public void onFinish() {
        activity.openCountryPicker();
    }
}
