/*
 * Checks the popular tab against the backend's own ranking, using helpers from MediaJobsTest to
 * post items, find rows and read the current fragment. One test likes a GIF item before launch,
 * compares the fragment's list with a direct getPopulars call, and waits for the GIF to play
 * inline. The other likes and then unlikes an item from its row, checking both the server and the
 * row's count.
 */
package kr.cysavik.photoping.android.module.popular;

import static kr.cysavik.photoping.android.module.media.MediaJobsTest.current;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.popularRow;
import static kr.cysavik.photoping.android.module.media.MediaJobsTest.postItem;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.ItemRank;
import kr.cysavik.photoping.android.model.PopularItem;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import pl.droidsonroids.gif.GifDrawable;

/**
 * The popular tab: the ranked items, the viewer's likes checked on them, GIFs played in the list,
 * and liking from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PopularJobsTest {

    @Test
    public void rankedListWithLikesCheckedAndGifsInline() throws Exception {
        Item gif = postItem("gif", 1);
        AppHost.signUpNewUser();
        // The like is posted before launch, so the list's first load must already carry the liked
        // flag.
        new IdolMediaRestClient_().postLike(gif.getId());
        final RootFragmentActivity_ root = AppHost.launchToMain();

        final View row = popularRow(root, gif.getName());
        PopularFragment popular = (PopularFragment) current(root);
        List<ItemRank> ranked = new PopularRestClient_().getPopulars().getItemRanks();
        // The list size and item order must match the server's ranking exactly, index by index.
        assertEquals(ranked.size(), popular.popularItems.size());
        for (int i = 0; i < ranked.size(); i++) {
            PopularItem shown = popular.popularItems.get(i);
            assertEquals(ranked.get(i).getItem().getId(), shown.getItemRank().getItem().getId());
            // Ranks count from 1, so the item at index 0 must carry rank 1.
            assertEquals(i + 1, shown.getItemRank().getRank());
            // A new user has liked only the GIF item, so every other row must show as not liked.
            assertEquals(shown.getItemRank().getItem().getId() == gif.getId(), shown.isLiked());
        }
        AppHost.runUntil("the GIF playing in its row", new Callable<Boolean>() {
            public Boolean call() {
                View view = row.findViewById(R.id.contentGif);
                return view.getVisibility() == View.VISIBLE && view.getBackground() instanceof GifDrawable;
            }
        });
        // The GIF plays as the background of contentGif, and the still image view is hidden
        // instead of drawn under it.
        assertEquals(View.GONE, row.findViewById(R.id.contentImage).getVisibility());
    }

    @Test
    public void likeAndUnlikeFromTheList() throws Exception {
        final Item posted = postItem("photo", 1);
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        final IdolMediaRestClient_ client = new IdolMediaRestClient_();

        final View row = popularRow(root, posted.getName());
        // The same layout toggles the like, so the second click below undoes this one.
        row.findViewById(R.id.likeLayout).performClick();
        AppHost.runUntil("the item liked from the list", new Callable<Boolean>() {
            public Boolean call() {
                // The count must read 1, so the freshly posted item is assumed to start with no
                // other likes.
                return client.getLike(posted.getId()).getLike().isLiked() && likeCount(row).equals("1");
            }
        });
        row.findViewById(R.id.likeLayout).performClick();
        AppHost.runUntil("the item unliked from the list", new Callable<Boolean>() {
            public Boolean call() {
                return !client.getLike(posted.getId()).getLike().isLiked() && likeCount(row).equals("0");
            }
        });
    }

    /**
     * The count is returned as the displayed text, so the checks compare against "1" and "0" as
     * strings.
     */
    private static String likeCount(View row) {
        return ((TextView) row.findViewById(R.id.likeCountText)).getText().toString();
    }
}
