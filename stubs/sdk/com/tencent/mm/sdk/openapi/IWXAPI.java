package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI (made by WXAPIFactory.createWXAPI): sendReq hands a request
 * to WeChat and says whether it was taken.
 */
public interface IWXAPI {

    boolean sendReq(BaseReq req);
}
