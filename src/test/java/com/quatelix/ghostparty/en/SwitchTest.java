/*
 * Runs one player through the switch-account rows in sequence: guest first, then Google, Facebook,
 * guest again, phone and Twitter. switchTo opens the details screen, presses the switch button,
 * checks whether the guest row is offered, presses a row and confirms the dialog. The test then
 * completes that channel's sign-in and reads the account channel back through GetAccountInfo. Each
 * switch starts from the account the previous one left, so the order of the steps matters.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.syvifen.account.activity.DetailsActivity;
import com.syvifen.account.activity.DialogTipActivity;
import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.activity.SwitchAccountActivity;
import com.syvifen.account.activity.UserAgreementActivity;

import org.json.JSONObject;
import org.junit.Test;

public class SwitchTest extends HostTest {

    /** Details, then switch; returns the confirm dialog's text after pressing that row. */
    String switchTo(String button, boolean guestRowShown) {
        host.main.ShowDetails();
        host.click(host.screen(DetailsActivity.class), "BtnSwitchAccount");
        SwitchAccountActivity switcher = host.screen(SwitchAccountActivity.class);
        // The guest row Switch10 is expected to be absent while the current login is the guest
        // one, as the calls below show.
        assertEquals(guestRowShown, Host.view(switcher, "Switch10") != null);
        host.click(switcher, button);
        DialogTipActivity dialog = host.screen(DialogTipActivity.class);
        String content = Host.text(dialog, "TxtContent");
        // Btn2 confirms the switch; the text was read first because the dialog closes on the
        // press.
        host.click(dialog, "Btn2");
        return content;
    }

    /**
     * Reads the current account's channel from the bridge's account JSON.
     */
    int channel() throws Exception {
        return new JSONObject(host.main.GetAccountInfo()).getInt("channel");
    }

    @Test
    public void eachRowConfirmsThenLogsOutAndLogsInWithItsChannel() throws Exception {
        host.init();
        host.loginAsGuest();

        // The confirm text warns about losing the account only when switching away from a guest
        // login.
        assertEquals("A guest account can be lost when you switch. Switch anyway?", switchTo("BtnGoogleLogin", false));
        host.main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInClient.EXTRA_ID_TOKEN, "bob.google"));
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        host.await(() -> host.main.IsLogin());
        assertEquals(1, channel());

        assertEquals("Switch to another account?", switchTo("BtnFacebookLogin", true));
        host.main.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-2").putExtra(CallbackManager.EXTRA_USER_ID, "43")
                .putExtra(CallbackManager.EXTRA_USER_NAME, "Dora"));
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        host.await(() -> host.main.IsLogin());
        assertEquals(2, channel());

        // Switching to guest needs no further sign-in and logs in again with the guest aid 100001.
        switchTo("BtnGuestLogin", true);
        host.await(() -> host.main.IsLogin());
        assertEquals(10, channel());
        assertEquals("100001", new JSONObject(host.main.GetAccountInfo()).getString("aid"));

        switchTo("BtnPhoneLogin", false);
        PhoneLoginActivity phone = host.screen(PhoneLoginActivity.class);
        // The phone screen opened from a switch hides its back button.
        assertEquals(View.INVISIBLE, Host.view(phone, "BtnBack").getVisibility());
        ((EditText) Host.view(phone, "ETInputPhone")).setText("955555555");
        host.click(phone, "BtnGetCode");
        // Waits until the server has issued a code for area 1 and this number, then types that
        // code in.
        host.await(() -> host.server.codes.containsKey("1 955555555"));
        ((EditText) Host.view(phone, "ETInputCode")).setText(host.server.codes.get("1 955555555"));
        host.click(phone, "BtnLogin");
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        host.await(() -> host.main.IsLogin());
        assertEquals(0, channel());
        // After the phone login no switch screen is open and a last-login token has been saved.
        assertNull(host.open(SwitchAccountActivity.class));
        assertNotNull(host.main.getPreferences(0).getString("LAST_LOGIN_TOKEN", null));

        // Twitter needs no further sign-in step here: the login holds right away and the channel
        // is 4.
        switchTo("BtnTwitterLogin", true);
        assertTrue(host.main.IsLogin());
        assertEquals(4, channel());
    }
}
