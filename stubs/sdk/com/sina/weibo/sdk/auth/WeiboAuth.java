package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's WeiboAuth: names the app (its app key) that SsoHandler signs in
 * for. The redirect URL and scope matter only to Weibo's own servers, so they are not kept.
 */
public class WeiboAuth {

    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
