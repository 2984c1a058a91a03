package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXTextObject: a text to share; complete when not empty.
 */
public class WXTextObject implements IMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
