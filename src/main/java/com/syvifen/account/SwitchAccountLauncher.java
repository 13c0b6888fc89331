/*
 * Opens SwitchAccountActivity from the held activity with an explicit class-name intent that
 * carries no extras.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Intent;

public class SwitchAccountLauncher {
    public Activity activity;

    public SwitchAccountLauncher(Activity activity) {
        this.activity = activity;
    }

    public void openSwitchAccount() {
        Intent intent = new Intent();
        intent.setClassName(this.activity, "com.syvifen.account.activity.SwitchAccountActivity");
        this.activity.startActivity(intent);
    }
}
