/*
 * Stand-in for Facebook's Graph API (a sign-in service, not part of this project): the "me"
 * request answers with the profile of the token's user (its id and name).
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The stand-in always answers with the user's id and name, whatever fields are asked. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        JSONObject user = null;
        try {
            if (accessToken != null) {
                user = new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.userName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCompleted(user, new GraphResponse());
    }
}
