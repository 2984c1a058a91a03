/*
 * Shows the results for one keyword in a single staggered grid. Idols are matched locally against
 * the full idol list loaded from the central repository, while items and users come from a
 * background REST search. The inner adapter lays the data out as fixed sections: idol title, idol
 * rows or one empty row, item title, one row of up to four thumbnails or an empty row, user title,
 * then user rows or an empty row. A search runs requestGetSearch off the UI thread, merges the
 * response into the fragment's fields, and then rebuilds the footer and refreshes the adapter on
 * the UI thread. Items and the total count are replaced by each response, but users are appended,
 * so scrolling to the last row pages in more users.
 */
package kr.cysavik.photoping.android.module.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.idol.IdolFragment_;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment_;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_search_result)
public class SearchResultFragment extends BaseFragment {

    /**
     * Reads the fragment's lists and counters directly instead of holding its own copies, so a
     * field change shows up after notifyDataSetChanged.
     */
    class SearchResultAdapter extends BaseAdapter {
        private final SearchResultFragment fragment;

        SearchResultAdapter(SearchResultFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Empty sections still count one row for their placeholder; for example, 3 idols and no
         * users give 1 + 3 + 1 + 1 + 1 + 1 = 8 rows.
         */
        @Override
        public int getCount() {
            int searchResultIdolCount = 1;
            if (fragment.searchResultIdols != null && fragment.searchResultIdols.size() > 0) {
                searchResultIdolCount = fragment.searchResultIdols.size();
            }
            // idol title + idols + item title + item content + user title
            int itemCount = 1 + searchResultIdolCount + 1 + 1 + 1;
            int userCount = 1;
            if (fragment.users != null && fragment.users.size() > 0) {
                userCount = fragment.users.size();
            }
            // Stored on the fragment because getView compares positions against it to detect the
            // last row.
            fragment.searchResultCount = itemCount + userCount;
            return fragment.searchResultCount;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Row 0 is the idol title, so row 1 maps to the first idol.
         */
        public Idol getIdol(int position) {
            return fragment.searchResultIdols.get(position - 1);
        }

        /**
         * With no idols, rows 0 to 4 are idol title, empty idol row, item title, item row and user
         * title, so the first user is at row 5; with 3 idols, the rows before users number 3 + 4 =
         * 7, so row 7 maps to users[0].
         */
        public User getUser(int position) {
            int ret;
            if (fragment.searchResultIdols.size() == 0) {
                ret = position - 5;
            } else {
                // subtracting other views count
                ret = position - (fragment.searchResultIdols.size() + 4);
            }
            return fragment.users.get(ret);
        }

        /**
         * request new Items if user using remaining items is under pageSize
         */
        public boolean isNeededRequestMore(boolean showProgressBar, int pageSize) {
            // The footer spinner is shown before deciding and switched back to the show-more label
            // when nothing more will be fetched.
            if (showProgressBar) {
                showProgressBar();
            } else {
                hideProgressBar();
            }
            if (fragment.users == null || fragment.users.size() < pageSize
                    | fragment.prevUsersSize > fragment.users.size() - pageSize) {
                if (fragment.searchResultFooter != null) {
                    hideProgressBar();
                }
                return false;
            } else {
                fragment.prevUsersSize = fragment.users.size();
                return true;
            }
        }

        /**
         * Does nothing until a footer exists; it swaps the footer's progress indicator and
         * show-more label.
         */
        public void showProgressBar() {
            if (fragment.searchResultFooter != null) {
                fragment.searchResultFooter.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                fragment.searchResultFooter.findViewById(R.id.show_more).setVisibility(View.GONE);
            }
        }

        public void hideProgressBar() {
            if (fragment.searchResultFooter != null) {
                fragment.searchResultFooter.findViewById(R.id.progress).setVisibility(View.GONE);
                fragment.searchResultFooter.findViewById(R.id.show_more).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rendering the last row, for example position 7 when the count is 8, triggers the
            // next page request with a page size of 30, which matches the user count that
            // requestGetSearch asks for.
            if (position == fragment.searchResultCount - 1 && isNeededRequestMore(true, 30)) {
                fragment.requestGetSearch();
            }
            int type = getItemViewType(position);
            // Types 1, 4 and 7 are the empty placeholders for the idol, item and user sections.
            switch (type) {
                case 0: return getIdolTitleView(view, parent);
                case 4:
                case 1:
                case 7: return getEmptyView(view, parent);
                case 2: return getIdolContentView(view, parent, position);
                case 3: return getItemTitleView(view, parent);
                case 6: return getUserTitleView(view, parent);
                case 5: return getItemContentView(view, parent, position);
                case 8:
                default: return getUserContentView(view, parent, position);
            }
        }

        /**
         * Every field is reset on each bind (photo cleared, description hidden), so a recycled row
         * never keeps another user's data.
         */
        private View getUserContentView(View view, ViewGroup parent, int position) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(R.layout.gadget_viewholder_search_result_user,
                        parent, false);
            } else {
                parentView = view;
            }
            OptimalResolutionImageView userPhoto = (OptimalResolutionImageView) parentView.findViewById(
                    R.id.user_photo);
            TextView userNickname = (TextView) parentView.findViewById(R.id.user_nickname);
            TextView userDesc = (TextView) parentView.findViewById(R.id.user_desc);
            final User user = getUser(position);
            if (user.getPhoto() != null) {
                userPhoto.display(user.getPhoto(), 80, 80);
            } else {
                userPhoto.setImageDrawable(null);
            }
            userNickname.setText(user.getNickname());
            if (user.getDesc() != null) {
                userDesc.setVisibility(View.VISIBLE);
                userDesc.setText(user.getDesc());
            } else {
                userDesc.setVisibility(View.GONE);
            }
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotopingUtil.dispatchProfileFragment(user.getId(), fragment.getFragmentStackManager());
                }
            });
            return parentView;
        }

        private View getUserTitleView(View view, ViewGroup parent) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(2130903118, parent, false);
            } else {
                parentView = view;
            }
            return parentView;
        }

        /**
         * One row shows up to four square thumbnails sharing the device width minus the left and
         * right margins; for example, a width of 1080 with 30-pixel margins gives (1080 - 60) / 4
         * = 255 pixels per side.
         */
        private View getItemContentView(View view, ViewGroup parent, int position) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(R.layout.gadget_viewholder_search_result_item,
                        parent, false);
            } else {
                parentView = view;
            }
            OptimalResolutionImageView[] itemPhotos = new OptimalResolutionImageView[4];
            itemPhotos[0] = (OptimalResolutionImageView) parentView
                    .findViewById(R.id.search_result_item_1);
            itemPhotos[1] = (OptimalResolutionImageView) parentView
                    .findViewById(R.id.search_result_item_2);
            itemPhotos[2] = (OptimalResolutionImageView) parentView
                    .findViewById(R.id.search_result_item_3);
            itemPhotos[3] = (OptimalResolutionImageView) parentView
                    .findViewById(R.id.search_result_item_4);
            TextView more = (TextView) parentView.findViewById(R.id.more);
            TextView totalCount = (TextView) parentView.findViewById(R.id.total_count);
            int availableWidth = CentralRepository.getDeviceWidth() - fragment.getResources().getDimensionPixelSize(R.dimen.margin_left)
                    - fragment.getResources().getDimensionPixelSize(R.dimen.margin_right);
            int itemWidth = availableWidth / 4;
            for (OptimalResolutionImageView photo : itemPhotos) {
                photo.getLayoutParams().width = itemWidth;
                photo.getLayoutParams().height = itemWidth;
            }
            // Fills thumbnail slots in list order; each click opens that item's media screen.
            for (int i = 0; i < fragment.items.size(); i++) {
                final Item item = fragment.items.get(i);
                OptimalResolutionImageView imageView = itemPhotos[i];
                imageView.setVisibility(View.VISIBLE);
                imageView.display(item.getPhoto(), itemWidth, itemWidth);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotopingUtil.dispatchIdolMediaFragment(item, fragment.getFragmentStackManager());
                    }
                });
            }
            // Unused slots become INVISIBLE rather than GONE, so they keep their space, and their
            // listeners are cleared so a recycled row cannot open a previous item.
            for (int i = fragment.items.size(); i < itemPhotos.length; i++) {
                itemPhotos[i].setVisibility(View.INVISIBLE);
                itemPhotos[i].setOnClickListener(null);
            }
            // Shows the server-reported total, not the number of thumbnails.
            totalCount.setText(fragment.getString(
                    R.string.search_result_item_count, fragment.totalItemCount));
            // Opens the full media list for the current keyword using the SEARCH API type.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.getFragmentStackManager().linkToCurrentStack(MediaStaggeredListFragment_.builder()
                            .title(fragment.getString(R.string.search_result_items))
                            .keyword(fragment.keyword)
                            .apiType(ApiType.SEARCH)
                            .build());
                }
            });
            return parentView;
        }

        private View getItemTitleView(View view, ViewGroup parent) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(
                        R.layout.gadget_viewholder_search_result_item_title,
                        parent, false);
            } else {
                parentView = view;
            }
            return parentView;
        }

        /**
         * Shows the idol's photo at 60 by 60 and name; tapping the row pushes that idol's screen
         * onto the current stack.
         */
        private View getIdolContentView(View view, ViewGroup parent, int position) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(
                        R.layout.gadget_viewholder_search_result_idol,
                        parent, false);
            } else {
                parentView = view;
            }
            OptimalResolutionImageView idolPhoto = (OptimalResolutionImageView) parentView
                    .findViewById(R.id.idol_photo);
            TextView idolName = (TextView) parentView.findViewById(R.id.idol_name);
            final Idol idol = getIdol(position);
            idolPhoto.display(idol.getProfileImage(), 60, 60);
            idolName.setText(idol.getName());
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.getFragmentStackManager().linkToCurrentStack(IdolFragment_.builder()
                            .idol(idol).build());
                }
            });
            return parentView;
        }

        private View getEmptyView(View view, ViewGroup parent) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(
                        R.layout.gadget_viewholder_search_result_empty,
                        parent, false);
            } else {
                parentView = view;
            }
            return parentView;
        }

        private View getIdolTitleView(View view, ViewGroup parent) {
            View parentView;
            if (view == null) {
                parentView = fragment.inflater.inflate(2130903114, parent, false);
            } else {
                parentView = view;
            }
            return parentView;
        }

        /**
         * Must cover every value from getItemViewType (0 to 8), so a recycled view is only reused
         * for a row of the same layout.
         */
        @Override
        public int getViewTypeCount() {
            return 9;
        }

        /**
         * For example, with 2 idols endOfIdol is 3 and endOfItem is 5: row 0 is the title, rows 1
         * and 2 are idols, row 3 is the item title, row 4 is items or empty, row 5 is the user
         * title, and rows 6 and up are users or empty. With no idols, row 1 is the empty
         * placeholder, endOfIdol is 2 and endOfItem is 4.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0) {
                type = 0;
            } else if (position == 1 && fragment.searchResultIdols.size() == 0) {
                type = 1;
            } else {
                int endOfIdol = 2;
                if (fragment.searchResultIdols.size() != 0) {
                    endOfIdol = fragment.searchResultIdols.size() + 1;
                }
                int endOfItem = endOfIdol + 1 + 1;
                if (position < endOfIdol) {
                    type = 2;
                } else if (position == endOfIdol) {
                    type = 3;
                } else if (position > endOfIdol && position < endOfItem) {
                    if (fragment.items == null || fragment.items.size() == 0) {
                        type = 4;
                    } else {
                        type = 5;
                    }
                } else if (position == endOfItem) {
                    type = 6;
                } else if (position > endOfItem && (fragment.users == null || fragment.users.size() == 0)) {
                    type = 7;
                } else {
                    type = 8;
                }
            }
            return type;
        }
    }

    @RestService
    SearchRestClient searchRestClient;
    @ViewById
    PullToRefreshStaggeredGridView searchResultPullToRefreshStaggeredGridView;
    /**
     * Created once on the first response and then reused for later searches.
     */
    SearchResultAdapter searchResultAdapter;
    @FragmentArg
    String keyword;
    /**
     * Replaced by each response that carries items.
     */
    List<Item> items;
    /**
     * Grows across paged requests and is emptied only by clearData.
     */
    List<User> users;
    /**
     * Subset of idols matched against the current keyword.
     */
    List<Idol> searchResultIdols;
    /**
     * Full idol list, loaded once after injection.
     */
    List<Idol> idols;
    @ViewById
    EditText searchBarEditText;
    @ViewById
    Button searchBarSearchButton;
    /**
     * Replaced with a newly inflated footer on every header/footer rebuild.
     */
    View searchResultFooter;
    int searchResultCount;
    int totalItemCount;
    /**
     * User count at the last successful paging check, used as the baseline for
     * isNeededRequestMore.
     */
    int prevUsersSize;

    /**
     * With the common handler set, REST errors make getSearch return null instead of throwing,
     * which requestGetSearch checks for.
     */
    @AfterInject
    void afterInject() {
        searchRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
        idols = centralRepository.getIdolGroupsAndAllMembersAsIdolSortByName();
    }

    void initData() {
        searchResultIdols = getSearchResultIdols(keyword);
    }

    /**
     * initData must run before any adapter binding because the adapter reads searchResultIdols.
     * When the view is recreated with items or users already loaded, the grid is rebuilt from them
     * without a new request.
     */
    @AfterViews
    void init() {
        initGnb();
        setListener();
        initPullToRefresh();
        initData();
        initView();
        // reuse already loaded results instead of searching again
        if ((items == null || items.size() == 0) && (users == null || users.size() == 0))
        {
            requestGetSearch();
        }
        else
        {
            initSearchResultHeaderAndFooter();
            updateSearchResultView();
        }
    }

    /**
     * Enter on key-down starts a search; returning true for both key-down and key-up keeps the
     * Enter key from reaching the text field.
     */
    void setListener() {
        searchBarEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchBarSearchButton();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    void initView() {
        searchBarEditText.setText(keyword);
    }

    void initGnb() {
        getRootFragmentActivity().titleGlobalNavi(getString(R.string.search_result));
    }

    void initPullToRefresh() {
        searchResultPullToRefreshStaggeredGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<StaggeredGridView> refreshView) {
                        requestGetSearch();
                    }
                });
    }

    /**
     * Runs off the UI thread under a fixed background id and always asks for 4 items and 30 users.
     * The adapter step runs even when the response is null, so the spinner is dismissed and the
     * pull-to-refresh finishes.
     */
    @Background(id = "requestGetSearch")
    void requestGetSearch() {
        showSpinner();
        Response response = searchRestClient.getSearch(4, 30, keyword);
        if (response != null) {
            if (response.getItems() != null) {
                items = response.getItems();
            }
            if (response.getUsers() != null) {
                if (users == null) {
                    users = new ArrayList<User>();
                }
                users.addAll(response.getUsers());
            }
            // A zero total leaves the previous value in place.
            if (response.getTotalItemCount() != 0) {
                totalItemCount = response.getTotalItemCount();
            }
        }
        initSearchResultAdapter();
    }

    /**
     * An empty keyword does nothing; otherwise old results are cleared first so the appended user
     * list starts fresh, and idols are re-matched before the request goes out.
     */
    @Click
    void searchBarSearchButton() {
        if (!TextUtils.isEmpty(keyword)) {
            hideSearchBar();
            clearData();
            searchResultIdols = getSearchResultIdols(keyword);
            requestGetSearch();
        }
    }

    /**
     * Hides the keyboard, then sends a synthetic back key-down event through the root activity's
     * dispatch method.
     */
    void hideSearchBar() {
        PhotopingUtil.hideKeyboard(getActivity());
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK);
        getRootFragmentActivity().dispatchKeyEventToRoot(keyEvent);
    }

    /**
     * Resets the paging baseline and the repository's next-request-key map along with the data, so
     * the next request is treated as a new first page.
     */
    void clearData() {
        try {
            if (items != null) {
                items.clear();
            }
            if (users != null) {
                users.clear();
            }
            totalItemCount = 0;
            searchResultIdols.clear();
            prevUsersSize = 0;
            centralRepository.clearNextRequestKeyMap();
            if (searchResultAdapter != null) {
                searchResultAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skipped when the fragment is no longer available; otherwise it rebuilds the footer, creates
     * the adapter if needed, refreshes the grid and ends any pull-to-refresh.
     */
    @UiThread
    void initSearchResultAdapter() {
        if (!isNotAvailable()) {
            initSearchResultHeaderAndFooter();
            if (searchResultAdapter == null) {
                searchResultAdapter = new SearchResultAdapter(this);
            }
            updateSearchResultView();
            refreshComplete();
        }
    }

    /**
     * The adapter is attached only once; later calls just dismiss the spinner and notify the
     * adapter of changed data.
     */
    @UiThread
    void updateSearchResultView() {
        if (searchResultPullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            searchResultPullToRefreshStaggeredGridView.setAdapter(searchResultAdapter);
        }
        dismissSpinner();
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * The old footer is removed before the new one is added, so only one footer is attached at a
     * time.
     */
    void initSearchResultHeaderAndFooter() {
        StaggeredGridView staggeredGridView = searchResultPullToRefreshStaggeredGridView
                .getRefreshableView();
        staggeredGridView.removeFooterView(searchResultFooter);
        searchResultFooter = getFooterView(inflater);
        staggeredGridView.addFooterView(searchResultFooter);
    }

    @UiThread
    void refreshComplete() {
        searchResultPullToRefreshStaggeredGridView.onRefreshComplete();
    }

    /**
     * Keeps keyword in sync with the text field; the search button and the item row's more link
     * both read it from here.
     */
    @AfterTextChange(R.id.searchBarEditText)
    void afterTextChangedOnSearchBarEditText() {
        keyword = searchBarEditText.getText().toString();
    }

    /**
     * An idol matches when getIdol(keyword) returns non-null, and the result keeps the order of
     * the full list; if nothing matches, the list is empty and the adapter shows the empty idol
     * row.
     */
    List<Idol> getSearchResultIdols(String keyword) {
        List<Idol> idols = new ArrayList<Idol>();
        for (Idol idol : this.idols) {
            try {
                if (idol.getIdol(keyword) != null) {
                    idols.add(idol);
                }
            } catch (Exception e) {
                // idols that fail to match are skipped
            }
        }
        return idols;
    }

}
