/*
 * Stand-in for Facebook's Graph API (a sign-in service, not part of this project): the raw answer.
 */
package com.facebook;

public class GraphResponse {
}
