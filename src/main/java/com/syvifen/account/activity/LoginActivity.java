/*
 * Lets the user pick a login method for the shared account instance. onCreate fills three main
 * slots and up to two small "other" slots from thirdPartyLogin.getAvailableChannels(). onClick
 * maps the pressed slot back to a channel type, and handleLoginType starts that channel: phone,
 * Google, Facebook, a Twitter toast, or a guest request. Google and Facebook results return
 * through onActivityResult, which passes them to the shared login and bind helpers. initLayout
 * scales the whole root to the screen and stores the factor in scaleFactor for the other screens.
 */
package com.syvifen.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Login method picker. It has three main slots and two small "other" slots, filled in order from
 * thirdPartyLogin.getAvailableChannels().
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Button ids are resolved by name in onCreate and kept so that onClick can compare them with
     * the clicked view's id.
     */
    public int[] loginButtonIds;
    public int[] otherLoginButtonIds;
    public int closeButtonId;

    public ConstraintLayout rootLayout;
    public ImageView backgroundImage;
    public ImageView logoImage;

    public View[] loginItems;
    public Button[] loginButtons;
    public ImageView[] loginIcons;

    public TextView otherTipText;
    public View otherLoginPanel;
    public Button[] otherLoginButtons;

    // 登录回调
    public CallbackListener loginCallback = new CallbackListener() {
        // Passed to the phone login flow. When that flow finishes and channel 0 still does not
        // report a logged-in state, a new picker is started through the SDK context, because this
        // activity was already finished.
        @Override
        public void onFinish() {
            if (!YHSDKAccount.getAccountInstance().thirdPartyLogin.isChannelLoggedIn(0)) {
                Intent intent = new Intent();
                Activity context = YHSDKAccount.getInstance().getContext();
                intent.setClassName(context, "com.syvifen.account.activity.LoginActivity");
                context.startActivity(intent);
            }
        }
    };

    /**
     * Types that match no branch here, for example 3, do nothing. Type 1 uses request code 1001,
     * the code that onActivityResult checks for the Google result.
     */
    public final void handleLoginType(int type) {
        if (type == 0) {
            // phone
            this.finish();
            // finish() runs before the phone flow starts, so the phone screen replaces this
            // picker. The picker only comes back through loginCallback.
            String title = AccountUtils.getLocalizedString("yh_login_title");
            YHSDKAccount.getAccountInstance().getLoginHelper().startPhoneLogin(title, "login", YHSDKAccount.getAccountInstance().thirdPartyLogin.phoneDataCallback, loginCallback);
        } else if (type == 1) {
            // Google
            YHSDKAccount.getAccountInstance().thirdPartyLogin.startGoogleSignIn(1001);
        } else if (type == 2) {
            // Facebook
            YHSDKAccount.getAccountInstance().thirdPartyLogin.loginWithFacebook();
        } else if (type == 4) {
            // Type 4 shows only a fixed toast and starts no login.
            AccountUtils.showToastOnUiThread("Twitter登录暂未开放");
        } else if (type == 10) {
            // guest
            requestParams = new HashMap<String, Object>();

            SharedPreferences preferences = YHSDKAccount.getInstance().getContext().getPreferences(Activity.MODE_PRIVATE);
            // The guest token is read from this Activity-scoped preferences store, and an empty
            // string counts as "no saved token".
            String savedGuestToken = preferences.getString("GUEST_LOGIN_TOKEN", "");

            // The loading screen is shown before either request. Both requests report to
            // thirdPartyLogin.guestLoginCallback.
            AccountUtils.startLoadingActivity();
            // A saved token goes to requestAutoLogin as user_token. Without one, requestLogin is
            // sent with an empty parameter map, the platform string "android" and login type 10.
            if (!"".equals(savedGuestToken)) {
                requestParams.put("user_token", savedGuestToken);
                AccountRequests.requestAutoLogin(10, "android", requestParams, YHSDKAccount.getAccountInstance().thirdPartyLogin.guestLoginCallback);
            } else {
                AccountRequests.requestLogin(10, "android", requestParams, 0, YHSDKAccount.getAccountInstance().thirdPartyLogin.guestLoginCallback);
            }
        }
    }

    /**
     * Replaced with a new map on each guest click and used only by the guest branch of
     * handleLoginType.
     */
    public Map<String, Object> requestParams;

    public final void closeScreen() {
        finish();
    }

    @Override
    public void initLayout(View view) {
        // The scale fits the background image to the screen. In landscape, heightPixels 1080 with
        // a background height of 600 gives 1080 × 0.8 / 600 = 1.44. In portrait, widthPixels 1080
        // with a background width of 900 gives 1080 × 0.95 / 900 = 1.14. An undefined orientation
        // keeps 1.0.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;
        float scale;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale = metrics.heightPixels * 0.8F / backgroundImage.getLayoutParams().height;
        } else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            scale = 1.0F;
        } else {
            scale = metrics.widthPixels * 0.95F / backgroundImage.getLayoutParams().width;
        }
        // Stored on the shared account instance, so other screens can read the factor last
        // computed here.
        YHSDKAccount.getAccountInstance().scaleFactor = scale;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == closeButtonId) {
            closeScreen();
        } else {
            // Main slot i maps to list index i, and other slot i maps to index i + 3. Slots past
            // the end of the list, or all slots while there is no list, are ignored.
            ArrayList<Integer> loginTypeList = YHSDKAccount.getAccountInstance().thirdPartyLogin.getAvailableChannels();
            // Without a channel list, no slot click does anything, but the close button above
            // still works.
            if (loginTypeList == null) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                if (view.getId() == loginButtonIds[i] && i < loginTypeList.size()) {
                    handleLoginType(loginTypeList.get(i));
                }
            }

            for (int i = 0; i < 2; i++) {
                // The other slots hold list indices 3 and 4. With 4 channels, 4 − 3 = 1, so only
                // other slot 0 responds. With 2 channels the bound is −1, so neither slot
                // responds.
                if (view.getId() == otherLoginButtonIds[i] && i < loginTypeList.size() - 3) {
                    handleLoginType(loginTypeList.get(i + 3));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The scale is recomputed after rotation because it depends on the current orientation and
        // display size.
        initLayout(rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("yh_activity_account_login", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The close button's view is never stored. Only its id is kept, because onClick compares
        // ids.
        closeButtonId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(closeButtonId).setOnClickListener(this);
        rootLayout = (ConstraintLayout) findViewById(getResources().getIdentifier("UIRoot", "id", getPackageName()));
        backgroundImage = (ImageView) findViewById(getResources().getIdentifier("ImgBg", "id", getPackageName()));
        logoImage = (ImageView) findViewById(getResources().getIdentifier("ImgLogo", "id", getPackageName()));

        loginItems = new View[3];
        loginButtonIds = new int[3];
        loginButtons = new Button[3];
        loginIcons = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            loginItems[i] = findViewById(getResources().getIdentifier("Login" + i, "id", getPackageName()));
            loginButtonIds[i] = getResources().getIdentifier("BtnLogin" + i, "id", getPackageName());
            loginButtons[i] = (Button) findViewById(loginButtonIds[i]);
            loginButtons[i].setOnClickListener(this);
            loginIcons[i] = (ImageView) findViewById(getResources().getIdentifier("ImgIcon" + i, "id", getPackageName()));
        }

        otherTipText = (TextView) findViewById(getResources().getIdentifier("TxtOtherTip", "id", getPackageName()));
        otherLoginPanel = findViewById(getResources().getIdentifier("PanelOtherLogin", "id", getPackageName()));
        otherLoginButtonIds = new int[2];
        otherLoginButtons = new Button[2];
        for (int i = 0; i < 2; i++) {
            otherLoginButtonIds[i] = getResources().getIdentifier("BtnOtherLogin" + i, "id", getPackageName());
            otherLoginButtons[i] = (Button) findViewById(otherLoginButtonIds[i]);
            otherLoginButtons[i].setOnClickListener(this);
        }

        initLayout(rootLayout);

        String string = AccountUtils.getLocalizedString("yh_details_logintype_other");
        otherTipText.setText(string);

        // Activity.getDrawable(int) exists only from API 21, so on older devices the logo and the
        // button images keep their layout defaults. An empty logoName skips the logo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String logo = YHSDKAccount.getAccountInstance().logoName;
            if (!"".equals(logo)) {
                Drawable drawable = getDrawable(getResources().getIdentifier(logo, "drawable", getPackageName()));
                logoImage.setBackground(drawable);
            }

        }

        // Registers this screen as thirdPartyLogin.loginActivity before the buttons are filled.
        YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity = this;
        // A null list leaves every slot, and the other panel, as the layout declares them.
        ArrayList<Integer> loginTypeList = YHSDKAccount.getAccountInstance().thirdPartyLogin.getAvailableChannels();
        if (loginTypeList != null) {
            // With more than three channels, all three main slots show indices 0 to 2 and the
            // other panel is shown. With 5 channels both other buttons show indices 3 and 4. With
            // 4 channels the second other button is GONE. Entries beyond index 4 get no slot.
            if (loginTypeList.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    loginItems[i].setVisibility(View.VISIBLE);
                    // The label key is yh_details_logintype followed by the channel number, for
                    // example yh_details_logintype2. Type 0 is then replaced by the phone key.
                    string = AccountUtils.getLocalizedString("yh_details_logintype" + loginTypeList.get(i));
                    if (loginTypeList.get(i) == 0) {
                        string = AccountUtils.getLocalizedString("yh_details_logintype_phone");
                    }
                    loginButtons[i].setText(string);

                    // Button and icon drawables are found by name from the channel number, so the
                    // host package needs one of each for every channel it lists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Drawable drawable = getDrawable(
                                getResources().getIdentifier("yh_account_login_btn_" + loginTypeList.get(i), "drawable", getPackageName()));
                        loginButtons[i].setBackground(drawable);

                        drawable =
                                getDrawable(getResources().getIdentifier("yh_account_login_icon_" + loginTypeList.get(i), "drawable", getPackageName()));
                        loginIcons[i].setBackground(drawable);
                    }
                }
                otherLoginPanel.setVisibility(View.VISIBLE);
                for (int i = 0; i < 2; i++) {
                    // Other slot i shows index i + 3 only when that index exists, and uses the
                    // yh_account_other_login_icon_ drawable family.
                    if (i + 3 < loginTypeList.size()) {
                        otherLoginButtons[i].setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Drawable drawable = getDrawable(getResources().getIdentifier("yh_account_other_login_icon_" + loginTypeList.get(i + 3), "drawable",
                                    getPackageName()));
                            otherLoginButtons[i].setBackground(drawable);
                        }
                    } else {
                        otherLoginButtons[i].setVisibility(View.GONE);
                    }
                }

            } else {
                // With three or fewer channels the other panel is hidden and any main slot past
                // the list's end is GONE. For example, 2 channels hide the third slot.
                otherLoginPanel.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    if (i < loginTypeList.size()) {
                        loginItems[i].setVisibility(View.VISIBLE);
                        string = AccountUtils.getLocalizedString("yh_details_logintype" + loginTypeList.get(i));
                        if (loginTypeList.get(i) == 0) {
                            string = AccountUtils.getLocalizedString("yh_details_logintype_phone");
                        }
                        loginButtons[i].setText(string);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Drawable drawable = getDrawable(
                                    getResources().getIdentifier("yh_account_login_btn_" + loginTypeList.get(i), "drawable", getPackageName()));
                            loginButtons[i].setBackground(drawable);

                            drawable =
                                    getDrawable(getResources().getIdentifier("yh_account_login_icon_" + loginTypeList.get(i), "drawable", getPackageName()));
                            loginIcons[i].setBackground(drawable);
                        }

                    } else {
                        loginItems[i].setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1001 is the request code that handleLoginType passes to startGoogleSignIn.
        if (requestCode == 1001) {
            // Google sign-in result
            try {
                // If the Google sign-in classes cannot be loaded, the exception is caught and
                // printed, the result is dropped and the picker stays open. The same check guards
                // the Facebook branch.
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                YHSDKAccount.getAccountInstance().thirdPartyLogin.handleGoogleSignInResult(task);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 64206) {
            // Facebook login result
            try {
                Class.forName("com.facebook.CallbackManager");
                CallbackManager loginCallbackManager = YHSDKAccount.getAccountInstance().thirdPartyLogin.callbackManager;
                CallbackManager bindCallbackManager = YHSDKAccount.getAccountInstance().getBindHelper().callbackManager;
                // The login CallbackManager takes the result first. The bind helper's manager is
                // used only when the login manager is null. If both are null, the screen still
                // finishes.
                if (loginCallbackManager != null) {
                    loginCallbackManager.onActivityResult(requestCode, resultCode, intent);

                } else if (bindCallbackManager != null) {
                    bindCallbackManager.onActivityResult(requestCode, resultCode, intent);
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set after every result, whatever the request code and whether or not the branch above
        // threw.
        YHSDKAccount.getAccountInstance().autoClose = true;
    }
}
