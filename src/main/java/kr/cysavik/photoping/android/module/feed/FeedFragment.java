/*
 * Shows two switchable photo feeds, the user's own and the followed users', each in its own
 * pull-to-refresh staggered grid with a footer, and only the grid for the current mode is visible.
 * Each feed is fetched in pages on a background thread. The new page is appended to a copy of the
 * stored list, and the view is then updated on the UI thread by handing that list to the feed's
 * adapter. Each adapter asks for the next page when its last row is drawn. It builds each row as
 * one of three layouts, picked from the feed item's type.
 */
package kr.cysavik.photoping.android.module.feed;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Feed;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.notice.NoticeActivity_;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.feed_fragment)
public class FeedFragment extends BaseFragment {
	/**
	 * Number of items asked for in each fetch of either feed.
	 */
	final int FEED_COUNT = 50;

	static final int MODE_MY_FEED = 0;
	static final int MODE_FOLLOW_FEED = 1;

	@RestService
	FeedRestClient feedRestClient;

	@ViewById
	PullToRefreshStaggeredGridView myFeedPullToRefreshStaggeredGridView;
	MyFeedAdapter myFeedAdapter;
	View myFeedFooter;

	@ViewById
	PullToRefreshStaggeredGridView followFeedPullToRefreshStaggeredGridView;
	FollowFeedAdapter followFeedAdapter;
	View followFeedFooter;

	/**
	 * Selects the visible grid: MODE_MY_FEED or MODE_FOLLOW_FEED. As an int field it starts at 0,
	 * so the own feed shows first.
	 */
	int mode;

	View.OnClickListener myFeedOnClickListener;
	View.OnClickListener followFeedOnClickListener;
	View.OnClickListener alarmOnClickListener;

	/**
	 * Loaded items per feed. Null means nothing has loaded yet, which decides whether the spinner
	 * shows. Each list keeps its value when the views are rebuilt, so init can reuse it.
	 */
	List<Feed> myFeeds;
	List<Feed> followFeeds;

	@Bean
	PhotopingDispatchUtil photopingDispatchUtil;

