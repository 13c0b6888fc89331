/*
 * Starts WebViewActivity by class name from the held activity; the intent carries no extras, and
 * pageType is a plain public field the launch does not read.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Intent;

public class WebViewLauncher {
    public Activity activity;
    public int pageType;

    public WebViewLauncher(Activity activity) {
        this.activity = activity;
    }

    public void openWebView() {
        Intent intent = new Intent();
        intent.setClassName(this.activity, "com.syvifen.account.activity.WebViewActivity");
        this.activity.startActivity(intent);
    }
}
