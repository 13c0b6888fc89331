/*
 * Walks the Google and Facebook logins through LoginActivity as a player would. Each test opens
 * the login screen through host.main.Login(), presses a sign-in button, feeds the sign-in result
 * back through onActivityResult and accepts the user agreement. It then waits until the bridge
 * reports a login. The extras put into the result intents are the values that later show up as the
 * account's user name, so the assertions can trace them end to end.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SignInTest extends HostTest {
    LoginActivity login;

    @Before
    public void start() throws Exception {
        host.init();
        host.main.Login();
        login = host.screen(LoginActivity.class);
    }

    @Test
    public void googleLogsInWithTheIdTokenOfTheSignInScreen() throws Exception {
        // BtnLogin1 starts the Google sign-in; its result comes back to host.main with request
        // code 1001, and the ID token given there becomes the user name asserted below.
        host.click(login, "BtnLogin1");
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, host.signIns.get(0).getAction());
        host.main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInClient.EXTRA_ID_TOKEN, "ann.google"));
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        // Waits until the login is done and the login screen is finishing, because both happen
        // only after the server answer arrives.
        host.await(() -> host.main.IsLogin() && login.isFinishing());
        assertTrue(new JSONObject(host.lastMessage()).getBoolean("success"));
        assertEquals(1, new JSONObject(host.main.GetAccountInfo()).getInt("channel"));
        assertEquals("ann.google", YHSDKAccount.getAccountInstance().getUserInfoHelper().userName);
    }

    @Test
    public void aCancelledGoogleSignInStaysQuietWhileStatus7And16ReportAFailure() throws Exception {
        host.click(login, "BtnLogin1");
        // A plain cancel with no data sends nothing to the host, while status codes 7 and 16 each
        // send a failure with code -1; messages are cleared between rounds so that each round
        // reads its own.
        host.main.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        host.pump();
        assertEquals("", host.lastMessage());
        for (int status : new int[] {7, 16}) {
            host.main.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignInClient.EXTRA_STATUS_CODE, status));
            JSONObject message = new JSONObject(host.lastMessage());
            assertFalse(message.getBoolean("success"));
            assertEquals(-1, message.getInt("code"));
            UnityPlayer.messages.clear();
        }
        // None of these cancels logs in or leaves the loading flag set.
        assertFalse(host.main.IsLogin());
        assertFalse(AccountUtils.loading);
    }

    @Test
    public void facebookLogsInWithTheTokenAndTheProfileName() throws Exception {
        host.click(login, "BtnLogin2");
        // BtnLogin2 records exactly one sign-in intent, the Facebook login.
        assertEquals(1, host.signIns.size());
        // The result reaches the login screen with CallbackManager's request code; the token, user
        // id and name become the access token, and the profile name Carl ends up as the user name.
        login.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-1").putExtra(CallbackManager.EXTRA_USER_ID, "42")
                .putExtra(CallbackManager.EXTRA_USER_NAME, "Carl"));
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        host.await(() -> host.main.IsLogin());
        assertTrue(new JSONObject(host.lastMessage()).getBoolean("success"));
        assertEquals(2, new JSONObject(host.main.GetAccountInfo()).getInt("channel"));
        assertEquals("Carl", YHSDKAccount.getAccountInstance().getUserInfoHelper().userName);
    }

    @Test
    public void aCancelledFacebookLoginReportsTheFailure() throws Exception {
        host.click(login, "BtnLogin2");
        // A null intent with RESULT_CANCELED makes the callback manager call onCancel, which must
        // reach the host as a failed login message.
        login.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        host.pump();
        JSONObject message = new JSONObject(host.lastMessage());
        assertEquals("login", message.getString("type"));
        assertFalse(message.getBoolean("success"));
        assertFalse(host.main.IsLogin());
    }
}
