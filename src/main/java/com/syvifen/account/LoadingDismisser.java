/*
 * Ends a pending loading screen by finishing the tracked activity and clearing the reference, so
 * repeat runs do nothing.
 */
package com.syvifen.account;

public final class LoadingDismisser implements Runnable {
    public void run() {
        if (null != AccountUtils.currentActivity) {
            AccountUtils.setLoading(false);
            AccountUtils.currentActivity.finish();
            AccountUtils.currentActivity = null;
        }
    }
}
