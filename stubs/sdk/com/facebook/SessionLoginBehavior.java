package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionLoginBehavior: how a Session.OpenRequest asks to sign in.
 */
public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
