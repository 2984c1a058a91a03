package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseRequest: a share request sent through IWeiboShareAPI. The
 * transaction names it, and the response carries it back.
 */
public abstract class BaseRequest {

    public String transaction;

    /** True when the request carries something to post. */
    abstract boolean hasContent();
}
