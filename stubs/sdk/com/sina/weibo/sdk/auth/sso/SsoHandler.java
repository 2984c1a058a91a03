package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's SsoHandler (sign-in through the Weibo client). There is no Weibo
 * client here, so authorize signs in at once as this installation's own Weibo account: the first
 * sign-in makes a random account secret and keeps it in the app's preferences; the uid is computed
 * from that secret and the app key, so later sign-ins give the same uid. Every sign-in gets a new
 * UUID-based token. The result reaches the listener in the Bundle that
 * Oauth2AccessToken.parseAccessToken reads.
 */
public class SsoHandler {

    private static final String PREFS = "weibo_sso_standin";
    private static final String KEY_SECRET = "account_secret";
    /** Lifetime given to each token, in seconds (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

    private final Activity activity;
    private final WeiboAuth weiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        if (weiboAuth == null || TextUtils.isEmpty(weiboAuth.getAppKey())) {
            listener.onWeiboException(new WeiboException("no app key"));
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String secret = prefs.getString(KEY_SECRET, null);
        if (secret == null) {
            secret = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_SECRET, secret).commit();
        }
        long uid = UUID.nameUUIDFromBytes((weiboAuth.getAppKey() + ":" + secret).getBytes())
                .getMostSignificantBits() & Long.MAX_VALUE;

        Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_UID, String.valueOf(1000000000L + uid % 9000000000L));
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN));
        listener.onComplete(values);
    }

    /** authorize starts no activity, so there is no result to take back. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
