/*
 * Shows the Twitter OAuth authorization page in a WebView and watches its redirects to a fixed
 * callback URL. A denied redirect finishes the activity with RESULT_CANCELED. An approved redirect
 * carries oauth_verifier, which a background thread exchanges for an access token; the token pair
 * is stored under "twitter_accessToken" and "twitter_secretToken" in the "NXSNS" preferences
 * before the activity finishes with RESULT_OK. The caller supplies the authorization URL in
 * INTENT_EXTRA_AUTH_URL.
 */
package kr.cysavik.photoping.android.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.GZUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class GZSnsTwitAuthWebViewActivity extends Activity {
    /**
     * When this extra is missing, onCreate finishes the activity at once with no result.
     */
    public static final String INTENT_EXTRA_AUTH_URL  = "twit_auth_url";

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // the query may carry the OAuth verifier, so it is left out of the log
            GZLog.d(" " + url.split("\\?")[0]);
            // The denied prefix is tested first because it also starts with the plain callback
            // prefix, which would otherwise catch it.
            if(url.startsWith("http://www.auth-callback.example/twitauth?denied=")) {
                setResult(Activity.RESULT_CANCELED);
                GZSnsTwitAuthWebViewActivity.this.finish();
                return true;
            } else if(url.startsWith("http://www.auth-callback.example/twitauth")) {
                String _url = url.replace("http://www.auth-callback.example/twitauth", "");
                // For example, "?oauth_token=a&oauth_verifier=b" splits into "" and
                // "oauth_token=a&oauth_verifier=b". A URL with more than one '?' gives more than
                // two parts and is consumed without any result.
                String[] callbackUrlParseString = _url.split("\\?");
                if(callbackUrlParseString.length > 2) return true;
                Map<String, String> params = null;
                String oauthVerifier = null;
                if(callbackUrlParseString.length == 2) {
                    params = GZUtil.parseQueryString(callbackUrlParseString[1]);
                    oauthVerifier = params.get("oauth_verifier");
                }
                // Returning true stops the WebView from loading the callback, and the activity
                // stays open with no result.
                if(oauthVerifier == null) return true;
                final String finalOauthVerifier = oauthVerifier; 
                // The token exchange is network work, so it runs off the UI thread. On a null
                // token the activity stays open with no result; a TwitterException cancels it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Twitter twitter = new TwitterFactory().getInstance();
                        try {
                            AccessToken accessToken = twitter.getOAuthAccessToken(finalOauthVerifier);
                            Intent intent = getIntent();
                            if(accessToken == null ) {
                                GZLog.d("accessToken null");
                            }
                            else {
                                SharedPreferences prefs = getSharedPreferences("NXSNS", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("twitter_accessToken", accessToken.getToken());
                                editor.putString("twitter_secretToken", accessToken.getTokenSecret());
                                // commit writes the values synchronously, which blocks only this
                                // background thread and not the UI.
                                editor.commit();
                                twitter.setOAuthAccessToken(accessToken);
                                GZSnsTwitAuthWebViewActivity.this.setResult(Activity.RESULT_OK);
                                GZSnsTwitAuthWebViewActivity.this.finish();
                            }
                        } catch (TwitterException e) {
                            GZLog.d(e.toString());
                            e.printStackTrace();
                            GZSnsTwitAuthWebViewActivity.this.setResult(Activity.RESULT_CANCELED);
                            GZSnsTwitAuthWebViewActivity.this.finish();
                        }
                    }
                }).start();
                // Returning false lets the WebView go on loading the callback URL while the token
                // exchange runs.
                return false;
            }
            return super.shouldOverrideUrlLoading(webview, url);
        }
    };
    
    @Override
    public void onBackPressed() {
        GZLog.d("Back ");
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The extra is cast to String, so an extra stored as another CharSequence type throws
        // ClassCastException here.
        String url = (String)getIntent().getCharSequenceExtra(INTENT_EXTRA_AUTH_URL);
        if(url == null) {
            finish();
            return;
        }
        // Clearing all WebView cookies first means no earlier login cookie is sent with the
        // authorization page.
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        this.setContentView(webView);
    }
}
