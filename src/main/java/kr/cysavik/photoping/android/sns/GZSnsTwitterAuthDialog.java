package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.cysavik.photoping.android.util.GZLog;

import twitter4j.AsyncTwitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in (OAuth 1.0a) in a dialog: it gets a request token for the callback URL, shows
 * Twitter's authorization page, and when the page goes to the callback URL, trades the
 * oauth_verifier found there for an access token. The token pair is stored in the client's
 * preferences under GZSnsTwitter's keys and the client enabled; the listener then hears
 * onComplete with the account's screen name. Denial, back, or a failed exchange give onError.
 * Network calls run off the main thread; the listener is called on the main thread.
 */
class GZSnsTwitterAuthDialog extends Dialog {

    static final String CALLBACK_URL = "http://www.auth-callback.example/twitauth";

    private final Activity activity;
    private final GZSnsTwitter gzSnsTwitter;
    private final GZSnsListener listener;

    private WebView webView;
    private RequestToken requestToken;
    /** Set once the result is known, so the listener hears exactly one outcome. */
    private boolean done;

    GZSnsTwitterAuthDialog(Activity activity, GZSnsTwitter gzSnsTwitter, GZSnsListener listener) {
        super(activity);
        this.activity = activity;
        this.gzSnsTwitter = gzSnsTwitter;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(CALLBACK_URL)) {
                    onCallback(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect that did not pass shouldOverrideUrlLoading.
                if (url.startsWith(CALLBACK_URL)) {
                    view.stopLoading();
                    onCallback(url);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        setContentView(webView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishWithError(new Exception("twitter auth canceled"), "canceled");
            }
        });

        // Starts without an earlier Twitter login in the page.
        CookieManager.getInstance().removeAllCookie();
        requestAuthorizationUrl();
    }

    private void requestAuthorizationUrl() {
        final AsyncTwitter twitter = gzSnsTwitter.getTwitterInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!done) {
                                webView.loadUrl(requestToken.getAuthorizationURL());
                            }
                        }
                    });
                } catch (TwitterException e) {
                    GZLog.e("twitter request token failed: %s", e.getMessage());
                    finishWithError(e, "request token failed");
                }
            }
        }).start();
    }

    /**
     * The callback carries oauth_verifier on success and denied when the user refused.
     */
    private void onCallback(String url) {
        if (done) {
            return;
        }
        Uri uri = Uri.parse(url);
        final String verifier = uri.getQueryParameter("oauth_verifier");
        if (uri.getQueryParameter("denied") != null || verifier == null || requestToken == null) {
            finishWithError(new Exception("twitter auth denied"), "denied");
            return;
        }
        final AsyncTwitter twitter = gzSnsTwitter.getTwitterInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    SharedPreferences.Editor editor = gzSnsTwitter.getSharedPreferences().edit();
                    editor.putString(GZSnsTwitter.USERPREFS_TWITTER_TOKEN_KEY, accessToken.getToken());
                    editor.putString(GZSnsTwitter.USERPREFS_TWITTER_SECRET_TOKEN_KEY, accessToken.getTokenSecret());
                    editor.commit();
                    gzSnsTwitter.initInstance();
                    finishWithSuccess(accessToken.getScreenName());
                } catch (TwitterException e) {
                    GZLog.e("twitter access token failed: %s", e.getMessage());
                    finishWithError(e, "access token failed");
                }
            }
        }).start();
    }

    private void finishWithSuccess(final String screenName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                closeDialog();
                if (listener != null) {
                    listener.onComplete(screenName);
                }
            }
        });
    }

    private void finishWithError(final Exception e, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                closeDialog();
                if (listener != null) {
                    listener.onError(e, message);
                }
            }
        });
    }

    private void closeDialog() {
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }
}
