/*
 * Shows the ranked popular items in a single-column pull-to-refresh grid and lets a logged-in user
 * like or unlike them. When the view is created, it reuses itemRanks kept on the instance, or else
 * fetches them on a background thread. A fetch rebuilds popularItems, marks likes for a logged-in
 * user on that same thread, and then hands the list to the adapter on the UI thread.
 * PopularListAdapter reads popularItems, footer and storeImageLoader directly. It calls back into
 * the like, item and GIF methods, which do their network work in the background and repaint on the
 * UI thread.
 */
package kr.cysavik.photoping.android.module.popular;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleDownloadListener;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.io.StoreImageLoader;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.ItemRank;
import kr.cysavik.photoping.android.model.Like;
import kr.cysavik.photoping.android.model.PopularItem;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@EFragment(R.layout.fragment_popular)
public class PopularFragment extends BaseFragment {
    @RestService PopularRestClient popularRestClient;
    @RestService IdolMediaRestClient idolMediaRestClient;

    @ViewById PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
    @ViewById Button topButton;

    /**
     * Ranks as returned by the server. popularItems holds one entry per rank at the same index,
     * and requestCheckLikes and the adapter rely on that alignment.
     */
    List<ItemRank> itemRanks;
    List<PopularItem> popularItems;
    PopularListAdapter popularListAdapter;
    /**
     * Set only when the user pulls to refresh, so it stays null after a load started by init().
     */
    PullToRefreshBase<StaggeredGridView> refreshBase;
    View footer;
    StoreImageLoader storeImageLoader;
    
    @AfterInject
    void afterInject() {
    	popularRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    	idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        storeImageLoader = new StoreImageLoader();

        pullToRefreshStaggeredGridView.getRefreshableView().setColumnCount(1);

        initGnb();
        initHeaderAndFooter();
        initPullToRefresh();

        // itemRanks lives on the fragment instance, so when the view is rebuilt the existing list
        // is shown without a new request.
        if(itemRanks != null && itemRanks.size() != 0) {
            updateView();
        } else {
            requestGetPopulars();
        }
    }

    @Background(id = "REQUEST_POPULARS")
    void requestGetPopulars() {
        // The spinner appears only when nothing has been loaded yet; a pull-to-refresh shows its
        // own indicator instead.
        if (itemRanks == null ||itemRanks.size() == 0) {
            showSpinner();
        }
        Response response = popularRestClient.getPopulars();
        // Only a response that carries item ranks replaces the list. The refresh ends either way.
        if (response != null && response.getItemRanks() != null) {
            itemRanks = response.getItemRanks();
            // Order matters: initList builds popularItems before requestCheckLikes writes liked
            // flags into it by index. Both run on this thread, so the adapter receives the list
            // with likes already set.
            initList();
            requestCheckLikes();
            initAdatper();
        }
        // Reached after both a usable and an empty response, so the pull indicator and the spinner
        // are cleared in both cases.
        refreshComplete();
    }

    @UiThread void refreshComplete() {
        if (refreshBase != null) {
            refreshBase.onRefreshComplete();
        }
        dismissSpinner();
    }

    /**
     * Wraps each rank in a PopularItem and copies the item's like count onto it, so like clicks
     * can change the shown count locally. An empty itemRanks gives an empty list.
     */
    void initList() {
        popularItems = new ArrayList<PopularItem>();
        for (int i = 0; i < itemRanks.size(); i++ ) {
        	ItemRank itemRank = itemRanks.get(i); 
            PopularItem item = new PopularItem();
            item.setItemRank(itemRank);
            item.setLikeCount(itemRank.getItem().getLikeCount());
            popularItems.add(item);
        }
    }

