package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: an error from a Facebook call or dialog.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
