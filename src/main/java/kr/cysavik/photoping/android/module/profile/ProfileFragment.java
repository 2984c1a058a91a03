/*
 * Shows one user's profile as a pull-to-refresh staggered grid. A background fetch by userId fills
 * the shared user and userDetail fields. The UI thread then rebuilds the header and footer and
 * lists one folder for each idol group the user has uploaded to, with the largest upload count
 * first. A new cover photo comes from the album (result 100) or the camera (result 101), goes
 * through the crop activity (result 4) and is uploaded in the background, which refreshes the
 * header. Profile edits come back as result 1011. On resume and on pull-to-refresh an update check
 * refreshes the header's new-message indicator.
 */
package kr.cysavik.photoping.android.module.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.camera.ImageCropperActivity_;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.io.SimpleInternalStorage;
import kr.cysavik.photoping.android.model.ArtistFolder;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.model.UserDetail;
import kr.cysavik.photoping.android.model.UserIdolGroupStat;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient;
import kr.cysavik.photoping.android.module.idol.IdolFavoriteCheckActivity_;
import kr.cysavik.photoping.android.module.intro.IntroRestClient;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment;
import kr.cysavik.photoping.android.module.list.MediaStaggeredListFragment_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.QueryStringBuilder;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;

@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {

	/**
	 * Each of the three REST clients gets the common error handler in afterInject, before any
	 * request is made.
	 */
	@RestService
	AccountRestClient accountRestClient;
	@RestService
	IntroRestClient introRestClient;
	@RestService
	ProfileRestClient profileRestClient;
	@ViewById
	PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
	/**
	 * Id of the profile being shown. It is used for the fetch, for the isMe checks and for the
	 * list fragments opened from the footer and the grid.
	 */
	@FragmentArg
	long userId;

	/**
	 * Replaced by requestGetUser, by the cover upload and by the edit result, then read on the UI
	 * thread to build the header, footer and grid cells.
	 */
	User user;
	UserDetail userDetail;
	SimpleInternalStorage simpleInternalStorage;
	/**
	 * Rebuilt on every initAdapter. The previous instance is removed from the grid first.
	 */
	ProfileHeaderLinearLayout header;
	View footer, footerPadding;
	GridViewAdapter gridViewAdapter;
	List<ArtistFolder> favoriteStars;
	/**
	 * Image waiting to be cropped or uploaded. A camera result sets it to the external capture
	 * file, and a crop result replaces it with the cropped file in the cache directory.
	 */
	private String filePath;

	@AfterInject
	void afterInject() {
		simpleInternalStorage = SimpleInternalStorage.getInstance();
		profileRestClient.setRestErrorHandler(CommonRestErrorHandler_
				.getInstance(getActivity()));
		accountRestClient.setRestErrorHandler(CommonRestErrorHandler_
				.getInstance(getActivity()));
		introRestClient.setRestErrorHandler(CommonRestErrorHandler_
				.getInstance(getActivity()));
	}

	@AfterViews
	void init() {
		GZLog.d("user id : %d", userId);
		requestGetUser();
		setListeners();
	}

	/**
	 * Pushes the favorite group list when at least one of the header's favorite ids is a group the
	 * repository knows. Otherwise only the profile owner gets the picker (request 1008). Other
	 * users with no known favorites get nothing.
	 */
	void dispatchIdolFavoriteCheckActivity() {
		if (centralRepository.getFavoriteIdolGroups(
				header.getFavoriteIdolGroupIds()).size() > 0) {
			FavoriteGroupListFragment favoriteGroupListFragment = FavoriteGroupListFragment_
					.builder().favoriteIdolGroupIds(
							header.getFavoriteIdolGroupIds()).build();

			getFragmentStackManager().linkToCurrentStack(
					favoriteGroupListFragment);
		} else if (centralRepository.isMe(userDetail.getId()))
			startActivityForResult(new Intent(getActivity(),
					IdolFavoriteCheckActivity_.class), 1008);
	}

	/**
	 * Reloads the profile whatever the result code, so favorites picked in the picker appear in
	 * the header.
	 */
	@OnActivityResult(1008)
	void favoriteCheckResult() {
		requestGetUser();
	}

	/**
	 * A null intent makes requestCrop(Intent) do nothing, so nothing is cropped or uploaded.
	 */
	@OnActivityResult(100)
	void albumResult(Intent data) {
		requestCrop(data);
	}

	/**
	 * The camera result carries no data. The photo is read from a fixed file name in external
	 * storage instead. A cancelled capture crops nothing.
	 */
	@OnActivityResult(101)
	void cameraResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		filePath = simpleInternalStorage
				.getExternalPath("camera_take_file.png");
		requestCrop();
	}

	/**
	 * The photo is sent as a multipart map built from PostCoverPhoto. If anything throws, only the
	 * spinner is dismissed and user, userDetail and header stay as they were.
	 */
	@Background
	void requestUpdateCoverPhoto() {
		try {
			showSpinner();
			UserDetail.PostCoverPhoto postCoverPhoto = new UserDetail.PostCoverPhoto();
			postCoverPhoto.setPhoto(new FileSystemResource(filePath));
			Response response = accountRestClient
					.updateCoverPhoto(QueryStringBuilder
							.buildMultiValueMap(postCoverPhoto));
			dismissSpinner();
			this.user = response.getUser();
			this.userDetail = response.getUserDetail();
			header.update(this.user, this.userDetail);
		} catch (Exception e) {
			dismissSpinner();
		}
	}

	/**
	 * The crop activity returns a bare file name, which is joined to the cache directory. For
	 * example "crop.png" becomes "<cacheDir>/crop.png". Without data, nothing is uploaded.
	 */
	@OnActivityResult(4)
	void cropResult(Intent data) {
		if (data != null) {
			try {
				filePath = getActivity().getCacheDir().getAbsolutePath() + "/"
						+ data.getStringExtra("filePath");
				requestUpdateCoverPhoto();
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Crops the file at filePath to 1024 by 480, the same size as the album path. Does nothing
	 * until a camera result has set filePath.
	 */
	public void requestCrop() {
		if (filePath != null) {
			Intent cropIntent = new Intent(getActivity(),
					ImageCropperActivity_.class);
			cropIntent.putExtra("cropWidth", 1024);
			cropIntent.putExtra("cropHeight", 480);
			cropIntent.putExtra("filePath", filePath);
			startActivityForResult(cropIntent, 4);
		}
	}

	/**
	 * Crops the picked image through the URI it was returned with. No file path is passed.
	 */
	public void requestCrop(Intent intent) {
		if (intent != null) {
			Intent cropIntent = new Intent(getActivity(),
					ImageCropperActivity_.class);
			cropIntent.setData(intent.getData());
			cropIntent.putExtra("cropWidth", 1024);
			cropIntent.putExtra("cropHeight", 480);
			startActivityForResult(cropIntent, 4);
		}
	}

	private void setListeners() {
		pullToRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Clears the old folders before the refetch, so they are not shown while
						// the request runs.
						if (gridViewAdapter != null)
							gridViewAdapter.clear();
						requestUpdateCheck();
						requestGetUser();
					}
				});
	}

	/**
	 * The fields are replaced only when the response carries both user and detail. Otherwise the
	 * previous values are kept, and initAdapter still rebuilds the UI from them.
	 */
	@Background
	void requestGetUser() {
		Response response = profileRestClient.getUser(userId);
		if (response != null && response.getUser() != null
				&& response.getUserDetail() != null) {
			this.user = response.getUser();
			this.userDetail = response.getUserDetail();
		}
		initAdapter();
	}

	/**
	 * Rebuilds the header and footer, then builds the folder list. Only stats with at least one
	 * upload and a group id found in the repository's map produce a folder.
	 */
	@UiThread
	void initAdapter() {
		try {
			initGnb();
			initHeaderAndFooter(pullToRefreshStaggeredGridView
					.getRefreshableView());
			if (gridViewAdapter == null)
				gridViewAdapter = new GridViewAdapter(inflater);

			favoriteStars = new ArrayList<ArtistFolder>();

			for (UserIdolGroupStat userIdolGroupStat : userDetail
					.getIdolGroupStats()) {
				if (userIdolGroupStat.getUploadMediaCount() > 0) {
					IdolGroup idolGroup = centralRepository.getIdolGroupMap()
							.get(userIdolGroupStat.getGroupId());
					if (idolGroup != null) {
						ArtistFolder artistFolder = new ArtistFolder();
						artistFolder.setTitle(idolGroup.getName());
						artistFolder.setCount(userIdolGroupStat
								.getUploadMediaCount());
						artistFolder.setPhoto(userIdolGroupStat
								.getLastUploadPhoto());
						artistFolder.setIdolGroup(idolGroup);
						favoriteStars.add(artistFolder);
					}
				}
			}

			// Sorts by count, largest first. Counts 3, 10, 7 become 10, 7, 3. Collections.sort is
			// stable, so equal counts keep their stat order.
			Collections.sort(favoriteStars, new Comparator<ArtistFolder>() {
				@Override
				public int compare(ArtistFolder lhs, ArtistFolder rhs) {
					return lhs.getCount() > rhs.getCount() ? -1 : (lhs
							.getCount() == rhs.getCount()) ? 0 : 1;
				}
			});

			gridViewAdapter.setList(favoriteStars);
			updateView();
		} catch (Exception e) {
			e.printStackTrace();
			pullToRefreshStaggeredGridView.onRefreshComplete();
			dismissSpinner();
		}
	}

	@UiThread
	void updateView() {
		// When the fragment can no longer show views, the spinner is hidden and nothing is bound.
		if (isNotAvailable()) {
			dismissSpinner();
		} else {
			// The "add star photos" prompt is hidden only when there is at least one folder and a
			// header exists.
			if (favoriteStars.size() > 0 && header != null) {
				header.hideProfileAddStarPhotosRelativeLayout();
			}
			pullToRefreshStaggeredGridView.setAdapter(gridViewAdapter);
			gridViewAdapter.notifyDataSetChanged();
			pullToRefreshStaggeredGridView.onRefreshComplete();
			dismissSpinner();
		}
	}

	/**
	 * Does nothing while detached. Removing the old header and footers first keeps exactly one
	 * copy of each in the grid after repeated refreshes.
	 */
	void initHeaderAndFooter(StaggeredGridView staggeredGridView) {
		if (getActivity() != null) {
			staggeredGridView.removeHeaderView(header);
			staggeredGridView.removeFooterView(footer);
			staggeredGridView.removeFooterView(footerPadding);
			header = ProfileHeaderLinearLayout_.build(getActivity(), user,
					userDetail, this, getFragmentStackManager());
			// The footer title invites the owner to write a fan letter and shows other users'
			// likes under their nickname. Tapping the footer opens this user's liked items.
			footer = inflater.inflate(
					R.layout.view_footer_custom_message_card_view, null);
			((TextView) footer
					.findViewById(R.id.footerSystemMessageTitleTextView))
					.setText(centralRepository.isMe(userId) ? getString(R.string.profile_create_fanletter)
							: getString(R.string.profile_like_list,
									user.getNickname()));
			footerPadding = getFooterView(inflater);
			header.profileFavoriteStarRelativeLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchIdolFavoriteCheckActivity();
						}
					});
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaStaggeredListFragment mediaStaggeredListFragment = MediaStaggeredListFragment_
							.builder().title(getString(R.string.my_likes_title))
							.userId(userId).apiType(ApiType.LIKED_ITEM)
							.build();
					getFragmentStackManager().linkToCurrentStack(
							mediaStaggeredListFragment);
				}
			});
			staggeredGridView.addHeaderView(header);
			staggeredGridView.addFooterView(footer);
			staggeredGridView.addFooterView(footerPadding);

			// For staff users the footer title is hidden, and the grid cells below are hidden too.
			if (user.isStaff())
				footer.findViewById(R.id.footerSystemMessageTitleTextView)
						.setVisibility(View.GONE);
			else
				footer.findViewById(R.id.footerSystemMessageTitleTextView)
						.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The global navigation gets an edit button only when the loaded user is the current account.
	 * The button opens the edit activity with the current user (request 1011).
	 */
	private void initGnb() {
		if (isNotAvailable()) {
			dismissSpinner();
		} else if (centralRepository == null || user == null) {
			GZLog.d("User is null... Check server setting.");
		} else {
			if (centralRepository.isMe(user.getId()))
				getRootFragmentActivity().editModeGlobalNavi(
						getString(R.string.edit_profile_menu),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivityForResult(
										ProfileEditActivity_.intent(
												getActivity()).user(user)
												.get(),
										1011);
							}
						}, false);
		}
	}

	/**
	 * On success the header is updated in place from the returned parcelables, without a refetch.
	 */
	@OnActivityResult(1011)
	void editProfileResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			user = data.getParcelableExtra("user");
			userDetail = data.getParcelableExtra("userDetail");
			header.update(user, userDetail);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		requestUpdateCheck();
	}

	/**
	 * Runs on resume and on pull-to-refresh. It acts only when the response has update infos and
	 * the user is logged in. The stored message id only ever rises: account id 42 against stored
	 * 40 stores 42, while 38 would leave 40.
	 */
	@Background(id = "requestUpdateCheck")
	void requestUpdateCheck() {
		Response response = introRestClient.updateCheck(null, null, null, null,
				null);

		if (response != null && response.getUpdateInfos() != null
				&& centralRepository != null && centralRepository.isLoggedIn()) {
			if (CentralRepository.account.getRecentInfo()
					.getMessageRecentId() > centralRepository
					.getMessageRecentId()) {
				centralRepository.setMessageRecentId(CentralRepository.account
						.getRecentInfo().getMessageRecentId());
			}
			refresh();
		}
	}

	@UiThread
	void refresh() {
		// The header is null until the first profile load has built it.
		if (header != null)
			header.checkProfileMessageNewImageButton();
	}

	/**
	 * One cell per ArtistFolder. Tapping a cell opens this user's uploads for that group.
	 */
	class GridViewAdapter extends GenericBaseAdapter<ArtistFolder> {

		public GridViewAdapter(LayoutInflater inflater) {
			super(inflater);
		}

		/**
		 * Shared holder, reassigned from the view's tag on each getView call.
		 */
		ViewHolder viewHolder;

		class ViewHolder {
			RelativeLayout artistFolderGridItemRelativeLayout;
			OptimalResolutionImageView favoriteStarOptimalResolutionImageView;
			TextView artistFolderTitleTextView, artistFolderCountTextView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ArtistFolder item = getItem(position);

			// A fresh view gets its child views looked up once and stored in the tag. A recycled
			// view reuses them.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.view_profile_pick_favorite_star_list_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.artistFolderGridItemRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.artistFolderGridItemRelativeLayout);
				viewHolder.favoriteStarOptimalResolutionImageView = (OptimalResolutionImageView) convertView
						.findViewById(R.id.favoriteStarOptimalResolutionImageView);
				viewHolder.artistFolderTitleTextView = (TextView) convertView
						.findViewById(R.id.artistFolderTitleTextView);
				viewHolder.artistFolderCountTextView = (TextView) convertView
						.findViewById(R.id.artistFolderCountTextView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The listener is set on every call because recycled views may now show a different
			// folder.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaStaggeredListFragment mediaStaggeredListFragment = MediaStaggeredListFragment_
							.builder().title(item.getTitle())
							.idolGroup(item.getIdolGroup()).userId(userId)
							.apiType(ApiType.UPLOADED_ITEM_BY_GROUP_ID)
							.build();
					getFragmentStackManager().linkToCurrentStack(
							mediaStaggeredListFragment);
				}
			});

			viewHolder.favoriteStarOptimalResolutionImageView
					.displayMatchDevice(item.getPhoto(), 202);
			viewHolder.artistFolderTitleTextView.setText(item.getTitle());
			// Concatenating with an empty string passes the count as text rather than as a
			// resource id.
			viewHolder.artistFolderCountTextView.setText(item.getCount() + "");

			// Staff profiles hide each folder's layout, so the cells are present but show nothing.
			if (user.isStaff())
				viewHolder.artistFolderGridItemRelativeLayout
						.setVisibility(View.GONE);
			else
				viewHolder.artistFolderGridItemRelativeLayout
						.setVisibility(View.VISIBLE);
			return convertView;
		}

		/**
		 * Returns the fragment's current footer, which initHeaderAndFooter replaces on every
		 * rebuild.
		 */
		@Override
		protected View getFooterView() {
			return footer;
		}
	}
}
