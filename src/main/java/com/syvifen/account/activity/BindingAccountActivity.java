/*
 * Shows which sign-in channels the current account is bound to and starts binding for the others:
 * phone is channel 0, Google 1, Facebook 2 and Twitter 4, the same numbers that index bindViews,
 * boundChannels and the TxtState/TxtAccount view names. onCreate registers this screen as the
 * shared loginActivity and bindResultListener as the bind helper's listener, then hides rows of
 * unavailable channels. Phone binding runs through the phone flow and bindCallback's request,
 * Google returns through onActivityResult with request code 1001, and Facebook through the
 * callback managers. Results reach bindResultListener, which saves tokens, notifies the login
 * callback and redraws through updateBindingViews.
 */
package com.syvifen.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.PhoneLoginHelper;
import com.syvifen.account.ThirdPartyLogin;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row views stored at their channel number; onCreate fills only slots 0, 1, 2 and 4, and the
     * length of 20 bounds the channel numbers that can be used.
     */
    public View[] bindViews = new View[20];
    /**
     * Bound flag per channel number, set to true by updateBindingViews from the bind helper's
     * account list and never cleared in this class; each bind method does nothing for a channel
     * already marked.
     */
    public boolean[] boundChannels = new boolean[20];
    public int btnBackId;
    public int btnCloseId;
    public int btnGoogleBindId;
    public int btnFacebookBindId;
    public int btnTwitterBindId;
    public int btnPhoneBindId;
    public GridLayout gridLayout;
    public ConstraintLayout rootLayout;
    public ImageView logoImage;
    public TextView titleText;
    public TextView bindTitle1Text;
    public TextView bindTitle2Text;
    public TextView bindTitle4Text;
    public TextView bindTitle0Text;
    public Map<String, Object> bindParams;

    /**
     * Runs when the phone flow finishes in bind mode: marks the bind type as phone (0), reads the
     * last login token from the host activity's private preferences, defaulting to empty, and
     * sends a channel-0 bind request with the phone, area code and verification code held by the
     * phone login helper. The answer goes to bindResultListener.
     */
    public CallbackListener bindCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            YHSDKAccount.getAccountInstance().getBindHelper().loginType = 0;
            Activity activity = YHSDKAccount.getInstance().getContext();
            String token = activity.getPreferences(Context.MODE_PRIVATE).getString("LAST_LOGIN_TOKEN", "");
            bindParams = new HashMap<>();
            PhoneLoginHelper phoneLoginHelper = YHSDKAccount.getAccountInstance().getLoginHelper();
            bindParams.put("phone", phoneLoginHelper.phone);
            bindParams.put("area", phoneLoginHelper.areaCode);
            bindParams.put("code", phoneLoginHelper.code);
            AccountRequests.requestBind(0, "android", token, bindParams, bindResultListener);
        }
    };

    /**
     * Passed to the phone flow with bindCallback; when invoked it points the shared loginActivity
     * back at this screen.
     */
    public CallbackListener attachCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity = BindingAccountActivity.this;
        }
    };

    public YHSDKAccountCallbackListener bindResultListener = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError yHSDKAccountError) {
            // Error 1208 shows an already-bound tip: phone wording for bind type 0, otherwise the
            // channel's localized name formatted into the channel wording, so type 2 uses
            // yh_details_logintype2. Code -1 shows nothing; any other code shows its mapped
            // message or, when that is empty, the generic bind-failure text.
            int errorCode = yHSDKAccountError.getErrorCode();
            if (1208 == errorCode) {
                int type = YHSDKAccount.getAccountInstance().getBindHelper().loginType;
                String text;
                if (type == 0) {
                    text = AccountUtils.getLocalizedString("yh_tip_bound_phone");
                } else {
                    text = String.format(AccountUtils.getLocalizedString("yh_tip_bound_channel"), AccountUtils.getLocalizedString("yh_details_logintype" + type));
                }
                AccountUtils.showToastOnUiThread(text);
            } else if (-1 != errorCode) {
                String str = AccountUtils.getErrorMessage(errorCode);
                if (str.isEmpty()) {
                    str = AccountUtils.getLocalizedString("yh_tip_bind_failed");
                }
                AccountUtils.showToastOnUiThread(str);
            }
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The toast joins the bound channel's name with the success text; the token is saved
            // under the channel the user is signed in with, and the login callback, if set,
            // receives the same bundle.
            ThirdPartyLogin helper = YHSDKAccount.getAccountInstance().thirdPartyLogin;
            int i = helper.selectedChannel;
            int type = YHSDKAccount.getAccountInstance().getBindHelper().loginType;
            String str = AccountUtils.getLocalizedString("yh_details_logintype" + type) + AccountUtils.getLocalizedString("yh_tip_bind_success");
            AccountUtils.showToastOnUiThread(str);
            helper.saveLoginToken(i, bundle);
            YHSDKAccountCallbackListener loginResultListener = YHSDKAccount.getAccountInstance().getLoginHelper().loginCallback;
            if (loginResultListener != null) {
                loginResultListener.onSuccess(bundle);
            }
            // A guest account (channel 10) switches over to the newly bound channel
            if (10 == i) {
                // Example: a guest on channel 10 binding Google (type 1) has the token saved under
                // 10, then selectedChannel becomes 1, that channel is marked active and the token
                // is saved again under 1.
                helper.selectedChannel = type;
                helper.setCurrentChannelState(true);
                helper.saveLoginToken(type, bundle);
            }
            BindingAccountActivity.this.updateBindingViews();
        }
    };

    public final void openDetailsAndClose() {
        YHSDKAccount.getInstance().showDetails();
        finish();
    }

    public final void closeActivity() {
        finish();
    }

    /**
     * Registers the bind helper's Facebook callback, then starts the read-permission login on the
     * shared loginActivity, which onCreate set to this screen; nothing starts when it is null.
     * autoClose stays false until onActivityResult sets it back to true.
     */
    public final void bindFacebook() {
        if (!this.boundChannels[2]) {
            YHSDKAccount.getAccountInstance().getBindHelper().registerFacebookCallback();
            ThirdPartyLogin helper = YHSDKAccount.getAccountInstance().thirdPartyLogin;
            Activity activity = helper.loginActivity;
            if (activity != null) {
                YHSDKAccount.getAccountInstance().autoClose = false;
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        }
    }

    /**
     * Request code 1001 is the one onActivityResult matches to hand the result to the bind
     * helper's Google handler.
     */
    public final void bindGoogle() {
        if (!this.boundChannels[1]) {
            YHSDKAccount.getAccountInstance().thirdPartyLogin.startGoogleSignInFromLogin(1001);
        }
    }

    /**
     * Opens the phone flow in bind mode with the bind title; bindCallback sends the bind request
     * when that flow finishes.
     */
    public final void bindPhone() {
        if (!this.boundChannels[0]) {
            String text = AccountUtils.getLocalizedString("yh_bind");
            YHSDKAccount.getAccountInstance().getLoginHelper().startPhoneLogin(text, "bind", this.bindCallback, this.attachCallback);
        }
    }

    public final void bindTwitter() {
        if (!this.boundChannels[4]) {
            String text = AccountUtils.getLocalizedString("yh_tip_bind_success");
            AccountUtils.showToastOnUiThread(text);
            updateBindingViews();
        }
    }

    /**
     * Posts the work to the UI thread, so callers such as bindResultListener may invoke it from
     * any thread.
     */
    public final void updateBindingViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First pass resets every available channel to the unbound look: channel 2, for
                // example, resolves TxtState2 and TxtAccount2, gets the go-bind text and colour,
                // and has its account name hidden; null lookups are skipped.
                for (int channel : YHSDKAccount.getAccountInstance().thirdPartyLogin.getAvailableChannels()) {
                    int identifier = BindingAccountActivity.this.getResources().getIdentifier("TxtState" + channel, "id", BindingAccountActivity.this.getPackageName());
                    TextView txtState = BindingAccountActivity.this.findViewById(identifier);
                    if (txtState != null) {
                        txtState.setText(AccountUtils.getLocalizedString("yh_go_bind_account"));
                        txtState.setTextColor(BindingAccountActivity.this.getResources().getColor(BindingAccountActivity.this.getResources().getIdentifier("yh_go_bind_account", "color", BindingAccountActivity.this.getPackageName())));
                    }
                    TextView txtAccount = BindingAccountActivity.this.findViewById(BindingAccountActivity.this.getResources().getIdentifier("TxtAccount" + channel, "id", BindingAccountActivity.this.getPackageName()));
                    if (txtAccount != null) {
                        txtAccount.setVisibility(View.GONE);
                    }
                }
                // Second pass marks each channel in the account list as bound and shows its user
                // name, with the go-unbind label when isBound() is true and the bound label
                // otherwise. A JSONException skips only that entry, and the flag is set even when
                // the channel has no row.
                JSONArray accounts = YHSDKAccount.getAccountInstance().getBindHelper().accountList;
                for (int i = 0; i < accounts.length(); i++) {
                    try {
                        JSONObject infos = accounts.getJSONObject(i);
                        int channel = infos.getInt("channel");
                        String name = infos.getString("user_name");
                        BindingAccountActivity.this.boundChannels[channel] = true;
                        TextView txtState = BindingAccountActivity.this.findViewById(BindingAccountActivity.this.getResources().getIdentifier("TxtState" + channel, "id", BindingAccountActivity.this.getPackageName()));
                        if (txtState != null) {
                            if (YHSDKAccount.getAccountInstance().getBindHelper().isBound()) {
                                txtState.setText(AccountUtils.getLocalizedString("yh_go_unbind_account"));
                                txtState.setTextColor(BindingAccountActivity.this.getResources().getColor(BindingAccountActivity.this.getResources().getIdentifier("yh_go_unbind_account", "color", BindingAccountActivity.this.getPackageName())));
                            } else {
                                txtState.setText(AccountUtils.getLocalizedString("yh_bound_account"));
                                txtState.setTextColor(BindingAccountActivity.this.getResources().getColor(BindingAccountActivity.this.getResources().getIdentifier("yh_bound_account", "color", BindingAccountActivity.this.getPackageName())));
                            }
                            TextView txtAccount = BindingAccountActivity.this.findViewById(BindingAccountActivity.this.getResources().getIdentifier("TxtAccount" + channel, "id", BindingAccountActivity.this.getPackageName()));
                            if (txtAccount != null) {
                                txtAccount.setVisibility(View.VISIBLE);
                                txtAccount.setText(name);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Class.forName throws when the Google sign-in library is absent; that, like any error
        // while reading the task, is printed and ignored.
        if (requestCode == 1001) {
            try {
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                YHSDKAccount.getAccountInstance().getBindHelper().handleGoogleSignIn(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 64206) {
            // Code 64206 goes to exactly one callback manager: the login one when it exists,
            // otherwise the bind helper's; with neither, the result is dropped.
            try {
                Class.forName("com.facebook.CallbackManager");
                CallbackManager loginCallbackManager = YHSDKAccount.getAccountInstance().thirdPartyLogin.callbackManager;
                CallbackManager bindCallbackManager = YHSDKAccount.getAccountInstance().getBindHelper().callbackManager;
                if (loginCallbackManager != null) {
                    loginCallbackManager.onActivityResult(requestCode, resultCode, data);
                } else if (bindCallbackManager != null) {
                    bindCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
            }
        }
        // Runs for every request code, restoring the autoClose flag that bindFacebook clears.
        YHSDKAccount.getAccountInstance().autoClose = true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.btnBackId) {
            openDetailsAndClose();
        } else if (view.getId() == this.btnCloseId) {
            closeActivity();
        } else if (view.getId() == this.btnGoogleBindId) {
            bindGoogle();
        } else if (view.getId() == this.btnFacebookBindId) {
            bindFacebook();
        } else if (view.getId() == this.btnTwitterBindId) {
            bindTwitter();
        } else if (view.getId() == this.btnPhoneBindId) {
            bindPhone();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base call recomputes the scale factor first, so initLayout applies the new value.
        super.onConfigurationChanged(newConfig);
        initLayout(this.rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, views and button ids are looked up by resource name in the app package; any name
        // missing from the layout makes findViewById return null and the following
        // setOnClickListener call throws.
        setContentView(getResources().getIdentifier("yh_activity_account_binding_account", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootLayout = findViewById(getResources().getIdentifier("UIRoot", "id", getPackageName()));
        this.logoImage = findViewById(getResources().getIdentifier("ImgLogo", "id", getPackageName()));
        this.titleText = findViewById(getResources().getIdentifier("TxtTitle", "id", getPackageName()));
        this.bindTitle1Text = findViewById(getResources().getIdentifier("TxtTitleBind1", "id", getPackageName()));
        this.bindTitle2Text = findViewById(getResources().getIdentifier("TxtTitleBind2", "id", getPackageName()));
        this.bindTitle4Text = findViewById(getResources().getIdentifier("TxtTitleBind4", "id", getPackageName()));
        this.bindTitle0Text = findViewById(getResources().getIdentifier("TxtTitleBind0", "id", getPackageName()));
        this.btnBackId = getResources().getIdentifier("BtnBack", "id", getPackageName());
        findViewById(this.btnBackId).setOnClickListener(this);
        this.btnCloseId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(this.btnCloseId).setOnClickListener(this);
        this.btnGoogleBindId = getResources().getIdentifier("BtnGoogleBind", "id", getPackageName());
        findViewById(this.btnGoogleBindId).setOnClickListener(this);
        this.btnFacebookBindId = getResources().getIdentifier("BtnFacebookBind", "id", getPackageName());
        findViewById(this.btnFacebookBindId).setOnClickListener(this);
        this.btnTwitterBindId = getResources().getIdentifier("BtnTwitterBind", "id", getPackageName());
        findViewById(this.btnTwitterBindId).setOnClickListener(this);
        this.btnPhoneBindId = getResources().getIdentifier("BtnPhoneBind", "id", getPackageName());
        findViewById(this.btnPhoneBindId).setOnClickListener(this);
        this.gridLayout = findViewById(getResources().getIdentifier("GridLayout", "id", getPackageName()));
        this.bindViews[1] = findViewById(getResources().getIdentifier("Bind1", "id", getPackageName()));
        this.bindViews[2] = findViewById(getResources().getIdentifier("Bind2", "id", getPackageName()));
        this.bindViews[4] = findViewById(getResources().getIdentifier("Bind4", "id", getPackageName()));
        this.bindViews[0] = findViewById(getResources().getIdentifier("Bind0", "id", getPackageName()));
        this.titleText.setText(AccountUtils.getLocalizedString("yh_details_bind_account"));
        this.bindTitle1Text.setText(AccountUtils.getLocalizedString("yh_details_logintype1"));
        this.bindTitle2Text.setText(AccountUtils.getLocalizedString("yh_details_logintype2"));
        this.bindTitle4Text.setText(AccountUtils.getLocalizedString("yh_details_logintype4"));
        this.bindTitle0Text.setText(AccountUtils.getLocalizedString("yh_details_logintype0"));
        initLayout(this.rootLayout);
        updateBindingViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String logoName = YHSDKAccount.getAccountInstance().logoName;
            if (!"".equals(logoName)) {
                // getDrawable(int) needs Lollipop, hence the version check; the logo is skipped
                // when logoName is empty.
                Drawable logo = getDrawable(getResources().getIdentifier(logoName, "drawable", getPackageName()));
                this.logoImage.setBackground(logo);
            }
        }
        ThirdPartyLogin helper = YHSDKAccount.getAccountInstance().thirdPartyLogin;
        // Registers this screen for the Facebook login and its listener for bind results, which
        // the bind flows started from here rely on.
        helper.loginActivity = this;
        YHSDKAccount.getAccountInstance().getBindHelper().callbackListener = this.bindResultListener;
        ArrayList<Integer> channelList = helper.getAvailableChannels();
        // Remove the bind entries of channels that are not available
        for (int i = 0; i < this.bindViews.length; i++) {
            if (channelList != null) {
                // For each slot i, counts the available channels equal to i that have a row. With
                // available channels [1, 4], slots 0 and 2 count zero and their rows are removed
                // from the grid, while empty slots are skipped. A null channel list keeps every
                // row.
                int count = 0;
                for (int k = 0; k < channelList.size(); k++) {
                    if (this.bindViews[channelList.get(k).intValue()] != null) {
                        if (channelList.get(k).intValue() == i) {
                            count++;
                        }
                    }
                }
                if (count == 0 && this.bindViews[i] != null) {
                    this.gridLayout.removeView(this.bindViews[i]);
                }
            }
        }
    }
}
