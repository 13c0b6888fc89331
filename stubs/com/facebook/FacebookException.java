/*
 * Stand-in for Facebook login (a sign-in service, not part of this project).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
