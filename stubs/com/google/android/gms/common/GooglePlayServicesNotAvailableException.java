/*
 * Stand-in for Google Play services (a device service, not part of this project).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
