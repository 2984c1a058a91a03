/*
 * Shows a pull-to-refresh staggered grid of items fetched from idolRestClient, with a tappable
 * header and a footer view. afterInject prepares the shared howdies list and the REST error
 * handler, then init sets the title and post button, starts the first fetch, adds header and
 * footer and wires pull-to-refresh. requestGetHowdies runs off the UI thread and hands its results
 * to addHowdies and then updateHowdyList, both queued on the UI thread in that order, so the list
 * grows before the adapter is refreshed. The adapter reads the same howdies list and asks for more
 * when its last cell is bound.
 */
package kr.cysavik.photoping.android.module.howdy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.idol.IdolRestClient;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.widget.DynamicOptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_howdy_list)
public class HowdyListFragment extends BaseFragment {

	@ViewById
	PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

	@RestService
	IdolRestClient idolRestClient;

	List<Item> howdies;

	HowdyListAdapter howdyListAdapter;

	View footer;

	private View header;

	@AfterInject
	void afterInject() {

		// The null check means a repeated call keeps the items already loaded instead of replacing
		// the list.
		if (howdies == null) {
			howdies = new ArrayList<Item>();
		}

		// Set once, before any request, so every call through idolRestClient reports failures
		// through the common handler.
		idolRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
	}

	@AfterViews
	void init() {

		getRootFragmentActivity().titleGlobalNavi(getString(R.string.howdy_list_title));

		getRootFragmentActivity().changeToHowdyPostButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a login first, and then a verified email; only when both pass does
				// the post selection open.
				if (centralRepository.isLoggedIn()) {
					requestCheckEmailVerified(new ExecuteListener() {

						@Override
						public void execute() {
							showYoutubePostSelect(2, getString(R.string.howdy_input_title));
						}
					});
				} else {
					LoginPopupActivity_.intent(getActivity()).start();
				}
			}
		});

		// The fetch is queued on a background thread, so the header and footer below are added
		// while it runs.
		requestGetHowdies();

		updateHeaderAndFooter();

		pullToRefreshStaggeredGridView.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {

				// requestGetHowdies appends with addAll, so the adapter is cleared before the
				// refetch. Before the first fetch ends there is no adapter yet.
				if (howdyListAdapter != null)
					howdyListAdapter.clear();

				requestGetHowdies();

			}
		});

	}

	@Background
	void requestGetHowdies() {

		// The spinner shows only while nothing is loaded yet, so later page fetches from the
		// adapter run without it.
		if (howdies.size() == 0) {
			showSpinner();
		}

		Response response = idolRestClient.getGroupItems(1000000L, 50);

		// A null response or a null item list adds nothing, but updateHowdyList below still runs
		// so the refresh indicator and spinner are ended.
		if (response != null) {
			if (response.getItems() != null) {
				addHowdies(response.getItems());
			}
		}

		updateHowdyList();

	}

	/**
	 * The list the adapter reads grows on the UI thread.
	 */
	@UiThread
	void addHowdies(List<Item> items) {
		howdies.addAll(items);
	}

	@UiThread
	void updateHeaderAndFooter() {
		try {
			StaggeredGridView staggeredGridView = pullToRefreshStaggeredGridView.getRefreshableView();
			// Adding only when the count is zero keeps repeated calls from stacking duplicate
			// headers on the grid.
			if (staggeredGridView.getHeaderViewsCount() == 0) {

				header = HowdyListHeaderLinearLayout_.build(getActivity());
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the header pushes the nearby-places screen onto the current
						// fragment stack.
						getFragmentStackManager().linkToCurrentStack(FoursquareNearbyFragment_.builder().build());
					}
				});

				staggeredGridView.addHeaderView(header);

			}

			if (staggeredGridView.getFooterViewsCount() == 0) {

				// Kept in a field because the adapter's getFooterView returns fragment.footer.
				footer = getFooterView(inflater);
				staggeredGridView.addFooterView(footer);
			}
		} catch (Exception e) {

		}
	}

	@UiThread
	void updateHowdyList() {

		// The adapter is built once on the first result; later calls reuse it and only point it at
		// the list again.
		if (howdyListAdapter == null) {
			howdyListAdapter = new HowdyListAdapter(this, inflater, howdies);
		}

		howdyListAdapter.setList(howdies);

		// The adapter is set on the grid on every update, then notified, then the pull-to-refresh
		// state is closed.
		pullToRefreshStaggeredGridView.setAdapter(howdyListAdapter);
		howdyListAdapter.notifyDataSetChanged();
		pullToRefreshStaggeredGridView.onRefreshComplete();

		dismissSpinner();

		centralRepository.readExistAnnyong();
	}

	/**
	 * Binds each item to a cell: photo, name, a type icon and a click that opens the media screen,
	 * and triggers paging at the end.
	 */
	class HowdyListAdapter extends GenericBaseAdapter<Item> {

		/**
		 * Gives the adapter the fragment's footer, howdies list and requestGetHowdies.
		 */
		final HowdyListFragment fragment;

		public HowdyListAdapter(HowdyListFragment fragment, LayoutInflater inflater, List<Item> items) {
			super(inflater, items);

			this.fragment = fragment;
		}

		@Override
		protected View getFooterView() {
			return fragment.footer;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_category, parent, false);
			}

			final Item item = getItem(position);

			// Load more when the last item comes into view
			if (position == getList().size() - 1) {
				// For example with 50 items, binding position 49 asks isNeededRequestMore(true),
				// and only a true result starts another fetch.
				if (isNeededRequestMore(true)) {
					fragment.requestGetHowdies();
				}
			}

			DynamicOptimalResolutionImageView imageView = ((DynamicOptimalResolutionImageView) convertView.findViewById(R.id.art_image_view));
			ImageView movieIcon = (ImageView) convertView.findViewById(R.id.movie_icon);
			TextView techniqueNameTextView = (TextView) convertView.findViewById(R.id.technique_name_text_view);
			View background = convertView.findViewById(R.id.dimmed_view);

			// The height ratio is set from the photo before it is displayed, so the cell is sized
			// to the photo's ratio.
			imageView.setHeightRatio(item.getPhoto().getRatio());
			imageView.displayPinterest(item.getPhoto());
			background.setVisibility(View.VISIBLE);

			techniqueNameTextView.setVisibility(View.VISIBLE);
			techniqueNameTextView.setText(item.getName());

			// Each branch sets the icon's visibility, so a recycled convertView never keeps the
			// icon of the item it showed before.
			if ("youtube".equals(item.getResourceType())) {
				movieIcon.setImageResource(R.drawable.video_play_icon);
				movieIcon.setVisibility(View.VISIBLE);
			} else if ("gif".equals(item.getResourceType())) {
				movieIcon.setImageResource(R.drawable.gif_icon);
				movieIcon.setVisibility(View.VISIBLE);
			} else {
				movieIcon.setVisibility(View.GONE);

			}

			// Set on every bind so the listener captures this cell's current item, not one from an
			// earlier use of the recycled view.
			convertView.findViewById(R.id.art_image_view).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The cast to ArrayList holds because afterInject is the only place howdies is
					// assigned, and it assigns an ArrayList.
					fragment.getFragmentStackManager().linkToCurrentStack(IdolMediaFragment_.builder().postHowdy(true).item(item).items((ArrayList<Item>) fragment.howdies).listNextRequestKey(centralRepository.getCurrentNextRequestKey()).build());
				}
			});

			return convertView;
		}
	}
}
