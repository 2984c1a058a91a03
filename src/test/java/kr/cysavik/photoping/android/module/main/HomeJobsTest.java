/*
 * Checks the home screen in one scenario. It reads the group ranks from CentralRepository_, waits
 * until the main staggered grid shows a row for the last rank and all three header images, then
 * checks every rank row's layout and label. Next it drags the grid down with raw touch events,
 * waits for the AndroidAnnotations background executor and the main looper to go idle, and checks
 * that the header moved on to another hot photo pair. Finally a click on the event banner must
 * open a group page. The helpers scan only the grid's attached children, so any row they look for
 * must be laid out; the h1600dp qualifier gives a tall grid.
 */
package kr.cysavik.photoping.android.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroupRank;
import kr.cysavik.photoping.android.model.ItemHot;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.util.Tuples.Tuple2;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

/**
 * Home: the group ranking with the top three large and "New" for new groups, the
 * header's hot photos and event banner, and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class HomeJobsTest {

    @Test
    public void homeShowsRankingHotPhotosAndBannerAndRefreshesOnPull() throws Exception {
        // No sign-up first: home is checked as the app shows it right after launch.
        final RootFragmentActivity_ root = AppHost.launchToMain();
        CentralRepository repository = CentralRepository_.getInstance_(root);
        // The list order is taken as rank order: index 0 to 2 are expected as large rows, and the
        // rest as small rows with a label.
        final List<IdolGroupRank> ranks = repository.getIdolGroupRanks();
        final PullToRefreshStaggeredGridView pull = (PullToRefreshStaggeredGridView) root.findViewById(R.id.pull_refresh_masonry);
        final StaggeredGridView grid = pull.getRefreshableView();

        // The header is looked up once among the grid's children before any wait; findHeader
        // throws an AssertionError if it is not attached at that moment.
        final MainHeaderLinearLayout header = findHeader(grid);
        AppHost.runUntil("every ranked group and the header's pictures", new Callable<Boolean>() {
            public Boolean call() {
                // A row for the last rank is taken as the sign that the rows before it are laid
                // out too; the loop below then asserts each one.
                return rowOf(grid, nameOf(root, ranks.get(ranks.size() - 1))) != null
                        && header.mainHotPhotoLeftImageView.getDrawable() != null
                        && header.mainHotPhotoRightImageView.getDrawable() != null
                        && header.mainEventBannerImageView.getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, header.mainEventBannerImageView.getVisibility());

        boolean sawNew = false;
        // For example, with ten ranks, i = 0..2 need ranking_image_view, while i = 3..9 lack it
        // and show "New" for a new group or the rank number, such as "7".
        for (int i = 0; i < ranks.size(); i++) {
            View row = rowOf(grid, nameOf(root, ranks.get(i)));
            assertNotNull("row of rank " + (i + 1), row);
            if (i < 3) {
                assertNotNull("large row for rank " + (i + 1), row.findViewById(R.id.ranking_image_view));
            } else {
                assertNull(row.findViewById(R.id.ranking_image_view));
                String shown = ((TextView) row.findViewById(R.id.ranking_other_ranking_textview)).getText().toString();
                assertEquals(ranks.get(i).isNewGroup() ? "New" : String.valueOf(ranks.get(i).getRank()), shown);
                // sawNew is only set in the small-row branch, so a new group ranked in the top
                // three does not count.
                sawNew |= ranks.get(i).isNewGroup();
            }
        }
        // At least one group below the top three must be marked New.
        assertTrue("the seed's new group is marked New", sawNew);

        // pull the grid down: once the shell's update check is done, the header shows the next pair
        // of hot photos (of the seed's four), and the indicator ends
        Tuple2<ItemHot, ItemHot> before = header.hotItemTuple2;
        pullDown(pull);
        // The indicator is checked at once after the gesture, before any waiting.
        assertFalse(pull.isRefreshing());
        AppHost.runUntil("the update check done", new Callable<Boolean>() {
            public Boolean call() {
                // Idle means no running task, an empty queue and an idle main looper, so work that
                // the background posts back to the main thread has also run.
                ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
                return background.getActiveCount() == 0 && background.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        // Only the first item of the pair is compared, by the id of its item.
        assertFalse(header.hotItemTuple2.getT1().getItem().getId() == before.getT1().getItem().getId());
        // The refresh rebuilds the ranking rows, so the wait runs again for the top rank's row.
        AppHost.runUntil("the ranking after the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(grid, nameOf(root, ranks.get(0))) != null;
            }
        });

        // the banner links to its group's page
        header.mainEventBannerImageView.performClick();
        // The page counts as shown once the main container holds an IdolFragment whose view has
        // been created.
        AppHost.runUntil("the banner's group page", new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
                return shown instanceof IdolFragment && shown.getView() != null;
            }
        });
    }

    private static String nameOf(RootFragmentActivity_ root, IdolGroupRank rank) {
        // Rows are found by group name, so each rank's group id is resolved to its name through
        // the repository.
        return CentralRepository_.getInstance_(root).getIdolGroupById(rank.getGroupId()).getName();
    }

    private static MainHeaderLinearLayout findHeader(ViewGroup grid) {
        // Only direct children are scanned, and the first MainHeaderLinearLayout wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof MainHeaderLinearLayout) {
                return (MainHeaderLinearLayout) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no header on the main grid");
    }

    /** The shown grid row whose group name is that text. */
    private static View rowOf(ViewGroup grid, String name) {
        // Children without a group name view, such as the header, are skipped by the null check;
        // the first row whose name equals the text is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView nameView = (TextView) row.findViewById(R.id.ranking_group_name_textview);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** A finger dragging the list down from its top and letting go. */
    private static void pullDown(View view) {
        // All events share one down time. Moves run from y = 140 to 900 in 10-pixel steps, which
        // is 77 moves, each timed y ms after the down; the finger lifts at 900 after 1000 ms, 800
        // pixels below where it touched at 100.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 140; y <= 900; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, 900, 0));
    }
}
