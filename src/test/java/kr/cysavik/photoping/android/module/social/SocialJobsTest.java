/*
 * Drives a new user through one social post end to end under Robolectric: the post is reached from
 * its group's page, commented on, liked from the full-screen photo viewer, and its likers opened.
 * The screen is checked against what the app's own REST client reads back, so each step waits with
 * AppHost.runUntil until the backend and the visible texts agree. openFromGroupPage is public and
 * static so other tests can reuse the navigation. It needs the main shell already launched, with
 * the home ranking loading.
 */
package kr.cysavik.photoping.android.module.social;

import static kr.cysavik.photoping.android.module.media.MediaJobsTest.childShowing;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.commentList;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.commentRow;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.current;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.verifiedNewUser;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaDetailActivity_;
import kr.cysavik.photoping.android.module.media.UserListFragment;

/**
 * A social post (a group's YouTube, Twitter, Instagram or Weibo post) opened from its group's
 * page: its detail, its like in the full-screen viewer, who liked it, and its comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class SocialJobsTest {

    @Test
    public void socialPostDetailWithCommentAndLike() throws Exception {
        // The viewer's nickname later identifies the new comment and the likers row, so the
        // account is made before the app launches.
        final Account viewer = verifiedNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final SocialRestClient_ client = new SocialRestClient_();
        // Post 1 is read through the client before the UI opens it, giving the title, description,
        // user id and like count the detail screen must show.
        final Social seen = client.getSocial(1).getSocial();
        openFromGroupPage(root, "Starlight", seen.getTitle());
        List<String> shown = AppHost.texts(root.getWindow().getDecorView());
        // The like count shows with an "x" prefix, so a count of 3 must appear among the window's
        // texts as "x3".
        for (String text : new String[] {seen.getTitle(), seen.getDesc(), seen.getUserId(), "x" + seen.getLikeCount()}) {
            assertTrue(shown + " lacks " + text, shown.contains(text));
        }

        // The suffix (0 to 9999) keeps the text apart from comments left on the same post by
        // earlier runs, so the match below finds this run's comment.
        final String text = "MV of the year " + System.nanoTime() % 10000L;
        ((TextView) root.findViewById(R.id.shared_comment_fragment_comment_limitededittext)).setText(text);
        AppHost.tap(root, R.id.shared_comment_fragment_comment_submit_relativeLayout);
        final ListView list = commentList(root);
        // Waits until the backend lists the comment under this viewer's nickname and the list also
        // shows a row with its text; either check alone could pass on an unsent comment or a stale
        // list.
        AppHost.runUntil("the comment on the post", new Callable<Boolean>() {
            public Boolean call() {
                // Only the first 100 comments are read, so the new one is expected among them.
                for (Comment comment : client.getComments(1, 100).getComments()) {
                    if (comment.getText().equals(text) && comment.getWriter().getNickname().equals(viewer.getNickname())) {
                        return commentRow(list, text) != null;
                    }
                }
                return false;
            }
        });

        // Tapping the post's photo opens the media detail activity, where the like is given.
        AppHost.tap(root, R.id.idolSocialPhotoImageView);
        Activity photo = AppHost.next(root, IdolMediaDetailActivity_.class);
        AppHost.tap(photo, R.id.love_image_button);
        // The like is confirmed on the backend before going back, so the count read next already
        // includes it.
        AppHost.runUntil("the post liked", new Callable<Boolean>() {
            public Boolean call() {
                return client.getLike(1).getLike().isLiked();
            }
        });
        photo.onBackPressed();
        // The viewer's result is handed back to the root activity explicitly; the post's count is
        // awaited only after that.
        AppHost.returnResult(root, photo);
        AppHost.runUntil("the like counted on the post", new Callable<Boolean>() {
            public Boolean call() {
                // The count is read from the backend on each poll, so the expected "x" text
                // follows the server rather than the value seen at the start.
                return AppHost.texts(root.getWindow().getDecorView()).contains("x" + client.getSocial(1).getSocial().getLikeCount());
            }
        });

        // Tapping the count must open a UserListFragment that shows the viewer's nickname.
        AppHost.tap(root, R.id.idolSocialLikeCountTextView);
        AppHost.runUntil("the likers with the viewer", new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof UserListFragment && AppHost.texts(root.getWindow().getDecorView()).contains(viewer.getNickname());
            }
        });
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Opens the group's page from the home ranking, its social tab, then the post with that title. */
    public static IdolSocialFragment openFromGroupPage(final RootFragmentActivity_ root, final String group, final String title) throws Exception {
        // The home ranking and the group's social grid share the pull-to-refresh library's
        // gridview id, so each lookup returns whichever grid the current screen holds.
        final AdapterView<?> ranking = (AdapterView<?>) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the ranking row of " + group, new Callable<Boolean>() {
            public Boolean call() {
                return childShowing(ranking, group) != null;
            }
        });
        // performItemClick is used because the ranking reacts through its item-click listener,
        // which takes the row's adapter position and id.
        View row = childShowing(ranking, group);
        int position = ranking.getPositionForView(row);
        ranking.performItemClick(row, position, ranking.getItemIdAtPosition(position));
        AppHost.runUntil("the social tab of " + group, new Callable<Boolean>() {
            public Boolean call() {
                // The social button is only looked for once the shown fragment is an IdolFragment,
                // whose header holds it.
                return current(root) instanceof IdolFragment && root.findViewById(R.id.idolHeaderSocialButton) != null;
            }
        });
        AppHost.tap(root, R.id.idolHeaderSocialButton);
        // Looked up again after the tab switch, so this is the social grid, not the ranking found
        // before.
        final AdapterView<?> grid = (AdapterView<?>) root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        AppHost.runUntil("the post " + title, new Callable<Boolean>() {
            public Boolean call() {
                return childShowing(grid, title) != null;
            }
        });
        // Post cells answer a plain click on the view, unlike the ranking rows.
        childShowing(grid, title).performClick();
        AppHost.runUntil("the detail of the post " + title, new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof IdolSocialFragment && AppHost.texts(root.getWindow().getDecorView()).contains(title);
            }
        });
        // Returned only once the detail shows the title, so callers get a fragment with its view
        // laid out.
        return (IdolSocialFragment) current(root);
    }
}
