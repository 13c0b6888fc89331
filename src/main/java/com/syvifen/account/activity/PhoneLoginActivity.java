/*
 * Runs a phone-number and verification-code login screen driven by the shared PhoneLoginHelper
 * from the account instance. The get-code button sends requestLoginByCode with sendCodeCallback; a
 * successful send starts codeTimer, and a failed send shows the mapped error in tipText. The login
 * button stores the phone and code on the helper, runs its primaryListener, and attaches
 * loginCallback, which finishes this screen on success. The country picker button loads the
 * country list behind the loading screen. onResume re-reads the helper's area code, so a changed
 * code shows up when the screen returns.
 */
package com.syvifen.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;
import com.syvifen.account.AccountRequests;
import com.syvifen.account.PhoneLoginHelper;
import com.syvifen.account.CodeCountDownTimer;
import com.syvifen.account.LocalCountriesVersionListener;
import com.syvifen.account.PhoneLoginFinishListener;
import com.syvifen.account.Country;
import com.syvifen.account.AccountUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    public ConstraintLayout rootLayout;
    public ImageView logoImage;
    public Button backButton;
    public Button getCodeButton;
    public Button loginButton;
    public ImageView backImage;
    public TextView countryText;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView tipText;
    public int closeButtonId;
    public int countryPickerButtonId;
    public int backButtonId;
    public int getCodeButtonId;
    public int loginButtonId;
    public CodeCountDownTimer codeTimer;

    /**
     * The back button reads secondaryListener at click time and runs it before finishing. onCreate
     * shows this button only while that listener is non-null.
     */
    public final void onCloseClicked() {
        CallbackListener listener = YHSDKAccount.getAccountInstance().getLoginHelper().secondaryListener;
        if (listener != null) {
            listener.onFinish();
        }
        finish();
    }

    public final void closeScreen() {
        finish();
    }

    /**
     * The request reports on another thread, so both outcomes move to the UI thread before they
     * touch the views or codeTimer.
     */
    public YHSDKAccountCallbackListener sendCodeCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int code = error.getErrorCode();
                    // Code 1208 adds a bound-phone toast but does not return, so the message
                    // lookup below still runs.
                    if (code == 1208) {
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_bound_phone"));
                    }
                    // A non-empty mapped message goes into tipText. An empty one falls back to a
                    // generic failure toast, and tipText stays unchanged.
                    String string = AccountUtils.getErrorMessage(code);
                    if (!string.isEmpty()) {
                        tipText.setText(string);
                    } else {
                        AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_phone_code_failed"));
                    }
                }
            });
        }

        @Override
        public void onSuccess(Bundle bundle) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The countdown starts only after a send succeeds. The old tip is cleared so
                    // that an earlier error no longer shows.
                    codeTimer.start();
                    AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_get_phone_code_success"));
                    tipText.setText("");
                }
            });
        }
    };

    /**
     * Attached to the helper in loginWithPhone. Failure keeps the screen open and shows the mapped
     * message in tipText, while success finishes the screen.
     */
    public YHSDKAccountCallbackListener loginCallback = new YHSDKAccountCallbackListener() {
        @Override
        public void onFailed(YHSDKAccountError error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    String string = AccountUtils.getErrorMessage(error.getErrorCode());
                    tipText.setText(string);
                }
            });
        }

        @Override
        public void onSuccess(Bundle info) {
            finish();
        }

    };

    /**
     * Shows the loading screen before each load of the countries. When Country.allCountries is not
     * cached in memory, config phoneArea.version is compared with the stored LOCAL_COUNTRIES_VERSION
     * (default 0). A newer version downloads from phoneArea.url and hands the new version to
     * LocalCountriesVersionListener. Otherwise the local list is used. Any exception, such as a
     * missing phoneArea key, is only printed, and comes before the loading screen.
     */
    public final void loadCountryList() {
        try {
            // A list already in memory skips both the config read and the version check and goes
            // straight to a local load.
            if (Country.allCountries == null) {
                JSONObject config = YHSDKAccount.getAccountInstance().accountJson;
                JSONObject countries = config.getJSONObject("phoneArea");
                SharedPreferences preferences = YHSDKAccount.getInstance().getContext().getPreferences(Activity.MODE_PRIVATE);
                int localCountriesVersion = preferences.getInt("LOCAL_COUNTRIES_VERSION", 0);
                int version = countries.getInt("version");
                if (version > localCountriesVersion) {
                    String countriesUrl = countries.getString("url");
                    AccountUtils.startLoadingActivity();
                    Country.loadCountries(countriesUrl, new LocalCountriesVersionListener(this, preferences, version));
                } else {
                    AccountUtils.startLoadingActivity();
                    Country.loadCountries("", new PhoneLoginFinishListener(this));
                }
            } else {
                AccountUtils.startLoadingActivity();
                Country.loadCountries("", new PhoneLoginFinishListener(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendVerificationCode() {
        // An empty phone field shows a hint toast and sends no request.
        if (phoneInput.getText().length() <= 0) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_hint_input_phone"));
            return;
        }
        String phone = String.valueOf(phoneInput.getText());
        String areaCode = YHSDKAccount.getAccountInstance().getLoginHelper().areaCode;
        Map<String, Object> requestParams = new HashMap<String, Object>();
        // The request type is taken from the helper's codeType, and the area code from its
        // areaCode, which onResume also displays.
        requestParams.put("type", YHSDKAccount.getAccountInstance().getLoginHelper().codeType);
        AccountRequests.requestLoginByCode(phone, areaCode, "android", requestParams, sendCodeCallback);
    }

    public final void loginWithPhone() {
        if (phoneInput.getText().length() <= 0) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_hint_input_phone"));
        } else if (codeInput.getText().length() <= 0) {
            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_hint_input_code"));
        } else {
            try {
                String phone = String.valueOf(phoneInput.getText());
                String code = String.valueOf(codeInput.getText());
                // The phone and code are written to the helper before its primaryListener runs, so
                // that listener can read them.
                PhoneLoginHelper helper = YHSDKAccount.getAccountInstance().getLoginHelper();
                helper.phone = phone;
                helper.code = code;
                // primaryListener runs before loginCallback is attached. If primaryListener is
                // null, the NullPointerException is caught and only printed, and loginCallback is
                // then not attached.
                helper.primaryListener.onFinish();
                helper.loginCallback = loginCallback;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts the picker by class name through the SDK context rather than this activity.
     */
    public final void openCountryPicker() {
        Intent intent = new Intent();
        intent.setClassName(YHSDKAccount.getInstance().getContext(), "com.syvifen.account.activity.CountryPickerActivity");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares the clicked id with the ids resolved in onCreate. The country picker
        // button calls loadCountryList, not openCountryPicker.
        if (view.getId() == backButtonId) {
            onCloseClicked();
        } else if (view.getId() == closeButtonId) {
            closeScreen();
        } else if (view.getId() == countryPickerButtonId) {
            loadCountryList();
        } else if (view.getId() == getCodeButtonId) {
            sendVerificationCode();
        } else if (view.getId() == loginButtonId) {
            loginWithPhone();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout(rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As on the other account screens, the layout and all ids are resolved by name in the host
        // package.
        setContentView(getResources().getIdentifier("yh_activity_account_phone_login", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = (ConstraintLayout) findViewById(getResources().getIdentifier("UIRoot", "id", getPackageName()));
        logoImage = (ImageView) findViewById(getResources().getIdentifier("ImgLogo", "id", getPackageName()));
        backButtonId = getResources().getIdentifier("BtnBack", "id", getPackageName());
        backButton = (Button) findViewById(backButtonId);
        backButton.setOnClickListener(this);
        backImage = (ImageView) findViewById(getResources().getIdentifier("ImgBack", "id", getPackageName()));
        closeButtonId = getResources().getIdentifier("BtnClose", "id", getPackageName());
        findViewById(closeButtonId).setOnClickListener(this);

        countryText = (TextView) findViewById(getResources().getIdentifier("TxtCountry", "id", getPackageName()));
        countryPickerButtonId = getResources().getIdentifier("BtnCountryPicker", "id", getPackageName());
        findViewById(countryPickerButtonId).setOnClickListener(this);

        getCodeButtonId = getResources().getIdentifier("BtnGetCode", "id", getPackageName());
        getCodeButton = (Button) findViewById(getCodeButtonId);
        getCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(getResources().getIdentifier("ETInputPhone", "id", getPackageName()));
        codeInput = (EditText) findViewById(getResources().getIdentifier("ETInputCode", "id", getPackageName()));
        tipText = (TextView) findViewById(getResources().getIdentifier("TxtTip", "id", getPackageName()));
        loginButtonId = getResources().getIdentifier("BtnLogin", "id", getPackageName());
        loginButton = (Button) findViewById(loginButtonId);
        loginButton.setOnClickListener(this);

        // Built with 60000, 1000 and the get-code button. It is started only from
        // sendCodeCallback's success path.
        codeTimer = new CodeCountDownTimer(this, 60000L, 1000L, getCodeButton);

        initLayout(rootLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String logo = YHSDKAccount.getAccountInstance().logoName;
            // Activity.getDrawable(int) needs API 21. The logo is skipped below that level or when
            // logoName is empty.
            if (!"".equals(logo)) {
                Drawable drawable = getDrawable(getResources().getIdentifier(logo, "drawable", getPackageName()));
                logoImage.setBackground(drawable);
            }

        }

        phoneInput.setHint(AccountUtils.getLocalizedString("yh_hint_input_phone"));
        codeInput.setHint(AccountUtils.getLocalizedString("yh_hint_input_code"));
        getCodeButton.setText(AccountUtils.getLocalizedString("yh_hint_get_code"));
        // The area code is shown with a leading "+". onResume repeats this so that the label
        // follows changes made while the screen was covered.
        String areaCode = YHSDKAccount.getAccountInstance().getLoginHelper().areaCode;
        countryText.setText("+" + areaCode);
        YHSDKAccount.getAccountInstance().thirdPartyLogin.loginActivity = this;
        String loginText = YHSDKAccount.getAccountInstance().getLoginHelper().loginButtonText;
        loginButton.setText(loginText);

        // INVISIBLE rather than GONE keeps the back button's space in the layout while hiding it
        // when no secondary listener exists.
        if (YHSDKAccount.getAccountInstance().getLoginHelper().getSecondaryListener() == null) {
            backImage.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backImage.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the label always shows the
        // helper's current areaCode.
        String areaCode = YHSDKAccount.getAccountInstance().getLoginHelper().areaCode;
        countryText.setText("+" + areaCode);
    }


}