    void initPullToRefresh() {
        pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // Kept so that refreshComplete can stop this view's refresh animation.
                refreshBase = refreshView;
                requestGetPopulars();
            }
        });
    }

    @UiThread
    void initAdatper() {
    	if(isNotAvailable())
    		return;
    	
        // The adapter is created once and reused; later loads only replace its list.
        if (popularListAdapter == null) {
            popularListAdapter = new PopularListAdapter(PopularFragment.this, inflater);
        }
        popularListAdapter.setList(popularItems);
        updateView();
    }

    void initHeaderAndFooter() {
        StaggeredGridView listView = pullToRefreshStaggeredGridView.getRefreshableView();
        // The previous footer is removed before a new one is inflated, so calling this on each
        // view creation leaves a single footer.
        listView.removeFooterView(footer);
        footer = getFooterView(inflater);
        listView.addFooterView(footer);
    }

    @UiThread
    void updateView() {
        StaggeredGridView listView = pullToRefreshStaggeredGridView.getRefreshableView();
        // The adapter is attached only the first time; after that, notifyDataSetChanged alone
        // redraws the rows.
        if (listView.getAdapter() == null) {
            pullToRefreshStaggeredGridView.setAdapter(popularListAdapter);
        }
        if (popularListAdapter != null) {
            popularListAdapter.notifyDataSetChanged();
        }
    }

    void initGnb() {
        getRootFragmentActivity().titleGlobalNavi(getString(R.string.popular));
    }

    List<Long> getItemIds() {
        List<Long> temporaryList = new ArrayList<Long>();
        for (ItemRank targetItem: itemRanks) {
            temporaryList.add(targetItem.getItem().getId());
        }
        return temporaryList;
    }

    /**
     * Runs on the calling thread, here the background thread of requestGetPopulars. The i-th like
     * in the response is applied to the i-th popular item, so the reply is expected in the order
     * of the ids sent. For example, for ids [11, 22, 33] and likes [true, false, true], items 0
     * and 2 are marked liked.
     */
    void requestCheckLikes() {
        // 로그인시에만 호출
        if (centralRepository.isLoggedIn()) {
            String idArrayParam = PhotopingUtil.generateLongArrayParam(getItemIds());
            Response response = popularRestClient.checkLikes(idArrayParam);
            if (response != null && response.getLikes() != null) {
                for (int i = 0; i < response.getLikes().size(); i++) {
                    Like likeItem = response.getLikes().get(i);
                    if (likeItem.isLiked()) {
                        popularItems.get(i).setLiked(true);
                    } else {
                        popularItems.get(i).setLiked(false);
                    }
                    GZLog.d("likeItem status : %s , likeItem targetid : %d",likeItem.getStatus(), likeItem.getTargetId());
                }
            }

        }
    }

    /**
     * The adapter has already flipped the liked flag and count on popularItem before this runs. A
     * reply that carries a like repaints the heart and count from that state; any other reply
     * leaves the views as they were.
     */
    @Background
    void requestLike(Item item, PopularItem popularItem, RelativeLayout likeLayout, TextView likeCountText) {
        Response response = idolMediaRestClient.postLike(item.getId());
        if (response != null && response.getLike() != null) {
            GZLog.d("likeItem status : %s , likeItem targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
            refreshIdolMediaHeartImageAndLikeCount(popularItem, likeLayout, likeCountText);
        }
    }

    @Background
    void requestUnlike(Item item, PopularItem popularItem, RelativeLayout likeLayout, TextView likeCountText) {
        Response response = idolMediaRestClient.deleteLike(item.getId());
        if (response != null && response.getLike() != null) {
            GZLog.d("likeItem status : %s , likeItem targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
            refreshIdolMediaHeartImageAndLikeCount(popularItem, likeLayout, likeCountText);
        }
    }

    /**
     * Fetches the full item by id and opens the media fragment on the UI thread; nothing happens
     * when the reply has no item.
     */
    @Background
    void requestGetItem(long targetId) {
        Response response = idolMediaRestClient.getItem(targetId);
        if (response != null && response.getItem() != null) {
            dispatchIdolMediaFragment(response);
        }
    }

    @UiThread
    void dispatchIdolMediaFragment(Response response) {
        PhotopingUtil.dispatchIdolMediaFragment(response.getItem(), getFragmentStackManager());
    }

    
    /**
     * Picks the done or the plain heart from the liked flag and writes the like count as text.
     * Then, when a root activity is set, it asks that activity to run categoryUpdate.
     */
    @UiThread
    void refreshIdolMediaHeartImageAndLikeCount(PopularItem item, RelativeLayout likeLayout, TextView likeCountText) {
        if (item.isLiked()) {
            likeLayout.setBackgroundResource(R.drawable.logo_like_done);
        } else {
            likeLayout.setBackgroundResource(R.drawable.logo_like);
        }
        likeCountText.setText(item.getLikeCount()+"");
        if(CentralRepository.rootFragmentActivity!=null) {
        	CentralRepository.rootFragmentActivity.categoryUpdate();
        }
    }
    
    /**
     * Sizes the view and loads a GIF into it. The width works out to the device width, e.g. 1080 /
     * 720.0 * 720.0 = 1080, and the height is the width times the photo ratio, so a ratio of 0.75
     * gives 810. The file is downloaded as bytes, decoded into a GifDrawable and set on the UI
     * thread. A download error does nothing, and a decode error is only printed.
     */
    void setGifView(final GifImageView view, Item item) {
		/*
		 * 720 x X
		 * 
		 * [좌우폭설정]
		 * device width / 720.0f * 720.0f
		 */
    	int imageWidth = (int) ((CentralRepository.getDeviceWidth() / 720.0f) * 720.0f);
    	int imageHeight = (int) (imageWidth * item.getPhoto().getRatio());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		view.setLayoutParams(layoutParams);
		
		SimpleDownload_.getInstance_(getActivity()).download(item.getResourceUrl(), "giftmpfile.gif", false, new SimpleDownloadListener() {
			@Override
			public void onError() {}
			@Override
			public void onComplete(byte[] bytes) {
				try {
					GifDrawable gifDrawable = new GifDrawable(bytes);
					showGif(view, gifDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (NoSuchMethodError e) {}
			}
		});
    }
    
    /**
     * Sets the GIF as the view's background; any exception or NoSuchMethodError is ignored,
     * leaving the previous background in place.
     */
    @UiThread
    void showGif(GifImageView gmpView, GifDrawable gifDrawable) {
		try {
			gmpView.setBackgroundDrawable(gifDrawable);
		} catch (Exception e) {
		} catch (NoSuchMethodError e) {
		}
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scrolls the grid back to the first row, then invalidates and refreshes the adapter so the
     * rows are rebuilt.
     */
    @Click
    void topButton() {
        if (pullToRefreshStaggeredGridView != null && pullToRefreshStaggeredGridView.getRefreshableView() != null) {
            pullToRefreshStaggeredGridView.getRefreshableView().resetToTop();
        }
        if (popularListAdapter != null) {
            popularListAdapter.notifyDataSetInvalidated();
            popularListAdapter.notifyDataSetChanged();
        }
    }

}
