/*
 * Stand-in for Google sign-in (a sign-in service, not part of this project): turns the sign-in
 * screen's result into a finished Task, and remembers the account until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** 12501: the sign-in screen was closed without an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN);
        if (idToken == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(GoogleSignInClient.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return new Task<GoogleSignInAccount>(null, new ApiException(status));
        }
        signedInAccount = new GoogleSignInAccount(idToken);
        return new Task<GoogleSignInAccount>(signedInAccount, null);
    }
}
