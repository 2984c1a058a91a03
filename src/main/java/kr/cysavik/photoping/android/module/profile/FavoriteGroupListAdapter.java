/*
 * Supplies the grid cells for the favorite-group list: each cell shows one group's profile image
 * and name. The footer view is read from the owning fragment, so the fragment controls what
 * appears below the list.
 */
package kr.cysavik.photoping.android.module.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

class FavoriteGroupListAdapter extends GenericBaseAdapter<Idol> {

	final FavoriteGroupListFragment fragment;
	
	public FavoriteGroupListAdapter(FavoriteGroupListFragment fragment, LayoutInflater inflater) {
		super(inflater);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a missing view is inflated; a recycled view is reused, and both of its fields are
		// overwritten below for the new position.
		if (view == null) {
			view = inflater.inflate(R.layout.follow_item, parent, false);
		}

		// Entries are typed as Idol but read as IdolGroup, so the list must hold only IdolGroup
		// instances or this cast throws ClassCastException.
		IdolGroup item = (IdolGroup) getItem(position);
		OptimalResolutionImageView optimalResolutionImageView = (OptimalResolutionImageView) view
				.findViewById(R.id.ImageView);
		TextView name = (TextView) view.findViewById(R.id.Name);
		optimalResolutionImageView.display(item.getProfileImage(), 60, 60);
		name.setText(item.getName());

		return view;
	}

	@Override
	protected View getFooterView() {
		return fragment.footerView;
	}

}
