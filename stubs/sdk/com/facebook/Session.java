package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session. There is no Facebook app or server here, so opening a
 * session signs in at once as this installation's own Facebook account: its access token is a
 * UUID made on the first sign-in and kept in the app's preferences, so later sign-ins give the same
 * token (and so the same user, see Request.newMeRequest). The status callback then gets OPENED.
 * saveSession and restoreSession carry the token through a Bundle (TokenCachingStrategy.TOKEN_KEY).
 */
public class Session {

    /** Request code of the sign-in activity (64206). */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final String PREFS = "facebook_sign_in_standin";
    private static final String KEY_ACCOUNT_TOKEN = "account_token";

    private static Session activeSession;

    private final Context context;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        private List<String> permissions;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens the active session (a new one when none is open) and tells the callback. Without
     * allowLoginUI a session that is not open yet stays closed and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || !session.isOpened()) {
            if (!allowLoginUI) {
                return null;
            }
            session = new Session(activity);
            setActiveSession(session);
            session.open();
        }
        if (callback != null) {
            callback.call(session, session.state, null);
        }
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        open();
        if (openRequest.callback != null) {
            openRequest.callback.call(this, state, null);
        }
    }

    private void open() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_ACCOUNT_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ACCOUNT_TOKEN, token).commit();
        }
        accessToken = token;
        state = SessionState.OPENED;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The stand-in starts no sign-in activity, so no result is ever its own. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.isOpened()) {
            bundle.putString(TokenCachingStrategy.TOKEN_KEY, session.accessToken);
        }
    }

    /** An open session with the token saved in the Bundle, or null when it holds none. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        String token = bundle == null ? null : bundle.getString(TokenCachingStrategy.TOKEN_KEY);
        if (token == null || token.length() == 0) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.OPENED;
        return session;
    }
}
