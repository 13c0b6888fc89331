/*
 * Stand-in for Google Play services (a device service, not part of this project): the status
 * code that GoogleApiAvailability answers.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
