package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo SDK's SendMessageToWeiboRequest: shares one media object.
 */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    boolean hasContent() {
        return message != null && message.mediaObject != null && message.mediaObject.hasContent();
    }
}
