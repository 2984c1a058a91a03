/*
 * Runs two UI scenarios against the backend. In the first, one user posts items and likes one, and
 * a second, freshly signed-up user browses that poster's uploaded list, group list and liked list.
 * In the second, a tagged item is posted and then reached through its tag link and through search.
 * Both drive the RootFragmentActivity_ returned by AppHost.launchToMain and use MediaJobsTest's
 * static helpers for posting, navigating and scrolling. Every wait is an AppHost.runUntil poll,
 * and shownList and scrollToEnd hold the two waits the lists share: first for the list fragment to
 * show a named item, then for paging to fill it to a count.
 */
package kr.cysavik.photoping.android.module.list;

import static kr.cysavik.photoping.android.module.media.MediaJobsTest.childShowing;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.current;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.openFromPopular;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.openUploadedList;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.picture;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.postItems;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.scrollDown;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.viewWithText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.module.search.SearchResultFragment;

/**
 * The item lists: a user's uploaded items (all, and by group) and liked items, reached from the
 * user's profile; the items of a tag and of a search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListJobsTest {

    @Test
    public void uploadedByGroupAndLikedListsWithPaging() throws Exception {
        // The poster signs up first so that postItems and postLike run under that account; the
        // later sign-up switches the app to a different viewer.
        Account poster = AppHost.signUpNewUser();
        // 52 items are one more page than fits at first: the list first holds 50, and scrollToEnd
        // must bring in the remaining 2 to reach 52.
        List<Item> posted = postItems("Moon shot", "2", 52);
        // The first posted item is the one liked and the one whose popular row leads to the
        // profile; the last one, index 51, is the name the list waits look for.
        Item first = posted.get(0);
        Item last = posted.get(51);
        // This like is what the liked list asserts later: it must hold exactly this one item.
        new IdolMediaRestClient_().postLike(first.getId());
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();

        // Enters the poster's profile through the writer area of the first item's popular row,
        // then opens the uploaded grid and waits for the last item to show.
        openUploadedList(root, first.getName(), poster.getNickname(), last.getName());
        MediaStaggeredListFragment uploaded = shownList(root, last.getName());
        // With 52 posted, a size of 50 here proves the first load stopped one page short.
        assertEquals(50, uploaded.items.size());
        scrollToEnd(root, uploaded, 52);

        // Back on the profile, whose grid holds a folder row with the text "Moonwave".
        root.onBackPressed();
        // One-element array so that the anonymous Callable can hand the found view out, since
        // captured locals must be final.
        final View[] folder = new View[1];
        AppHost.runUntil("the Moonwave folder of the profile", new Callable<Boolean>() {
            public Boolean call() {
                View grid = root.findViewById(R.id.pullToRefreshStaggeredGridView);
                // Right after the back press the grid may not be attached yet, so a null grid
                // counts as not found and the poll runs again.
                folder[0] = grid == null ? null : childShowing((AbsListView) ((PullToRefreshBase<?>) grid).getRefreshableView(), "Moonwave");
                return folder[0] != null;
            }
        });
        // The folder opens the poster's items of that group, which again starts with one page and
        // must page up to all 52.
        folder[0].performClick();
        MediaStaggeredListFragment byGroup = shownList(root, last.getName());
        scrollToEnd(root, byGroup, 52);

        root.onBackPressed();
        // The likes footer sits below the folders, so each poll scrolls the profile grid once only
        // while the footer is not yet in the view tree, and stops as soon as it is.
        AppHost.runUntil("the likes footer of the profile", new Callable<Boolean>() {
            public Boolean call() {
                View grid = root.findViewById(R.id.pullToRefreshStaggeredGridView);
                if (root.findViewById(R.id.footerSystemMessageTitleTextView) == null && grid != null) {
                    scrollDown(((PullToRefreshBase<?>) grid).getRefreshableView());
                }
                return root.findViewById(R.id.footerSystemMessageTitleTextView) != null;
            }
        });
        ((View) root.findViewById(R.id.footerSystemMessageTitleTextView).getParent()).performClick();
        // The liked list waits for the first item's name, the only item the poster liked.
        MediaStaggeredListFragment liked = shownList(root, first.getName());
        assertEquals(1, liked.items.size());
    }

    @Test
    public void tagAndSearchLists() throws Exception {
        AppHost.signUpNewUser();
        // The nanoTime suffix below one million makes the name, tag and search term specific to
        // this run, which the single-result asserts below depend on.
        String token = "candle" + (System.nanoTime() % 1000000L);
        LinkedMultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
        data.add("name", "Lights " + token);
        data.add("groupid", "3");
        data.add("tagnames", token + "tag");
        data.add("photo", new FileSystemResource(picture("png")));
        final Item posted = new PostRestClient_().postItem(data).getItem();
        new IdolMediaRestClient_().postLike(posted.getId());
        // A second account views the item, so the detail, tag and search are seen as another user
        // sees them.
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();

        // viewWithText matches a visible text view whose whole text equals the tag, inside the tag
        // row of the detail.
        openFromPopular(root, posted.getName());
        viewWithText(root.findViewById(R.id.idolMediaTagLinearLayout), token + "tag").performClick();
        assertEquals(1, shownList(root, posted.getName()).items.size());

        AppHost.tap(root, R.id.fragmentActivityRootSearchButton);
        // The search button swaps in a screen holding the search bar, so the edit text is looked
        // up only after it appears.
        AppHost.runUntil("the search bar", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.search_bar_edit_text) != null;
            }
        });
        ((TextView) root.findViewById(R.id.search_bar_edit_text)).setText(token);
        AppHost.tap(root, R.id.search_bar_search_button);
        // The results fragment must be current and its "more" view present before the tap that
        // opens the full item list.
        AppHost.runUntil("the item results", new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof SearchResultFragment && root.findViewById(R.id.more) != null;
            }
        });
        AppHost.tap(root, R.id.more);
        assertEquals(1, shownList(root, posted.getName()).items.size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Waits for the item list to show, with the item of that name among its first rows. */
    private static MediaStaggeredListFragment shownList(final RootFragmentActivity_ root, final String name) throws Exception {
        // A name in AppHost.texts of the grid means an attached row shows it, so the item must be
        // among the rows on screen, not only in the adapter.
        AppHost.runUntil("the item list with " + name, new Callable<Boolean>() {
            public Boolean call() {
                return current(root) instanceof MediaStaggeredListFragment && root.findViewById(R.id.pullToRefreshStaggeredGridView) != null
                        && AppHost.texts(root.findViewById(R.id.pullToRefreshStaggeredGridView)).contains(name);
            }
        });
        // Returns whatever fragment fills the main container right after the wait; callers read
        // its items field to count the loaded rows.
        return (MediaStaggeredListFragment) current(root);
    }

    /** Scrolls down the list until its next pages are in and it holds that many items. */
    private static void scrollToEnd(final RootFragmentActivity_ root, final MediaStaggeredListFragment list, final int count) throws Exception {
        // The inner view of the PullToRefreshBase wrapper is resolved once, before polling,
        // because scrollDown dispatches its touch events to that inner view.
        final View grid = ((PullToRefreshBase<?>) root.findViewById(R.id.pullToRefreshStaggeredGridView)).getRefreshableView();
        // Each poll scrolls once and then checks; the size must equal count exactly, so a list
        // that loads past it keeps polling until runUntil gives up.
        AppHost.runUntil(count + " items in the list", new Callable<Boolean>() {
            public Boolean call() {
                scrollDown(grid);
                return list.items.size() == count;
            }
        });
    }
}
