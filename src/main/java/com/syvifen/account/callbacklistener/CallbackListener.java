/*
 * Declares a single no-argument callback, onFinish, that returns nothing.
 */
package com.syvifen.account.callbacklistener;

public interface CallbackListener {
    void onFinish();
}
