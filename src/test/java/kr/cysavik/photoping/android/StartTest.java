package kr.cysavik.photoping.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kr.cysavik.photoping.android.model.IdolGroupRank;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.intro.IntroActivity_;

/**
 * The app's start as its users start it: the launcher activity loads the idol data from the
 * backend and opens the main screen with the group ranking and the hot items. Run alone (README's
 * start command), it prints what the main screen shows and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithRankingAndHotItems() throws Exception {
        Activity intro = AppHost.launch();
        assertTrue(intro instanceof IntroActivity_);

        final FragmentActivity root = (FragmentActivity) AppHost.next(intro);
        assertTrue(root instanceof RootFragmentActivity_);
        CentralRepository repository = CentralRepository_.getInstance_(root);
        final List<IdolGroupRank> ranks = repository.getIdolGroupRanks();
        assertTrue(ranks != null && !ranks.isEmpty());

        AppHost.runUntil("the ranking on the main screen", new Callable<Boolean>() {
            public Boolean call() {
                View grid = root.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
                ListAdapter adapter = grid == null ? null : ((StaggeredGridView) grid).getAdapter();
                return adapter != null && adapter.getCount() >= ranks.size();
            }
        });
        String firstGroup = repository.getIdolGroupById(ranks.get(0).getGroupId()).getName();
        List<String> shown = AppHost.texts(root.getWindow().getDecorView());
        assertTrue(shown + " lacks " + firstGroup, shown.contains(firstGroup));
        assertTrue(repository.getItemHots().size() >= 2);

        System.out.println("Main screen shows: " + shown);
        System.out.println("Screenshot: " + AppHost.screenshot(root, "main-screen"));
    }
}
