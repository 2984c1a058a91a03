/*
 * Keeps only the token string under TOKEN_KEY in its own preferences file: other keys of a saved
 * Bundle are dropped, and load gives null when no token is kept.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's SharedPreferencesTokenCachingStrategy: keeps the access token in
 * the app's SharedPreferences.
 */
public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {

    private static final String PREFS = "facebook_token_cache";

    private final SharedPreferences prefs;

    public SharedPreferencesTokenCachingStrategy(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle load() {
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(TOKEN_KEY, token);
        return bundle;
    }

    @Override
    public void save(Bundle bundle) {
        String token = bundle.getString(TOKEN_KEY);
        if (token != null) {
            prefs.edit().putString(TOKEN_KEY, token).commit();
        }
    }

    @Override
    public void clear() {
        prefs.edit().remove(TOKEN_KEY).commit();
    }
}
