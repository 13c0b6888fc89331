/*
 * Checks device identity and how SDK screens behave in the app's lifecycle. One test computes MD5
 * itself and compares it with the reported device id. Another fakes the process importance through
 * the ActivityManager shadow, so backgrounding finishes the login screen and coming back opens a
 * new one. The last one times the loading screen: it closes on a request's answer, and a later
 * opening still waits its full 15 seconds. Every test starts with a completed SDK init.
 */
package com.quatelix.ghostparty.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.syvifen.account.AccountRequests;
import com.syvifen.account.AccountUtils;
import com.syvifen.account.YHSDKAccount;
import com.syvifen.account.activity.LoadingActivity;
import com.syvifen.account.activity.LoginActivity;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends HostTest {

    @Before
    public void start() throws Exception {
        host.init();
    }

    /**
     * Keeps only the success bundle and ignores failures, so a failed call shows up as an await
     * timeout. The field is volatile so that the polling loop sees a write made from any thread.
     */
    static class Received implements YHSDKAccountCallbackListener {
        volatile Bundle bundle;

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void onFailed(YHSDKAccountError error) {
        }
    }

    @Test
    public void theDeviceIdIsTheMd5OfTheAdvertisingId() throws Exception {
        Received gaid = new Received();
        Received deviceId = new Received();
        YHSDKAccount.getGAID(host.main, gaid);
        YHSDKAccount.getDeviceId(host.main, deviceId);
        host.await(() -> gaid.bundle != null && deviceId.bundle != null);
        String id = gaid.bundle.getString("GAID");
        assertEquals(id, YHSDKAccount.getAccountInstance().advertisingId);
        // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and %032x pads the
        // result to 32 hex digits, so a digest that starts with a zero byte keeps its leading
        // "00".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))));
        assertEquals(md5, deviceId.bundle.getString("deviceId"));
    }

    /**
     * Replaces the shadow's process list with a single entry for this package at the given
     * importance, so any code that reads the running processes sees the app as cached or
     * foreground.
     */
    void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.main.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) host.main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void sdkScreensCloseInTheBackgroundAndTheLastReopensOnResume() {
        host.main.Login();
        LoginActivity login = host.screen(LoginActivity.class);
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // the app goes to the background
        ActivityController<?> top = host.stack.remove(host.stack.size() - 1);
        top.pause().stop();
        // With the process cached, stopping the login screen is enough to finish it.
        assertTrue(login.isFinishing());
        top.destroy();
        // The main activity is stopped as well, as it would be when the whole app is in the
        // background.
        host.stack.get(0).stop();
        // and comes back
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Back in the foreground, resuming the main activity reopens the last SDK screen.
        host.stack.get(0).start().resume();
        // A new instance proves the screen was rebuilt and not the finished one reused.
        assertNotSame(login, host.screen(LoginActivity.class));
    }

    @Test
    public void theLoadingScreenClosesOnTheAnswerOrAfter15Seconds() {
        host.main.Login();
        host.screen(LoginActivity.class);
        // Sends a code login with area "1", empty extras and no callback; only its answer is
        // needed to close the loading screen.
        AccountRequests.requestLoginByCode("912345678", "1", "android", new HashMap<String, Object>(), null);
        host.await(() -> host.screens.stream().anyMatch(screen -> screen instanceof LoadingActivity && screen.isFinishing()));
        assertTrue(host.server.requests.contains("POST /online/auth/login_code"));

        // a later run keeps its own 15 s: the ended run's timer leaves it alone
        long ended = System.currentTimeMillis();
        // Waits 3 s so that an old timer, had it been left armed, would fire about 12 s into the
        // next run and fail the 15000 ms check below.
        host.await(() -> System.currentTimeMillis() > ended + 3000);
        AccountUtils.startLoadingActivity();
        long started = System.currentTimeMillis();
        LoadingActivity waiting = host.screen(LoadingActivity.class);
        // The limit is raised to 30 s so the 15 s timeout has room to fire.
        host.await(() -> waiting.isFinishing(), 30000);
        assertTrue(System.currentTimeMillis() - started >= 15000);
        // Closing on the timeout also shows the timeout toast.
        assertEquals("The network timed out", ShadowToast.getTextOfLatestToast());
    }
}
