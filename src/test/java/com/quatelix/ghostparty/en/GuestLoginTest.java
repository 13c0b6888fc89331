/*
 * Runs a full guest login through the user agreement, then a logout. It checks the JSON message
 * Unity receives for each, the welcome toast and the banner, and the account info. The token that
 * GetAccountInfo reports must match the one saved in preferences, and logout must empty that saved
 * token.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuestLoginTest extends HostTest {

    @Test
    public void aGuestLoginThroughTheAgreementReachesUnityAndLogOutEndsIt() throws Exception {
        host.init();
        host.main.Login();
        LoginActivity login = host.screen(LoginActivity.class);
        host.click(login, "BtnOtherLogin1");
        // A guest login goes ahead only after the agreement is accepted.
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        // Waits for the login state and the closing of the login screen together, because either
        // one can land first.
        host.await(() -> host.main.IsLogin() && login.isFinishing());

        JSONObject message = new JSONObject(host.lastMessage());
        assertEquals("login", message.getString("type"));
        assertTrue(message.getBoolean("success"));
        assertEquals("Logged in as guest", ShadowToast.getTextOfLatestToast());
        // the banner that LoginSuccessToast shows over the game
        assertEquals("Guest100001, welcome!", Host.text(host.main, "TxtContent"));
        JSONObject info = new JSONObject(host.main.GetAccountInfo());
        // A guest account reports channel 10.
        assertEquals(10, info.getInt("channel"));
        assertEquals("100001", info.getString("aid"));
        assertEquals(host.main.getPreferences(0).getString("LAST_LOGIN_TOKEN", null), info.getString("token"));
        assertFalse(info.getString("token").isEmpty());

        host.main.LogOut();
        message = new JSONObject(host.lastMessage());
        assertEquals("logout", message.getString("type"));
        assertTrue(message.getBoolean("success"));
        assertFalse(host.main.IsLogin());
        // Expecting "" rather than null shows that logout writes an empty token instead of
        // removing the key.
        assertEquals("", host.main.getPreferences(0).getString("LAST_LOGIN_TOKEN", null));
    }
}
