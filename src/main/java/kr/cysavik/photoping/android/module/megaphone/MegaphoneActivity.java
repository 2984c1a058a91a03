/*
 * Lets the user write a megaphone message, shows the megaphone types the account owns, and posts
 * the message with the selected type. After injection both REST clients get the shared error
 * handler. After the views are bound, init sets up the action bar, the pull-to-refresh grid, a
 * header for the text and a footer button, then fills the grid from the account's megaphone map in
 * CentralRepository. A footer click checks the text and the selection, posts in the background,
 * and on success stores the returned megaphones, lowers the local count and closes the screen
 * after a delay. Opening the shop from a tile sets a flag, and onResume then refetches the account
 * and rebuilds the list.
 */
package kr.cysavik.photoping.android.module.megaphone;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Megaphone;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.shop.ShopListActivity_;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;
import lombok.Data;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_megaphone)
public class MegaphoneActivity extends BaseFragmentActivity {

    @ViewById
    PullToRefreshStaggeredGridView megaphonePullToRefreshStaggeredGridView;
    /**
     * Rebuilt on each initHeaderAndFooter call; its current text is what the footer button posts.
     */
    MegaphoneHeaderLinearLayout megaphoneHeaderLinearLayout;
    View megaphoneUseButtonFooterView;
    MegaphoneListAdapter megaphoneListAdapter;
    List<MegaphoneItem> megaphoneItems;
    @RestService
    MegaphoneRestClient megaphoneRestClient;
    @RestService
    AccountRestClient accountRestClient;

    /**
     * Item whose type is posted and whose count is checked and lowered; getMyMegaphoneItems sets
     * it to the last item it builds.
     */
    MegaphoneItem selectedMegaphoneItem;
    /**
     * Set when a tile's shop link is tapped and cleared in onResume, so the account is refetched
     * once per shop visit.
     */
    boolean shopVisited;

