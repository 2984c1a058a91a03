/*
 * Shows one social post as the header of a pull-to-refresh comment list, pages its comments in,
 * and checks which of them the user liked. It also lets the user post, delete, like, unlike and
 * report comments. Network calls run in @Background methods, and their results come back through
 * @UiThread methods such as processResponse and updateTalkAdapter. The comments list is shared by
 * those threads and locked where it is written or copied; commentsGeneration, bumped by clear,
 * lets a page asked for before a clear be dropped when it lands. requestCheckComment reloads the
 * post so the header and the comment count follow likes and new comments.
 */
package kr.cysavik.photoping.android.module.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleDownload;
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.comment.BaseCommentFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaDetailActivity_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.media.UserListFragment_;
import kr.cysavik.photoping.android.module.share.SharePopupActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * One social post (header) and its comments, on the shared comment list screen. The post is liked
 * in the full-screen viewer its photo opens.
 */
@EFragment(R.layout.monoping_popchat)
public class IdolSocialFragment extends BaseCommentFragment {

    /**
     * Replaced by each reloaded post in processResponse, so later clicks and the header use the
     * newest copy.
     */
    @FragmentArg
    Social social;

    /**
     * Its error handler is set in afterInject; with a handler set, a failed call returns null
     * instead of throwing, which is why each response here is null-checked.
     */
    @RestService
    SocialRestClient socialRestClient;

    @Bean
    SimpleDownload simpleDownload;

    /**
     * Comment delete, likes and like checks use the /comments/ routes of this client.
     */
    IdolMediaRestClient idolMediaRestClient;

    /**
     * Rows behind commentAdapter, appended page by page on the UI thread and copied on background
     * threads, so writes and copies lock on it.
     */
    List<Comment> comments;

    /**
     * Post view that setHeaderViews adds as the list header; the child views below are looked up
     * in it.
     */
    View header;

    /**
     * Added as the list footer in setHeaderViews and handed to the base class through getFooter.
     */
    View footer;

    OptimalResolutionImageView userPhotoImageView;
    ImageView typeImageView;
    TextView userIdTextView;
    TextView timeTextView;
    OptimalResolutionImageView photoImageView;
    TextView titleTextView;
    TextView descriptionTextView;
    TextView likeCountTextView;

    /**
     * Set when a comment page came back without a next key, so no further page is asked for.
     */
    boolean isLastComments;

    /**
     * True while a page request is running, so the last-row listener does not start a second one.
     */
    boolean isLoadingComments;

