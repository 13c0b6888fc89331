/*
 * Wraps a CallbackListener that may be null, forwarding onFinish only when one was given, so
 * callers can invoke onFinish without checking.
 */
package com.syvifen.account;

import com.syvifen.account.callbacklistener.CallbackListener;

public final class NullSafeFinishListener implements CallbackListener {
    public final CallbackListener listener;

    public NullSafeFinishListener(CallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
