/*
 * When notified, finishes the stored activity and then ends the whole process with System.exit(0),
 * so nothing after onFinish runs.
 */
package com.syvifen.account;

import android.app.Activity;

import com.syvifen.account.activity.BaseActivity;
import com.syvifen.account.callbacklistener.CallbackListener;

public class ExitOnFinishListener implements CallbackListener {
    public final Activity activity;

    public ExitOnFinishListener(BaseActivity baseActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
        System.exit(0);
    }
}
