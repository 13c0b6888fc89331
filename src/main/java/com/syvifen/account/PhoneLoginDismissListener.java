package com.syvifen.account;

import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.callbacklistener.CallbackListener;

public class PhoneLoginDismissListener implements CallbackListener {
    
    public final PhoneLoginActivity activity;

    public PhoneLoginDismissListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        PhoneLoginActivity.startCountryPicker(activity);
    }
}
