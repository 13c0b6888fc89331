/*
 * Shows the agreement text, its tip, two document links and the reject and agree buttons. Every
 * label comes from localized string keys set in onCreate. The two link buttons share one web
 * viewer on the page helper and select which page it shows through pageType 1 or 2. Clicks are
 * routed by comparing view ids with the ids resolved by name during onCreate.
 */
package com.syvifen.account.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvifen.account.AccountUtils;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.callbacklistener.CallbackListener;

/**
 * User agreement screen. Agree resumes the pending flow through the helper's agreementCallback. Reject
 * asks for confirmation before leaving.
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resolved by name in onCreate; onClick compares clicked view ids with this and the other id
     * fields.
     */
    public int agreement1Id;

    public int agreement2Id;

    public ConstraintLayout rootLayout;

    public TextView titleView;

    public TextView contentView;

    public TextView tipView;

    public Button agreement1Button;

    public Button agreement2Button;

    public Button rejectButton;

    public Button agreeButton;

    /**
     * Set together with the button it identifies in onCreate; both must exist before a click
     * arrives.
     */
    public int rejectButtonId;

    public int agreeButtonId;


    /**
     * Confirming the reject dialog closes the screen without calling agreementCallback, so the pending
     * login is not resumed.
     */
    public CallbackListener exitCallback = new CallbackListener() {
        @Override
        public void onFinish() {
            UserAgreementActivity.this.finish();
        }
    };

    /**
     * agreementCallback may be null, and then Agree only closes the screen. The callback runs before
     * finish.
     */
    public final void acceptAgreement() {
        // The callback is read when Agree is clicked, so whatever the service helper holds at that
        // moment is what runs.
        CallbackListener finishCallback = YHSDKAccount.getAccountInstance().getServiceHelper().agreementCallback;
        if (finishCallback != null) {
            finishCallback.onFinish();
        }

        UserAgreementActivity.this.finish();
    }

    public final void openAgreement1() {
        // The type must be set before openWebView(), because both agreements share one viewer.
        YHSDKAccount.getAccountInstance().getPageHelper().pageType = 1;
        YHSDKAccount.getAccountInstance().getPageHelper().openWebView();
    }

    public final void openAgreement2() {
        // Same shared viewer, switched to page 2 before it opens.
        YHSDKAccount.getAccountInstance().getPageHelper().pageType = 2;
        YHSDKAccount.getAccountInstance().getPageHelper().openWebView();
    }

    public final void showRejectDialog() {
        String text = AccountUtils.getLocalizedString("yh_dialog_content_user_agreement");
        String confirm = AccountUtils.getLocalizedString("yh_exit");
        String cancel = AccountUtils.getLocalizedString("yh_go_on_read");
        // No callback is given for the cancel label, so this screen does nothing when it is chosen
        // and stays open.
        YHSDKAccount.getAccountInstance().showDialog(text, confirm, exitCallback, cancel, null);

    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order and the first match wins; other views are ignored.
        if (view.getId() == agreement1Id) {
            openAgreement1();
        } else if (view.getId() == agreement2Id) {
            openAgreement2();
        } else if (view.getId() == rejectButtonId) {
            showRejectDialog();
        } else if (view.getId() == agreeButtonId) {
            acceptAgreement();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the layout when the activity handles a configuration change itself, instead
        // of being recreated.
        initLayout(rootLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name in the app's package at run time.
        setContentView(getResources().getIdentifier("yh_activity_account_user_agreement", "layout",
                getPackageName()));

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Every name looked up here must exist in the layout. A missing one yields a null view,
        // and the setText or setOnClickListener calls below would then throw.
        rootLayout = (ConstraintLayout)findViewById(getResources().getIdentifier("UIRoot", "id", getPackageName()));
        titleView = (TextView)findViewById(getResources().getIdentifier("TxtTitle", "id", getPackageName()));
        contentView = (TextView)findViewById(getResources().getIdentifier("TxtContent", "id", getPackageName()));
        tipView = (TextView)findViewById(getResources().getIdentifier("TxtTip", "id", getPackageName()));
        agreement1Id = getResources().getIdentifier("BtnAgreement1", "id", getPackageName());
        agreement1Button = (Button)findViewById(agreement1Id);
        agreement1Button.setOnClickListener(this);
        agreement2Id = getResources().getIdentifier("BtnAgreement2", "id", getPackageName());
        agreement2Button = (Button)findViewById(agreement2Id);
        agreement2Button.setOnClickListener(this);
        rejectButtonId =  getResources().getIdentifier("BtnReject", "id", getPackageName());
        rejectButton = (Button)findViewById(rejectButtonId);
        rejectButton.setOnClickListener(this);
        agreeButtonId = getResources().getIdentifier("BtnAgree", "id", getPackageName());
        agreeButton = (Button)findViewById(agreeButtonId);
        agreeButton.setOnClickListener(this);

        // All seven labels are set from localized strings after the views are bound, and before
        // initLayout arranges the root.
        titleView.setText(AccountUtils.getLocalizedString("yh_user_agreement"));
        contentView.setText(AccountUtils.getLocalizedString("yh_user_agreement_content"));
        tipView.setText(AccountUtils.getLocalizedString("yh_user_agreement_tip"));
        agreement1Button.setText(AccountUtils.getLocalizedString("yh_user_agreement1"));
        agreement2Button.setText(AccountUtils.getLocalizedString("yh_user_agreement2"));
        rejectButton.setText(AccountUtils.getLocalizedString("yh_user_agreement_reject"));
        agreeButton.setText(AccountUtils.getLocalizedString("yh_user_agreement_agree"));

        initLayout(rootLayout);
    }

}
