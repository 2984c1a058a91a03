package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: where a Session is in its life.
 */
public enum SessionState {
    CREATED, OPENED, CLOSED
}
