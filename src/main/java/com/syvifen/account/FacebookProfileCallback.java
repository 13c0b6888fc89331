/*
 * Turns the Graph API "me" response into a channel 2 login. It replaces the owning
 * ThirdPartyLogin's loginParams with the access token, user id and profile name, starts the
 * loading screen, and sends the request with the owner's facebookAuthCallback, so the server reply
 * flows back into that object.
 */
package com.syvifen.account;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final ThirdPartyLogin owner;
    public final AccessToken accessToken;

    public FacebookProfileCallback(ThirdPartyLogin owner, AccessToken accessToken) {
        this.owner = owner;
        this.accessToken = accessToken;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse response) {
        // With a null user, no request is sent and no listener is told.
        if (user != null) {
            String userName = user.optString("name");
            owner.loginParams = new HashMap<>();
            owner.loginParams.put("token", accessToken.getToken());
            owner.loginParams.put("user_id", accessToken.getUserId());
            owner.loginParams.put("user_name", userName);
            AccountUtils.startLoadingActivity();
            AccountRequests.requestLogin(2, "android", owner.loginParams, 0, owner.facebookAuthCallback);
        }
    }
}
