/*
 * Stand-in for Facebook login (a sign-in service, not part of this project): the token of the
 * user who logged in, with that user's id and profile name. The current token is the last one
 * logged in; logOut clears it.
 */
package com.facebook;

public class AccessToken {
    static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }
}
