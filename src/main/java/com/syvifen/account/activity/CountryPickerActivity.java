/*
 * Registers itself as the phone login helper's phoneLoginActivity, then shows a
 * CountryPickerDialog whose selection is passed to an AreaResultListener wrapping that same
 * helper.
 */
package com.syvifen.account.activity;

import android.os.Bundle;

import com.syvifen.account.AreaResultListener;
import com.syvifen.account.CountryPickerDialog;
import com.syvifen.account.PhoneLoginHelper;
import com.syvifen.account.YHSDKAccount;

public class CountryPickerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneLoginHelper phoneLoginHelper = YHSDKAccount.getAccountInstance().getLoginHelper();
        phoneLoginHelper.phoneLoginActivity = this;
        AreaResultListener countryListener = new AreaResultListener(phoneLoginHelper);
        CountryPickerDialog dialog = new CountryPickerDialog();
        dialog.setArguments(null);
        dialog.countrySelectListener = countryListener;
        dialog.show(getFragmentManager(), "country");
    }
}
