/*
 * Checks the Search tab against the backend. A hot-tag tile must open a list holding as many items
 * as a direct search call returns. A keyword must show matching idols, a user, an item count and a
 * more link, and an empty keyword must be ignored. The items helper finds the grid's adapter,
 * unwraps it and waits until it holds items before returning the count.
 */
package kr.cysavik.photoping.android.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.cysavik.photoping.android.AppHost;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.module.RootFragmentActivity_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.backend.Backend;

/** The Search tab: hot-tag tiles, and a keyword search over idols, items and users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchJobsTest {

    @Test
    public void hotTagTileOpensItsItems() throws Exception {
        AppHost.signUpNewUser();
        RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootSearchButton);
        // The Airport tile must be present; the Stage tile is the one opened.
        AppHost.row(root, SearchFragment.class, "Airport");
        AppHost.row(root, SearchFragment.class, "Stage").performClick();

        // The listed count must equal what getSearchItems returns for these arguments, and at
        // least one item must exist.
        int found = new SearchRestClient_().getSearchItems(1, null, 50).getItems().size();
        assertTrue(found > 0);
        assertEquals(found, items(root));
    }

    @Test
    public void keywordFindsIdolsItemsAndUsersAndAnEmptyKeywordIsIgnored() throws Exception {
        Backend.start();
        // The remainder keeps the suffix to at most six digits. The nickname changes between runs
        // yet always contains the keyword "Yuri" searched below.
        String nickname = "Yurifan" + (System.nanoTime() % 1000000L);
        Account.Join join = new Account.Join();
        join.setEmail(nickname + "@fans.example");
        join.setNickname(nickname);
        join.setPassword("secret1");
        join.setDeviceType("android");
        // This account is created directly so it appears as a user result. signUpNewUser then
        // creates the user who does the searching.
        long fanId = new HttpsAccountRestClient_().createViaEmail(QueryStringBuilder.buildMultiValueMap(join)).getAccount().getId();
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootSearchButton);
        AppHost.shown(root, SearchFragment.class);

        // Tapping search with an empty bar must leave SearchFragment current once the main looper
        // is idle.
        AppHost.tap(root, R.id.search_bar_search_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.current(root) instanceof SearchFragment);

        // the keyboard's Enter key (down, then up) searches once
        EditText keyword = (EditText) root.findViewById(R.id.search_bar_edit_text);
        keyword.setText("Yuri");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppHost.row(root, SearchResultFragment.class, "Yuri");
        View user = AppHost.row(root, SearchResultFragment.class, nickname);
        // The result screen's count text must equal the formatted string built from this total.
        final int total = new SearchRestClient_().getSearch(4, 30, "Yuri").getTotalItemCount();
        assertTrue(total > 0);
        View items = root.findViewById(R.id.total_count);
        assertEquals(root.getString(R.string.search_result_item_count, total), ((TextView) items).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_result_item_1).getVisibility());

        user.performClick();
        // The user row must open the fan's profile, matched by the userId argument.
        assertEquals(fanId, AppHost.shown(root, ProfileFragment.class).getArguments().getLong("userId"));
        root.onBackPressed();
        AppHost.shown(root, SearchResultFragment.class);
        AppHost.runUntil("the items' more link", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.more) != null;
            }
        });
        // The more link opens the full item list, which must hold exactly the total.
        AppHost.tap(root, R.id.more);
        assertEquals(total, items(root));
        root.onBackPressed();
        // The two back presses go from the item list through the results to the Search tab.
        root.onBackPressed();
        AppHost.shown(root, SearchFragment.class);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Waits for the item list and returns how many items it holds once loaded. */
    private static int items(final RootFragmentActivity_ root) throws Exception {
        final MediaStaggeredListFragment list = AppHost.shown(root, MediaStaggeredListFragment.class);
        // A one-element array lets the callable store the count for the return below.
        final int[] count = new int[1];
        AppHost.runUntil("the items listed", new Callable<Boolean>() {
            public Boolean call() {
                View grid = list.getView() == null ? null
                        : list.getView().findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
                ListAdapter adapter = grid == null ? null : (ListAdapter) ((AdapterView<?>) grid).getAdapter();
                // The grid's adapter may wrap the one holding the items, so it is unwrapped once
                // before counting.
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                count[0] = adapter == null ? 0 : adapter.getCount();
                // The wait only ends with a positive count, so this helper never returns 0.
                return count[0] > 0;
            }
        });
        return count[0];
    }
}
