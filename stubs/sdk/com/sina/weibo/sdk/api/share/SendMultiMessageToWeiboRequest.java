package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: shares text, picture and media
 * object together; it has content when any of them does.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    boolean hasContent() {
        return multiMessage != null
                && ((multiMessage.textObject != null && multiMessage.textObject.hasContent())
                || (multiMessage.imageObject != null && multiMessage.imageObject.hasContent())
                || (multiMessage.mediaObject != null && multiMessage.mediaObject.hasContent()));
    }
}