	@AfterInject
	void afterInject() {
		// Registers the shared error handler on the REST client once injection is done, so it is
		// in place before any request runs.
		feedRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(getActivity()));
	}

	@AfterViews
	void init() {
		// Must run before initGnb, which hands these three listeners to the navigation bar; called
		// the other way round, the bar would get nulls.
		setListener();
		initGnb();

		initPullToRefresh();
		setFooterView();
		showView(mode);
		initData();
		if (mode == MODE_MY_FEED) {
			// When the activity shows the new-feed mark, the cached list is dropped so a fresh
			// fetch runs instead of showing stale rows.
			if (getRootFragmentActivity().isShowingFeedNewMark()) {
				myFeeds = null;
			}
			if (myFeeds == null || myFeeds.size() == 0) {
				requestGetMyFeeds();
			}
			else {
				updateMyFeedView();
			}
		}
		else if (mode == MODE_FOLLOW_FEED) {
			if (getRootFragmentActivity().isShowingFeedNewMark()) {
				followFeeds = null;
			}
			if (followFeeds == null || followFeeds.size() == 0) {
				requestGetFollowFeeds();
			}
			else {
				updateFollowFeedView();
			}
		}

		// The mark is hidden after the decision above, since that check reads it.
		getRootFragmentActivity().hideFeedNewMarkImageView();
	}

	void initData() {
		// Clears an adapter only when both it and its list exist, so the grids are refilled from
		// scratch on this pass.
		if (myFeeds != null && myFeedAdapter != null) {
			myFeedAdapter.clear();
		}
		if (followFeeds != null && followFeedAdapter != null) {
			followFeedAdapter.clear();
		}
	}

	void setFooterView() {
		StaggeredGridView myFeedGridView = myFeedPullToRefreshStaggeredGridView.getRefreshableView();
		// Removes the footer saved from an earlier call, if there was one, before inflating a new
		// footer. Repeated calls therefore leave one footer per grid, and the field always holds
		// the attached footer.
		myFeedGridView.removeFooterView(myFeedFooter);
		myFeedFooter = getFooterView(inflater);
		myFeedGridView.addFooterView(myFeedFooter);

		StaggeredGridView followFeedGridView = followFeedPullToRefreshStaggeredGridView.getRefreshableView();
		followFeedGridView.removeFooterView(followFeedFooter);
		followFeedFooter = getFooterView(inflater);
		followFeedGridView.addFooterView(followFeedFooter);
	}

	void initGnb() {
		try {
			// Any exception while building the navigation bar is swallowed, so the rest of init
			// still runs.
			if (!isNotAvailable()) {
				getRootFragmentActivity().feedModeGlobalNavi(myFeedOnClickListener, followFeedOnClickListener,
						alarmOnClickListener, mode);
			}
		}
		catch (Exception e) {

		}
	}

	void setListener() {
		myFeedOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MODE_MY_FEED;
				showView(mode);
				// Switching to the own feed reuses a non-empty loaded list and fetches only when
				// the list is null or empty.
				getRootFragmentActivity().setClickedMyFeedButtonStyle();
				if (myFeeds == null || myFeeds.size() == 0) {
					requestGetMyFeeds();
				}
				else {
					updateMyFeedView();
				}
			}
		};

		followFeedOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mode = MODE_FOLLOW_FEED;
				showView(mode);
				getRootFragmentActivity().setClickedFollowFeedButtonStyle();
				// Unlike the own-feed button, this one also hides the follow-feed new mark.
				getRootFragmentActivity().hideFollowFeedNewMarkImageView();
				if (followFeeds == null || followFeeds.size() == 0) {
					requestGetFollowFeeds();
				}
				else {
					updateFollowFeedView();
				}

			}
		};

		alarmOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored new-notice flag before refreshing the mark, so the refreshed
				// mark reads the cleared flag.
				centralRepository.setExistNewNoticeVersion(false);
				getRootFragmentActivity().refreshNoticeNewMarkImageView();

				// FLAG_ACTIVITY_SINGLE_TOP reuses a notice activity already on top instead of
				// stacking another.
				NoticeActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
			}
		};
	}

	void initPullToRefresh() {
		myFeedPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// A pull clears the visible rows first, then fetches. The result is merged into
				// myFeeds the way requestGetMyFeeds does it.
				if (myFeedAdapter != null) {
					myFeedAdapter.clear();
				}
				requestGetMyFeeds();
			}
		});

		followFeedPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				if (followFeedAdapter != null) {
					followFeedAdapter.clear();
				}
				requestGetFollowFeeds();
			}
		});
	}

	@Background(id="requestGetMyFeeds") void requestGetMyFeeds() {
		// The spinner shows only on a first load; paging and refreshing of a loaded list run
		// without it.
		if (myFeeds == null) {
			showSpinner();
		}
		Response response = feedRestClient.getMyFeeds(FEED_COUNT);
		if(response != null && response.getFeeds() != null){
			// Builds a new list instead of appending in place, so the list the adapter holds is
			// not changed from this background thread. For example, 50 stored items plus a page of
			// 50 gives a new 100-item list, which is handed to the adapter on the UI thread.
			List<Feed> feeds = myFeeds == null ? new ArrayList<Feed>() : new ArrayList<Feed>(myFeeds);
			feeds.addAll(response.getFeeds());
			myFeeds = feeds;
		}

		// Runs even when the response or its feeds are null. The spinner is then still dismissed
		// and the pull-to-refresh state ended, with the list unchanged.
		initMyFeedAdapter();
	}

	@Background(id="requestGetFollowFeeds") void requestGetFollowFeeds() {
		// Same flow as requestGetMyFeeds, applied to the followed-users feed and its fields.
		if (followFeeds == null) {
			showSpinner();
		}
		Response response = feedRestClient.getFollowFeeds(FEED_COUNT);
		if (response != null && response.getFeeds() != null) {
			List<Feed> feeds = followFeeds == null ? new ArrayList<Feed>() : new ArrayList<Feed>(followFeeds);
			feeds.addAll(response.getFeeds());
			followFeeds = feeds;
		}

		initFollowFeedAdapter();
	}

	@UiThread void initMyFeedAdapter() {
		// Dismisses the spinner before the availability check, so it is closed even when the
		// fragment can no longer update its views.
		dismissSpinner();
		if (!isNotAvailable()) {
			// The adapter is created once and reused; later fetches only swap in the new list.
			if (myFeedAdapter == null) {
				myFeedAdapter = new MyFeedAdapter(FeedFragment.this, inflater);
			}

			// May pass null if no fetch has succeeded yet.
			myFeedAdapter.setList(myFeeds);
			updateMyFeedView();

			refreshMyFeedComplete();
		}
	}

	@UiThread void initFollowFeedAdapter() {
		// Mirrors initMyFeedAdapter for the follow feed.
		dismissSpinner();
		if (!isNotAvailable()) {
			if (followFeedAdapter == null) {
				followFeedAdapter = new FollowFeedAdapter(FeedFragment.this, inflater);
			}

			followFeedAdapter.setList(followFeeds);
			updateFollowFeedView();

			refreshFollowFeedComplete();
		}
	}

	@UiThread void updateMyFeedView() {
		// Attaches the adapter only while the grid has none, so later updates just notify it
		// instead of resetting the grid.
		if (myFeedPullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
			myFeedPullToRefreshStaggeredGridView.setAdapter(myFeedAdapter);
		}
		if (myFeedAdapter != null) {
			myFeedAdapter.notifyDataSetChanged();
		}

		// The end content shows only for a loaded but empty list. A null list, meaning nothing
		// loaded yet, keeps the footer content hidden.
		if (myFeeds != null && myFeeds.size() == 0) {
			showEndContent(myFeedFooter);
		}
		else {
			hideEndContent(myFeedFooter);
		}
	}

	@UiThread void updateFollowFeedView() {
		// Same attach-once, notify and footer rules as updateMyFeedView, for the follow feed.
		if (followFeedPullToRefreshStaggeredGridView.getRefreshableView().getAdapter() == null) {
			followFeedPullToRefreshStaggeredGridView.setAdapter(followFeedAdapter);
		}
		if (followFeedAdapter != null) {
			followFeedAdapter.notifyDataSetChanged();
		}

		if (followFeeds != null && followFeeds.size() == 0) {
			showEndContent(followFeedFooter);
		}
		else {
			hideEndContent(followFeedFooter);
		}
	}

	void showView(int mode) {
		// Any mode value other than the two constants leaves both visibilities unchanged.
		if (mode == MODE_MY_FEED) {
			myFeedPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
			followFeedPullToRefreshStaggeredGridView.setVisibility(View.GONE);
		}
		else if (mode == FeedFragment.MODE_FOLLOW_FEED) {
			myFeedPullToRefreshStaggeredGridView.setVisibility(View.GONE);
			followFeedPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends the pull-to-refresh indicator. Called after every own-feed fetch, including ones not
	 * started by a pull.
	 */
	@UiThread void refreshMyFeedComplete(){
		myFeedPullToRefreshStaggeredGridView.onRefreshComplete();
	}

	@UiThread void refreshFollowFeedComplete(){
		followFeedPullToRefreshStaggeredGridView.onRefreshComplete();
	}

	/**
	 * Adapter for the follow feed. It delegates row building to the fragment, and it indexes
	 * fragment.followFeeds directly, so that list must match the one given through setList.
	 */
	class FollowFeedAdapter extends GenericBaseAdapter<Feed> {
		final FeedFragment fragment;

		public FollowFeedAdapter(FeedFragment fragment, LayoutInflater inflater) {
			super(inflater);
			this.fragment = fragment;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			Feed feed = getItem(position);

			// Drawing the last row of the stored list triggers the next page, if
			// isNeededRequestMore(true) allows it.
			if (position == fragment.followFeeds.size() - 1 && isNeededRequestMore(true)) {
				fragment.requestGetFollowFeeds();
			}

			if (viewType == 0) {
				return fragment.getGenericView(position, convertView, parent, feed);
			}
			else if (viewType == 1) {
				return fragment.getPopularView(position, convertView, parent, feed);
			}
			else if (viewType == 2) {
				return fragment.getAdminView(position, convertView, parent, feed);
			}
			else {
				// Not reached while getItemViewType returns only 0, 1 or 2.
				return null;
			}
		}

		@Override
		protected View getFooterView() {
			// Supplies the fragment's current footer, which setFooterView replaces on each views
			// pass.
			return fragment.followFeedFooter;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three values getItemViewType returns, so recycled rows are only passed
			// back to the builder of the same layout.
			return 3;
		}

		// 1: popular row, 2: admin row, 0: generic row
		@Override
		public int getItemViewType(int position) {
			// Reads the type from the fragment's list at the same position. For example, type 4
			// gives the popular layout (1), type 91 the admin layout (2), and any other type the
			// generic layout (0).
			Feed feed = fragment.followFeeds.get(position);
			if (feed.getType() == 4) {
				return 1;
			}
			else if (feed.getType() == 91) {
				return 2;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Adapter for the own feed. It follows the same rules as FollowFeedAdapter, but reads
	 * fragment.myFeeds and the own-feed footer.
	 */
	class MyFeedAdapter extends GenericBaseAdapter<Feed> {
		final FeedFragment fragment;

		public MyFeedAdapter(FeedFragment fragment, LayoutInflater inflater) {
			super(inflater);
			this.fragment = fragment;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			Feed feed = getItem(position);

			// Pages the own feed when its last stored row is drawn and isNeededRequestMore(true)
			// allows it.
			if (position == fragment.myFeeds.size() - 1 && isNeededRequestMore(true)) {
				fragment.requestGetMyFeeds();
			}

			if (viewType == 0) {
				return fragment.getGenericView(position, convertView, parent, feed);
			}
			else if (viewType == 1) {
				return fragment.getPopularView(position, convertView, parent, feed);
			}
			else if (viewType == 2) {
				return fragment.getAdminView(position, convertView, parent, feed);
			}
			else {
				return null;
			}
		}

		@Override
		protected View getFooterView() {
			return fragment.myFeedFooter;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		// 1: popular row, 2: admin row, 0: generic row
		@Override
		public int getItemViewType(int position) {
			// Type 4 gives layout 1, type 91 gives layout 2, and everything else gives 0, as in
			// FollowFeedAdapter.
			Feed feed = fragment.myFeeds.get(position);

			if (feed.getType() == 4) {
				return 1;
			}
			else if (feed.getType() == 91) {
				return 2;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Binds a generic row. Because convertView may be a recycled row, every view's visibility,
	 * text and click listener is set again on each call.
	 */
	View getGenericView(final int position, View convertView, ViewGroup parent, final Feed feed) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_generic_row, parent, false);
		}

		OptimalResolutionImageView feederImage = (OptimalResolutionImageView) convertView.findViewById(R.id.feeder_image);
		TextView textText = (TextView) convertView.findViewById(R.id.text_text);
		TextView timeText = (TextView) convertView.findViewById(R.id.time_text);
		TextView pointText = (TextView) convertView.findViewById(R.id.point_text);

		final OptimalResolutionImageView[] photoImageViews = new OptimalResolutionImageView[3];
		photoImageViews[0] = (OptimalResolutionImageView) convertView.findViewById(R.id.photo1_image);
		photoImageViews[1] = (OptimalResolutionImageView) convertView.findViewById(R.id.photo2_image);
		photoImageViews[2] = (OptimalResolutionImageView) convertView.findViewById(R.id.photo3_image);

		TextView dataText = (TextView) convertView.findViewById(R.id.data_text);

		// Drops the alpha byte and formats the rest as six hex digits for the HTML font tag; for
		// example, 0xFF33B5E5 becomes "#33B5E5".
		String blueColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.light_blue)));

		if (feed.getFeeder() != null) {
			feederImage.setVisibility(View.VISIBLE);
			if (feed.getFeeder().getPhoto() != null) {
				feederImage.display(feed.getFeeder().getPhoto(), 80, 80);
			}
			else {
				feederImage.setImageResource(R.drawable.photoping7_icon);
			}

			if (!TextUtils.isEmpty(feed.getText())) {
				// The nickname, in bold and in the blue colour, comes straight before the feed
				// text with no separator, and the whole string, feed text included, is parsed as
				// HTML.
				textText.setText(Html.fromHtml(String.format("<b><font color=\"%s\">%s</font></b>", blueColor,
						feed.getFeeder().getNickname())
						+ feed.getText()));
			}
			else {
				textText.setText("");
			}
		}
		else {
			feederImage.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(feed.getText())) {
				// Without a feeder, the text is shown as plain text with no nickname prefix.
				textText.setText(feed.getText());
			}
			else {
				textText.setText("");
			}
		}
		if (feed.getCreateTime() != null) {
			timeText.setText(TimeUtils.getInstance().timeAgo(feed.getCreateTime()));
		}
		else {
			timeText.setText("");
		}

		// Points show as "+N" only when positive; zero or negative points hide the label.
		if (feed.getPoint() > 0) {
			pointText.setVisibility(View.VISIBLE);
			pointText.setText("+" + feed.getPoint());
		}
		else {
			pointText.setVisibility(View.GONE);
		}

		// Resets all three photo slots to hidden and unclickable, so a recycled row does not keep
		// the previous item's photos or taps.
		for (OptimalResolutionImageView view : photoImageViews) {
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		if (feed.getPhotos() != null) {
			// Photo i fills slot i, so only the first photos.size() slots become visible again.
			for (int i = 0; i < feed.getPhotos().size(); i++) {
				photoImageViews[i].setVisibility(View.VISIBLE);
				photoImageViews[i].displayTargetWidthAndTargetHeight(feed.getPhotos().get(i), 120, 120);
			}
		}
		if (!TextUtils.isEmpty(feed.getData())) {
			dataText.setVisibility(View.VISIBLE);
			dataText.setText("\"" + feed.getData() + "\"");
		}
		else {
			dataText.setVisibility(View.GONE);
		}

		// Tapping the avatar or the text opens the feeder's profile; the listener checks for a
		// missing feeder itself.
		View.OnClickListener feederClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (feed != null && feed.getFeeder() != null) {
					PhotopingUtil.dispatchProfileFragment(feed.getFeeder().getId(), getFragmentStackManager());
				}
			}
		};
		feederImage.setOnClickListener(feederClickListener);
		textText.setOnClickListener(feederClickListener);

		// Clears any row click left by a recycled row before choosing the new targets.
		convertView.setOnClickListener(null);
		if (feed.getUris() != null) {
			// One uri makes the whole row open it. Several uris make each photo slot i open uri i,
			// while the row itself stays unclickable. An empty list sets no targets.
			if (feed.getUris().size() == 1) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						photopingDispatchUtil.dispatch(getFragmentStackManager(), feed.getUris().get(0));
					}
				});
			}
			else {
				convertView.setOnClickListener(null);
				for (int i = 0; i < feed.getUris().size(); i++) {
					final String uri = feed.getUris().get(i);
					photoImageViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							photopingDispatchUtil.dispatch(getFragmentStackManager(), uri);
						}
					});
				}
			}
		}

		return convertView;
	}

	/**
	 * Binds a popular row: text, elapsed time, an optional thumbnail of the first photo and an
	 * optional icon.
	 */
	View getPopularView(final int position, View convertView, ViewGroup parent, final Feed feed) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_popular_row, parent, false);
		}

		TextView textText = (TextView) convertView.findViewById(R.id.text_text);
		TextView timeText = (TextView) convertView.findViewById(R.id.time_text);
		OptimalResolutionImageView thumbnailImage = (OptimalResolutionImageView) convertView.findViewById(R.id.thumbnail_image);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon_image);

		if (!TextUtils.isEmpty(feed.getText())) {
			textText.setText(feed.getText());
		}
		else {
			textText.setText("");
		}

		if (feed.getCreateTime() != null) {
			timeText.setText(TimeUtils.getInstance().timeAgo(feed.getCreateTime()));
		}
		else {
			timeText.setText("");
		}

		if (feed.getPhotos() != null && feed.getPhotos().size() > 0) {
			thumbnailImage.setVisibility(View.VISIBLE);
			thumbnailImage.displayTargetWidthAndTargetHeight(feed.getPhotos().get(0), 120, 120);
		}
		else {
			thumbnailImage.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(feed.getData())) {
			icon.setVisibility(View.VISIBLE);

			// Only the data values "1", "2" and "3" pick an icon; any other non-empty value hides
			// it.
			if (feed.getData().equals("1")) {
				icon.setImageResource(R.drawable.icon_narrow_small_station);
			}
			else if (feed.getData().equals("2")) {
				icon.setImageResource(R.drawable.icon_narrow_big_station);
			}
			else if (feed.getData().equals("3")) {
				icon.setImageResource(R.drawable.icon_new);
			}
			else {
				icon.setVisibility(View.GONE);
			}
		}
		else {
			icon.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, replacing the one from a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a popular row opens the first uri, if there is one.
				if (feed.getUris() != null && feed.getUris().size() > 0) {
					photopingDispatchUtil.dispatch(getFragmentStackManager(), feed.getUris().get(0));
				}
			}
		});
		return convertView;
	}

	/**
	 * Binds an admin row, which shows only the feed text and hides the text view when it is empty.
	 */
	View getAdminView(int position, View convertView, ViewGroup parent, Feed feed) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_admin_row, parent, false);
		}

		TextView textText = (TextView) convertView.findViewById(R.id.text_text);
		if (!TextUtils.isEmpty(feed.getText())) {
			textText.setVisibility(View.VISIBLE);
			textText.setText(feed.getText());
		}
		else {
			textText.setVisibility(View.GONE);
		}

		return convertView;
	}
}
