/*
 * Runnable that sends one API request. It first checks that the account config exists and that a
 * cached language map of the same version is stored; if not, it calls
 * AccountRequests.fetchSdkConfig and lets RequestRetryListener send the request again. Otherwise
 * it picks the base URL from the config's serverList, builds either a GET or a form POST signed
 * with an MD5 of the parameter values and the app key, and enqueues it with OkHttp. Results reach
 * the listener as a Bundle holding a result string, or as an error with code -1.
 */
package com.syvifen.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvifen.account.callbacklistener.YHSDKAccountCallbackListener;
import com.syvifen.account.callbacklistener.YHSDKAccountError;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class RequestTask implements Runnable {

    public final String            path;
    /**
     * Stored by reference and edited by run: the akey, modeType, token and user_token entries are
     * removed from it before the form is built.
     */
    public final Map               params;
    public final String            method;
    public final YHSDKAccountCallbackListener listener;

    public RequestTask(Map params, String method, String path, YHSDKAccountCallbackListener callbackListener) {
        this.params = params;
        this.method = method;
        this.path = path;
        this.listener = callbackListener;
    }

    @Override
    public void run(){
        try{
            boolean cached = false;

            JSONObject accountData = YHSDKAccount.getAccountInstance().accountJson;

            // The server list is only used when the cached language data matches the configured version
            if (accountData != null) {
                Activity activity = YHSDKAccount.getInstance().getContext();
                SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                // A missing langText object or version field throws JSONException, which the outer
                // catch reports as a failed request.
                int accountLanguagesVersion = accountData.getJSONObject("langText")
                        .getInt("version");
                int localLanguagesVersion = preferences.getInt("LOCAL_LANGUAGES_VERSION",0);
                String cachedLanguagesData = preferences.getString("LANGUAGES_DATA", "{}");
                // E.g. config version 3 with LOCAL_LANGUAGES_VERSION 3 and non-empty cached data
                // counts as cached; a stored version of 2, or cached data of {}, forces a refresh.
                if (localLanguagesVersion == accountLanguagesVersion && !cachedLanguagesData.isEmpty() && !cachedLanguagesData.equals("{}")) {
                    cached = true;
                }
            }

            // Otherwise refresh the configuration first and resend afterwards
            if (accountData == null || !cached) {
                // Returning before any edit leaves params intact, so the retry can resend them
                // unchanged.
                AccountRequests.fetchSdkConfig(new RequestRetryListener(this));
                return;
            }

            JSONObject serverList = accountData.getJSONObject("serverList");

            // akey and modeType must be present; a missing one throws NullPointerException, which
            // is caught below as a failed request.
            String akey =  params.get("akey").toString();
            String modeType = params.get("modeType").toString();

            String token = "";
            if(params.get("token") != null){
                token =  params.get("token").toString();
            }

            String userToken = "";
            if(params.get("user_token") != null){
                userToken =  params.get("user_token").toString();
            }
            // Removing these keys keeps them out of both the signed values and the form loop;
            // token and user_token are added back after signing.
            params.remove("akey");
            params.remove("modeType");
            params.remove("token");
            params.remove("user_token");

            OkHttpClient client = new OkHttpClient();
            // Online is the default server; a non-empty modeType naming another serverList entry
            // overrides it.
            String baseUrl = serverList.getString("Online");
            if(!modeType.isEmpty() && serverList.has(modeType)){
                baseUrl = serverList.getString(modeType);
            }

            Request request;

            // For get, only path is appended to the base URL; the remaining params are not sent
            // and no sign is made.
            if(method.equals("get")){
                request = new Request.Builder()
                        .url(baseUrl+path)
                        .build();
            }else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                Iterator it = params.keySet().iterator();
                String temp = "";
                // Values are joined with no separator in the map's iteration order, e.g. a=1 then
                // b=x with akey K hashes the text 1xK.
                while ( it.hasNext() ) {
                    String next = (String) it.next();
                    temp = temp + params.get(next);
                    // A null value throws NullPointerException here, which the outer catch turns
                    // into a failed request.
                    formBuilder = formBuilder.add(next,params.get(next).toString());
                }

                // Sign with the MD5 of all parameter values followed by the app key
                String sign = AccountUtils.md5Hex(temp+akey);
                // Tokens are sent only when non-empty and are not part of the sign.
                if(!"".equals(token)){
                    formBuilder.add("token",token);
                }
                if(!"".equals(userToken)){
                    formBuilder.add("user_token",userToken);
                }
                formBuilder.add("sign",sign);
                FormBody body = formBuilder.build();
                request = new Request.Builder()
                        .url(baseUrl+path)
                        .post(body)
                        .build();
            }

            // enqueue returns at once and the callbacks below run on an OkHttp worker thread, so
            // toasts and loading changes go through the helpers that post to the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_network_time_out"));
                    if (listener != null) {
                        YHSDKAccountError error = new YHSDKAccountError();
                        error.setErrorCode(-1);
                        error.setErrorMessage("");
                        listener.onFailed(error);
                    }
                    AccountUtils.dismissLoading();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // is reported as a network error.
                        if (response.code() == 200) {
                            // The body is read once, and its escape sequences are decoded before
                            // the listener sees it.
                            String result = AccountUtils.decodeUnicodeEscapes(response.body().string());
                            if (listener != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("result", result);
                                listener.onSuccess(bundle);
                            }
                        }else{
                            response.close();
                            AccountUtils.showToastOnUiThread(AccountUtils.getLocalizedString("yh_tip_network_error"));
                            if (listener != null) {
                                YHSDKAccountError error = new YHSDKAccountError();
                                error.setErrorCode(-1);
                                error.setErrorMessage("");
                                listener.onFailed(error);
                            }
                            AccountUtils.dismissLoading();
                        }
                    } catch (Throwable throwable) {
                        // Any exception from reading the body or from listener.onSuccess is thrown
                        // out of onResponse unchanged, so it does not reach listener.onFailed.
                        throw rethrow(throwable);
                    }
                }

                // Rethrows checked exceptions without declaring them
                private <T extends Throwable> RuntimeException rethrow(Throwable error) throws T{
                    // The unchecked cast is not checked at run time, so this line throws the
                    // original object and never returns.
                    throw (T)error;
                }
            });
        }catch(Exception e){
            // Covers config, JSON and request-building errors on this thread; the listener gets
            // code -1 with an empty message, and loading is dismissed.
            if (listener != null) {
                YHSDKAccountError error = new YHSDKAccountError();
                error.setErrorCode(-1);
                error.setErrorMessage("");
                listener.onFailed(error);
            }
            AccountUtils.dismissLoading();
            e.printStackTrace();
        }
    }
}
