/*
 * Receives the Facebook Graph profile of a freshly signed-in user and turns it into a bind
 * request. It replaces the owning handler's loginParams with the access token, user id and profile
 * name. It then calls AccountRequests.requestBind with type 2, the last stored login token and the
 * handler's callbackListener, which gets the answer.
 */
package com.syvifen.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONObject;

import com.syvifen.account.SocialLoginHandler.FacebookLoginHandler;

public class GraphUserInfoCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginHandler owner;
    public final AccessToken accessToken;

    public GraphUserInfoCallback(FacebookLoginHandler owner, AccessToken accessToken) {
        this.owner = owner;
        this.accessToken = accessToken;
    }

    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null profile ends the flow here: no request is sent and no listener hears about it.
        if (null != object) {
            String userName = object.optString("name");
            SocialLoginHandler socialLoginHandler = this.owner.outer;
            socialLoginHandler.loginParams = new HashMap<>();
            socialLoginHandler.loginParams.put("token", this.accessToken.getToken());
            socialLoginHandler.loginParams.put("user_id", this.accessToken.getUserId());
            socialLoginHandler.loginParams.put("user_name", userName);
            SharedPreferences sp = YHSDKAccount.getInstance().getContext().getPreferences(Context.MODE_PRIVATE);
            String userToken = sp.getString("LAST_LOGIN_TOKEN","");
            AccountRequests.requestBind(2, "android", userToken, socialLoginHandler.loginParams, socialLoginHandler.callbackListener);
        }
    }
}
