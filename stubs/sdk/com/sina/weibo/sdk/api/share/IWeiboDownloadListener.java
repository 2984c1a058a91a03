package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's IWeiboDownloadListener: told when the user declines to install the
 * Weibo client.
 */
public interface IWeiboDownloadListener {

    void onCancel();
}
