package com.syvifen.account.activity;

import android.os.Bundle;

import com.syvifen.account.AccountUtils;

/**
 * Full-screen loading indicator. It records itself as AccountUtils.currentActivity.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("yh_activity_account_loading", "layout", getPackageName()));
        AccountUtils.currentActivity = this;

        // closes the loading screen with a timeout tip if it is still showing after 15 seconds
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15000L);
                    // The flag is cleared first, so the timeout toast appears at most once per
                    // loading run. If this run already ended, the thread just exits.
                    if (AccountUtils.loading && AccountUtils.currentActivity == LoadingActivity.this) {
                        AccountUtils.loading = false;
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_network_time_out"));
                        AccountUtils.dismissLoading();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
