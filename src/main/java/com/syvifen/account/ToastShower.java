package com.syvifen.account;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastShower implements Runnable {
    public final Activity activity;

    public final String message;

    public ToastShower(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Prepares a Looper if missing, so the Toast can be created on a worker thread. The shared
     * AccountUtils.toast reference is replaced on every run. Looper.loop() then blocks this
     * thread.
     */
    public void run() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        AccountUtils.toast = Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT);
        AccountUtils.toast.setGravity(Gravity.CENTER, 0, 0);
        AccountUtils.toast.setText(this.message);
        AccountUtils.toast.show();
        Looper.loop();
    }
}
