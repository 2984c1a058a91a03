/*
 * Exercises the share popup from item and social detail screens against the backend, and for
 * Twitter against its live sign-in pages. Each scenario opens the popup, taps a channel row, and
 * then checks the intent or toast that results, that the popup finished, and that the backend's
 * log count for that channel grew. logCount both records and reads a log entry, so a count read
 * before a share and again after grows by 2 for a logged share and by 1 for an unlogged one. For
 * example, 5 before a logged share becomes 6 with the share, then 7 with the second asking.
 * startedWith drains started intents until the wanted action appears, and approveTwitter plays the
 * user's part on the sign-in page.
 */
package kr.cysavik.photoping.android.module.share;

import static kr.cysavik.photoping.android.module.media.MediaJobsTest.http;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.openFromPopular;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.postItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.social.SocialJobsTest;
import kr.cysavik.photoping.android.module.social.SocialRestClient_;

/**
 * Sharing an item or a social post from its detail through the share popup: each channel hands
 * the post to its app or service, and the share is logged to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobsTest {

    @Test
    public void shareItemThroughEachChannel() throws Exception {
        final Item posted = postItem("photo", 1);
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // Opens the posted item's detail by name; the share icon that openPopup taps is there.
        openFromPopular(root, posted.getName());

        // Each shareThrough call opens a fresh popup and checks that the popup finished and the
        // log grew by two. It returns the channel's intent; this first one carries the message and
        // the item's web link in a custom-scheme URI.
        Intent kakao = shareThrough(root, R.id.share_kakao_linear_layout, "ShareViaKakaoTalk");
        assertTrue(kakao.getDataString(), kakao.getDataString().startsWith("kakaolink://sendurl?msg=")
                && kakao.getDataString().contains("&url=" + posted.getWebUrl()));
        Intent line = shareThrough(root, R.id.share_line_linear_layout, "ShareViaLine");
        assertTrue(line.getDataString().startsWith("line://msg/text/"));
        // The mail intent has a bare mailto: address, leaving the recipient to the user; the link
        // travels in the body text.
        Intent mail = shareThrough(root, R.id.share_email_linear_layout, "ShareViaEmail");
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(posted.getWebUrl()));

        // more: any app that takes text, through the chooser; the popup stays
        Activity popup = openPopup(root);
        // Under this default locale the WeChat session row is hidden; the zh-rCN test checks that
        // it shows.
        assertEquals(View.GONE, popup.findViewById(R.id.share_we_chat_session_linear_layout).getVisibility());
        AppHost.tap(popup, R.id.share_more_linear_layout);
        // The chooser wraps the real share intent as EXTRA_INTENT, and that intent's text must
        // carry the item name.
        Intent chooser = startedWith(Intent.ACTION_CHOOSER);
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(posted.getName()));
        // Tapping more leaves the popup open, so back closes it before the next channel opens its
        // own popup.
        popup.onBackPressed();

        // Facebook: the feed dialog posts as the Facebook account, which gets linked
        int facebookLogs = logCount("ShareViaFacebook");
        popup = openPopup(root);
        AppHost.tap(popup, R.id.share_facebook_linear_layout);
        awaitFinished(popup, "Posted to Facebook.");
        // The toast wait makes sure the count is read only after the share completed, so +2 is the
        // share plus the asking.
        assertEquals(facebookLogs + 2, logCount("ShareViaFacebook"));
        String session = CentralRepository_.getInstance_(root).getSessionId();
        // The account the /me/ request returns has a facebookId once the Facebook share has linked
        // it.
        assertTrue(((Map<?, ?>) http("GET", "/me/", session, null).get("account")).get("facebookId") != null);

        // Twitter: a cancelled tweet closes the popup and is not logged
        popup = openPopup(root);
        AppHost.tap(popup, R.id.share_twitter_linear_layout);
        Activity editor = AppHost.next(popup, ShareEditorActivity_.class);
        // Counted after the editor is up and just before cancel, so the +1 below is the asking
        // alone: the cancel logs no share.
        int twitterLogs = logCount("ShareViaTwitter");
        AppHost.tap(editor, R.id.shareEditorCancelButton);
        // returnResult hands the editor's result back to the popup, which then finishes.
        AppHost.returnResult(popup, editor);
        awaitFinished(popup, null);
        assertEquals(twitterLogs + 1, logCount("ShareViaTwitter"));

        // Twitter: the editor, filled with the name and link, tweets after the sign-in to Twitter
        twitterLogs = logCount("ShareViaTwitter");
        popup = openPopup(root);
        AppHost.tap(popup, R.id.share_twitter_linear_layout);
        editor = AppHost.next(popup, ShareEditorActivity_.class);
        // The editor text is the name, a space, the link, then a trailing space.
        assertEquals(posted.getName() + " " + posted.getWebUrl() + " ", ((TextView) editor.findViewById(R.id.shareEditorEditText)).getText().toString());
        AppHost.tap(editor, R.id.shareEditorOkButton);
        // The OK tap leads to a sign-in dialog first. The tweet goes out only after approveTwitter
        // feeds the callback address to it, and then the editor finishes with its toast.
        approveTwitter();
        awaitFinished(editor, "Your photo was posted to Twitter.");
        AppHost.returnResult(popup, editor);
        awaitFinished(popup, null);
        // This count was taken before the popup opened, so +2 is the tweet's log plus the asking.
        assertEquals(twitterLogs + 2, logCount("ShareViaTwitter"));
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public void chinaLocaleSharesToWeiboAndWeChat() throws Exception {
        Item posted = postItem("photo", 1);
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        openFromPopular(root, posted.getName());

        // The two arrays are parallel: a tap on rows[i] is logged under logTypes[i].
        int[] rows = {R.id.share_weibo_linear_layout, R.id.share_we_chat_time_line_linear_layout, R.id.share_we_chat_session_linear_layout};
        String[] logTypes = {"ShareViaWeibo", "ShareViaWeChatMoment", "ShareViaWeChatSession"};
        for (int i = 0; i < rows.length; i++) {
            int logs = logCount(logTypes[i]);
            Activity popup = openPopup(root);
            // Under the zh-rCN qualifier each of these rows must be visible before it is tapped.
            assertEquals(View.VISIBLE, popup.findViewById(rows[i]).getVisibility());
            AppHost.tap(popup, rows[i]);
            awaitFinished(popup, null);
            assertEquals(logs + 2, logCount(logTypes[i]));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp-xhdpi")
    public void shareSocialPostByEmail() throws Exception {
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        // The post fetched with getSocial(3) gives the title to find on the group page and the
        // link to expect in the mail.
        Social social = new SocialRestClient_().getSocial(3).getSocial();
        SocialJobsTest.openFromGroupPage(root, "Moonwave", social.getTitle());

        int logs = logCount("ShareViaEmailSocial");
        AppHost.tap(root, R.id.idolSocialShareImageView);
        Activity popup = AppHost.next(root, SharePopupActivity_.class);
        AppHost.tap(popup, R.id.share_email_linear_layout);
        Intent mail = startedWith(Intent.ACTION_SENDTO);
        // A social post's mail body carries the post's original URL rather than an item web link.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(social.getOriginalUrl()));
        awaitFinished(popup, null);
        // The social mail share is logged under its own type, ShareViaEmailSocial.
        assertEquals(logs + 2, logCount("ShareViaEmailSocial"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The item detail's share icon opens the share popup. */
    private static Activity openPopup(RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.idolMediaShareImageView);
        return AppHost.next(root, SharePopupActivity_.class);
    }

    /**
     * Shares through the row of an app reached by an intent: the share is logged (the count, asked
     * again, has grown by the share and the asking), the popup closes, and the intent for the app
     * is given back.
     */
    private static Intent shareThrough(RootFragmentActivity_ root, int row, String logType) throws Exception {
        int logs = logCount(logType);
        Activity popup = openPopup(root);
        AppHost.tap(popup, row);
        awaitFinished(popup, null);
        assertEquals(logs + 2, logCount(logType));
        // The expected action follows the row: the share_kakao row expects ACTION_SEND, the
        // share_line row ACTION_VIEW, and any other row, here the mail row, ACTION_SENDTO.
        return startedWith(row == R.id.share_kakao_linear_layout ? Intent.ACTION_SEND
                : row == R.id.share_line_linear_layout ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO);
    }

    /** How many shares of that type the backend has logged, counting this asking. */
    private static int logCount(String type) throws Exception {
        // The POST records one log of this type and answers with totalItemCount, so every call
        // raises the count by one. No session is sent.
        return ((Number) http("POST", "/infos/log/", null, "type=" + type).get("totalItemCount")).intValue();
    }

    private static void awaitFinished(final Activity activity, final String toast) throws Exception {
        AppHost.runUntil(activity.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                // A null toast means only finishing is awaited. Otherwise the latest toast must
                // also equal the text; an earlier toast with the same text would match as well.
                return activity.isFinishing() && (toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
            }
        });
    }

    /** Waits for the app to start an activity with that action, and gives its intent. */
    private static Intent startedWith(final String action) throws Exception {
        // A one-slot array lets the anonymous Callable hand back its result, since it can only
        // capture final locals.
        final Intent[] found = new Intent[1];
        AppHost.runUntil("an activity for " + action, new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                // Intents with other actions are taken off the queue and dropped. The loop stops
                // at the first match or when the queue is empty, and once a match is held, later
                // calls drain nothing more.
                while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (action.equals(next.getAction())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * The user's part on Twitter's page, shown in the app's sign-in dialog: the approval form is
     * sent with the screen name it suggests, and the page it leads to (the app's callback address)
     * is handed to the dialog's page, as the browser would.
     */
    private static void approveTwitter() throws Exception {
        final WebView[] page = new WebView[1];
        AppHost.runUntil("Twitter's authorization page", new Callable<Boolean>() {
            public Boolean call() {
                // Each showing dialog's view tree is searched for a WebView that has been asked to
                // load a page; the last such dialog in the shown list wins.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    WebView webView = dialog.isShowing() ? webView(dialog.getWindow().getDecorView()) : null;
                    if (webView != null && shadowOf(webView).getLastLoadedUrl() != null) {
                        page[0] = webView;
                    }
                }
                return page[0] != null;
            }
        });
        // The page is fetched over HTTP here, because the WebView only records the address it was
        // asked to load.
        String html = body(fetch(shadowOf(page[0]).getLastLoadedUrl()));
        // The action, the GET method and the hidden oauth_token input must appear in this order
        // with no whitespace between the tags. Group 1 is the action path and group 2 the token.
        Matcher form = Pattern.compile("<form action=\"([^\"]+)\" method=\"get\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"([^\"]+)\">").matcher(html);
        // Group 1 is the suggested screen name, word characters only.
        Matcher name = Pattern.compile("name=\"screen_name\" value=\"(\\w+)\"").matcher(html);
        assertTrue(html, form.find() && name.find());
        // Sending the form as a GET with the token and screen name is the user's approval.
        // Redirects are not followed, so the Location header holds the app's callback address.
        HttpURLConnection approval = fetch("https://api.twitter.com" + form.group(1) + "?oauth_token=" + form.group(2) + "&screen_name=" + name.group(1));
        String callback = approval.getHeaderField("Location");
        assertTrue(callback, callback != null && callback.startsWith("http://www.auth-callback.example/twitauth"));
        // Passing the callback to the dialog's WebViewClient is how the app learns of the
        // approval, as a browser navigation would reach it.
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], callback);
    }

    private static HttpURLConnection fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With redirects off, the caller reads the Location header itself instead of landing on
        // the target.
        connection.setInstanceFollowRedirects(false);
        // Asking for the response code sends the request now, so connection failures surface here
        // rather than in the caller.
        connection.getResponseCode();
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        // An empty body has no token, so hasNext returns the empty string instead of letting next
        // throw NoSuchElementException.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Depth-first search in child order: returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view, so a
        // leaf that is not a WebView yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