    /**
     * Counts the times the list was cleared, so a page asked for before the last clear is dropped.
     */
    volatile int commentsGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.init builds the base screen into inflated, which is returned as this fragment's
        // view.
        super.init(inflater, container);
        return inflated;
    }

    @AfterInject
    void afterInject() {
        // Only created when null, so a list that already exists keeps the same instance.
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        // Built directly rather than injected, so its error handler has to be set here, just like
        // socialRestClient's.
        idolMediaRestClient = new IdolMediaRestClient_();

        socialRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        commentSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Pull-to-refresh empties the list and fetches the first page again inside clear,
                // then reloads the post for its counts.
                clear();
                requestCheckComment();
            }
        });

        // The next comment page is asked for when the last row shows, until a page comes back
        // without a next key.
        commentSwipeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLastComments && !isLoadingComments) {
                    // Set here as well as in requestGetListData, so a second last-row event before
                    // the background task starts is ignored.
                    isLoadingComments = true;
                    requestGetListData();
                }
            }
        });

        // Shows the count of the passed post at once; requestCheckComment then replaces it with
        // the server's value.
        refreshCommentCount();
        requestCheckComment();
    }

    @Override
    protected void setHeaderViews() {
        // Inflated against the list without attaching it, so the list's layout params apply while
        // addHeaderView does the adding.
        header = inflater.inflate(R.layout.idol_social_header, commentSwipeListView.getRefreshableView(), false);
        userPhotoImageView = (OptimalResolutionImageView) header.findViewById(R.id.idolSocialUserPhotoImageView);
        typeImageView = (ImageView) header.findViewById(R.id.idolSocialTypeImageView);
        userIdTextView = (TextView) header.findViewById(R.id.idolSocialUserIdTextView);
        timeTextView = (TextView) header.findViewById(R.id.idolSocialTimeTextView);
        photoImageView = (OptimalResolutionImageView) header.findViewById(R.id.idolSocialPhotoImageView);
        titleTextView = (TextView) header.findViewById(R.id.idolSocialTitleTextView);
        descriptionTextView = (TextView) header.findViewById(R.id.idolSocialDescriptionTextView);
        likeCountTextView = (TextView) header.findViewById(R.id.idolSocialLikeCountTextView);
        likeCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_red, 0, 0, 0);

        // The viewer's love button likes the post; its result reloads the counts.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1010 routes the viewer's result to mediaDetailResult.
                IdolMediaDetailActivity_.intent(IdolSocialFragment.this).social(social).apiType(ApiType.SOCIAL).startForResult(1010);
            }
        });

        likeCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liker list is opened only when the post has at least one like.
                if (social.getLikeCount() > 0) {
                    getFragmentStackManager().linkToCurrentStack(UserListFragment_.builder().social(social).build());
                }
            }
        });

        header.findViewById(R.id.idolSocialShareImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1014 routes the popup's return to mediaShareResult.
                SharePopupActivity_.intent(IdolSocialFragment.this).social(social).startForResult(1014);
                hidePadding();
            }
        });

        updateHeader();

        footer = getFooterView(inflater);

        // Header and footer become rows of the ListView held inside the pull-to-refresh wrapper.
        commentSwipeListView.getRefreshableView().addHeaderView(header);
        commentSwipeListView.getRefreshableView().addFooterView(footer);
    }

    void updateHeader() {
        // Calling equals on the constant keeps a null type from throwing; a type that matches none
        // of the four leaves the icon unchanged.
        if ("youtube".equals(social.getType())) {
            typeImageView.setImageResource(R.drawable.ico_list_line);
        } else if ("instagram".equals(social.getType())) {
            typeImageView.setImageResource(R.drawable.ico_list_in);
        } else if ("twitter".equals(social.getType())) {
            typeImageView.setImageResource(R.drawable.ico_list_twi);
        } else if ("weibo".equals(social.getType())) {
            typeImageView.setImageResource(R.drawable.ico_list_weibo);
        }

        // A post with no avatar falls back to the placeholder image.
        if (social.getUserPhoto() != null) {
            userPhotoImageView.display(social.getUserPhoto(), 70, 70);
        } else {
            userPhotoImageView.setImageResource(R.drawable.img_no_photo_user);
        }

        // Without a photo the view is GONE, so the header collapses and its click into the viewer
        // cannot be reached.
        if (social.getPhoto() != null) {
            photoImageView.setVisibility(View.VISIBLE);
            photoImageView.displayFullSize(social.getPhoto());
        } else {
            photoImageView.setVisibility(View.GONE);
        }

        userIdTextView.setText(social.getUserId());
        timeTextView.setText(TimeUtils.getInstance().timeAgo(social.getStreamCreatedTime()));
        titleTextView.setText(social.getTitle());
        descriptionTextView.setText(social.getDesc());
        // For example, 12 likes reads "x12".
        likeCountTextView.setText("x" + social.getLikeCount());
    }

    @Override
    protected void visibleListView() {
        // Of the two lists in the shared layout, this screen uses only the swipe comment list.
        chatAndTalkPullToRefreshListView.setVisibility(View.GONE);
        commentSwipeListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getFooter() {
        return footer;
    }

    @Override
    protected CentralRepository getCentralRepository() {
        return centralRepository;
    }

    /**
     * Asks for the next page of comments; processResponse appends it on the UI thread. A list
     * already read to its end is only shown again.
     */
    @Override
    @Background
    protected void requestGetListData() {
        // A list already read to its end is redrawn instead of fetched again; the size check makes
        // an empty list fetch even when the end flag is set.
        if (isLastComments && comments.size() > 0) {
            isLoadingComments = false;
            updateTalkAdapter();
        } else {
            isLoadingComments = true;
            // The generation is read before the request, so a clear that happens during the call
            // can be detected afterwards.
            int generation = commentsGeneration;
            Response response = socialRestClient.getComments(social.getId(), 50);
            // The end flag is taken only from a reply for the current list, so a stale reply
            // cannot stop paging of a refreshed list; a null reply leaves the flag unchanged.
            if (response != null && generation == commentsGeneration) {
                isLastComments = TextUtils.isEmpty(response.getNext());
            }
            isLoadingComments = false;
            processCommentsPage(response, generation);
        }
        // Reached on both branches, so the pull-to-refresh spinner stops whether or not a fetch
        // happened.
        refreshComplete();
    }

    @Override
    @UiThread
    protected void updateTalkAdapter() {
        if (isNotAvailable()) {
            return;
        }
        // The adapter is created once over the shared comments list, so later appends show after
        // notifyDataSetChanged.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(inflater, comments);
        }
        // The adapter is attached only the first time, so later calls only refresh it.
        if (commentSwipeListView.getRefreshableView().getAdapter() == null) {
            commentSwipeListView.setAdapter(commentAdapter);
        }
        commentAdapter.notifyDataSetChanged();
    }

    @UiThread
    void processCommentsPage(Response response, int generation) {
        // For example, a page asked for at generation 3 that lands after a refresh moved the
        // counter to 4 is dropped.
        if (generation == commentsGeneration) {
            processResponse(response);
        }
    }

    /**
     * Drops the loaded comments and the stored next key, then asks for the first page again.
     */
    @UiThread
    void clear() {
        // Bumped first, so a page already in flight is discarded when it lands.
        commentsGeneration++;
        synchronized (comments) {
            comments.clear();
        }
        isLastComments = false;
        centralRepository.clearNextRequestKeyMap();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        // Called on the UI thread, but requestGetListData is @Background, so the fetch itself runs
        // off that thread.
        requestGetListData();
    }

    @UiThread
    void refreshComplete() {
        if (isNotAvailable()) {
            return;
        }
        // Skipped once the fragment cannot show views, since the list may be gone.
        commentSwipeListView.onRefreshComplete();
    }

    /**
     * Reloads the post, for its current like and comment counts.
     */
    @Background(id = "requestCheckComment")
    void requestCheckComment() {
        // Its reply carries a post and no comments, so processResponse takes only the header
        // branch for it.
        Response response = socialRestClient.getSocial(social.getId());
        processResponse(response);
    }

    /**
     * Takes a comments page (appended, then its likes checked) or the reloaded post.
     */
    @UiThread
    void processResponse(Response response) {
        // A null response, as after a network error that the handler took, changes nothing.
        if (response == null) {
            return;
        }
        if (response.getComments() != null) {
            synchronized (comments) {
                comments.addAll(response.getComments());
            }
            // The list must hear of the new rows before its next layout.
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            // After each page, likes are checked again for the whole list, not only for the new
            // rows.
            requestCheckCommentLikes();
        }
        if (response.getSocial() != null) {
            // The newer post replaces the argument copy, so the header, the like count and the
            // click handlers use its values.
            social = response.getSocial();
            // Header views are touched only while the fragment can show them; refreshCommentCount
            // makes the same check on its own.
            if (!isNotAvailable()) {
                updateHeader();
            }
            refreshCommentCount();
        }
    }

    @UiThread
    void refreshCommentCount() {
        if (isNotAvailable()) {
            return;
        }
        commentCountTextView.setText(social.getCommentCount() + "");
    }

    @Background
    void requestCheckCommentLikes() {
        // Skipped when logged out or when the list is empty, but the adapter is still refreshed
        // below.
        if (centralRepository.isLoggedIn() && comments.size() > 0) {
            // Likes come back in the order of the ids sent.
            List<Comment> checkComments;
            synchronized (comments) {
                // Copied under the lock so the request and the loop below work on a fixed list
                // while pages may still be appended.
                checkComments = new ArrayList<Comment>(comments);
            }
            List<Long> ids = new ArrayList<Long>();
            for (Comment comment : checkComments) {
                ids.add(comment.getId());
            }

            Response response = idolMediaRestClient.checkCommentLikes(PhotopingUtil.generateLongArrayParam(ids));
            if (response != null && response.getLikes() != null) {
                // Bounded by both sizes, so a reply of another length sets only the matching
                // prefix; for example, 3 likes for 5 comments set comments 0 to 2.
                for (int index = 0; index < response.getLikes().size() && index < checkComments.size(); index++) {
                    // The copy holds the same Comment objects the adapter shows, so the flag set
                    // here appears in the list.
                    checkComments.get(index).setLiked(response.getLikes().get(index).isLiked());
                }
            }
        }

        updateTalkAdapter();
    }

    @Override
    protected void postComment() {
        requestPostComment();
    }

    @Background
    void requestPostComment() {
        // Read on a background thread; empty text sends nothing and leaves the form as it is.
        String text = commentInputLimitedEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            showSpinner();

            // Multipart form: the text is always sent, and the photo only when a file was picked.
            MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
            params.add("text", text);
            if (filePath != null) {
                params.add("photo", new FileSystemResource(filePath));
            }
            // The reply target counts only while its label is still shown.
            if (!TextUtils.isEmpty(receiverId) && commentReplyTextView.getVisibility() == View.VISIBLE) {
                params.add("receiverid", receiverId);
            }

            Response response = socialRestClient.postComment(social.getId(), params);

            // The spinner is dismissed whether or not the post succeeded.
            dismissSpinner();

            // On success the form is closed, the list is reloaded from the first page, and the
            // post is read again for its new comment count.
            if (response != null) {
                afterPostComment();
                requestCheckComment();
            }
        }
    }

    @Override
    @UiThread
    protected void afterPostComment() {
        hideCommentInputForm(true);
        clear();
        showPostCommentCompletePopup();
    }

    @Override
    @UiThread
    public void hideCommentInputForm(boolean clearInput) {
        // Overridden only to add @UiThread, so a caller on any thread has the base work run on the
        // UI thread.
        super.hideCommentInputForm(clearInput);
    }

    @Override
    protected void deleteComment(long commentId) {
        requestDeleteComment(commentId);
    }

    @Background
    void requestDeleteComment(long commentId) {
        // The result is not checked; the list and the post are reloaded either way.
        idolMediaRestClient.deleteComment(commentId);
        clear();
        requestCheckComment();
    }

    @Override
    @Background
    protected void requestLikeComment(Comment comment) {
        Response response = idolMediaRestClient.postCommentLike(comment.getId());
        if (response != null && response.getLike() != null) {
            comment.setLiked(response.getLike().isLiked());
            // The liked flag comes from the server, while the count is moved by one locally
            // instead of being read back.
            comment.setLikeCount(comment.getLikeCount() + 1);
            GZLog.d("comment like status : %s , comment targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
        }
        updateTalkAdapter();
    }

    @Override
    @Background
    protected void requestUnLikeComment(Comment comment) {
        Response response = idolMediaRestClient.deleteCommentLike(comment.getId());
        if (response != null && response.getLike() != null) {
            comment.setLiked(response.getLike().isLiked());
            // The local count is never taken below zero.
            if (comment.getLikeCount() > 0) {
                comment.setLikeCount(comment.getLikeCount() - 1);
            }
            GZLog.d("comment like status : %s , comment targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
        }
        updateTalkAdapter();
    }

    @Override
    protected void reportComment(long commentId) {
        // The post id is added because the report route needs both ids.
        requestPostSocialCommentReport(social.getId(), commentId);
    }

    @Background
    void requestPostSocialCommentReport(long socialId, long commentId) {
        socialRestClient.postSocialCommentReport(socialId, commentId);
        // Shown after the call whatever its outcome, since postSocialCommentReport returns
        // nothing.
        showReportCompletePopup();
        GZLog.d("Report complete ID : %d", commentId);
    }

    @UiThread
    void showReportCompletePopup() {
        PhotopingUtil.showReportCompletePopup(getActivity());
    }

    @Override
    protected void dispatchUserListFragment(Comment comment) {
        // As with the post, the liker list opens only for a comment with at least one like.
        if (comment.getLikeCount() > 0) {
            getFragmentStackManager().linkToCurrentStack(UserListFragment_.builder().comment(comment).build());
        }
    }

    /**
     * Chat likes play no part on this screen, so this and requestUnLikeChat do nothing.
     */
    @Override
    protected void requestLikeChat(Chat chat) {
    }

    @Override
    protected void requestUnLikeChat(Chat chat) {
    }

    /**
     * The viewer may have liked the post, so its counts are read again.
     */
    @OnActivityResult(1010)
    void mediaDetailResult(int resultCode) {
        // A cancelled viewer changes nothing, so only RESULT_OK re-reads the post.
        if (resultCode == Activity.RESULT_OK) {
            requestCheckComment();
        }
    }

    /**
     * The bottom padding hidden before opening the share popup comes back here.
     */
    @OnActivityResult(1014)
    void mediaShareResult() {
        // Restores a bottom padding equal to the radio_layout_height dimension.
        inflated.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.radio_layout_height));
    }
}
