package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: the message of a share, holding one media object.
 */
public class WXMediaMessage {

    public IMediaObject mediaObject;
}
