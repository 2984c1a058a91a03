/*
 * Shows the hot-tag screen: a search bar whose Enter key or button opens a keyword result screen,
 * above a pull-to-refresh staggered grid of search infos from centralRepository, where each tile
 * opens a media list for that info. init runs once the views are bound, in a fixed order: title,
 * clear text, key listener, refresh listener, header and footer, adapter, keyboard. The adapter is
 * built once and then reused. A refresh swaps the adapter's list and calls updateSearchMainView,
 * which attaches the adapter to the grid only the first time. The nested adapter reads the
 * fragment's footer field, so the footer must exist before tiles are built.
 */
package kr.cysavik.photoping.android.module.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.SearchInfo;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment_;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 인기태그 검색
 */
@EFragment(R.layout.fragment_search)
public class SearchFragment extends BaseFragment {

    /**
     * The header and footer currently in the grid. They are kept so initSearchMainHeaderAndFooter
     * can remove them before adding new ones, and the adapter's getFooterView returns
     * searchMainFooter.
     */
    View searchMainFooter;
    View searchMainHeader;

    /**
     * Created on the first initSearchMainAdapter call and kept after that; a pull-to-refresh
     * replaces its list rather than the adapter itself.
     */
    SearchMainAdapter searchMainAdapter;

    @ViewById
    RelativeLayout searchBarRelativeLayout;

    @ViewById
    Button searchBarSearchButton;

    @ViewById
    EditText searchBarEditText;

    @ViewById
    PullToRefreshStaggeredGridView searchMainPullToRefreshStaggeredGridView;

    @AfterViews
    void init() {
        initGnb();
        clearSearchBarEditText();
        setListener();
        initPullToRefresh();
        // Runs before initSearchMainAdapter, so searchMainFooter is set when the adapter is first
        // asked for its footer.
        initSearchMainHeaderAndFooter();
        initSearchMainAdapter();
        PhotopingUtil.showKeyboard(searchBarEditText);
    }

    void setListener() {
        // Enter starts the same search as the button. The search runs only on ACTION_DOWN, so one
        // press searches once. Both down and up are reported as handled, so the EditText never
        // acts on Enter itself.
        searchBarEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchBarSearchButton();
                        }
                        handled = true;
                        break;
                }
                return handled;
            }

        });
    }

    void initGnb() {
        getRootFragmentActivity().titleGlobalNavi(getString(R.string.hot_tag));
    }

    /**
     * A pull re-reads centralRepository.getSearchInfos() into the existing adapter. If the adapter
     * is not built yet it only ends the refresh; onRefreshComplete runs in both cases so the
     * indicator stops.
     */
    void initPullToRefresh() {
        searchMainPullToRefreshStaggeredGridView.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<StaggeredGridView> refreshView) {
                if (searchMainAdapter != null) {
                    searchMainAdapter.setList(centralRepository.getSearchInfos());
                    updateSearchMainView();
                }

                refreshView.onRefreshComplete();
            }
        });
    }

    @Click
    void searchBarSearchButton() {
        // Empty text does nothing. The text is not trimmed, so text made only of spaces still
        // opens a result screen.
        if (!TextUtils.isEmpty(searchBarEditText.getText().toString())) {
            // Before the result screen is pushed, the keyboard is hidden and a BACK key-down is
            // sent through the root activity.
            hideSearchBar();
            SearchResultFragment fragment = SearchResultFragment_.builder().keyword(searchBarEditText.getText().toString()).build();
            getFragmentStackManager().linkToCurrentStack(fragment);
        }
    }

    @UiThread
    void initSearchMainAdapter() {
        if (isNotAvailable()) return;

        // The null check keeps one adapter instance across repeated inits, so later calls only
        // refresh the view.
        if (searchMainAdapter == null) {
            searchMainAdapter = new SearchMainAdapter(this, inflater, centralRepository.getSearchInfos());
        }
        updateSearchMainView();
    }

    @UiThread
    void updateSearchMainView() {
        // The adapter is attached only while the grid has none; later calls just notify it that
        // its data changed.
        if (searchMainPullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
            searchMainPullToRefreshStaggeredGridView.setAdapter(searchMainAdapter);
        }
        searchMainAdapter.notifyDataSetChanged();
    }

    void initSearchMainHeaderAndFooter() {
        StaggeredGridView refreshableView = searchMainPullToRefreshStaggeredGridView.getRefreshableView();

        // The old header and footer are removed first, so running init again leaves one header and
        // one footer instead of stacking duplicates.
        refreshableView.removeHeaderView(searchMainHeader);
        searchMainHeader = inflater.inflate(R.layout.search_main_header, null);
        refreshableView.addHeaderView(searchMainHeader);

        refreshableView.removeFooterView(searchMainFooter);
        searchMainFooter = getFooterView(inflater);
        refreshableView.addFooterView(searchMainFooter);
    }

    @UiThread
    void clearSearchBarEditText() {
        searchBarEditText.setText("");
        searchBarEditText.setSelection(0);
    }

    void hideSearchBar() {
        PhotopingUtil.hideKeyboard(getActivity());
        // The keyboard is hidden before the availability check, so it is hidden even when the back
        // event is not sent.
        if (isNotAvailable()) return;
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        getRootFragmentActivity().dispatchKeyEventToRoot(event);
    }

    /**
     * Grid adapter for SearchInfo tiles. It holds its fragment explicitly, since as a static class
     * it has no implicit outer reference. A null cover photo or name skips that update on the
     * tile.
     */
    static class SearchMainAdapter extends GenericBaseAdapter<SearchInfo> {

        final SearchFragment searchFragment;

        public SearchMainAdapter(SearchFragment searchFragment, LayoutInflater inflater, List<SearchInfo> searchList) {
            super(inflater, searchList);
            this.searchFragment = searchFragment;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Recycled views are reused as they are; only a missing view is inflated from
            // search_main_item_list.
            if (view == null) {
                view = inflater.inflate(R.layout.search_main_item_list, parent, false);
            }

            OptimalResolutionImageView coverPhotoImageView = (OptimalResolutionImageView) view.findViewById(R.id.search_main_item_cover_photo_image_view);
            TextView titleTextView = (TextView) view.findViewById(R.id.search_main_item_title_text_view);

            final SearchInfo item = getItem(position);

            if (item.getCoverPhoto() != null) {
                // The cover is requested at a target size of 342 by 182.
                coverPhotoImageView.displayTargetWidthAndTargetHeight(item.getCoverPhoto(), 342, 182);
            }

            if (item.getName() != null) {
                titleTextView.setText(item.getName());
            }

            // A tile click pushes a media list for the item's id with ApiType.SEARCH, titled with
            // the tab_hot_tag string.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchFragment.getFragmentStackManager().linkToCurrentStack(
                            MediaStaggeredListFragment_.builder()
                            .title(searchFragment.getString(R.string.tab_hot_tag))
                            .searchInfoId(item.getId())
                            .apiType(ApiType.SEARCH)
                            .build());
                }
            });
            return view;
        }

        /**
         * Returns the fragment's own footer, so the adapter and the grid share the same footer
         * view.
         */
        @Override
        protected View getFooterView() {
            return searchFragment.searchMainFooter;
        }

    }

}
