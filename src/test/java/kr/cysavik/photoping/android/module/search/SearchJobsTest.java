package kr.cysavik.photoping.android.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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
        row(root, SearchFragment.class, "Airport");
        row(root, SearchFragment.class, "Stage").performClick();

        int found = new SearchRestClient_().getSearchItems(1, null, 50).getItems().size();
        assertTrue(found > 0);
        assertEquals(found, items(root));
    }

    @Test
    public void keywordFindsIdolsItemsAndUsersAndAnEmptyKeywordIsIgnored() throws Exception {
        Backend.start();
        String nickname = "Yurifan" + (System.nanoTime() % 1000000L);
        Account.Join join = new Account.Join();
        join.setEmail(nickname + "@fans.example");
        join.setNickname(nickname);
        join.setPassword("secret1");
        join.setDeviceType("android");
        long fanId = new HttpsAccountRestClient_().createViaEmail(QueryStringBuilder.buildMultiValueMap(join)).getAccount().getId();
        AppHost.signUpNewUser();
        final RootFragmentActivity_ root = AppHost.launchToMain();
        AppHost.tap(root, R.id.fragmentActivityRootSearchButton);
        shown(root, SearchFragment.class);

        AppHost.tap(root, R.id.search_bar_search_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(root) instanceof SearchFragment);

        ((EditText) root.findViewById(R.id.search_bar_edit_text)).setText("Yuri");
        AppHost.tap(root, R.id.search_bar_search_button);
        row(root, SearchResultFragment.class, "Yuri");
        View user = row(root, SearchResultFragment.class, nickname);
        final int total = new SearchRestClient_().getSearch(4, 30, "Yuri").getTotalItemCount();
        assertTrue(total > 0);
        View items = root.findViewById(R.id.total_count);
        assertEquals(root.getString(R.string.search_result_item_count, total), ((TextView) items).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_result_item_1).getVisibility());

        user.performClick();
        assertEquals(fanId, shown(root, ProfileFragment.class).getArguments().getLong("userId"));
        root.onBackPressed();
        shown(root, SearchResultFragment.class);
        AppHost.runUntil("the items' more link", new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.more) != null;
            }
        });
        AppHost.tap(root, R.id.more);
        assertEquals(total, items(root));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Waits for the item list and returns how many items it holds once loaded. */
    private static int items(final RootFragmentActivity_ root) throws Exception {
        final MediaStaggeredListFragment list = shown(root, MediaStaggeredListFragment.class);
        final int[] count = new int[1];
        AppHost.runUntil("the items listed", new Callable<Boolean>() {
            public Boolean call() {
                View grid = list.getView() == null ? null
                        : list.getView().findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
                ListAdapter adapter = grid == null ? null : (ListAdapter) ((AdapterView<?>) grid).getAdapter();
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                count[0] = adapter == null ? 0 : adapter.getCount();
                return count[0] > 0;
            }
        });
        return count[0];
    }

    private static Fragment current(RootFragmentActivity_ root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Waits until the main container shows a fragment of that type, and returns it. */
    private static <T extends Fragment> T shown(final RootFragmentActivity_ root, final Class<T> type) throws Exception {
        AppHost.runUntil("a " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current(root));
            }
        });
        return type.cast(current(root));
    }

    /** Waits for the fragment of that type and for a row of its list that shows the text. */
    private static View row(RootFragmentActivity_ root, Class<? extends Fragment> type, final String text) throws Exception {
        final Fragment fragment = shown(root, type);
        final View[] found = new View[1];
        try {
            AppHost.runUntil("a row showing " + text, new Callable<Boolean>() {
                public Boolean call() {
                    found[0] = find(fragment.getView(), text);
                    return found[0] != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " among " + AppHost.texts(fragment.getView()));
        }
        return found[0];
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getParent() instanceof AdapterView && AppHost.texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = find(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
