package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's TokenCachingStrategy: keeps the Bundle that Session.saveSession
 * fills (the access token under TOKEN_KEY) so Session.restoreSession can read it back. load gives
 * null when nothing is kept.
 */
public abstract class TokenCachingStrategy {

    public static final String TOKEN_KEY = "facebook.access_token";

    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();
}
