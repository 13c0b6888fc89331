/*
 * Tests phone login from the login screen. The area picker lists app info's priority locales first
 * and filters by name or by +code. Get code refuses an empty number and then starts a countdown. A
 * wrong code fails with the error reported to Unity, and the right code leads through the user
 * agreement to a login on channel 0. A config without phone areas opens neither the loading screen
 * nor the picker.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syvifen.account.Country;
import com.syvifen.account.CountryPickerDialog;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.CountryPickerActivity;
import com.syvifen.account.activity.LoadingActivity;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.activity.PhoneLoginActivity;
import com.syvifen.account.activity.UserAgreementActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends HostTest {

    /**
     * Maps the countries to their names so that a list's order can be compared as one string.
     */
    static List<String> names(List<Country> countries) {
        List<String> names = new ArrayList<String>();
        for (Country country : countries) {
            names.add(country.name);
        }
        return names;
    }

    @Test
    public void phoneLoginPicksACountrySendsACodeAndLogsInWithIt() throws Exception {
        host.init();
        host.main.Login();
        host.click(host.screen(LoginActivity.class), "BtnLogin0");
        PhoneLoginActivity phone = host.screen(PhoneLoginActivity.class);
        // The area starts at +1 before anything is picked.
        assertEquals("+1", Host.text(phone, "TxtCountry"));
        assertEquals("Log in", Host.text(phone, "BtnLogin"));

        // the picker lists the priority locales of app info first; search narrows by name or +code
        host.click(phone, "BtnCountryPicker");
        CountryPickerActivity pickerScreen = host.screen(CountryPickerActivity.class);
        // The picker activity holds the list in a dialog fragment tagged "country".
        CountryPickerDialog picker = (CountryPickerDialog) pickerScreen.getFragmentManager().findFragmentByTag("country");
        assertEquals("[Taiwan, Hong Kong, United States, United Kingdom, Japan, China]", names(picker.filteredCountries).toString());
        // Matching ignores case, so "JAP" finds Japan.
        picker.searchInput.setText("JAP");
        assertEquals("[Japan]", names(picker.filteredCountries).toString());
        // "+85" appears only in +852 among these, so Hong Kong is the only match.
        picker.searchInput.setText("+85");
        assertEquals("[Hong Kong]", names(picker.filteredCountries).toString());
        // The RecyclerView has to be measured and laid out before it creates any rows; without
        // this, getChildAt(0) returns null.
        picker.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        picker.recyclerView.layout(0, 0, 800, 800);
        picker.recyclerView.getChildAt(0).performClick();
        // The click finishes the picker, and pumping lets the phone screen show +852.
        host.pump();
        assertTrue(pickerScreen.isFinishing());
        assertEquals("+852", Host.text(phone, "TxtCountry"));

        // get code: not without a phone, then it is sent and the countdown starts
        host.click(phone, "BtnGetCode");
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.requests.contains("POST /online/auth/login_code"));
        ((EditText) Host.view(phone, "ETInputPhone")).setText("912345678");
        host.click(phone, "BtnGetCode");
        host.await(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // During the countdown the label ends in " s" and the button cannot be clicked.
        assertTrue(Host.text(phone, "BtnGetCode").endsWith(" s"));
        assertFalse(Host.view(phone, "BtnGetCode").isClickable());

        host.click(phone, "BtnLogin");
        assertEquals("Enter the code", ShadowToast.getTextOfLatestToast());
        String code = host.server.codes.get("852 912345678");
        ((EditText) Host.view(phone, "ETInputCode")).setText(code.equals("111111") ? "222222" : "111111");
        host.click(phone, "BtnLogin");
        // Waits until Unity's last message contains 1206, which is reported as a failure; the
        // screen then shows the tip.
        host.await(() -> host.lastMessage().contains("1206"));
        assertFalse(new JSONObject(host.lastMessage()).getBoolean("success"));
        host.await(() -> Host.text(phone, "TxtTip").equals("Wrong code"));

        ((EditText) Host.view(phone, "ETInputCode")).setText(code);
        // The right code still has to pass the user agreement before the login finishes.
        host.click(phone, "BtnLogin");
        // the listener left on the helper (here in place of the screen's) hears of one login once
        RulesTest.Recorder told = new RulesTest.Recorder();
        // Swapped in before the agreement is accepted, so this recorder receives the completion
        // callback.
        YHSDKAccount.getAccountInstance().getLoginHelper().loginCallback = told;
        host.click(host.screen(UserAgreementActivity.class), "BtnAgree");
        host.await(() -> host.main.IsLogin());
        assertEquals(1, told.successes);
        assertTrue(new JSONObject(host.lastMessage()).getBoolean("success"));
        // A phone login reports channel 0, and the user name is the area code and number, each
        // with a plus sign.
        assertEquals(0, new JSONObject(host.main.GetAccountInfo()).getInt("channel"));
        assertEquals("+852 912345678", YHSDKAccount.getAccountInstance().getUserInfoHelper().userName);
    }

    @Test
    public void aConfigWithoutPhoneAreasEndsTheLoadingAndOpensNoPicker() throws Exception {
        host.init();
        host.main.Login();
        host.click(host.screen(LoginActivity.class), "BtnLogin0");
        PhoneLoginActivity phone = host.screen(PhoneLoginActivity.class);
        // Clearing both the loaded countries and the config's phoneArea leaves the picker with no
        // areas to load.
        Country.allCountries = null;
        YHSDKAccount.getAccountInstance().accountJson.remove("phoneArea");
        host.click(phone, "BtnCountryPicker");
        // Neither a loading screen nor a picker remains open afterwards.
        assertNull(host.open(LoadingActivity.class));
        assertNull(host.open(CountryPickerActivity.class));
    }
}
