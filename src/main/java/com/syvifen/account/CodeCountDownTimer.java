/*
 * Runs a countdown on a button used to request a verification code. On each tick the button is
 * disabled and shows the remaining whole seconds in red, followed by a localized text. When the
 * countdown ends, the button shows the localized re-get text and becomes clickable again.
 */
package com.syvifen.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class CodeCountDownTimer extends CountDownTimer {

    public Button button;

    public CodeCountDownTimer(Activity activity,long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);

        // Save the passed button
        this.button = button;
    }

    @Override
    @SuppressLint("NewApi")
    public void onFinish() {
        String texts = AccountUtils.getLocalizedString("yh_phone_code_reget");
        button.setText(texts);
        button.setClickable(true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);

        String texts = AccountUtils.getLocalizedString("yh_phone_code_get");

        // Integer division truncates, e.g. 59400 ms remaining shows 59.
        button.setText(millisUntilFinished/1000 + texts);

        // Highlight the remaining seconds in red
        Spannable span = new SpannableString(button.getText().toString());
        // Colours only the leading digits: with 59 seconds left the span covers chars 0 to 2,
        // leaving the localized text uncoloured.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, String.valueOf(millisUntilFinished/1000).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        button.setText(span);
    }
}
