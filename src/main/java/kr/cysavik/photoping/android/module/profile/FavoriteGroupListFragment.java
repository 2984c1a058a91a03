/*
 * Shows a pull-to-refresh staggered grid of the user's favorite idol groups, looked up in the
 * central repository by the ids passed in as a fragment argument. init runs once the views exist:
 * it installs the refresh listener, replaces the footer, fills the adapter and attaches it. A pull
 * clears the adapter and calls refresh, which reloads the same ids and ends the refresh animation.
 */
package kr.cysavik.photoping.android.module.profile;

import android.view.View;

import java.util.ArrayList;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.profile_favorite_group_list_fragment)
public class FavoriteGroupListFragment extends BaseFragment {

	FavoriteGroupListAdapter favoriteGroupListAdapter;
	@ViewById
	PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

	@FragmentArg
	ArrayList<Long> favoriteIdolGroupIds;

	View footerView;

	@AfterViews
	void init() {
		initPulltoRefresh();
		setFooterView();

		// The adapter is created once and kept when the view is rebuilt; only its list is replaced
		// on each init.
		if (favoriteGroupListAdapter == null) {
			favoriteGroupListAdapter = new FavoriteGroupListAdapter(this, inflater);
		}

		favoriteGroupListAdapter.setList(centralRepository.getFavoriteIdolGroups(favoriteIdolGroupIds));
		updateAdpater();
	}

	void setFooterView() {
		// The old footer is removed before the new one is added, so repeated init calls do not
		// stack footers on the grid.
		pullToRefreshStaggeredGridView.getRefreshableView().removeFooterView(footerView);
		footerView = getFooterView(inflater);
		pullToRefreshStaggeredGridView.getRefreshableView().addFooterView(footerView);
		showEndContent(footerView);
	}

	void initPulltoRefresh() {
		pullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
						// Stale rows are dropped first; refresh then reloads the list from the
						// same favoriteIdolGroupIds.
						favoriteGroupListAdapter.clear();
						refresh();
					}
				});
	}

	@UiThread
	void refresh() {
		favoriteGroupListAdapter.setList(centralRepository.getFavoriteIdolGroups(favoriteIdolGroupIds));
		updateAdpater();
		pullToRefreshStaggeredGridView.onRefreshComplete();
	}

	@UiThread
	void updateAdpater() {
		// The adapter is attached only on the first call; later calls just tell it that its data
		// changed.
		if (null == pullToRefreshStaggeredGridView.getRefreshableView().getAdapter()) {
			pullToRefreshStaggeredGridView.setAdapter(favoriteGroupListAdapter);
		}
		favoriteGroupListAdapter.notifyDataSetChanged();
	}
}
