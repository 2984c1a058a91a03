package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMessage: a share holding one media object.
 */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
