/*
 * Shows the favorites list under a header layout and refreshes both from CentralRepository. init
 * builds the header, keeps one adapter, adds the header once and then attaches the adapter through
 * updateFavoriteList. onResume and update make the list rebuild its rows.
 */
package kr.cysavik.photoping.android.module.category;

import android.view.LayoutInflater;
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.category_fragment)
public class CategoryFragment extends BaseFragment {

	@SystemService
	LayoutInflater inflater;

	@Bean
	CentralRepository centralRepository;

	@ViewById
	ListView categoryListView;

	CategoryAdapter favoriteAdapter;
	CategoryHeaderRelativeLayout categoryHeaderRelativeLayout;

	@AfterViews
	void init() {
		categoryHeaderRelativeLayout = CategoryHeaderRelativeLayout_
				.build(getActivity());

		// The adapter outlives view recreation, so only the first init creates it.
		if (favoriteAdapter == null) {
			favoriteAdapter = new CategoryAdapter(this);
		}

		// Stops a second header from being added when init runs again on the same ListView. The
		// header goes in before updateFavoriteList sets the adapter.
		if (categoryListView.getHeaderViewsCount() == 0) {
			categoryListView.addHeaderView(categoryHeaderRelativeLayout);
		}

		updateFavoriteList();
	}

	@UiThread
	void updateFavoriteList() {
		categoryListView.setAdapter(favoriteAdapter);
		favoriteAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Invalidating first makes the list drop its current rows, and then they are rebuilt from
		// the repository.
		favoriteAdapter.notifyDataSetInvalidated();
		favoriteAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Needs init to have built the header, because the header field is null until then.
	 */
	public void refreshNewMarkImageView() {
		if(centralRepository.isExistNewVote()) {
			categoryHeaderRelativeLayout.showVoteNewImageView();
		} else {
			categoryHeaderRelativeLayout.hideVoteNewImageView();
		}
		
		if(centralRepository.isExistNewAnnyong()) {
			categoryHeaderRelativeLayout.showHowdyNewImageView();
		} else {
			categoryHeaderRelativeLayout.hideHowdyNewImageView();
		}
	}
	
	@UiThread
	public void update() {
		updateUserInfo();
		favoriteAdapter.notifyDataSetInvalidated();
		favoriteAdapter.notifyDataSetChanged();
	}
	
	@UiThread
	public void updateUserInfo() {
		// May run before init builds the header, and in that case it does nothing.
		if(categoryHeaderRelativeLayout != null) {
			categoryHeaderRelativeLayout.updateUserInfo();
		}
	}

}
