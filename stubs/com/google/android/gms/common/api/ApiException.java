/*
 * Stand-in for Google Play services (a sign-in service, not part of this project): a failed call
 * with its status code (12501 cancelled, 7 network error, 16 interrupted).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
