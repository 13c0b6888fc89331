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
     * AccountUtils.toast reference is replaced on every run. Only a Looper prepared here then
     * loops, blocking this thread.
     */
    public void run() {
        boolean prepared = Looper.myLooper() == null;
        if (prepared) {
            Looper.prepare();
        }

        AccountUtils.toast = Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT);
        AccountUtils.toast.setGravity(Gravity.CENTER, 0, 0);
        AccountUtils.toast.setText(this.message);
        AccountUtils.toast.show();
        if (prepared) {
            Looper.loop();
        }
    }
}
