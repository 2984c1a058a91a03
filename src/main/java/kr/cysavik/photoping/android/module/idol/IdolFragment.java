/*
 * Shows one idol, a group or a member, as a pull-to-refresh staggered grid whose cells switch
 * among media items, social posts and group members, with a chat button that opens a separate
 * screen. afterViews builds a header and footer for the grid and binds the same four click
 * listeners to both the header buttons and the pinned tab bar. On first load, one background call
 * fetches the first 50 media items and then 50 socials. The shared field type picks which list
 * GroupAdapter reads, and changeGroupTab sets it and reshapes the grid. Background fetches hand
 * their results to UI-thread methods that append rows and refresh the grid, and the adapter asks
 * for the next page when it draws the last cell of the current list.
 */
package kr.cysavik.photoping.android.module.idol;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.MemberFavoriteCount;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.chatnote.ChatFragment_;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient;
import kr.cysavik.photoping.android.module.social.SocialRestClient;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.DynamicOptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;
import kr.cysavik.photoping.android.widget.TopAlignedOptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The AndroidAnnotations-generated subclass IdolFragment_ injects the views, REST clients and idol
 * argument. The view fields are rebound on each view creation, while the lists, adapter and type
 * keep their values.
 */
@EFragment(R.layout.fragment_idol)
public class IdolFragment extends BaseFragment {

    /**
     * Selected tab: 0 media, 1 social, 2 members, 3 chat. Only setGroupTypeAndClickedButtonStyle
     * writes it. GroupAdapter branches on it for the count, the items and the cell layout.
     */
    int type;
    @FragmentArg
    Idol idol;
    /**
     * False during the first afterViews, so the default tab is left alone. On every later
     * afterViews it is true, and the saved type's button is clicked again to restore the tab.
     */
    boolean isInit;
    @RestService
    IdolRestClient idolRestClient;
    @RestService
    IdolMediaRestClient idolMediaRestClient;
    @RestService
    SocialRestClient socialRestClient;
    @ViewById
    Button mediaButton;
    @ViewById
    Button socialButton;
    @ViewById
    Button membersButton;
    @ViewById
    Button chatButton;
    @ViewById
    PullToRefreshStaggeredGridView groupMediaPtrStaggeredGridView;
    @ViewById
    ImageView chatNewMarkImageView;
    @ViewById
    ImageView socialNewMarkImageView;
    /**
     * Built anew by each initGroupAdapter. It holds the footer's progress bar and end layout,
     * which isNeededRequestMore, hideFooterView and refreshMediaListView toggle.
     */
    View groupFooterView;
    /**
     * Rebuilt by each initGroupAdapter. It carries copies of the four tab buttons, the favorite
     * count and the new marks, which are kept in step with the pinned tab bar.
     */
    IdolHeaderLinearLayout groupHeaderLinearLayout;
    private View.OnClickListener mediaButtonOnClickListener;
    private View.OnClickListener socialButtonOnClickListener;
    private View.OnClickListener membersButtonOnClickListener;
    private View.OnClickListener chatButtonOnClickListener;
    @ViewById
    LinearLayout groupRootLinearLayout;
    @ViewById
    RelativeLayout groupTabRelativeLayout;
    /**
     * Created only once per fragment instance, so it survives view recreation together with its
     * page bookkeeping.
     */
    GroupAdapter groupAdapter;
    /**
     * Taken from the latest first-page response. refreshMediaListView pushes it into the header.
     */
    int favoriteCount;
    PhotopingUtil.Scroll scroll;
    int headerViewHeight;
    /**
     * Stays null until the first media response with items arrives. afterViews treats that null as
     * "nothing loaded yet" and fetches.
     */
    List<Item> items;
    List<Social> socials;
    /**
     * Loaded from the repository in initData, and only for groups. It is never paged from the
     * server.
     */
    List<IdolMember> idolMembers;
    /**
     * Per-member counts from the first-page response. getMemberFavoriteCount searches them by
     * member id.
     */
    List<MemberFavoriteCount> memberFavoriteCounts;

