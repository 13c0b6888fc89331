/*
 * Shows the signed-in account's channel icon, user name and ID, a tip for guests who have not
 * bound an account, and buttons to open binding, switch account, log out or close. Each action
 * hands off to the account manager's helpers and finishes this screen. Logout first asks for
 * confirmation, and logoutCallback does the work when the dialog finishes. onCreate and
 * onConfigurationChanged both scale the root through initLayout.
 */
package com.syvifen.account.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvifen.account.AccountManager;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.SwitchAccountLauncher;
import com.syvifen.account.ThirdPartyLogin;
import com.syvifen.account.ViewLookup;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {

    public View bindIcon;
    public TextView bindDesc;
    public TextView switchDesc;
    public TextView logoutDesc;
    public ConstraintLayout rootLayout;
    public ImageView logoImage;
    public int closeButtonId;
    public int bindingButtonId;
    public int switchButtonId;
    public int logoutButtonId;
    /**
     * Logs out through the third-party login helper, immediately runs its Google Play check and
     * login again, then closes this screen.
     */
    public CallbackListener logoutCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            ThirdPartyLogin helper = YHSDKAccount.getAccountInstance().thirdPartyLogin;
            helper.logout();
            helper.checkGooglePlayAndLogin();
            DetailsActivity.this.finish();
        }
    };

    /**
     * Opens the binding screen through the bind helper and finishes; that screen's back button
     * reopens details through the SDK.
     */
    public final void closeAndRefreshAccount() {
        YHSDKAccount.getAccountInstance().getBindHelper().openBindingActivity();
        finish();
    }

    public final void switchAccount() {
        AccountManager accountManager = YHSDKAccount.getAccountInstance();
        // Creates the switch-account launcher on first use from the manager's activity and stores
        // it on the manager, so later calls reuse the same instance.
        if (accountManager.sessionHelper == null) {
            accountManager.sessionHelper = new SwitchAccountLauncher(accountManager.activity);
        }
        accountManager.sessionHelper.openSwitchAccount();
        finish();
    }

    public final void closePage() {
        finish();
    }

    public final void confirmLogout() {
        String text = AccountUtils.getLocalizedString("yh_dialog_content_logout_account");
        // Confirmation dialog with the logout text; logoutCallback runs when it finishes.
        YHSDKAccount.getAccountInstance().showDialog(text, "", null, "", this.logoutCallback);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.closeButtonId) {
            closePage();
        } else if (view.getId() == this.bindingButtonId) {
            closeAndRefreshAccount();
        } else if (view.getId() == this.switchButtonId) {
            switchAccount();
        } else if (view.getId() == this.logoutButtonId) {
            confirmLogout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base call recomputes the scale first, so initLayout applies the new value.
        super.onConfigurationChanged(newConfig);
        initLayout(this.rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("yh_activity_account_details", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views are resolved by name through ViewLookup and cast to the types the layout must
        // contain; button ids are kept so onClick can match them.
        this.rootLayout = (ConstraintLayout) ViewLookup.findViewByName(this, getResources(), "UIRoot", "id");
        this.logoImage = (ImageView) ViewLookup.findViewByName(this, getResources(), "ImgLogo", "id");
        this.bindDesc = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtBindDes", "id");
        this.switchDesc = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtSwitchDes", "id");
        this.logoutDesc = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtLogoutDes", "id");
        this.closeButtonId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(this.closeButtonId).setOnClickListener(this);
        this.bindingButtonId = getResources().getIdentifier("BtnBindingAccount", "id", getPackageName());
        findViewById(this.bindingButtonId).setOnClickListener(this);
        this.switchButtonId = getResources().getIdentifier("BtnSwitchAccount", "id", getPackageName());
        findViewById(this.switchButtonId).setOnClickListener(this);
        this.bindIcon = ViewLookup.findViewByName(this, getResources(), "Bind", "id");
        this.logoutButtonId = getResources().getIdentifier("BtnLogout", "id", getPackageName());
        findViewById(this.logoutButtonId).setOnClickListener(this);
        this.bindDesc.setText(AccountUtils.getLocalizedString("yh_details_bind_account"));
        this.switchDesc.setText(AccountUtils.getLocalizedString("yh_details_switch_account"));
        this.logoutDesc.setText(AccountUtils.getLocalizedString("yh_details_logout"));
        initLayout(this.rootLayout);
        // The guest tip shows only when channel 10 is logged in and the user info is not marked
        // bound; otherwise it is hidden with INVISIBLE, so its space stays reserved.
        boolean guestLoggedIn = YHSDKAccount.getAccountInstance().thirdPartyLogin.isChannelLoggedIn(10);
        boolean guestBound = YHSDKAccount.getAccountInstance().getUserInfoHelper().bound;
        ImageView guest = (ImageView) ViewLookup.findViewByName(this, getResources(), "ImgGuestTip", "id");
        TextView note = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtGuestTip", "id");
        if (guestLoggedIn && !guestBound) {
            guest.setVisibility(View.VISIBLE);
            note.setVisibility(View.VISIBLE);
            note.setText(AccountUtils.getLocalizedString("yh_tip_guest_unbind_tip"));
        } else {
            guest.setVisibility(View.INVISIBLE);
            note.setVisibility(View.INVISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String logoName = YHSDKAccount.getAccountInstance().logoName;
            if (!"".equals(logoName)) {
                // getDrawable(int) needs Lollipop, hence the version check.
                Drawable logo = getDrawable(getResources().getIdentifier(logoName, "drawable", getPackageName()));
                this.logoImage.setBackground(logo);
            }
        }
        // The icon resource is named after the selected channel, so channel 2 loads
        // yh_account_other_login_icon_2.
        int channel = YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel;
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable icon = getDrawable(getResources().getIdentifier("yh_account_other_login_icon_" + channel, "drawable", getPackageName()));
            ((ImageView) ViewLookup.findViewByName(this, getResources(), "ImgChannel", "id")).setBackground(icon);
        }
        // Guests show the localized guest label and always get the bind entry. Other channels show
        // the stored user name, and the bind entry follows the boolean bm in localeJson. It stays
        // as the layout sets it when localeJson is null or when bm is missing or not a boolean.
        if (10 == channel) {
            name = AccountUtils.getLocalizedString("yh_details_logintype10");
            this.bindIcon.setVisibility(View.VISIBLE);
        } else {
            name = YHSDKAccount.getAccountInstance().getUserInfoHelper().getUserName();
            JSONObject localeJson = YHSDKAccount.getAccountInstance().localeJson;
            if (localeJson != null) {
                try {
                    boolean bindEnabled = localeJson.getBoolean("bm");
                    if (bindEnabled) {
                        this.bindIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.bindIcon.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ((TextView) ViewLookup.findViewByName(this, getResources(), "TxtUserName", "id")).setText(name);
        ((TextView) ViewLookup.findViewByName(this, getResources(), "TxtUserID", "id")).setText("ID: " + YHSDKAccount.getAccountInstance().getUserInfoHelper().userId);
    }

}
