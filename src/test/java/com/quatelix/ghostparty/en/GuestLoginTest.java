package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class GuestLoginTest {

    @Test
    public void guestLoginThroughTheAgreementReachesUnityAndLogOutEndsIt() throws Exception {
        Host host = new Host();
        host.init();
        host.main.Login();
        LoginActivity login = host.screen(LoginActivity.class);
        host.click(login, "BtnOtherLogin1");
        UserAgreementActivity agreement = host.screen(UserAgreementActivity.class);
        host.click(agreement, "BtnAgree");
        host.await(() -> host.lastMessage().contains("\"login\""));
        JSONObject message = new JSONObject(host.lastMessage());
        assertTrue(message.getBoolean("success"));
        host.await(() -> host.main.IsLogin() && login.isFinishing());
        JSONObject info = new JSONObject(host.main.GetAccountInfo());
        assertEquals(10, info.getInt("channel"));
        assertFalse(info.getString("token").isEmpty());
        host.main.LogOut();
        assertEquals("logout", new JSONObject(host.lastMessage()).getString("type"));
        assertFalse(host.main.IsLogin());
        host.server.server.shutdown();
    }
}