    public int getFavoriteCount() {
        return favoriteCount;
    }

    /**
     * One adapter serves all three tabs. Each method branches on fragment.type and reads the
     * fragment's lists through the stored reference, so switching tabs needs only
     * notifyDataSetChanged.
     */
    static class GroupAdapter extends BaseAdapter {

        final IdolFragment fragment;

        GroupAdapter(IdolFragment fragment) {
            this.fragment = fragment;
        }

        ;

        /**
         * The sizes of the media (0) and social (1) lists when their next page was last asked for.
         */
        int[] requestedSizes = new int[2];

        /**
         * Sets the footer state and reports whether another page should be fetched. A list shorter
         * than 50, the page size every request asks for, counts as the last page: the progress bar
         * is hidden, the end layout is shown, and false is returned. For example, 49 socials give
         * false and 50 give true. So does a list that grew by less than 50 since its next page was
         * asked for: that page was the last one.
         */
        protected boolean isNeededRequestMore(boolean isShow) {

            ProgressBar progressBar = (ProgressBar) fragment.groupFooterView.findViewById(R.id.progress_bar);
            RelativeLayout endLayout = (RelativeLayout) fragment.groupFooterView.findViewById(R.id.footer_layout);

            if (isShow) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            endLayout.setVisibility(View.GONE);

            if (fragment.type == 0) {

                if (fragment.items.size() < 50 || fragment.items.size() - requestedSizes[0] < 50) {
                    progressBar.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                // Worked example: the first page gives 50 items while requestedSizes[0] is 0. Then
                // 50 - 0 = 50 is not below 50, so 50 is recorded and true is returned. A second
                // full page makes 100 - 50 = 50, so 100 is recorded. A later page of 30 makes 80 -
                // 50 = 30, which ends paging.
                requestedSizes[0] = fragment.items.size();
            } else if (fragment.type == 1) {
                if (fragment.socials.size() < 50 || fragment.socials.size() - requestedSizes[1] < 50) {
                    progressBar.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                requestedSizes[1] = fragment.socials.size();
            } else if (fragment.type == 2) {
                if (fragment.idolMembers.size() < 50) {
                    progressBar.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getCount() {

            // Returns 0 while the selected list is still null, for example before the first
            // response or for a non-group members list, and also for type 3. So getView is never
            // asked for cells in those cases.
            return fragment.type == 0 && fragment.items != null ? fragment.items.size() : fragment.type == 1 && fragment.socials != null ? fragment.socials.size() : fragment.type == 2 && fragment.idolMembers != null ? fragment.idolMembers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No null check here: it is only reached for positions below getCount, which already
            // needs the list to be non-null.
            return fragment.type == 0 ? fragment.items.get(position) : fragment.type == 1 ? fragment.socials.get(position) : fragment.type == 2 ? fragment.idolMembers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Members have no id of their own here, so they report 0.
            return fragment.type == 0 ? ((Item) getItem(position)).getId() : fragment.type == 1 ? ((Social) getItem(position)).getId() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type equals the tab, so the grid keeps recycled cells from different tabs
            // apart.
            return fragment.type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return fragment.type == 0 ? getMediaView(position, convertView, parent) : fragment.type == 1 ? getSocialView(position, convertView, parent) : fragment.type == 2 ? getMembersView(position, convertView, parent) : null;
        }

        private View getMediaView(final int position, View convertView, ViewGroup parent) {

            // Drawing the last cell starts the next page. isNeededRequestMore records the current
            // size, so drawing the same last cell again does not start another request until the
            // list has grown by a full page.
            if (position == fragment.items.size() - 1 && isNeededRequestMore(true)) {
                fragment.requestMoreMedia();
            }

            // The tag records which tab built a cell. A recycled cell from another tab is inflated
            // again instead of being reused with the wrong layout.
            if (convertView == null || Integer.parseInt(convertView.getTag().toString()) != 0) {
                convertView = fragment.inflater.inflate(R.layout.item_profile, parent, false);
            }

            convertView.setTag(0);

            DynamicOptimalResolutionImageView photoImageView = (DynamicOptimalResolutionImageView) convertView.findViewById(R.id.photo_image_view);

            ImageView logoImageView = (ImageView) convertView.findViewById(R.id.logo_image_view);

            final Item item = (Item) getItem(position);

            // The ratio is set before the image loads, so the cell reserves its final height and
            // the staggered columns do not jump.
            photoImageView.setHeightRatio(item.getPhoto().getRatio());
            photoImageView.displayPinterest(item.getPhoto());

            // Only youtube and gif items get a corner badge. Any other resource type hides it,
            // which also clears a badge left on a recycled cell.
            if ("youtube".equals(item.getResourceType())) {
                logoImageView.setImageResource(R.drawable.ico_icon_yi);
                logoImageView.setVisibility(View.VISIBLE);
            } else if ("gif".equals(item.getResourceType())) {
                logoImageView.setImageResource(R.drawable.ico_icon_gf);
                logoImageView.setVisibility(View.VISIBLE);
            } else {
                logoImageView.setVisibility(View.GONE);
            }

            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read again at click time, and its full record is fetched in the
                    // background before the media screen opens.
                    Item clickedItem = (Item) getItem(position);
                    fragment.requestGetItem(clickedItem.getId());
                }
            });

            return convertView;
        }

        private View getSocialView(final int position, View convertView, ViewGroup parent) {

            if (position == fragment.socials.size() - 1 && isNeededRequestMore(true)) {
                fragment.requestMoreGetSocials();
            }

            if (convertView == null || Integer.parseInt(convertView.getTag().toString()) != 1) {
                convertView = fragment.inflater.inflate(R.layout.item_teamuser, parent, false);
            }

            convertView.setTag(1);

            View photoLayout1 = (View) convertView.findViewById(R.id.photo_layout);
            TopAlignedOptimalResolutionImageView photoImageView1 = (TopAlignedOptimalResolutionImageView) convertView.findViewById(2131427759);
            OptimalResolutionImageView userPhotoImageView1 = (OptimalResolutionImageView) convertView.findViewById(R.id.user_photo_image_view);
            ImageView logoImageView1 = (ImageView) convertView.findViewById(2131427760);
            ImageView userLogoImageView1 = (ImageView) convertView.findViewById(R.id.user_logo_image_view);
            TextView userIdTextView1 = (TextView) convertView.findViewById(R.id.user_id_text_view);
            TextView titleTextView1 = (TextView) convertView.findViewById(R.id.title_text_view);
            TextView timeTextView1 = (TextView) convertView.findViewById(R.id.time_text_view);
            TextView likeCountTextView1 = (TextView) convertView.findViewById(R.id.like_count_text_view);
            TextView commentCountTextView1 = (TextView) convertView.findViewById(R.id.comment_count_text_view);

            final Social item = (Social) getItem(position);

            // The social type picks the user-logo icon and the avatar border colour. Only youtube
            // shows the play badge on the photo.
            if ("youtube".equals(item.getType())) {
                logoImageView1.setVisibility(View.VISIBLE);
                userLogoImageView1.setImageResource(R.drawable.ico_list_line);
                userPhotoImageView1.setBorderColorResourceId(fragment.getResources().getColor(R.color.w_tab_line_young));
            } else if ("instagram".equals(item.getType())) {
                logoImageView1.setVisibility(View.GONE);
                userLogoImageView1.setImageResource(R.drawable.ico_list_in);
                userPhotoImageView1.setBorderColorResourceId(fragment.getResources().getColor(R.color.w_tab_line_instagram));
            } else if ("twitter".equals(item.getType())) {
                logoImageView1.setVisibility(View.GONE);
                userLogoImageView1.setImageResource(R.drawable.ico_list_twi);
                userPhotoImageView1.setBorderColorResourceId(fragment.getResources().getColor(R.color.w_tab_line_twi));

            } else if ("weibo".equals(item.getType())) {
                logoImageView1.setVisibility(View.GONE);
                userLogoImageView1.setImageResource(R.drawable.ico_list_weibo);
                userPhotoImageView1.setBorderColorResourceId(fragment.getResources().getColor(R.color.w_tab_line_weibo));

            }

            // The cell height is set by hand. With a photo it is the photo view's height plus the
            // header height. Without one it is just the header height, so text-only posts stay
            // compact.
            if (item.getPhoto() != null) {
                photoLayout1.setVisibility(View.VISIBLE);
                photoImageView1.displayFullSize(item.getPhoto());
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                final int excessHeight = fragment.getResources().getDimensionPixelSize(R.dimen.social_header_height);
                params.height = photoImageView1.getLayoutParams().height + excessHeight;
            } else {
                photoLayout1.setVisibility(View.GONE);
                convertView.getLayoutParams().height = fragment.getResources().getDimensionPixelSize(R.dimen.social_header_height);
            }

            if (item.getUserPhoto() != null) {
                // The avatar is requested at 70 by 70, and a placeholder image is used when there
                // is no user photo.
                userPhotoImageView1.display(item.getUserPhoto(), 70, 70);
            } else {
                userPhotoImageView1.setImageResource(R.drawable.img_no_photo_user);
            }

            userIdTextView1.setText(item.getUserId());
            titleTextView1.setText(item.getTitle());
            // The post time is shown relative to now rather than as a date.
            timeTextView1.setText(TimeUtils.getInstance().timeAgo(item.getStreamCreatedTime()));
            // Appending "" turns the numeric count into text, because setText with an int would be
            // read as a string resource id.
            likeCountTextView1.setText(item.getLikeCount() + "");
            commentCountTextView1.setText(item.getCommentCount() + "");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Social social = (Social) getItem(position);
                    // The tapped social post opens in its own screen through the fragment stack.
                    PhotopingUtil.dispatchIdolSocialFragment(social, fragment.getFragmentStackManager());
                }
            });

