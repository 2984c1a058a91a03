package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK. The API it makes plays the Weibo client too: it
 * reports itself installed, takes each request at once and answers it as the client would, with an
 * intent carrying the outcome (errCode 0 when the request carries something to post, 2 and a
 * message when it does not) that handleWeiboResponse reads and hands to the calling context when
 * that context is an IWeiboHandler.Response.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context, appKey);
    }

    private static class ShareAPI implements IWeiboShareAPI {
        /** API level this stand-in client reports (one that takes multi-messages). */
        private static final int SUPPORTED_API = 10351;
        private static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
        private static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
        private static final String EXTRA_TRANSACTION = "weibo_resp_transaction";

        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            // The client counts as installed, so nothing is ever offered for download.
        }

        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
            if (!registered) {
                throw new WeiboShareException("registerApp was not called or the app key is empty");
            }
            return true;
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            if (!registered || request == null) {
                return false;
            }
            Intent reply = new Intent();
            boolean ok = request.hasContent();
            reply.putExtra(EXTRA_ERR_CODE, ok ? 0 : 2);
            reply.putExtra(EXTRA_ERR_MSG, ok ? null : "nothing to share");
            reply.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (context instanceof IWeiboHandler.Response) {
                handleWeiboResponse(reply, (IWeiboHandler.Response) context);
            }
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
