package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat client here: the API it makes
 * takes every complete request (BaseReq.checkArgs) for the app id it was made with, and refuses
 * incomplete ones or any when the app id is empty.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return appId != null && appId.length() > 0 && req != null && req.checkArgs();
            }
        };
    }
}
