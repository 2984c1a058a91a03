/*
 * Fills the category list with favorite rows read from the fragment's CentralRepository: position
 * 0 is the favorites title, positions 1 to groupCount are favorite groups, position groupCount + 1
 * is the member title, and later positions map to favorite members. getItemViewType picks the row
 * kind, and getView sends the row to one of three binders. The idol binder looks up its Idol
 * through getItem.
 */
package kr.cysavik.photoping.android.module.category;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.idol.IdolFragment_;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

class CategoryAdapter extends BaseAdapter {

	/**
	 * Supplies the inflater, the repository and the activity used to start screens.
	 */
	final CategoryFragment fragment;

	/**
	 * Size of the favorite group list. getItem and getItemViewType each rewrite it before use.
	 */
	private int groupCount;

	CategoryAdapter(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// Logged out gives 0 rows, and logged in with no favorites gives 1 row, the title.
		// Otherwise the title and one row per favorite are counted, plus a member title row if
		// members exist; for example 3 favorites and 2 members give 3 + 2 = 5.
		int count = 0;
		if (fragment.centralRepository.isLoggedIn()) {
			List<Idol> groups = fragment.centralRepository.getFavoriteIdols();
			int groupSize = groups.size();
			if (groupSize == 0) {
				count = 1;
			} else {
				List<Idol> members = fragment.centralRepository
						.getFavoriteIdolMembers();
				int memberSize = members.size();
				if (memberSize == 0) {
					count = groupSize + 1;
				} else {
					count = groupSize + 2;
				}
			}
		} else {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example with 3 groups: position 2 gives group index 1, and position 5 gives member index
		// 5 - 3 - 2 = 0. Positions 0 and groupCount + 1 are title rows, and getView asks for an
		// item only on the other positions.
		groupCount = fragment.centralRepository.getFavoriteIdolGroups().size();
		return position <= groupCount ? fragment.centralRepository
				.getFavoriteIdolGroups().get(position - 1)
				: fragment.centralRepository.getFavoriteIdolMembers().get(
						position - groupCount - 2);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView reuses a view only for rows of the same type and needs every type from
	 * getItemViewType to be below this count; the types returned are 0, 1 and 2.
	 */
	@Override
	public int getViewTypeCount() {
		// 1. favorite group 2. favorite member 3. idol view
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 1. favorite group 2. favorite member 3. idol view
		groupCount = fragment.centralRepository.getFavoriteIdolGroups().size();
		// Example with 2 groups: 0 is the group title, 3 is the member title, and 1, 2 and 4
		// onward are idol rows.
		if (position == 0)
			return 0;
		else {
			if (position == groupCount + 1) {
				return 1;
			} else {
				return 2;
			}
		}

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			// get Favorite Group Title View
			return getFavoriteGroupTitleView(position, view, parent);
		case 1:
			// get Favorite Member Title View
			return getFavoriteMemberTitleView(position, view, parent);
		case 2:
			// get Favorite Idol View
			return getFavoriteIdolView(position, view, parent);
		default:
			break;
		}
		return getFavoriteIdolView(position, view, parent);
	}

	private View getFavoriteIdolView(int position, View view, ViewGroup parent) {
		// A reused view comes only from a row of the same type, so it already has the
		// idol_list_item layout.
		if (view == null) {
			view = fragment.inflater.inflate(R.layout.idol_list_item, parent,
					false);
		}

		final Idol item = (Idol) getItem(position);
		TextView idolName = (TextView) view.findViewById(R.id.idolName);
		OptimalResolutionImageView idolImage = (OptimalResolutionImageView) view
				.findViewById(R.id.idolImage);

		if (item.getProfileImage() != null) {
			idolImage.display(item.getProfileImage(), 60, 60);
		}

		if (item.getName() != null) {
			idolName.setText(item.getName());
		}

		// The listener captures this row's Idol and opens IdolFragment for it on the main fragment
		// stack. It is replaced each time the view is bound.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.getFragmentStackManager().linkToMainStack(
						IdolFragment_.builder().idol(item).build());
			}
		});
		return view;
	}

	private View getFavoriteMemberTitleView(int position, View view,
			ViewGroup parent) {
		if (view == null) {
			view = fragment.inflater.inflate(
					R.layout.category_group_background, parent, false);
		}
		try {
			// Opens the favorite edit screen in mode 1, only while logged in.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (fragment.centralRepository.isLoggedIn()) {
						FavoriteCategoryEditActivity_
								.intent(fragment.getActivity())
								.type(1)
								.title(fragment.getString(2131230885))
								.start();
					}
				}
			});

			((TextView) view.findViewById(R.id.favoriteListTitle))
					.setText(fragment
							.getString(R.string.category_favorite_member));
			// The layout is shared with the group title, so the empty-favorites guide is hidden
			// here.
			view.findViewById(R.id.noFavoriteGuideTextView).setVisibility(
					View.GONE);
		} catch (Exception e) {
		}
		return view;
	}

	private View getFavoriteGroupTitleView(int position, View view,
			ViewGroup parent) {
		if (view == null) {
			view = fragment.inflater.inflate(
					R.layout.category_group_background, parent, false);
		}

		TextView favoriteListTitle = (TextView) view
				.findViewById(R.id.favoriteListTitle);
		FrameLayout favoriteEditbuttonLayout = (FrameLayout) view
				.findViewById(R.id.favoriteEditbuttonLayout);
		TextView noFavoriteGuideTextView = (TextView) view
				.findViewById(R.id.noFavoriteGuideTextView);

		// Both branches set every visibility and listener because a reused title view may still
		// hold the other branch's state.
		if (fragment.centralRepository.getFavoriteIdolGroups().size() == 0) {
			noFavoriteGuideTextView.setVisibility(View.VISIBLE);
			favoriteEditbuttonLayout.setVisibility(View.GONE);
			// Clears a listener that a reused view may keep from the non-empty case, so only the
			// guide text reacts to taps.
			view.setOnClickListener(null);
			noFavoriteGuideTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IdolFavoriteCheckActivity_.intent(fragment.getActivity())
							.start();
				}
			});
		} else {
			noFavoriteGuideTextView.setVisibility(View.GONE);
			favoriteEditbuttonLayout.setVisibility(View.VISIBLE);
			// Opens the favorite edit screen in mode 0, only while logged in.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (fragment.centralRepository.isLoggedIn()) {
						FavoriteCategoryEditActivity_
								.intent(fragment.getActivity())
								.type(0)
								.title(fragment.getString(R.string.favorite))
								.start();
					}
				}
			});
		}

		favoriteListTitle.setText(fragment.getString(R.string.favorite));
		return view;
	}

}
