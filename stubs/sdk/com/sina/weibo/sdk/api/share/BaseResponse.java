package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse: the outcome of a share. errCode 0 = posted,
 * 1 = cancelled, 2 = failed (errMsg says why).
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
