/*
 * Callback pair: onSuccess receives a Bundle of results, while onFailed receives a
 * YHSDKAccountError.
 */
package com.syvifen.account.callbacklistener;

import android.os.Bundle;

public interface YHSDKAccountCallbackListener {
    void onSuccess(Bundle bundle);

    void onFailed(YHSDKAccountError error);
}
