/*
 * Stand-in for Facebook login (a sign-in service, not part of this project).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
