/*
 * Robolectric tests of the howdy board, which is group 1000000 and is reached through the side
 * menu. The first test posts 51 items, then pages the list by dragging it. The second goes through
 * the album posting flow with the board open and checks the new item's group on the backend. The
 * third fakes a network location and opens the nearby-places page from the board's header. The
 * openHowdy helper opens the board, and swipeUp drags the grid to make it load more.
 */
package kr.cysavik.photoping.android.module.howdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.etsy.android.grid.StaggeredGridView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.foursquare.Venue;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.post.PostIdolMediaActivity_;
import kr.cysavik.photoping.android.module.post.PostImagePreviewActivity_;
import kr.cysavik.photoping.android.module.post.PostJobsTest;
import kr.cysavik.photoping.android.module.post.PostRestClient_;
import kr.cysavik.photoping.android.module.post.YoutubePostSelectActivity_;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

/**
 * The howdy board (group 1000000), opened from the side menu's header: its list pages on, and its
 * post button posts to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HowdyJobsTest {

    @Test
    public void howdyBoardFromTheSideMenuPagesOn() throws Exception {
        AppHost.signUpNewUser();
        // 51 posts, one more than the 50 rows of a first page, so the second page holds exactly
        // one item.
        for (int i = 0; i < 51; i++) {
            Item.Post post = new Item.Post();
            post.setName("Hello " + i);
            post.setGroupId("1000000");
            // Each post gets its own video URL: Howdy100000 through Howdy100050.
            post.setYoutubeUrl("https://youtu.be/Howdy" + (100000 + i));
            new PostRestClient_().postItem(QueryStringBuilder.buildMultiValueMap(post));
        }
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final HowdyListFragment howdy = openHowdy(root);

        AppHost.runUntil("the first page", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter stays null until the first page arrives, so it is checked before the
                // count.
                return howdy.howdyListAdapter != null && howdy.howdyListAdapter.getCount() == 50;
            }
        });
        // The list is newest first, so "Hello 50", the last one posted, leads.
        assertEquals("Hello 50", howdy.howdies.get(0).getName());
        final StaggeredGridView grid = howdy.pullToRefreshStaggeredGridView.getRefreshableView();
        AppHost.runUntil("the next page", new Callable<Boolean>() {
            public Boolean call() {
                // Drags again on every poll until the next page has loaded, so one lost drag does
                // not stall the test.
                swipeUp(grid);
                return howdy.howdyListAdapter.getCount() > 50;
            }
        });
        // Index 50 is the 51st row, the one item on page two, which is the oldest post.
        assertEquals("Hello 0", howdy.howdies.get(50).getName());
    }

    @Test
    public void postToTheHowdyBoard() throws Exception {
        PostJobsTest.verifiedUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        // The board must be open before the post button is tapped, because the post then goes to
        // this board.
        openHowdy(root);

        AppHost.tap(root, R.id.fragmentActivityRootPostButton);
        Activity chooser = AppHost.next(root, YoutubePostSelectActivity_.class);
        AppHost.tap(chooser, R.id.post_album_button);
        PostJobsTest.pickFromAlbum(chooser, PostJobsTest.image(chooser, "hello.png"));
        Activity preview = AppHost.next(chooser, PostImagePreviewActivity_.class);
        AppHost.tap(preview, R.id.lib_action_bar_use_btn);
        PostIdolMediaActivity_ post = AppHost.next(preview, PostIdolMediaActivity_.class);
        // Posting to the howdy board hides both the star-name row and the tag row.
        assertEquals(View.GONE, post.findViewById(R.id.postStarNameRelativeLayout).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.postTagRelativeLayout).getVisibility());
        ((EditText) post.findViewById(R.id.postPhotoLimitedEditText)).setText("Hi all");
        AppHost.tap(post, R.id.lib_action_bar_ok_btn);

        Item item = PostJobsTest.openedItem(root, "Hi all");
        // The item as the backend stores it must carry the howdy board's group id, not just appear
        // in the list.
        assertEquals(1000000L, new IdolMediaRestClient_().getItem(item.getId()).getItem().getGroupId());
    }

    @Test
    public void nearbyPlacesFromTheHowdyBoardsHeader() throws Exception {
        // No sign-up here, so this runs with whatever session the app starts with.
        final RootFragmentActivity_ root = AppHost.launchToMain();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        LocationManager locationManager = (LocationManager) root.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and only the network provider is on with a known last location, so a lookup
        // that prefers GPS falls back to these coordinates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        openHowdy(root);

        AppHost.runUntil("the howdy board's header", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.howdy_title_image_view) != null;
            }
        });
        ((View) root.findViewById(R.id.howdy_title_image_view).getParent()).performClick();
        FoursquareNearbyFragment nearby = AppHost.shown(root, FoursquareNearbyFragment.class);
        AppHost.tap(root, R.id.searchNearbyButton);
        AppHost.row(root, FoursquareNearbyFragment.class, "Fan Cafe Hongdae");
        // the venues within 100 km, nearest first
        assertEquals(4, nearby.venues.size());
        assertEquals("Music Bank Studio", nearby.venues.get(1).getName());
        for (Venue venue : nearby.venues) {
            // Each venue's photo URL must end in the 100x100 size.
            assertTrue(venue.getPhotoUrl(), venue.getPhotoUrl().endsWith("100x100.png"));
        }
    }

    /** A finger's drag from near the bottom of the view to near its top. */
    private static void swipeUp(View view) {
        // All events share this down time, so the view treats them as one gesture.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            // With a height of 1000, the finger starts at y=900 and moves by 90 every 10 ms to
            // y=180 after the eighth step.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        // y/5 equals y - 8y/10, so the finger lifts where the last move ended, 90 ms after going
        // down.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, x, y / 5, 0));
    }

    /** Opens the side menu and its howdy entry. */
    private static HowdyListFragment openHowdy(final RootFragmentActivity_ root) throws Exception {
        AppHost.tap(root, R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout);
        AppHost.tap(root, R.id.categoryHowdyRelativeLayout);
        AppHost.runUntil("the howdy board", new Callable<Boolean>() {
            public Boolean call() {
                return PostJobsTest.current(root) instanceof HowdyListFragment;
            }
        });
        // The board's title string must appear among the window's texts, not only the fragment
        // type.
        assertTrue(AppHost.texts(root.getWindow().getDecorView()).contains(root.getString(R.string.howdy_list_title)));
        return (HowdyListFragment) PostJobsTest.current(root);
    }
}
