package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's WebDialog (the feed dialog). There is no Facebook page to show:
 * show() posts the dialog's parameters to "me/feed" as the session's user (see Request) and
 * completes through the OnCompleteListener with {"post_id": <id>}, or with a FacebookException
 * carrying the request's error.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        new Request(session, "me/feed", parameters, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (listener == null) {
                    return;
                }
                if (response.getError() != null) {
                    listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
                } else {
                    Bundle values = new Bundle();
                    values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id"));
                    listener.onComplete(values, null);
                }
            }
        }).executeAsync();
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, parameters, listener);
        }
    }
}