    @AfterInject
    void afterInject() {
        // Both clients share one error handler instance for this activity.
        accountRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
        megaphoneRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));
    }

    @AfterViews
    void init() {
        initGnb();
        initPullToRefresh();
        // Header and footer are added before initAdapter, so the grid already has them when
        // updateView first sets the adapter.
        initHeaderAndFooter();
        initAdapter();
    }

    @UiThread
    void initGnb() {
        // The method is posted to the UI thread, so this check runs when it actually executes
        // rather than when it was called.
        if (isNotAvailable()) return;
        actionBarFragment.changeTitleForActivity(getString(R.string.megaphone_title));
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MegaphoneActivity.this.finish();
            }
        });
    }

    void initPullToRefresh() {
        megaphonePullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // Pulling does not reload anything; the refresh indicator is just closed at once.
                refreshComplete();
            }
        });
    }

    void initHeaderAndFooter() {
        StaggeredGridView staggeredGridView = megaphonePullToRefreshStaggeredGridView.getRefreshableView();
        // Removes any header and footer from an earlier call so repeated calls don't stack them;
        // on the first call both fields are still null.
        staggeredGridView.removeHeaderView(megaphoneHeaderLinearLayout);
        staggeredGridView.removeFooterView(megaphoneUseButtonFooterView);

        megaphoneHeaderLinearLayout = MegaphoneHeaderLinearLayout_.build(this);
        megaphoneUseButtonFooterView = inflater.inflate(R.layout.megaphone_use_button_footer_view_linear_layout, null);
        megaphoneUseButtonFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (megaphoneHeaderLinearLayout == null) return;

                // Checks run in order: empty text first, then no selection, then a count of zero
                // or less, which shares the no-selection message. With no megaphones the
                // placeholder item with count 0 is selected, so the user sees that message.
                if (TextUtils.isEmpty(megaphoneHeaderLinearLayout.getMegaphoneString())) {
                    Toast.makeText(MegaphoneActivity.this, R.string.megaphone_error_message_for_no_text, Toast.LENGTH_SHORT).show();
                } else if (selectedMegaphoneItem == null) {
                    Toast.makeText(MegaphoneActivity.this, R.string.megaphone_error_message_for_no_megaphone_selected, Toast.LENGTH_SHORT).show();
                } else if (selectedMegaphoneItem.getCount() <= 0) {
                    Toast.makeText(MegaphoneActivity.this, R.string.megaphone_error_message_for_no_megaphone_selected, Toast.LENGTH_SHORT).show();
                } else {
                    requestPostMegaphone(megaphoneHeaderLinearLayout.getMegaphoneString());
                }
            }
        });

        staggeredGridView.addHeaderView(megaphoneHeaderLinearLayout);
        staggeredGridView.addFooterView(megaphoneUseButtonFooterView);
    }

    @Background
    void requestPostMegaphone(String megaphoneString) {
        Megaphone.Post post = new Megaphone.Post();
        post.setText(megaphoneString);
        post.setType(selectedMegaphoneItem.getType());

        // The post object is turned into a multi-value map for the request body.
        Response response = megaphoneRestClient.postMegaphone(QueryStringBuilder.buildMultiValueMap(post));

        // Success needs both a response and its megaphone list; otherwise only the failure toast
        // is shown and the local count stays unchanged.
        if (response != null && response.getMegaphones() != null) {
            CentralRepository_.getInstance_(CentralRepository.context).setNextMegaphones(response.getMegaphones());
        } else {
            failPosting();
            return;
        }

        afterPost();
    }

    @UiThread
    void afterPost() {
        if (selectedMegaphoneItem == null) return;
        // Lowers the count locally without refetching, for example 3 becomes 2, and redraws the
        // tiles.
        selectedMegaphoneItem.setCount(selectedMegaphoneItem.getCount() - 1);
        if (null != megaphoneListAdapter) megaphoneListAdapter.notifyDataSetChanged();
        Toast.makeText(MegaphoneActivity.this, R.string.megaphone_message_posting, Toast.LENGTH_SHORT).show();
        PhotopingUtil.hideKeyboard(this);
        // Finishing is delayed so the toast and the hidden keyboard settle before the screen
        // closes.
        lazyActivityFinish();
    }

    /**
     * Runs on the UI thread 1500 ms after it is called.
     */
    @UiThread(delay = 1500)
    void lazyActivityFinish() {
        finish();
    }

    @UiThread
    void failPosting() {
        Toast.makeText(this, R.string.message_fail_common, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void initAdapter() {
        if (isNotAvailable()) return;

        // The adapter is created once and reused when requestGetMe later calls this again.
        if (null == megaphoneListAdapter) megaphoneListAdapter = new MegaphoneListAdapter(inflater);

        // Each call builds a new list, which also replaces selectedMegaphoneItem with an item from
        // that list.
        megaphoneItems = getMyMegaphoneItems();
        megaphoneListAdapter.setList(megaphoneItems);
        updateView();
        // Closes any refresh in progress, for example when called after a pull.
        refreshComplete();
    }

    List<MegaphoneItem> getMyMegaphoneItems() {
        List<MegaphoneItem> megaphoneItemList = new ArrayList<MegaphoneItem>();
        // With no account or no megaphone map an empty list is returned and the previous selection
        // is kept.
        if (CentralRepository.account == null) return megaphoneItemList;

        Map<String, Integer> megaphone = CentralRepository.account.getMegaphone();
        if (megaphone == null) return megaphoneItemList;

        Iterator<String> iterator = megaphone.keySet().iterator();

        // 메가폰이 없을 때
        if (!iterator.hasNext()) {
            MegaphoneItem megaphoneItem = new MegaphoneItem();
            megaphoneItem.setName(getString(R.string.no_megaphone_name));
            megaphoneItem.setCount(0);
            megaphoneItemList.add(megaphoneItem);
            selectedMegaphoneItem = megaphoneItem;
        }

        // One item per key in the map, with the map's value as its count.
        while (iterator.hasNext()) {
            String type = iterator.next();

            MegaphoneItem megaphoneItem = new MegaphoneItem();
            megaphoneItem.setType(type);
            megaphoneItem.setName(getString(R.string.no_megaphone_name));
            megaphoneItem.setCount(megaphone.get(type));
            megaphoneItem.setSelected(false);
            megaphoneItemList.add(megaphoneItem);
            // The last key iterated wins, so the selection follows the map's iteration order; for
            // keys A then B, B ends up selected.
            selectedMegaphoneItem = megaphoneItem;
        }

        return megaphoneItemList;
    }

    @UiThread
    void updateView() {
        // The adapter is set only the first time; later calls just notify it of the new list.
        if (megaphonePullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            megaphonePullToRefreshStaggeredGridView.setAdapter(megaphoneListAdapter);
        }

        if (null != megaphoneListAdapter) megaphoneListAdapter.notifyDataSetChanged();
    }

    @UiThread
    void refreshComplete() {
        megaphonePullToRefreshStaggeredGridView.onRefreshComplete();
    }

    @Data
    class MegaphoneItem {
        private String type;
        private String name;
        private int count;
        private boolean selected;
    }

    class MegaphoneListAdapter extends GenericBaseAdapter<MegaphoneItem> {

        public MegaphoneListAdapter(LayoutInflater layoutInflater) {
            super(layoutInflater);
        }

        @Override
        public View getView(final int i, View v, ViewGroup vg) {
            // Reuses a recycled tile when the grid passes one in and inflates a new one otherwise.
            if (v == null) v = inflater.inflate(R.layout.megaphone_list_item_tile, vg, false);

            OptimalResolutionImageView optimalResolutionImageView = (OptimalResolutionImageView) v.findViewById(R.id.megaphone_image_view);
            TextView megaphoneNameTextView = (TextView) v.findViewById(R.id.megaphone_name_text_view);
            TextView megaphoneCountTextView = (TextView) v.findViewById(R.id.megaphone_count_text_view);
            TextView getMegaphoneTextView = (TextView) v.findViewById(R.id.get_megaphone_text_view);

            final MegaphoneItem megaphoneItem = getItem(i);

            megaphoneNameTextView.setText(megaphoneItem.getName());
            // Concatenating with an empty string turns the int count into text for setText.
            megaphoneCountTextView.setText(megaphoneItem.getCount() + "");

            // The listener is attached again on every bind because recycled tiles may come from
            // other positions.
            getMegaphoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopListActivity_.intent(MegaphoneActivity.this).start();
                    shopVisited = true;
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return v;
        }

        @Override
        protected View getFooterView() {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shopVisited) {
            // requestGetMe runs in the background, so the flag is cleared before the refetch
            // finishes.
            requestGetMe();
            shopVisited = false;
        }
    }

    @Background
    void requestGetMe() {
        accountRestClient.getMe();
        // initAdapter is posted back to the UI thread and rebuilds the list from
        // CentralRepository.account.
        initAdapter();
    }
}
