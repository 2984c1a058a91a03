/*
 * Robolectric tests of the feed tab and of the notices behind its bell. Each test first sets up
 * users, follows and posts through the REST clients, then launches the main activity and taps
 * through it. Because loading happens in the background, every check that depends on loaded data
 * waits in AppHost.runUntil, either directly or through the row and shown helpers. The helpers
 * then return the view or fragment the next step clicks. One page is also fetched straight from
 * the backend with plain HTTP to check its body.
 */
package kr.cysavik.photoping.android.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.notice.NoticeActivity_;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient_;
import kr.cysavik.photoping.android.module.web.WebActivity_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/** The feed tab (my feed, the following feed, the "new" marks) and the notices behind its bell. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedJobsTest {

    @Test
    public void feedTabShowsMyAndFollowingFeedsAndOpensWhatARowPointsTo() throws Exception {
        // The REST calls below run in the session the latest sign-up leaves, so it is other who
        // follows me and posts the clip. Signing in as me then switches the session so that me
        // follows other back.
        Account me = AppHost.signUpNewUser();
        Account other = AppHost.signUpNewUser();
        new ProfileRestClient_().follow(me.getId());
        Item.Post post = new Item.Post();
        post.setName("Feed clip " + other.getNickname());
        post.setGroupId("1");
        post.setYoutubeUrl("https://www.youtube.com/watch?v=FeedClip001");
        new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(post));
        AppHost.signIn(me.getEmail(), "secret1");
        new ProfileRestClient_().follow(other.getId());
        // The launch comes after all the setup, so the first load already sees the follow event
        // and the following feed's post.
        final RootFragmentActivity_ root = AppHost.launchToMain();

        // Waits for the feed's new mark before tapping, because the tap is what clears it, as the
        // next asserts check.
        AppHost.runUntil("the feed's new mark", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.fragmentActivityRootFeedNewMarkImageView).getVisibility() == View.VISIBLE;
            }
        });
        AppHost.tap(root, R.id.fragmentActivityRootFeedButton);
        View myRow = row(root, R.id.myFeedPullToRefreshStaggeredGridView, "started following you.");
        assertEquals(View.GONE, root.findViewById(R.id.fragmentActivityRootFeedNewMarkImageView).getVisibility());
        // The row's first text is the whole sentence, for example "Alice started following you."
        // when other's nickname is Alice.
        assertEquals(other.getNickname() + " started following you.", AppHost.texts(myRow).get(0));

        myRow.performClick();
        ProfileFragment profile = shown(root, ProfileFragment.class);
        // A my-feed follow row opens the follower's profile and passes the user id under "userId".
        assertEquals(other.getId(), profile.getArguments().getLong("userId"));

        root.onBackPressed();
        shown(root, FeedFragment.class);
        // The following feed's mark still shows here because its tab has not been opened yet.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lib_follow_feed_new_iv).getVisibility());
        AppHost.tap(root, R.id.lib_action_bar_following_feed_btn);
        View followRow = row(root, R.id.followFeedPullToRefreshStaggeredGridView, "posted Feed clip " + other.getNickname() + ".");
        assertEquals(View.GONE, root.findViewById(R.id.lib_follow_feed_new_iv).getVisibility());
        // The two feed grids share the tab, so switching to the following feed hides the my-feed
        // grid.
        assertEquals(View.GONE, root.findViewById(R.id.myFeedPullToRefreshStaggeredGridView).getVisibility());

        // In a following-feed row, the feeder's image is the target that opens the poster's
        // profile.
        followRow.findViewById(R.id.feeder_image).performClick();
        profile = shown(root, ProfileFragment.class);
        assertEquals(other.getId(), profile.getArguments().getLong("userId"));
    }

    @Test
    public void bellOpensNoticesAndANoticeOpensItsPage() throws Exception {
        // Only a signed-in user is needed. The test expects a notice whose title contains "We are
        // open" to exist already.
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootFeedButton);
        shown(root, FeedFragment.class);
        AppHost.runUntil("the notice bell's new mark", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.lib_notice_new_iv).getVisibility() == View.VISIBLE;
            }
        });

        AppHost.tap(root, R.id.lib_notice_iv);
        // The mark is cleared as soon as the bell is tapped, before the notice list loads.
        assertEquals(View.GONE, root.findViewById(R.id.lib_notice_new_iv).getVisibility());
        final Activity notices = AppHost.next(root, NoticeActivity_.class);
        View row = row(notices, R.id.noticeListPullToRefreshStaggeredGridView, "We are open");

        row.performClick();
        // Takes the intent that the row click queued, so the web activity can be checked and then
        // started by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("url");
        assertTrue(url, url.startsWith("http://www.service.example/kactor/web/notices/"));
        Activity web = AppHost.start(started);
        WebView page = (WebView) web.findViewById(R.id.photopingWebView);
        // The WebView must load exactly the URL passed in the intent's "url" extra.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(get(url).contains("Welcome to the service."));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Waits for the grid's row that shows the text, and returns it. */
    private static View row(final Activity activity, final int gridId, final String text) throws Exception {
        // One-slot array, because the anonymous Callable cannot assign a local variable but can
        // fill an array.
        final View[] found = new View[1];
        AppHost.runUntil("a row showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup grid = (ViewGroup) activity.findViewById(gridId);
                // The pull-to-refresh wrapper holds the real grid under the library's own gridview
                // id, and its children are the rows.
                ViewGroup list = (ViewGroup) grid.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Matches a substring of the joined text list, so a row matches even when the
                    // text is only part of one of its texts. Only rows that are laid out are
                    // children, so a row off screen is not found. When several rows match, the
                    // first one is returned.
                    if (AppHost.texts(list.getChildAt(i)).toString().contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits until the main container shows a fragment of that type, and returns it. */
    private static <T extends Fragment> T shown(final RootFragmentActivity_ root, final Class<T> type) throws Exception {
        AppHost.runUntil("a " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Checks the type each poll, because the container can still hold the previous
                // fragment right after a tap or back press.
                return type.isInstance(root.getSupportFragmentManager().findFragmentById(R.id.mainContainer));
            }
        });
        return type.cast(root.getSupportFragmentManager().findFragmentById(R.id.mainContainer));
    }

    /** The body of a page the backend serves. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        // The "\\A" delimiter makes the whole stream one token, so next() returns the full body.
        // An empty body makes next() throw.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
