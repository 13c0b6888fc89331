/*
 * Shows one web page full-screen in an activity that closes on its close button. onCreate finds
 * the layout and view ids by name at run time and registers this activity as the close button's
 * click listener. It then picks the URL from the page helper's pageType: 2 loads the privacy
 * policy URL, and every other value, 1 included, loads the user agreement URL.
 */
package com.syvifen.account.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syvifen.account.YHSDKAccount;

/**
 * Shows the page that WebViewLauncher.pageType names: 1 the user agreement, 2 the privacy policy.
 * Close goes back to the agreement screen.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public WebView webView;
    /**
     * Resolved in onCreate before the listener is attached, so onClick always compares against a
     * real id.
     */
    public int closeButtonId;

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButtonId) {
            // Only the close button is listened to, so finishing returns to whichever activity
            // started this one.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("yh_activity_account_web_view", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeButtonId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(closeButtonId).setOnClickListener(this);
        webView = (WebView) findViewById(getResources().getIdentifier("WebView", "id", getPackageName()));
        if (YHSDKAccount.getAccountInstance().getPageHelper().pageType == 2) {
            webView.loadUrl(YHSDKAccount.getInstance().getPrivacyPolicyUrl());
        } else {
            webView.loadUrl(YHSDKAccount.getInstance().getUserAgreementUrl());
        }
    }
}
