/*
 * Writes the picked country's numeric code, as a string, into the account instance's login helper
 * areaCode, then finishes the held helper's phone login activity when it is set.
 */
package com.syvifen.account;

public class AreaResultListener implements CountrySelectListener {
    public final PhoneLoginHelper phoneLogin;

    public AreaResultListener(PhoneLoginHelper phoneLogin) {
        this.phoneLogin = phoneLogin;
    }

    @Override
    public void onCountrySelected(Country country) {
        YHSDKAccount.getAccountInstance().getLoginHelper().areaCode = String.valueOf(country.code);
        if (phoneLogin.phoneLoginActivity != null) {
            phoneLogin.phoneLoginActivity.finish();
        }
    }
}
