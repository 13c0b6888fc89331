/*
 * Coordinates the account SDK's shared state for one host activity: the constructor prepares a
 * ThirdPartyLogin with Google sign-in options, computes a dialog scale factor and requests SDK
 * config. Helper objects for dialogs, user info, login, agreements, web pages and binding are
 * created on their first getter call and reused afterwards, so state written into them persists
 * between calls. Advertising-id lookups run on new threads and report through a listener, while
 * showDialog passes messages through the shared AccountSession into a dialog activity. Activities
 * register through addActivity and are finished together by closeActivitiesIfBackground, and
 * language data comes from a URL or a SharedPreferences cache.
 */
package com.syvifen.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvifen.account.callbacklistener.CallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    public Activity activity;
    public AccountSession dialogHelper;
    public AccountDetailsLauncher userInfoHelper;
    public PhoneLoginHelper loginHelper;
    public ThirdPartyLogin thirdPartyLogin;
    public UserAgreementLauncher serviceHelper;
    public WebViewLauncher pageHelper;
    public SwitchAccountLauncher sessionHelper;
    public SocialLoginHandler bindHelper;
    /**
     * Multiplier computed by initScale; it stays 1.0 when the orientation is neither landscape nor
     * portrait.
     */
    public float scaleFactor = 1.0f;
    /**
     * Local class name of the most recently tracked or closed activity, never the LoadingActivity
     * string.
     */
    public String lastActivityName = "";
    /**
     * Set to false only when closeActivitiesIfBackground actually closes the tracked activities.
     */
    public boolean appRunning = true;
    public JSONObject accountJson;
    public JSONObject languagesJson;
    public JSONObject localeJson;
    /**
     * When false, closeActivitiesIfBackground leaves activities open even while the app is in the
     * background.
     */
    public boolean autoClose = true;
    public String logoName = "";
    /**
     * Written from the worker threads of fetchDeviceId and fetchGaid; stays empty until one of
     * them succeeds.
     */
    public String advertisingId = "";
    /**
     * Created by the first addActivity call and replaced by an empty list after a background
     * close.
     */
    public ArrayList<Activity> activityStack;

    /**
     * The string resource yh_google_server_client_id must exist, because its lookup and getString
     * run before the try block. If the Google sign-in classes are absent, the lookup throws, the
     * catch swallows it, and googleSignInOptions is never set.
     */
    public AccountManager(Activity activity) {
        this.activity = activity;
        // No field initializer sets thirdPartyLogin, so this always creates one during
        // construction.
        if (thirdPartyLogin == null) {
            thirdPartyLogin = new ThirdPartyLogin(this.activity);
        }
        initScale(this.activity);

        // Build the Google sign-in options with the server client id from resources
        ThirdPartyLogin signInHelper = thirdPartyLogin;
        int clientIdRes = signInHelper.activity.getResources()
                .getIdentifier("yh_google_server_client_id", "string", signInHelper.activity.getPackageName());
        String serverClientId = signInHelper.activity.getString(clientIdRes);
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
            // requestEmail and requestIdToken ask Google sign-in for the email and an ID token
            // issued for the server client id read above.
            signInHelper.googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestIdToken(serverClientId).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // accountJson has no initializer, so this request always runs during construction, with a
        // null argument.
        if(accountJson == null){
            AccountRequests.fetchSdkConfig(null);
        }
    }

    /**
     * Looks up the advertising id on a new thread, so the listener is called on that thread rather
     * than the caller's. On success the bundle holds code 0 and deviceId, the id after
     * AccountUtils.md5Hex, unlike the raw id fetchGaid returns; failures map to codes -1 (IO,
     * carrying the exception message), -2 (not available) and -3 (repairable).
     */
    public void fetchDeviceId(final YHSDKAccountCallbackListener singleListener) {
        Thread deviceIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws ClassNotFoundException when the Play services classes are absent;
                    // that catch only logs, so the listener gets no callback.
                    Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    if (availability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                        // getAdvertisingIdInfo blocks while it talks to Play services, which is
                        // why the lookup runs on its own thread.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        String deviceId = adInfo.getId();
                        advertisingId = deviceId;
                        if (singleListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", 0);
                            bundle.putString("deviceId", AccountUtils.md5Hex(deviceId));
                            singleListener.onSuccess(bundle);
                        }
                    } else {
                        String msg = AccountUtils.getLocalizedString("yh_dialog_content_not_exist_google_play");
                        // Only the second listener is supplied; its onFinish finishes the activity
                        // and ends the process, and singleListener gets no callback on this path.
                        showDialog(msg, null, null, "", new CallbackListener() {
                            @Override
                            public void onFinish() {
                                activity.finish();
                                System.exit(0);
                            }
                        });
                    }
                } catch (IOException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-1);
                        onLoginFailedData.setErrorMessage(e.getMessage());
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-2);
                        onLoginFailedData.setErrorMessage("Google Play services not available");
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-3);
                        onLoginFailedData.setErrorMessage("Google Play services repairable");
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        deviceIdThread.start();
    }

    /**
     * Same flow, threading and error codes as fetchDeviceId, except that the bundle key is GAID
     * and the id is passed without hashing.
     */
    public void fetchGaid(final YHSDKAccountCallbackListener singleListener) {
        Thread gaidThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                    if (availability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        String deviceId = adInfo.getId();
                        advertisingId = deviceId;
                        if (singleListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", 0);
                            bundle.putString("GAID", deviceId);
                            singleListener.onSuccess(bundle);
                        }
                    } else {
                        String msg = AccountUtils.getLocalizedString("yh_dialog_content_not_exist_google_play");
                        showDialog(msg, null, null, "", new CallbackListener() {
                            @Override
                            public void onFinish() {
                                activity.finish();
                                System.exit(0);
                            }
                        });
                    }
                } catch (IOException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-1);
                        onLoginFailedData.setErrorMessage(e.getMessage());
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-2);
                        onLoginFailedData.setErrorMessage("Google Play services not available");
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    if (singleListener != null) {
                        YHSDKAccountError onLoginFailedData = new YHSDKAccountError();
                        onLoginFailedData.setErrorCode(-3);
                        onLoginFailedData.setErrorMessage("Google Play services repairable");
                        singleListener.onFailed(onLoginFailedData);
                    }
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        gaidThread.start();
    }

    /* ------------------------------- Account Modules Start ------------------------------- */
    public AccountDetailsLauncher getUserInfoHelper() {
        if (userInfoHelper == null) {
            userInfoHelper = new AccountDetailsLauncher(activity);
        }
        return userInfoHelper;
    }

    public AccountSession getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new AccountSession(activity);
        }
        return dialogHelper;
    }

    public PhoneLoginHelper getLoginHelper() {
        if (loginHelper == null) {
            loginHelper = new PhoneLoginHelper(activity);
        }
        return loginHelper;
    }

    public UserAgreementLauncher getServiceHelper() {
        if (serviceHelper == null) {
            serviceHelper = new UserAgreementLauncher(activity);
        }
        return serviceHelper;
    }

    public WebViewLauncher getPageHelper() {
        if (pageHelper == null) {
            pageHelper = new WebViewLauncher(activity);
        }
        return pageHelper;
    }
    /* ------------------------------- Account Modules End ------------------------------- */


    public void login() {
        // The helper is recreated if absent, so login and logout never dereference null.
        if (thirdPartyLogin == null) {
            thirdPartyLogin = new ThirdPartyLogin(this.activity);
        }
        thirdPartyLogin.checkGooglePlayAndLogin();

    }

    public void logout() {
        if (thirdPartyLogin == null) {
            thirdPartyLogin = new ThirdPartyLogin(this.activity);
        }
        thirdPartyLogin.logout();
    }

    /**
     * Treats the app as in the background unless a running process named after the package reports
     * IMPORTANCE_FOREGROUND, so a null process list or a thrown exception also counts as
     * background.
     */
    public void closeActivitiesIfBackground() {
        // Check whether this app's process is running in the foreground
        boolean isAppInBackground = true;

        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

            if (runningAppProcesses != null) {
                String packageName = activity.getPackageName();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.processName.equals(packageName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppInBackground = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isAppInBackground && autoClose) {
            // Close the tracked activities while the app is in the background
            appRunning = false;
            try {
                if (activityStack != null) {
                    // Finishes every tracked activity in list order; lastActivityName ends as the
                    // last one whose name differs from the LoadingActivity string, e.g. a stack of
                    // Login then Detail leaves Detail.
                    for(Activity activity : activityStack) {
                        if(!activity.getLocalClassName().equals("com.syvifen.account.activity.LoadingActivity")) {
                            lastActivityName = activity.getLocalClassName();
                        }
                        activity.finish();
                    }
                    // Replaces the list so later addActivity calls start from empty; when
                    // activityStack is null nothing is closed.
                    activityStack = new ArrayList<Activity>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Text and listeners are stored on the one AccountSession from getDialogHelper, so each call
     * replaces what a previous call stored before the dialog activity is started by class name.
     */
    public void showDialog(String content, String firstButtonText, CallbackListener firstButtonListener, String secondButtonText, CallbackListener secondButtonListener) {
        AccountSession dialog = getDialogHelper();
        dialog.content = content;
        dialog.firstButtonText = firstButtonText;
        dialog.firstButtonListener = firstButtonListener;
        dialog.secondButtonText = secondButtonText;
        dialog.secondButtonListener = secondButtonListener;
        Intent intent = new Intent();
        intent.setClassName(dialog.activity, "com.syvifen.account.activity.DialogTipActivity");
        dialog.activity.startActivity(intent);
    }


    /**
     * Fits a design-size dialog to the screen: landscape compares 80% of the height with 272.4dp,
     * portrait compares 95% of the width with 380.4dp, each dp size rounded to pixels by adding
     * 0.5 and casting. Example at density 3 with 1080px: landscape gives 864 / 817 ≈ 1.057,
     * portrait gives 1026 / 1141 ≈ 0.899. Any other orientation keeps the previous scaleFactor.
     */
    public void initScale(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayType = activity.getResources().getConfiguration().orientation;
        if (displayType == Configuration.ORIENTATION_LANDSCAPE) {
            float screenHeight = metrics.heightPixels * 0.8f;
            int dialogHeight = (int) (272.4f * activity.getResources().getDisplayMetrics().density + 0.5f);
            scaleFactor = screenHeight / dialogHeight;
        } else if (displayType == Configuration.ORIENTATION_PORTRAIT) {
            float screenWidth = metrics.widthPixels * 0.95f;
            int dialogWidth = (int) (380.4f * activity.getResources().getDisplayMetrics().density + 0.5f);
            scaleFactor = screenWidth / dialogWidth;
        }
    }

    public SocialLoginHandler getBindHelper() {
        if (bindHelper == null) {
            bindHelper = new SocialLoginHandler(activity);
        }
        return bindHelper;
    }

    /**
     * LoadingActivity is neither tracked nor recorded in lastActivityName; other activities are
     * appended without a duplicate check.
     */
    public void addActivity(Activity activity) {
        if(!activity.getLocalClassName().equals("com.syvifen.account.activity.LoadingActivity")) {
            lastActivityName = activity.getLocalClassName();
            if (activityStack == null) {
                activityStack = new ArrayList<Activity>();
            }
            activityStack.add(activity);
        }
    }

    /**
     * Forgets the user held (id, name, bound) when the server says the login expired (1203).
     */
    public void clearLoginInfo() {
        // getUserInfoHelper creates the helper if absent, so this also works before any login has
        // happened.
        AccountDetailsLauncher userInfo = getUserInfoHelper();
        userInfo.userId = null;
        userInfo.userName = "";
        userInfo.bound = false;
    }

    public void resetLoginState() {
        // Unlike login and logout, this does not recreate thirdPartyLogin; it relies on the
        // instance the constructor made.
        thirdPartyLogin.clearChannelStates();
    }

    public String getLanguage() {
        String language = "";
        try {
            if (localeJson != null) {
                // getString throws JSONException when lang is missing or null, which the catch
                // turns into an empty result, as a null localeJson does.
                language = localeJson.getString("lang");
            }
        } catch (Exception e) {
            language = "";
            e.printStackTrace();
        }
        return language;
    }

    /**
     * execute() performs the request synchronously on the calling thread, so this must not run on
     * the Android main thread. With a URL, a successful response is parsed, published on the
     * account instance, cached raw under LANGUAGES_DATA, and the listener is called; a non-success
     * response is only closed, leaving languagesJson an empty object and the listener uncalled.
     */
    public void loadLanguages(String url, final CallbackListener callbackListener) {

        try {
            // getPreferences is scoped to the activity class of this context, so the cache is only
            // found again through that same activity.
            Activity activity = YHSDKAccount.getInstance().getContext();
            // Reset first, so any failure below leaves an empty object rather than earlier data.
            languagesJson = new JSONObject();
            if(!url.isEmpty()){
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = client.newCall(request).execute();
                if(response.isSuccessful()) {
                    String responseBody = response.body().string();
                    languagesJson = new JSONObject(responseBody);
                    YHSDKAccount.getAccountInstance().languagesJson = languagesJson;

                    // Store the fetched data in SharedPreferences for future offline use
                    android.content.SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("LANGUAGES_DATA", responseBody).apply();

                    if (callbackListener != null) {
                        callbackListener.onFinish();
                    }
                } else {
                    response.close();
                }
            }else {
                android.content.SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
                String languagesData = sharedPreferences.getString("LANGUAGES_DATA", "{}");
                // Without a URL, fall back to the cached languages data
                languagesJson = new JSONObject(languagesData);
                if (callbackListener != null) {
                    callbackListener.onFinish();
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
