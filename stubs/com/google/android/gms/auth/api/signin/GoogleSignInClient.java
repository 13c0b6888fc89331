/*
 * Stand-in for Google sign-in (a sign-in service, not part of this project). The sign-in intent
 * opens the sign-in screen; whoever answers it (a person, or a run's host) returns an intent
 * carrying EXTRA_ID_TOKEN of the chosen account, or EXTRA_STATUS_CODE when it failed or was
 * cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options == null ? null : options.serverClientId);
    }

    public void signOut() {
        GoogleSignIn.signedInAccount = null;
    }
}
