/*
 * Shows a two-button tip dialog whose message, button labels and button actions all come from the
 * dialog session returned by YHSDKAccount.getAccountInstance().getDialogHelper(). onCreate looks
 * up every view by its resource name at runtime and gives both buttons default localized labels.
 * It then applies the session's texts over those defaults. A click on either button runs that
 * button's session listener, if one is set, and then finishes the screen. initLayout is applied
 * once on creation and again after each configuration change.
 */
package com.syvifen.account.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.AccountSession;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.AccountUtils;

public class DialogTipActivity extends BaseActivity implements View.OnClickListener {
    public ConstraintLayout rootLayout;
    public TextView contentText;
    public Button cancelButton;
    public Button confirmButton;
    public int cancelButtonId;
    public int confirmButtonId;

    /**
     * The listener is read from the session at click time rather than cached in onCreate, so it is
     * whatever the session holds when the button is pressed. The listener runs before finish().
     */
    public final void onCancel() {
        CallbackListener listener = YHSDKAccount.getAccountInstance().getDialogHelper().firstButtonListener;
        if (listener != null) {
            listener.onFinish();
        }
        finish();
    }

    public final void onConfirm() {
        CallbackListener listener = YHSDKAccount.getAccountInstance().getDialogHelper().secondButtonListener;
        if (listener != null) {
            listener.onFinish();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both ids come from getIdentifier in onCreate. A click on a view whose id matches neither
        // button does nothing.
        if (view.getId() == cancelButtonId) {
            onCancel();
        } else if (view.getId() == confirmButtonId) {
            onConfirm();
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
        // Layout and view ids are found by name in the host package, so the host app must contain
        // resources with exactly these names.
        setContentView(getResources().getIdentifier("yh_activity_account_dialog_tip", "layout", getPackageName()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = (ConstraintLayout) findViewById(getResources().getIdentifier("UIRoot", "id", getPackageName()));
        contentText = (TextView) findViewById(getResources().getIdentifier("TxtContent", "id", getPackageName()));
        cancelButtonId = getResources().getIdentifier("Btn1", "id", getPackageName());
        cancelButton = (Button) findViewById(cancelButtonId);
        cancelButton.setOnClickListener(this);
        confirmButtonId = getResources().getIdentifier("Btn2", "id", getPackageName());
        confirmButton = (Button) findViewById(confirmButtonId);
        confirmButton.setOnClickListener(this);
        cancelButton.setText(AccountUtils.getLocalizedString("yh_cancel"));
        confirmButton.setText(AccountUtils.getLocalizedString("yh_confirm"));

        initLayout(rootLayout);

        AccountSession session = YHSDKAccount.getAccountInstance().getDialogHelper();
        String content = session.content;
        contentText.setText(content);

        String cancelButtonText = session.firstButtonText;
        // A null text hides the button with GONE. An empty string changes nothing, so the button
        // keeps its default yh_cancel label and its layout visibility. Any other text makes the
        // button visible and replaces the label. The confirm button below follows the same three
        // cases.
        if (cancelButtonText != null) {
            if (!"".equals(cancelButtonText)) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelButtonText);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        String confirmButtonText = session.secondButtonText;
        if (confirmButtonText != null) {
            if (!"".equals(confirmButtonText)) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(confirmButtonText);
            }
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }
}
