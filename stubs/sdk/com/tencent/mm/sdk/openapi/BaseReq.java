package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request handed to IWXAPI.sendReq. checkArgs tells
 * whether it is complete enough to send.
 */
public abstract class BaseReq {

    public String transaction;

    public abstract boolean checkArgs();
}
