/*
 * Lets the user leave the current account and sign in through another channel: phone (0), Google
 * (1), Facebook (2), Twitter (4) or guest (10). onCreate binds views by resource name and removes
 * the rows of channels that getAvailableChannels does not list. It also removes the guest row when
 * the selected channel is already 10. Each channel button opens a dialog, and that dialog's
 * callback checks LAST_LOGIN_TOKEN. With a saved token the callback runs the switch itself;
 * otherwise it calls the matching result listener's onSuccess(null), which runs nearly the same
 * steps. On every switch path logoutAndClear runs before the new channel's login request or SDK
 * call.
 */
package com.syvifen.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.PhoneLoginHelper;
import com.syvifen.account.ViewLookup;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request body for guest login. It is rebuilt on each guest switch, so a user_token from an
     * earlier attempt does not carry over. completeGuestLogin reuses whatever it holds when it
     * retries after the agreement.
     */
    public Map<String, Object> loginParams;
    /**
     * Set at the end of onCreate from isChannelLoggedIn(10). It picks which of the two localized
     * titles the five switch dialogs show.
     */
    public boolean isGuestAccount;

    /**
     * Passed to initLayout both in onCreate and on every configuration change.
     */
    public ConstraintLayout rootLayout;
    public TextView titleView;
    public ImageView logoImageView;
    /**
     * These ids are resolved by name in onCreate, and onClick compares clicked view ids against
     * them, so they must be set before any click arrives.
     */
    public int backButtonId;
    public int closeButtonId;
    public int googleLoginButtonId;
    public int facebookLoginButtonId;
    public int twitterLoginButtonId;
    public int phoneLoginButtonId;
    public int guestLoginButtonId;
    /**
     * These description labels are filled in onCreate with "yh_details_logintype" plus the channel
     * number.
     */
    public TextView googleDescView;
    public TextView facebookDescView;
    public TextView twitterDescView;
    public TextView phoneDescView;
    public TextView guestDescView;
    /**
     * Indexed by channel number, so any channel from getAvailableChannels must be in 0..19. Slots without
     * a button stay null and are skipped by every loop over the array.
     */
    public Button[] loginButtons = new Button[20];

    /**
     * Clears thirdPartyLogin's login and stores channel -1 with an empty token, then signs out of the
     * platform SDK for channel 1 (Google) or 2 (Facebook). Other channels only get the local
     * reset.
     */
    public final void logoutAndClear(){
        // Channel state is cleared first, then the stored login is reset. Only after both steps is
        // selectedChannel read to choose which platform to sign out of, so callers that change
        // selectedChannel must do it after this call.
        YHSDKAccount.getAccountInstance().thirdPartyLogin.clearChannelStates();

        // With apply() the disk write is asynchronous, but the in-memory preferences change at
        // once. A later LAST_LOGIN_TOKEN read in this process therefore sees the empty string.
        YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE).edit().putInt("LAST_LOGIN_CHANNEL", -1).putString("LAST_LOGIN_TOKEN", "").apply();
        int loginType = YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel;

        switch (loginType) {
            case 1:
                try{

                    // When the class is absent this lookup throws ClassNotFoundException. The
                    // catch below logs it and the Google sign-out is skipped; the local reset has
                    // already happened.
                    Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");

                    GoogleSignInClient mGoogleSignInClient;
                    // The client is built from the options kept on thirdPartyLogin. The Task
                    // returned by signOut is not awaited.
                    GoogleSignInOptions gso = YHSDKAccount.getAccountInstance().thirdPartyLogin.googleSignInOptions;
                    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                    mGoogleSignInClient.signOut();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:

                try{
                    // Same presence check for the Facebook SDK. Without it only the local reset
                    // above takes effect.
                    Class.forName("com.facebook.login.LoginManager");

                    LoginManager.getInstance().logOut();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back button: opens the details screen and then finishes this one.
     */
    public final void openDetailsAndExit() {

        YHSDKAccount.getInstance().showDetails();

        this.finish();
    }

    /**
     * Close button: finishes without opening anything else.
     */
    public final void closeActivity() {

        this.finish();
    }

    /**
     * The confirm and cancel labels are empty strings and the first callback is null.
     * guestLogoutCallback goes in the last argument, after the cancel label.
     */
    public final void showGuestSwitchDialog() {
        String title = isGuestAccount ? AccountUtils.getLocalizedString("yh_dialog_content_switch_account") : AccountUtils.getLocalizedString("yh_dialog_content_switch_account_default");
        String confirmation = "";
        String cancel = "";
        YHSDKAccount.getAccountInstance().showDialog(title, confirmation, null, cancel, guestLogoutCallback);
    }
    /**
     * Same dialog as the guest one, with googleLogoutCallback as the last argument.
     */
    public final void showGoogleSwitchDialog() {
        String title = isGuestAccount ? AccountUtils.getLocalizedString("yh_dialog_content_switch_account") : AccountUtils.getLocalizedString("yh_dialog_content_switch_account_default");
        String confirmation = "";
        String cancel = "";
        YHSDKAccount.getAccountInstance().showDialog(title, confirmation, null, cancel, googleLogoutCallback);
    }

    /**
     * Same dialog, with facebookLogoutCallback.
     */
    public final void showFacebookSwitchDialog() {
        String title = isGuestAccount ? AccountUtils.getLocalizedString("yh_dialog_content_switch_account") : AccountUtils.getLocalizedString("yh_dialog_content_switch_account_default");
        String confirmation = "";
        String cancel = "";
        YHSDKAccount.getAccountInstance().showDialog(title, confirmation, null, cancel, facebookLogoutCallback);
    }
    /**
     * Same dialog, with phoneLogoutCallback.
     */
    public final void showPhoneSwitchDialog() {
        String title = isGuestAccount ? AccountUtils.getLocalizedString("yh_dialog_content_switch_account") : AccountUtils.getLocalizedString("yh_dialog_content_switch_account_default");
        String confirmation = "";
        String cancel = "";
        YHSDKAccount.getAccountInstance().showDialog(title, confirmation, null, cancel, phoneLogoutCallback);
    }
    /**
     * Same dialog, with twitterLoginCallback.
     */
    public final void showTwitterSwitchDialog() {
        String title = isGuestAccount ? AccountUtils.getLocalizedString("yh_dialog_content_switch_account") : AccountUtils.getLocalizedString("yh_dialog_content_switch_account_default");
        String confirmation = "";
        String cancel = "";
        YHSDKAccount.getAccountInstance().showDialog(title, confirmation, null, cancel, twitterLoginCallback);
    }

    /**
     * Guest switch. Both branches end up showing the logout toast, clearing the session,
     * rebuilding loginParams and sending a channel 10 login whose result goes to
     * guestLoginResultCallback.
     */
    public CallbackListener guestLogoutCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(
                    Context.MODE_PRIVATE);
            String last_token = sp.getString("LAST_LOGIN_TOKEN",
                    "");
            // An empty LAST_LOGIN_TOKEN means no session is stored. That includes the state just
            // after logoutAndClear.
            if (!"".equals(last_token)) {
                //logout->login
                AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

                logoutAndClear();

                loginParams = new HashMap<String, Object>();
                // GUEST_LOGIN_TOKEN is read after logoutAndClear, which writes only the LAST_LOGIN
                // keys, so a stored guest token survives the logout.
                String guest_token = sp.getString("GUEST_LOGIN_TOKEN",
                        "");

                // The loading screen starts before either request is sent. This screen stays open
                // until the result arrives.
                AccountUtils.startLoadingActivity();
                // A saved guest token is reused through requestAutoLogin. With none, the params
                // map stays empty; for example, GUEST_LOGIN_TOKEN "" gives requestLogin(10,
                // "android", {}, 0, ...).
                if (!"".equals(guest_token)) {
                    loginParams.put("user_token", guest_token);

                    AccountRequests.requestAutoLogin(10,
                            "android", loginParams, guestLoginResultCallback);
                } else {
                    // The flag is 0 here. The retry in completeGuestLogin after the agreement passes
                    // 1.
                    AccountRequests.requestLogin(10,
                            "android", loginParams, 0, guestLoginResultCallback);
                }
            }
            else {
                // The no-session branch hands off with null data. onSuccess ignores its Bundle and
                // repeats the same toast, clear and login steps.
                guestLogoutResultCallback.onSuccess(null);
            }
        }
    };
    /**
     * onFailed only shows a toast and leaves the current state untouched.
     */
    public YHSDKAccountCallbackListener guestLogoutResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_logout_failed"));
        }

        @Override
        public void onSuccess(Bundle data) {
            AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

            logoutAndClear();

            // A new map is made on each call, so no user_token from an earlier guest attempt is
            // sent.
            loginParams = new HashMap<String, Object>();
            SharedPreferences sp = YHSDKAccount.getInstance()
                    .getContext()
                    .getPreferences(Context.MODE_PRIVATE);
            String guest_token = sp.getString("GUEST_LOGIN_TOKEN",
                    "");

            AccountUtils.startLoadingActivity();
            // Auto-login when a guest token is stored, otherwise a fresh guest login with flag 0,
            // as in guestLogoutCallback.
            if (!"".equals(guest_token)) {
                loginParams.put("user_token", guest_token);

                //logout->login
                AccountRequests.requestAutoLogin(10,
                        "android", loginParams, guestLoginResultCallback);
            } else {
                AccountRequests.requestLogin(10,
                        "android", loginParams, 0, guestLoginResultCallback);
            }
        }
    };

    /**
     * Guest login result. Success goes through completeGuestLogin, which may first require the user
     * agreement.
     */
    public YHSDKAccountCallbackListener guestLoginResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {


            // Failure only shows a toast. This screen stays open, so the user can pick another
            // channel.
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_failed"));
        }

        @Override
        public void onSuccess(final Bundle data) {
            completeGuestLogin(data);
        }
    };

    /**
     * Switch to Google. No sign-in is started here. After the logout, control goes back to
     * thirdPartyLogin with request code 1001.
     */
    public CallbackListener googleLogoutCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(
                    Context.MODE_PRIVATE);
            String last_token = sp.getString("LAST_LOGIN_TOKEN",
                    "");
            if (!"".equals(last_token)) {

                // finish() only schedules the close, so the toast, logoutAndClear and sign-in
                // below still run in this call.
                SwitchAccountActivity.this.finish();

                AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

                logoutAndClear();
                YHSDKAccount.getAccountInstance().thirdPartyLogin.startGoogleSignIn(1001);
            }
            else {
                // With no session, the same finish, toast, clear and Google sign-in steps run
                // through the result listener.
                googleLogoutResultCallback.onSuccess(null);
            }
        }
    };
    public YHSDKAccountCallbackListener googleLogoutResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_logout_failed"));
        }

        // The Bundle is ignored; the steps match the token branch of googleLogoutCallback.
        @Override
        public void onSuccess(Bundle arg0) {
            SwitchAccountActivity.this.finish();

            AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

            logoutAndClear();
            YHSDKAccount.getAccountInstance().thirdPartyLogin.startGoogleSignIn(1001);
        }
    };

    /**
     * Switch to Facebook. It finishes this screen, clears the session, registers the Facebook
     * callback on thirdPartyLogin and then starts a Facebook login.
     */
    public CallbackListener facebookLogoutCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(
                    Context.MODE_PRIVATE);
            String last_token = sp.getString("LAST_LOGIN_TOKEN",
                    "");
            if (!"".equals(last_token)) {
                //logout->login

                SwitchAccountActivity.this.finish();

                AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

                logoutAndClear();
                // Registration happens before logInWithReadPermissions, so it is in place when the
                // login starts.
                YHSDKAccount.getAccountInstance().thirdPartyLogin.registerFacebookCallback();
                // The login is launched from the activity held by YHSDKAccount rather than from
                // this screen, which is already finishing.
                Activity con = YHSDKAccount.getAccountInstance().activity;

                try{
                    // If the Facebook SDK class is absent, the catch logs the error and no login
                    // starts, even though the local session has already been cleared.
                    Class.forName("com.facebook.login.LoginManager");

                    // Only the public_profile read permission is requested.
                    LoginManager.getInstance().logInWithReadPermissions(con, Arrays.asList("public_profile"));
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                // With no session, the same steps run through
                // facebookLogoutResultCallback.onSuccess(null).
                facebookLogoutResultCallback.onSuccess(null);
            }
        }
    };
    public YHSDKAccountCallbackListener facebookLogoutResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_logout_failed"));
        }

        @Override
        public void onSuccess(Bundle arg0) {
            // The Bundle is ignored; this repeats the token branch of facebookLogoutCallback.
            SwitchAccountActivity.this.finish();

            AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

            logoutAndClear();
            YHSDKAccount.getAccountInstance().thirdPartyLogin.registerFacebookCallback();
            Activity con = YHSDKAccount.getAccountInstance().activity;

            try{
                Class.forName("com.facebook.login.LoginManager");

                LoginManager.getInstance().logInWithReadPermissions(con, Arrays.asList("public_profile"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Switch to Twitter. It logs out of the current account, then records channel 4 as logged in
     * and closes. The success toast is shown before setCurrentChannelState runs.
     */
    public CallbackListener twitterLoginCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(
                    Context.MODE_PRIVATE);
            String last_token = sp.getString("LAST_LOGIN_TOKEN",
                    "");
            if (!"".equals(last_token)) {
                AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_success"));

                // logoutAndClear reads selectedChannel to choose the SDK sign-out. Setting 4
                // before this call would make it sign out of nothing.
                logoutAndClear();

                // The channel is assigned before setCurrentChannelState(true), which marks that
                // channel as logged in.
                YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel=4;
                YHSDKAccount.getAccountInstance().thirdPartyLogin.setCurrentChannelState(true);

                SwitchAccountActivity.this.finish();
            }
            else {
                // With no session, twitterLoginResultCallback.onSuccess(null) runs the same toast,
                // clear, channel 4 and finish steps.
                twitterLoginResultCallback.onSuccess(null);
            }
        }
    };
    public YHSDKAccountCallbackListener twitterLoginResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_logout_failed"));
        }

        @Override
        public void onSuccess(Bundle arg0) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_login_success"));

            logoutAndClear();

            // The same order applies here: clear first, then select channel 4 and mark it logged
            // in.
            YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel=4;
            YHSDKAccount.getAccountInstance().thirdPartyLogin.setCurrentChannelState(true);

            SwitchAccountActivity.this.finish();
        }
    };

    /**
     * Phone switch. With a session it clears it and finishes before opening the phone dialog.
     * Without one it opens the dialog directly and leaves this screen open, and the clearing
     * happens later in phoneLoginResultCallback.
     */
    public CallbackListener phoneLogoutCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(
                    Context.MODE_PRIVATE);
            String last_token = sp.getString("LAST_LOGIN_TOKEN",
                    "");
            if (!"".equals(last_token)) {
                //logout->login
                AccountUtils.showToast(AccountUtils.getLocalizedString("yh_tip_logout_success"));

                logoutAndClear();

                SwitchAccountActivity.this.finish();

                String title = AccountUtils.getLocalizedString("yh_login_title");
                String content = "login";
                // The phone dialog reports back through loginDialogResultCallback; the last
                // argument is null.
                YHSDKAccount.getAccountInstance().getLoginHelper().startPhoneLogin(title, content, loginDialogResultCallback, null);
            }
            else {
                String title = AccountUtils.getLocalizedString("yh_login_title");
                String content = "login";
                YHSDKAccount.getAccountInstance().getLoginHelper().startPhoneLogin(title, content, loginDialogResultCallback, null);
            }
        }
    };
    /**
     * Every onFinish from the phone dialog turns into phoneLoginResultCallback.onSuccess(null), so
     * that listener's onFailed is not reached from here.
     */
    public CallbackListener loginDialogResultCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            phoneLoginResultCallback.onSuccess(null);
        }
    };
    public YHSDKAccountCallbackListener phoneLoginResultCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_logout_failed"));
        }

        @Override
        public void onSuccess(Bundle arg0) {
            // Phone, code and area code are read from the helper's fields at the moment the dialog
            // finishes.
            PhoneLoginHelper loginPhoneHelper = YHSDKAccount.getAccountInstance().getLoginHelper();

            String phone = loginPhoneHelper.phone;
            String code = loginPhoneHelper.code;
            String areaCode = loginPhoneHelper.areaCode;
            // The values are copied into locals and the request map before logoutAndClear.
            // Afterwards phone and code are written back to the helper; areaCode is only copied.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phone);
            params.put("area", areaCode);
            params.put("code", code);
            logoutAndClear();
            loginPhoneHelper.phone = phone;
            loginPhoneHelper.code = code;

            AccountUtils.startLoadingActivity();
            // Channel 0 with flag 0. The result goes to the helper's loginResultCallback, not to
            // this activity, which finishes right after sending.
            AccountRequests.requestLogin(0, "android", params, 0, loginPhoneHelper.loginResultCallback);

            SwitchAccountActivity.this.finish();
        }
    };

    @Override
    public void onClick(View view) {
        // Ids are compared in a fixed order and the first match wins; a click on any other view
        // does nothing.
        if (view.getId() == backButtonId) {
            openDetailsAndExit();
        } else if (view.getId() == closeButtonId) {
            closeActivity();
        } else if (view.getId() == googleLoginButtonId) {
            showGoogleSwitchDialog();
        } else if (view.getId() == facebookLoginButtonId) {
            showFacebookSwitchDialog();
        } else if (view.getId() == twitterLoginButtonId) {
            showTwitterSwitchDialog();
        } else if (view.getId() == phoneLoginButtonId) {
            showPhoneSwitchDialog();
        } else if (view.getId() == guestLoginButtonId) {
            showGuestSwitchDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is called only when the activity handles configuration changes itself; it
        // re-applies the layout instead of recreating the screen.
        initLayout(rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name in the app's package at run time, so
        // these names must exist in the resources.
        setContentView(getResources().getIdentifier("yh_activity_account_switch_account", "layout",
                getPackageName()));

        Window window = getWindow();
        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = (ConstraintLayout) ViewLookup.findViewByName(this, getResources(), "UIRoot", "id");
        logoImageView = (ImageView) ViewLookup.findViewByName(this, getResources(), "ImgLogo", "id");
        backButtonId = getResources().getIdentifier("BtnBack", "id", getPackageName());
        findViewById(backButtonId).setOnClickListener(this);
        closeButtonId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(closeButtonId).setOnClickListener(this);
        googleLoginButtonId = getResources().getIdentifier("BtnGoogleLogin", "id", getPackageName());
        // Buttons are stored at their channel numbers: phone 0, Google 1, Facebook 2, Twitter 4,
        // guest 10. Every other slot stays null.
        loginButtons[1] = (Button) findViewById(googleLoginButtonId);
        facebookLoginButtonId = getResources().getIdentifier("BtnFacebookLogin", "id", getPackageName());
        loginButtons[2] = (Button) findViewById(facebookLoginButtonId);
        guestLoginButtonId = getResources().getIdentifier("BtnGuestLogin", "id", getPackageName());
        loginButtons[10] = (Button) findViewById(guestLoginButtonId);
        twitterLoginButtonId = getResources().getIdentifier("BtnTwitterLogin", "id", getPackageName());
        loginButtons[4] = (Button) findViewById(twitterLoginButtonId);
        phoneLoginButtonId = getResources().getIdentifier("BtnPhoneLogin", "id", getPackageName());
        loginButtons[0] = (Button) findViewById(phoneLoginButtonId);
        // A single loop registers the listener on the five stored buttons; null slots are skipped.
        for (int i = 0; i < loginButtons.length; i++) {
            if (loginButtons[i] != null) {
                loginButtons[i].setOnClickListener(this);
            }
        }

        titleView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtTitle", "id");
        googleDescView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtGoogleDes", "id");
        facebookDescView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtFacebookDes", "id");
        twitterDescView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtTwitterDes", "id");
        phoneDescView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtPhoneDes", "id");
        guestDescView = (TextView) ViewLookup.findViewByName(this, getResources(), "TxtGuestDes", "id");

        // Each description key ends with its channel number, matching the loginButtons slot of the
        // same row.
        titleView.setText(AccountUtils.getLocalizedString("yh_details_switch_account"));
        googleDescView.setText(AccountUtils.getLocalizedString("yh_details_logintype1"));
        facebookDescView.setText(AccountUtils.getLocalizedString("yh_details_logintype2"));
        twitterDescView.setText(AccountUtils.getLocalizedString("yh_details_logintype4"));
        phoneDescView.setText(AccountUtils.getLocalizedString("yh_details_logintype0"));
        guestDescView.setText(AccountUtils.getLocalizedString("yh_details_logintype10"));

        initLayout(rootLayout);

        // getDrawable(int) needs API 21, and an empty logoName skips setting the logo entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String logoName = YHSDKAccount.getAccountInstance().logoName;
            if (!"".equals(logoName)) {
                Drawable drawable = getDrawable(getResources().getIdentifier(logoName, "drawable", getPackageName()));
                logoImageView.setBackground(drawable);
            }
        }

        // Registers this screen with thirdPartyLogin before the button rows are filtered.
        YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity=this;
        // selectedChannel is read here, before any switch, so it is the channel of the account
        // being left.
        int lastLoginType = YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel;
        ArrayList<Integer> loginType = YHSDKAccount.getAccountInstance().thirdPartyLogin.getAvailableChannels();

        // hide login types that are not enabled, and the guest option when the current login is a guest
        for (int i = 0; i < loginButtons.length; i++) {

            if (loginType != null) {
                int count = 0;
                for (int j = 0; j < loginType.size(); j++) {
                    if (loginButtons[loginType.get(j)] != null) {
                        if (loginType.get(j) == i) {
                            count++;
                        }
                    }
                }

                if (count == 0 && loginButtons[i] != null) {

                    View switchRow = ViewLookup.findViewByName(this, getResources(), "Switch" + i, "id");
                    GridLayout gridLayout = (GridLayout) ViewLookup.findViewByName(this, getResources(), "GridLayout", "id");

                    gridLayout.removeView(switchRow);
                }
            }
            // When the current channel is 10, row Switch10 is also removed, whatever the available
            // list says.
            if (lastLoginType == 10 && lastLoginType == i) {

                View switchRow = ViewLookup.findViewByName(this, getResources(), "Switch" + i, "id");
                GridLayout gridLayout = (GridLayout) ViewLookup.findViewByName(this, getResources(), "GridLayout", "id");

                gridLayout.removeView(switchRow);
            }
        }
        // Read once per onCreate; later logins on this screen do not update it.
        isGuestAccount = YHSDKAccount.getAccountInstance().thirdPartyLogin.isChannelLoggedIn(10);

    }


    /**
     * Handles the result of a guest login sent from this screen. The login is saved only once the
     * service helper reports the agreement as accepted.
     */
    public final void completeGuestLogin(final Bundle data) {

        if (YHSDKAccount.getAccountInstance().getServiceHelper().accepted) {

            // The result is saved under channel 10 before setCurrentChannelState, so the handler sees the
            // new channel.
            YHSDKAccount.getAccountInstance().thirdPartyLogin.saveLoginToken(10, data);

            YHSDKAccount.getAccountInstance().thirdPartyLogin.selectedChannel=10;
            YHSDKAccount.getAccountInstance().thirdPartyLogin.setCurrentChannelState(true);

            // Shows the login banner. This screen is finished separately below.
            AccountUtils.showLoginSuccessToast();

            // An unbound guest account gets an extra reminder toast after the success banner.
            if (!(YHSDKAccount.getAccountInstance().getUserInfoHelper().bound))
            {
                AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_guest_unbind_tip"));
            }

            SwitchAccountActivity.this.finish();
        } else {

            // The resend below goes back through guestLoginResultCallback and into this method,
            // where accepted is checked again.
            YHSDKAccount.getAccountInstance().getServiceHelper().openUserAgreement(new CallbackListener() {

                @Override
                public void onFinish() {
                    // If no guest switch has set loginParams yet, an empty map is sent, like a
                    // first-time guest login.
                    if (loginParams == null) {
                        loginParams = new HashMap<String, Object>();
                    }

                    // The retry uses flag 1 and reuses any user_token already in loginParams.
                    AccountUtils.startLoadingActivity();
                    AccountRequests.requestLogin(10,
                            "android", loginParams, 1, guestLoginResultCallback);
                }
            });

        }
    }
}
