/*
 * Covers the login screen and the screens around it. Button labels come from app info, and
 * clearing localeJson turns the buttons off. The agreement shows both web pages and asks before
 * rejecting, with Exit closing it and sending Unity nothing. A saved token logs in again after a
 * restart, and an expired one is cleared. Details, logout and the logo named through SetLogoImage
 * are checked on five screens opened in a fixed order. Each test starts after init has loaded the
 * config, the languages and the countries.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.BindingAccountActivity;
import com.syvifen.account.activity.DetailsActivity;
import com.syvifen.account.activity.DialogTipActivity;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.activity.SwitchAccountActivity;
import com.syvifen.account.activity.UserAgreementActivity;
import com.syvifen.account.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends HostTest {

    @Before
    public void start() throws Exception {
        host.init();
    }

    @Test
    public void theLoginScreenShowsOneButtonPerChannelOfAppInfo() {
        host.main.Login();
        LoginActivity login = host.screen(LoginActivity.class);
        // Index 0 is phone, 1 Google and 2 Facebook; the two other-login buttons sit in their own
        // panel.
        assertEquals("Log in with phone", Host.text(login, "BtnLogin0"));
        assertEquals("Google", Host.text(login, "BtnLogin1"));
        assertEquals("Facebook", Host.text(login, "BtnLogin2"));
        assertEquals("Other ways to log in", Host.text(login, "TxtOtherTip"));
        assertEquals(View.VISIBLE, Host.view(login, "PanelOtherLogin").getVisibility());
        assertEquals(View.VISIBLE, Host.view(login, "BtnOtherLogin0").getVisibility());
        assertEquals(View.VISIBLE, Host.view(login, "BtnOtherLogin1").getVisibility());
    }

    @Test
    public void withoutAppInfoTheLoginButtonsDoNothing() {
        // With localeJson cleared, the login screen still opens, but pressing the phone button
        // starts nothing.
        YHSDKAccount.getAccountInstance().localeJson = null;
        YHSDKAccount.getAccountInstance().thirdPartyLogin.openLoginActivity();
        host.click(host.screen(LoginActivity.class), "BtnLogin0");
        assertNull(host.open(PhoneLoginActivity.class));
    }

    @Test
    public void twitterOnlyShowsItsToast() {
        host.main.Login();
        host.click(host.screen(LoginActivity.class), "BtnOtherLogin0");
        // The Twitter button shows this toast and sends no login request.
        assertEquals("Twitter登录暂未开放", ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.requests.contains("POST /online/auth/login"));
    }

    @Test
    public void theUserAgreementAsksBeforeRejectingAndShowsBothPages() {
        host.main.Login();
        host.click(host.screen(LoginActivity.class), "BtnOtherLogin1");
        UserAgreementActivity agreement = host.screen(UserAgreementActivity.class);

        host.click(agreement, "BtnAgreement1");
        WebViewActivity page = host.screen(WebViewActivity.class);
        // Button 1 sets pageType to a value other than 2, so the page loads the user agreement
        // URL; the shadow records the last URL loaded.
        assertEquals(host.main.GetUserAgreementUrl(), shadowOf(page.webView).getLastLoadedUrl());
        host.click(page, "BtnClose");
        // Closing the page brings the agreement screen back, where button 2 sets pageType 2 for
        // the privacy policy.
        host.click(host.screen(UserAgreementActivity.class), "BtnAgreement2");
        assertEquals(host.main.GetPrivacyPolicyUrl(), shadowOf(host.screen(WebViewActivity.class).webView).getLastLoadedUrl());
        host.click(host.screen(WebViewActivity.class), "BtnClose");

        host.click(agreement, "BtnReject");
        DialogTipActivity dialog = host.screen(DialogTipActivity.class);
        assertEquals("You must agree to the user agreement to play.", Host.text(dialog, "TxtContent"));
        assertEquals("Exit", Host.text(dialog, "Btn1"));
        assertEquals("Continue reading", Host.text(dialog, "Btn2"));
        // Btn2 dismisses the dialog and leaves the agreement open.
        host.click(dialog, "Btn2");
        assertNull(host.open(DialogTipActivity.class));
        assertFalse(agreement.isFinishing());

        host.click(agreement, "BtnReject");
        // Btn1 finishes the agreement screen without a login, and Unity gets no message at all, so
        // lastMessage returns "".
        host.click(host.screen(DialogTipActivity.class), "Btn1");
        assertTrue(agreement.isFinishing());
        assertFalse(host.main.IsLogin());
        assertEquals("", host.lastMessage());
    }

    @Test
    public void aSavedTokenLogsInWithoutTheLoginScreenAndAnExpiredOneIsCleared() throws Exception {
        host.loginAsGuest();
        host.restart();
        host.main.Login();
        host.await(() -> host.main.IsLogin());
        // Only the login screen opened by loginAsGuest exists, so the token-based login after the
        // restart opened none.
        assertEquals(1, host.screens.stream().filter(s -> s instanceof LoginActivity).count());
        assertTrue(new JSONObject(host.lastMessage()).getBoolean("success"));

        // Channel 1 with the token "expired" is written directly, and the server then refuses that
        // token.
        host.main.getPreferences(0).edit().putInt("LAST_LOGIN_CHANNEL", 1).putString("LAST_LOGIN_TOKEN", "expired").commit();
        host.restart();
        host.main.Login();
        host.await(() -> "Your login has expired".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        SharedPreferences preferences = host.main.getPreferences(0);
        // The int default here is 0, so reading -1 proves the channel was reset and not removed;
        // the token is likewise set to "".
        assertEquals(-1, preferences.getInt("LAST_LOGIN_CHANNEL", 0));
        assertEquals("", preferences.getString("LAST_LOGIN_TOKEN", null));
        assertFalse(host.main.IsLogin());
    }

    @Test
    public void showDetailsStartsTheLoginWhenLoggedOutAndShowsTheAccountWhenLoggedIn() {
        host.main.ShowDetails();
        // While logged out, ShowDetails opens the login screen instead, which is closed here
        // before logging in.
        host.click(host.screen(LoginActivity.class), "BtnClose");
        host.loginAsGuest();
        host.main.ShowDetails();
        DetailsActivity details = host.screen(DetailsActivity.class);
        assertEquals("Guest", Host.text(details, "TxtUserName"));
        assertEquals("ID: 100001", Host.text(details, "TxtUserID"));
        // The channel icon is set as a background, so a null background would mean no icon.
        assertNotNull(Host.view(details, "ImgChannel").getBackground());
        assertEquals(View.VISIBLE, Host.view(details, "TxtGuestTip").getVisibility());
        assertEquals("Bind this guest account to keep it", Host.text(details, "TxtGuestTip"));
    }

    @Test
    public void logoutFromDetailsAfterConfirmStartsTheLoginAgain() throws Exception {
        host.loginAsGuest();
        host.main.ShowDetails();
        host.click(host.screen(DetailsActivity.class), "BtnLogout");
        DialogTipActivity dialog = host.screen(DialogTipActivity.class);
        assertEquals("Log out of this account?", Host.text(dialog, "TxtContent"));
        // On this dialog Btn2 confirms the logout, and the login screen then opens again.
        host.click(dialog, "Btn2");
        assertEquals("logout", new JSONObject(host.lastMessage()).getString("type"));
        assertEquals("", host.main.getPreferences(0).getString("LAST_LOGIN_TOKEN", null));
        host.screen(LoginActivity.class);
        assertFalse(host.main.IsLogin());
    }

    /** Names the logo as Unity does, then returns the logo of each SDK screen in turn. */
    List<Drawable> logosNamed(String logoName) {
        // Collects the logos in a fixed order: login, phone, details, binding and switch account,
        // five in all.
        List<Drawable> logos = new ArrayList<Drawable>();
        host.main.SetLogoImage(logoName);
        host.main.Login();
        logos.add(Host.view(host.screen(LoginActivity.class), "ImgLogo").getBackground());
        host.click(host.screen(LoginActivity.class), "BtnLogin0");
        PhoneLoginActivity phone = host.screen(PhoneLoginActivity.class);
        logos.add(Host.view(phone, "ImgLogo").getBackground());
        host.click(phone, "BtnBack");
        host.click(host.screen(LoginActivity.class), "BtnOtherLogin1");
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        // The guest login has to finish before ShowDetails can show the account.
        host.await(() -> host.main.IsLogin());
        host.main.ShowDetails();
        DetailsActivity details = host.screen(DetailsActivity.class);
        logos.add(Host.view(details, "ImgLogo").getBackground());
        host.click(details, "BtnBindingAccount");
        Activity binding = host.screen(BindingAccountActivity.class);
        logos.add(Host.view(binding, "ImgLogo").getBackground());
        host.click(binding, "BtnBack");
        host.click(host.screen(DetailsActivity.class), "BtnSwitchAccount");
        logos.add(Host.view(host.screen(SwitchAccountActivity.class), "ImgLogo").getBackground());
        return logos;
    }

    @Test
    public void anEmptyLogoNameLeavesTheScreensWithoutALogo() {
        // An empty name leaves the logo background null on all five screens.
        assertEquals(Collections.nCopies(5, null), logosNamed(new String()));
    }

    @Test
    public void theLogoNamedShowsOnEveryScreen() {
        // A name that resolves to a drawable gives every one of the five screens a background.
        List<Drawable> logos = logosNamed("sdkicon");
        assertEquals(5, logos.size());
        assertFalse(logos.contains(null));
    }
}
