package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken: a token, the Weibo uid it belongs to and its
 * expiry time (ms since the epoch, 0 = none). parseAccessToken reads the Bundle that
 * SsoHandler.authorize hands to WeiboAuthListener.onComplete ("access_token", "uid",
 * "expires_in" in seconds). The setters and getExpiresTime are for the project's
 * AccessTokenKeeper, which stores the token.
 */
public class Oauth2AccessToken {

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_UID = "uid";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String token = "";
    private String uid = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(bundle.getString(KEY_ACCESS_TOKEN));
        accessToken.setUid(bundle.getString(KEY_UID));
        String expiresIn = bundle.getString(KEY_EXPIRES_IN);
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
        return accessToken;
    }

    /** True when there is a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
