package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's media object type: what a WXMediaMessage carries.
 */
public interface IMediaObject {

    boolean checkArgs();
}