            return convertView;

        }

        private View getMembersView(int position, View convertView, ViewGroup parent) {

            if (convertView == null || Integer.parseInt(convertView.getTag().toString()) != 2) {
                convertView = fragment.inflater.inflate(R.layout.item_member, parent, false);
            }

            convertView.setTag(2);

            OptimalResolutionImageView profileImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.profile_image_view);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            TextView favoriteCountTextView = (TextView) convertView.findViewById(R.id.favorite_count_text_view);

            final IdolMember item = (IdolMember) getItem(position);

            // Member portraits are requested at 180 by 180.
            profileImageView.displayTargetWidthAndTargetHeight(item.getProfileImage(), 180, 180);
            nameTextView.setText(item.getName());
            // Members with no matching count entry show "0".
            favoriteCountTextView.setText(getMemberFavoriteCount(item.getId()));

            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tapped member opens a new IdolFragment for that member on the current
                    // stack. That fragment then loads member items and member socials.
                    fragment.getFragmentStackManager().linkToCurrentStack(IdolFragment_.builder().idol(item).build());
                }
            });

            return convertView;
        }

        /**
         * A linear search in which the first entry with a matching id wins. It returns "0" when
         * the list is null or holds no match.
         */
        String getMemberFavoriteCount(long id) {
            if (fragment.memberFavoriteCounts != null) {
                for (MemberFavoriteCount memberFavoriteCount : fragment.memberFavoriteCounts) {
                    if (memberFavoriteCount.getId() == id) {
                        return memberFavoriteCount.getCount() + "";
                    }
                }
            }
            return "0";
        }

    }

    @AfterInject
    void afterInject() {
        // Runs once per fragment instance, before any views exist.
        scroll = new PhotopingUtil.Scroll();
    }

    @AfterViews
    void afterViews() {
        // The order matters. initData fills idolMembers before the adapter can read them.
        // initGroupAdapter builds the header that the later steps and refreshMediaListView use.
        initData();
        initErrorHandler();
        initGroupAdapter();

        // A fragment coming back with its lists still held only rebinds the grid. No request is
        // made again.
        if (items == null) {
            showSpinner();
            requestGetMediasAndGetSocials();
        } else {
            groupAdapter.notifyDataSetInvalidated();
            refreshMediaListView();
        }

        initPullToRefresh();
        showMemberTabIfExists();

        // The click is deferred until layout, so the tab buttons and grid are measured before the
        // tab switch scrolls and recolumns the grid.
        if (isInit) {
            setLazyGlobalLayoutListener(new ExecuteListener() {
                @Override
                public void execute() {
                    typePerpormClick();
                }
            });
        } else {
            isInit = true;
        }
    }

    /**
     * All three REST clients report errors through the same shared handler for this activity.
     */
    private void initErrorHandler() {
        idolRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
        socialRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    void initData() {
        if (idol.isGroup()) {
            // Non-group idols leave idolMembers null, and the adapter then counts 0 members.
            idolMembers = centralRepository.getIdolMembersByIdolGroup((IdolGroup) idol);
        }
    }

    void showMemberTabIfExists() {
        // The members tab appears only for groups that are not solo, and both copies of the button
        // follow the same rule.
        if (idol.isGroup() && !((IdolGroup) idol).isSolo()) {
            membersButton.setVisibility(View.VISIBLE);
            groupHeaderLinearLayout.membersButton.setVisibility(View.VISIBLE);
        } else {
            membersButton.setVisibility(View.GONE);
            groupHeaderLinearLayout.membersButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the highest talk, social and wiki ids per content id. For example, a stored 10 and a
     * response of 12 store 12, while a response of 8 keeps 10. A null response changes nothing.
     */
    void updateRecentIds(Response response) {
        if (response != null && centralRepository != null && idol != null) {
            if (response.getRecentTalkId() > centralRepository.getRecentTalkId(idol.getContentId())) {
                centralRepository.setRecentTalkId(idol.getContentId(), response.getRecentTalkId());
            }
            if (response.getRecentSocialId() > centralRepository.getRecentSocialId(idol.getContentId())) {
                centralRepository.setRecentSocialId(idol.getContentId(), response.getRecentSocialId());
            }
            if (response.getRecentWikiId() > centralRepository.getRecentWikiId(idol.getContentId())) {
                centralRepository.setRecentWikiId(idol.getContentId(), response.getRecentWikiId());
            }

        }
    }

    /**
     * Runs off the UI thread. The media request and the social request run one after the other,
     * both with a page size of 50 and both keyed by the idol id.
     */
    @Background(id = "requestGetMediasAndGetSocials")
    void requestGetMediasAndGetSocials() {

        if (idol != null) {
            Response response;
            if (idol.isGroup()) {
                response = idolRestClient.getGroupItems(idol.getId(), 50, idol.getContentId());
            } else {
                response = idolRestClient.getMemberItems(idol.getId(), 50, idol.getContentId());
            }

            // If the reply has no items, the lists keep their previous values, which on first load
            // means they stay null.
            if (response != null && response.getItems() != null) {
                items = response.getItems();
                if (response.getFavoriteCount() > 0) {
                    favoriteCount = response.getFavoriteCount();
                }
                favoriteCount = response.getFavoriteCount();
                groupHeaderLinearLayout.updateFavoriteCount(favoriteCount);
                if (response.getMemberFavoriteCounts() != null) {
                    memberFavoriteCounts = response.getMemberFavoriteCounts();
                }
            }

            // The recent ids are stored before refreshMediaListView, which recomputes the new
            // marks from the repository.
            updateRecentIds(response);

            Response socialResponse;
            if (idol.isGroup()) {
                socialResponse = socialRestClient.getSocialsByGroupId(idol.getId(), 50);
            } else {
                socialResponse = socialRestClient.getSocialsByMemberId(idol.getId(), 50);
            }

            if (socialResponse != null && socialResponse.getSocials() != null) {
                socials = socialResponse.getSocials();
            }
            // The refresh is posted even when both requests failed, so the spinner is dismissed
            // and the pull-to-refresh indicator is released.
            refreshMediaListView();
        }
    }

    @UiThread
    void refreshComplete() {
        groupMediaPtrStaggeredGridView.onRefreshComplete();
    }

    @Background(id = "requestMoreMedia")
    void requestMoreMedia() {
        // Paging media needs a first page to append to.
        if (idol != null && items != null) {
            Response response;
            if (idol.isGroup()) {
                response = idolRestClient.getGroupItems(idol.getId(), 50, idol.getContentId());
            } else {
                response = idolRestClient.getMemberItems(idol.getId(), 50, idol.getContentId());
            }

            updateRecentIds(response);
            if (response != null && response.getItems() != null) {
                // addRows is posted to the UI thread before refreshMediaListView is, so the rows
                // are appended before the grid is told to redraw.
                addRows(items, response.getItems());
            }
            refreshMediaListView();
        }
    }

    @Background(id = "requestMoreGetSocials")
    void requestMoreGetSocials() {
        if (idol != null) {
            Response socialResponse;
            if (idol.isGroup()) {
                socialResponse = socialRestClient.getSocialsByGroupId(idol.getId(), 50);
            } else {
                socialResponse = socialRestClient.getSocialsByMemberId(idol.getId(), 50);
            }

            if (socialResponse != null && socialResponse.getSocials() != null) {
                // This uses the same group or member branch as the first load, and the rows are
                // appended through the UI thread.
                addRows(socials, socialResponse.getSocials());
                refreshMediaListView();
            }
        }
    }

    /**
     * A list the adapter reads grows on the UI thread.
     */
    @UiThread
    <T> void addRows(List<T> rows, List<T> more) {
        // The list is changed in place, so the adapter, which holds no copy, sees the new rows on
        // its next notify.
        rows.addAll(more);
    }

    @UiThread
    void refreshMediaListView() {
        try {
            // The header can still be null if a refresh is posted before initGroupAdapter has run.
            if (groupHeaderLinearLayout != null) {
                groupHeaderLinearLayout.updateFavoriteCount(favoriteCount);
            }

            refreshNewMark();

            dismissSpinner();

            if (groupMediaPtrStaggeredGridView != null) {
                // The adapter is set again on each refresh, so the grid is bound to it even after
                // its view was recreated.
                groupMediaPtrStaggeredGridView.setAdapter(groupAdapter);
            }

            groupAdapter.notifyDataSetChanged();
            refreshComplete();

            // The footer's end content is shown when either the media list or the social list came
            // back empty.
            if (items.size() == 0 || socials.size() == 0) {
                showEndContent(groupFooterView);
            } else {
                hideEndContent(groupFooterView);
            }
        } catch (Exception e) {

        }

    }

    /**
     * The chat and social marks are each shown or hidden from the repository's flag for this
     * idol's content id. Each change updates both the pinned tab bar and the header.
     */
    void refreshNewMark() {
        if (centralRepository != null && idol != null) {
            if (centralRepository.isExistNewTalk(idol.getContentId())) {
                showChatNewMarkImageView();
            } else {
                hideChatNewMarkImageView();
            }
            if (centralRepository.isExistNewSocial(idol.getContentId())) {
                showSocialNewMarkImageView();
            } else {
                hideSocialNewMarkImageView();
            }
        }

    }

    void initPullToRefresh() {
        groupMediaPtrStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                try {
                    // Either list is still null when its earlier request failed. The grid hears of
                    // the emptied lists at once, not only when the reply comes.
                    if (items != null) items.clear();
                    if (socials != null) socials.clear();
                    groupAdapter.notifyDataSetChanged();
                    // Fresh page bookkeeping means the reloaded lists count their pages from zero
                    // again.
                    groupAdapter.requestedSizes = new int[2];
                    // The repository's stored next-request keys are dropped along with the lists.
                    centralRepository.clearNextRequestKeyMap();
                    requestGetMediasAndGetSocials();
                } catch (Exception e) {

                }

            }
        });
    }

    void initGroupAdapter() {
        // Any header and footer built by an earlier call are detached before new ones are built
        // and added, so each appears only once in the grid.
        groupMediaPtrStaggeredGridView.getRefreshableView().removeHeaderView(groupHeaderLinearLayout);
        groupMediaPtrStaggeredGridView.getRefreshableView().removeFooterView(groupFooterView);
        groupHeaderLinearLayout = IdolHeaderLinearLayout_.build(getActivity(), getFragmentStackManager(), idol);
        groupFooterView = inflater.inflate(R.layout.footer_list, null);
        groupFooterView.findViewById(2131427839).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.photoping_bar_height);
        // The header is tagged as a string, unlike the cells, which carry an integer tab tag.
        groupHeaderLinearLayout.setTag("header");
        // The listeners are bound only after the header exists, because they are attached to its
        // buttons too.
        setListeners();

        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(this);
        }

        groupMediaPtrStaggeredGridView.getRefreshableView().addHeaderView(groupHeaderLinearLayout);
        groupMediaPtrStaggeredGridView.getRefreshableView().addFooterView(groupFooterView);

    }

    void setListeners() {

        // The media tab uses two columns.
        mediaButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeGroupTab(0, 2, R.dimen.grid_margin, R.color.group_background_color);
            }
        };

        // Opening socials marks them read for this idol and clears the mark, then shows one
        // column.
        socialButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centralRepository.readExistSocial(idol.getContentId());
                hideSocialNewMarkImageView();
                changeGroupTab(1, 1, R.dimen.profile_grid_margin, R.color.idol_social_background_color);
            }
        };

        // The members list is never paged, so the footer's progress bar and end layout are hidden
        // before switching to three columns.
        membersButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFooterView();
                changeGroupTab(2, 3, R.dimen.profile_grid_margin, 2131361884);

            }
        };

        // Chat does not change type. It clears its new mark, scrolls the grid to the top and opens
        // the chat screen on the stack.
        chatButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centralRepository.readExistTalk(idol.getContentId());
                hideChatNewMarkImageView();
                groupMediaPtrStaggeredGridView.getRefreshableView().resetToTop();
                getFragmentStackManager().linkToCurrentStack(ChatFragment_.builder().idol(idol).build());
            }
        };

        // Each pinned tab button and its copy in the header share one listener, so both trigger
        // the same action.
        mediaButton.setOnClickListener(mediaButtonOnClickListener);
        socialButton.setOnClickListener(socialButtonOnClickListener);
        membersButton.setOnClickListener(membersButtonOnClickListener);
        chatButton.setOnClickListener(chatButtonOnClickListener);

        groupHeaderLinearLayout.mediaButton.setOnClickListener(mediaButtonOnClickListener);
        groupHeaderLinearLayout.socialButton.setOnClickListener(socialButtonOnClickListener);
        groupHeaderLinearLayout.membersButton.setOnClickListener(membersButtonOnClickListener);
        groupHeaderLinearLayout.chatButton.setOnClickListener(chatButtonOnClickListener);
    }

    void setDefaultButtonStyle() {
        // All eight buttons are reset to the idle style before one pair is highlighted.
        for (Button button : Arrays.asList(groupHeaderLinearLayout.mediaButton, groupHeaderLinearLayout.socialButton, groupHeaderLinearLayout.membersButton, groupHeaderLinearLayout.chatButton, mediaButton, socialButton, membersButton, chatButton)) {
            button.setTextColor(getResources().getColor(R.color.theme_grey));
            button.setBackgroundColor(getResources().getColor(R.color.abs__holo_blue_light));
        }
    }

    /**
     * Sets this.type and highlights the matching header button and pinned tab button together.
     */
    void setGroupTypeAndClickedButtonStyle(int type) {
        Button headerButton = null;
        Button tabButton = null;

        if (type == 0) {
            this.type = 0;
            headerButton = groupHeaderLinearLayout.mediaButton;
            tabButton = mediaButton;
        } else if (type == 1) {
            this.type = 1;
            headerButton = groupHeaderLinearLayout.socialButton;
            tabButton = socialButton;
        } else if (type == 2) {
            this.type = 2;
            headerButton = groupHeaderLinearLayout.membersButton;
            tabButton = membersButton;
        } else if (type == 3) {
            this.type = 3;
            headerButton = groupHeaderLinearLayout.chatButton;
            tabButton = chatButton;
        }

        headerButton.setTextColor(getResources().getColor(R.color.w_feed_text_name));
        headerButton.setBackgroundColor(getResources().getColor(R.color.w_scroll_thumbnail));
        tabButton.setTextColor(getResources().getColor(R.color.w_feed_text_name));
        tabButton.setBackgroundColor(getResources().getColor(R.color.w_scroll_thumbnail));
    }

    /**
     * The type changes before notifyDataSetChanged, so the adapter redraws with the new tab. The
     * grid is then recoloured, scrolled to the top and given its column count.
     */
    void changeGroupTab(int groupType, int mColumn, int gridMargin, int backgroundColor) {
        setDefaultButtonStyle();
        setGroupTypeAndClickedButtonStyle(groupType);
        groupAdapter.notifyDataSetChanged();
        groupMediaPtrStaggeredGridView.getRefreshableView().setBackgroundColor(getResources().getColor(backgroundColor));
        groupMediaPtrStaggeredGridView.getRefreshableView().resetToTop();
        groupMediaPtrStaggeredGridView.getRefreshableView().setColumnCount(mColumn);
        // The pinned tab bar is hidden after each switch, and the header's buttons stay in the
        // grid.
        groupTabRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Replays the saved tab's button click, which restores its columns, colour and styles after
     * the view is recreated.
     */
    void typePerpormClick() {
        if (type == 0) {
            mediaButton.performClick();
        } else if (type == 1) {
            socialButton.performClick();
        } else if (type == 2) {
            membersButton.performClick();
        } else if (type == 3) {
            chatButton.performClick();
        }
    }

    void hideFooterView() {
        groupFooterView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        groupFooterView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
    }

    /**
     * Runs off the UI thread. It opens the media screen only when the reply carries an item.
     */
    @Background
    void requestGetItem(long id) {
        Response response = idolMediaRestClient.getItem(id);
        if (response != null && response.getItem() != null) {
            dispatchIdolMediaFragment(response);
        }
    }

    @UiThread
    void dispatchIdolMediaFragment(Response response) {
        // The media screen receives the tapped item, the whole media list and the repository's
        // current next-request key.
        getFragmentStackManager().linkToCurrentStack(IdolMediaFragment_.builder().item(response.getItem()).items((ArrayList<Item>) items).listNextRequestKey(centralRepository.getCurrentNextRequestKey()).build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each show or hide below acts on both copies of the mark, the one in the pinned tab bar and
     * the one in the header.
     */
    void showSocialNewMarkImageView() {
        socialNewMarkImageView.setVisibility(View.VISIBLE);
        groupHeaderLinearLayout.showSocialNewMarkImageView();
    }

    void hideSocialNewMarkImageView() {
        socialNewMarkImageView.setVisibility(View.GONE);
        groupHeaderLinearLayout.hideSocialNewMarkImageView();
    }

    void showChatNewMarkImageView() {
        chatNewMarkImageView.setVisibility(View.VISIBLE);
        groupHeaderLinearLayout.showChatNewMarkImageView();
    }

    void hideChatNewMarkImageView() {
        chatNewMarkImageView.setVisibility(View.GONE);
        groupHeaderLinearLayout.hideChatNewMarkImageView();
    }


}
