/*
 * Drives a logged-in guest through binding each channel on the binding screen. The test opens
 * details and then binding. It answers the Google and Facebook sign-ins by calling
 * onActivityResult directly with the extras those clients read, then binds a phone using a code
 * read back from the GameServer's code table. After each step, host.await polls until that row's
 * state text reads Bound.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.syvifen.account.activity.BindingAccountActivity;
import com.syvifen.account.activity.DetailsActivity;
import com.syvifen.account.activity.PhoneLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends HostTest {

    @Test
    public void aGuestBindsGoogleFacebookAndPhoneAndBecomesTheBoundChannel() throws Exception {
        host.init();
        host.loginAsGuest();
        host.main.ShowDetails();
        host.click(host.screen(DetailsActivity.class), "BtnBindingAccount");
        BindingAccountActivity binding = host.screen(BindingAccountActivity.class);
        assertEquals("Not bound", Host.text(binding, "TxtState1"));
        // An unbound row hides its account name until a bind succeeds.
        assertEquals(View.GONE, Host.view(binding, "TxtAccount1").getVisibility());

        host.click(binding, "BtnGoogleBind");
        // The Google sign-in intent has no component, so Host.pump keeps it in signIns instead of
        // launching a screen.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, host.signIns.get(0).getAction());
        // Feeds the sign-in result straight back, with request code 1001; the id token becomes the
        // shown account name.
        binding.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInClient.EXTRA_ID_TOKEN, "ann.google"));
        host.await(() -> Host.text(binding, "TxtState1").equals("Bound"));
        assertEquals("ann.google", Host.text(binding, "TxtAccount1"));
        assertEquals("Google bound", ShadowToast.getTextOfLatestToast());
        JSONObject info = new JSONObject(host.main.GetAccountInfo());
        // Once Google is bound, the account info reports channel 1 for the guest.
        assertEquals(1, info.getInt("channel"));

        host.click(binding, "BtnFacebookBind");
        binding.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_TOKEN, "fb-token-1").putExtra(CallbackManager.EXTRA_USER_ID, "42")
                .putExtra(CallbackManager.EXTRA_USER_NAME, "Carl"));
        host.await(() -> Host.text(binding, "TxtState2").equals("Bound"));
        assertEquals("Carl", Host.text(binding, "TxtAccount2"));

        host.click(binding, "BtnPhoneBind");
        PhoneLoginActivity phone = host.screen(PhoneLoginActivity.class);
        // Opened from the binding screen, the phone screen labels its button Bind rather than Log
        // in.
        assertEquals("Bind", Host.text(phone, "BtnLogin"));
        ((EditText) Host.view(phone, "ETInputPhone")).setText("912345678");
        host.click(phone, "BtnGetCode");
        // The server stores codes under the area code and the number joined by a space, so area 1
        // with 912345678 gives "1 912345678".
        host.await(() -> host.server.codes.containsKey("1 912345678"));
        ((EditText) Host.view(phone, "ETInputCode")).setText(host.server.codes.get("1 912345678"));
        host.click(phone, "BtnLogin");
        // A phone bind both marks row 0 as Bound and finishes the phone screen, so the test waits
        // for both.
        host.await(() -> Host.text(binding, "TxtState0").equals("Bound") && phone.isFinishing());
        // The shown phone account has a plus sign and the area code before the number.
        assertEquals("+1 912345678", Host.text(binding, "TxtAccount0"));
        assertTrue(host.server.requests.contains("POST /online/auth/bind"));

        host.click(binding, "BtnTwitterBind");
        // The Twitter button only raises a toast, and that toast's text has an empty name part
        // before " bound".
        assertEquals(" bound", ShadowToast.getTextOfLatestToast());
    }
}
