/*
 * Shows a pull-to-refresh staggered grid of Items fetched from a profile or search REST client,
 * chosen by the apiType fragment argument. After injection each client gets the shared error
 * handler and missing idolGroup and items get defaults; after views are bound, init sets the
 * title, refresh listener and footer, then either starts a load or redraws the items it already
 * has. requestGetItems runs on a background thread and posts addItems, initAdatper and
 * refreshComplete to the UI thread in that order, so the items list is only changed on the UI
 * thread. ItemAdapter calls requestGetListData again to fetch more.
 */
package kr.cysavik.photoping.android.module.list;

import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient;
import kr.cysavik.photoping.android.module.search.SearchRestClient;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_media_staggered_list)
public class MediaStaggeredListFragment
    extends BaseFragment
{

    @FragmentArg
    String title;
    @FragmentArg
    ApiType apiType;
    @FragmentArg
    long userId;
    @FragmentArg
    IdolGroup idolGroup;
    @FragmentArg
    long searchInfoId;
    @FragmentArg
    String keyword;
    @FragmentArg
    long tagId;
    /**
     * Created in afterInject when absent and grown only by addItems; ItemAdapter reads it and
     * passes it on as an ArrayList.
     */
    List<Item> items;
    ItemAdapter itemAdapter;
    @ViewById
    PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
    /**
     * Built in initHeaderAndFooter, handed to ItemAdapter through getFooterView, and toggled by
     * updateView to show end-of-list content.
     */
    View footer;
    @RestService
    IdolMediaRestClient idolMediaRestClient;
    @RestService
    SearchRestClient searchRestClient;
    @RestService
    ProfileRestClient profileRestClient;

    @AfterInject
    void afterInject() {
        profileRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
        searchRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
        // A missing idolGroup argument becomes an empty IdolGroup so requestGetItems can call
        // getId() on it without a null check.
        if (idolGroup == null) {
            idolGroup = new IdolGroup();
        }
        if (items == null) {
            items = new ArrayList<Item>();
        }
    }

    @AfterViews
    void init() {
        initGnb();
        initPullToRefresh();
        initHeaderAndFooter();
        // Items already present mean an earlier load filled them, so they are shown again instead
        // of requested again.
        if (items.size() == 0) {
            requestGetListData();
        } else {
            updateView();
        }
    }

    public void requestGetListData() {
        // The spinner appears only while the list is empty; refreshComplete dismisses it once the
        // request ends.
        if (items.size() == 0) {
            showSpinner();
        }
        requestGetItems();
    }

    void initPullToRefresh() {
        pullToRefreshStaggeredGridView.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {


            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // itemAdapter stays null until the first initAdatper call, so a refresh before any
                // load finishes skips the clear.
                if (itemAdapter != null)
                    itemAdapter.clear();
                requestGetListData();
            }

        });
    }

    @UiThread
    void refreshComplete() {
        pullToRefreshStaggeredGridView.onRefreshComplete();
        dismissSpinner();
    }

    @Background
    void requestGetItems() {
        Response response = null;
        // Each branch requests 50 items; an apiType matched by no branch, null included, leaves
        // response null.
        if (apiType == ApiType.LIKED_ITEM) {
            response = profileRestClient.getLikeItems(userId, idolGroup.getId(), 50);
        } else if (apiType == ApiType.UPLOADED_ITEM) {
            response = profileRestClient.getUploadedItems(userId, 50);
        } else if (apiType == ApiType.UPLOADED_ITEM_BY_GROUP_ID) {
            response = profileRestClient.getUploadedItemsByGroupId(userId, idolGroup.getId(), 50);
        } else if (apiType == ApiType.SEARCH) {
            response = searchRestClient.getSearchItems(searchInfoId, keyword, 50);
        } else if (apiType == ApiType.SEARCH_TAG) {
            response = searchRestClient.getSearchByTagId(tagId, 50);
        }
        // A null response or null item list adds nothing, but initAdatper and refreshComplete
        // still run so the spinner and refresh indicator are dismissed.
        if ((response!= null)&&(response.getItems()!= null)) {
            addItems(response.getItems());
        }
        initAdatper();
        refreshComplete();
    }

    /**
     * The list the adapter reads grows on the UI thread.
     */
    @UiThread
    void addItems(List<Item> more) {
        items.addAll(more);
    }

    @UiThread
    void initAdatper() {
        // Binding is skipped when isNotAvailable() reports true; otherwise the adapter is made
        // once and afterwards only given the list again.
        if (!isNotAvailable()) {
            if (itemAdapter == null) {
                itemAdapter = new ItemAdapter(this, inflater);
            }
            itemAdapter.setList(items);
            updateView();
        }
    }

    void initHeaderAndFooter() {
        final StaggeredGridView straggeredGridView = pullToRefreshStaggeredGridView.getRefreshableView();
        // The previous footer is removed before a new one is inflated, so running init again
        // leaves a single footer in the grid.
        straggeredGridView.removeFooterView(footer);
        footer = getFooterView(inflater);
        straggeredGridView.addFooterView(footer);
    }

    void initGnb() {
        if (title!= null) {
            getRootFragmentActivity().titleGlobalNavi(title);
        }
    }

    @UiThread
    void updateView() {
        // The adapter is set again on every update before notifying it; an empty list, such as a
        // search with no results, shows the footer's end content.
        pullToRefreshStaggeredGridView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        if ((items != null)&&(items.size() == 0)) {
            showEndContent(footer);
        } else {
            hideEndContent(footer);
        }
    }

}
