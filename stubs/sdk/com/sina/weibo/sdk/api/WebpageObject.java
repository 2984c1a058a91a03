package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WebpageObject: a link shared on Weibo (actionUrl, title,
 * description, thumbnail).
 */
public class WebpageObject extends BaseMediaObject {

    @Override
    public boolean hasContent() {
        return actionUrl != null && actionUrl.length() > 0;
    }
}
