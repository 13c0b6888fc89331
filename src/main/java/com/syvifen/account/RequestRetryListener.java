/*
 * Listener for the config refresh started by RequestTask. On success it resends the original
 * request with the same path, params, method and listener on a new thread. On failure it dismisses
 * loading and shows the timed-out text followed by the error code.
 */
package com.syvifen.account;

import android.app.Activity;
import android.os.Bundle;

import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

public class RequestRetryListener implements YHSDKAccountCallbackListener {

    public final RequestTask requestTask;

    public RequestRetryListener(RequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void onFailed(YHSDKAccountError error) {
        AccountUtils.dismissLoading();

        Activity activity = YHSDKAccount.getInstance().getContext();
        String str = activity.getString(activity.getResources().getIdentifier(
                "yh_connection_timed_out","string",activity.getPackageName()));
        AccountUtils.showToastOnUiThread(str + " "+ error.getErrorCode());
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The params map is still complete here, because RequestTask removes its special keys only
        // after the config check passes.
        AccountUtils.sendRequest(requestTask.path, requestTask.params, requestTask.method, requestTask.listener);
    }
}
