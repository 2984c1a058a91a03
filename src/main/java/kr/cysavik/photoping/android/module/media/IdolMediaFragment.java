package kr.cysavik.photoping.android.module.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.io.SimpleDownload;
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.ads.AdmobPopupActivity_;
import kr.cysavik.photoping.android.module.comment.BaseCommentFragment;
import kr.cysavik.photoping.android.module.post.PostIdolMediaActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;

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
 * One item's detail (IdolMediaHeaderLinearLayout as the list header) and its comments, on the
 * shared comment list screen. The writer of the item gets an edit button that opens
 * PostIdolMediaActivity with the item.
 */
@EFragment(R.layout.monoping_popchat)
public class IdolMediaFragment extends BaseCommentFragment {

    @FragmentArg
    Item item;

    @FragmentArg
    ArrayList<Item> items;

    @FragmentArg
    ApiType apiType;

    @FragmentArg
    long userId;

    @FragmentArg
    long searchInfoId;

    @FragmentArg
    String keyword;

    @FragmentArg
    String listNextRequestKey;

    @FragmentArg
    boolean postVote;

    @FragmentArg
    boolean postHowdy;

    @RestService
    IdolMediaRestClient idolMediaRestClient;

    @Bean
    SimpleDownload simpleDownload;

    List<Comment> comments;

    IdolMediaHeaderLinearLayout header;

    View footer;

    /**
     * Set when a comment page came back without a next key, so no further page is asked for.
     */
    boolean isLastComments;

    boolean isLoadingComments;

    /**
     * Counts the times the list was cleared, so a page asked for before the last clear is dropped.
     */
    volatile int commentsGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init(inflater, container);
        return inflated;
    }

    @AfterInject
    void afterInject() {
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        idolMediaRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        initGnb();

        commentSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                clearThenRequestComments();
                requestCheckComment();
            }
        });

        // The next comment page is asked for when the last row shows, until a page comes back
        // without a next key.
        commentSwipeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLastComments && !isLoadingComments) {
                    isLoadingComments = true;
                    requestGetListData();
                }
            }
        });

        refreshCommentCount();
        requestCheckComment();
    }

    void initGnb() {
        // Only the writer can edit or delete the item.
        if (item.getWriter() != null && centralRepository.isMe(item.getWriter().getId())) {
            getRootFragmentActivity().editModeGlobalNavi(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostIdolMediaActivity_.intent(getActivity()).item(item).vote(postVote).howdy(postHowdy).groupId(item.getGroupId()).start();
                }
            }, false);
        }
    }

    /**
     * The support library keeps a removed fragment's child manager, dead, and the stack manager
     * adds this same fragment again on back; dropping it lets the YouTube player get a new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void setHeaderViews() {
        // A header built again (back from another screen) goes on from the like count the last
        // one showed, which counts a like given since the item was loaded.
        if (header != null) {
            item.setLikeCount(header.likeCount);
        }
        header = IdolMediaHeaderLinearLayout_.build(getActivity(), this, getFragmentStackManager(), apiType, item, items, listNextRequestKey, userId, searchInfoId, keyword);
        footer = getFooterView(inflater);

        commentSwipeListView.getRefreshableView().addHeaderView(header);
        commentSwipeListView.getRefreshableView().addFooterView(footer);
    }

    @Override
    protected void visibleListView() {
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
        if (isLastComments && comments.size() > 0) {
            isLoadingComments = false;
            updateTalkAdapter();
        } else {
            isLoadingComments = true;
            int generation = commentsGeneration;
            Response response = idolMediaRestClient.getComments(item.getId(), 50);
            if (response != null && generation == commentsGeneration) {
                isLastComments = TextUtils.isEmpty(response.getNext());
            }
            isLoadingComments = false;
            processCommentsPage(response, generation);
        }
        refreshComplete();
    }

    @Override
    @UiThread
    protected void updateTalkAdapter() {
        if (isNotAvailable()) {
            return;
        }
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(inflater, comments);
        }
        if (commentSwipeListView.getRefreshableView().getAdapter() == null) {
            commentSwipeListView.setAdapter(commentAdapter);
        }
        commentAdapter.notifyDataSetChanged();
    }

    @UiThread
    void processCommentsPage(Response response, int generation) {
        if (generation == commentsGeneration) {
            processResponse(response);
        }
    }

    /**
     * Drops the loaded comments and the stored next key, then asks for the first page again.
     */
    @UiThread
    void clearThenRequestComments() {
        commentsGeneration++;
        synchronized (comments) {
            comments.clear();
        }
        isLastComments = false;
        centralRepository.clearNextRequestKeyMap();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        requestGetListData();
    }

    @UiThread
    void refreshComplete() {
        if (isNotAvailable()) {
            return;
        }
        commentSwipeListView.onRefreshComplete();
    }

    /**
     * Reloads the item, for its current comment count.
     */
    @Background(id = "requestCheckComment")
    void requestCheckComment() {
        Response response = idolMediaRestClient.getItem(item.getId());
        processResponse(response);
    }

    /**
     * Takes a comments page (appended, then its likes checked) or the reloaded item.
     */
    @UiThread
    void processResponse(Response response) {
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
            requestCheckCommentLikes();
        }
        if (response.getItem() != null) {
            item = response.getItem();
            refreshCommentCount();
        }
    }

    @UiThread
    void refreshCommentCount() {
        if (isNotAvailable()) {
            return;
        }
        commentCountTextView.setText(item.getCommentCount() + "");
    }

    @Background
    void requestCheckCommentLikes() {
        if (centralRepository.isLoggedIn() && comments.size() > 0) {
            // Likes come back in the order of the ids sent.
            List<Comment> checkComments;
            synchronized (comments) {
                checkComments = new ArrayList<Comment>(comments);
            }
            List<Long> ids = new ArrayList<Long>();
            for (Comment comment : checkComments) {
                ids.add(comment.getId());
            }

            Response response = idolMediaRestClient.checkCommentLikes(PhotopingUtil.generateLongArrayParam(ids));
            if (response != null && response.getLikes() != null) {
                for (int index = 0; index < response.getLikes().size() && index < checkComments.size(); index++) {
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

    @Background(id = "requestPostComment")
    void requestPostComment() {
        String text = commentInputLimitedEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            showSpinner();

            MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
            params.add("text", text);
            if (filePath != null) {
                params.add("photo", new FileSystemResource(filePath));
            }
            // The reply target counts only while its label is still shown.
            if (!TextUtils.isEmpty(receiverId) && commentReplyTextView.getVisibility() == View.VISIBLE) {
                params.add("receiverid", receiverId);
            }

            Response response = idolMediaRestClient.postComment(item.getId(), params);

            dismissSpinner();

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
        clearThenRequestComments();
        showPostCommentCompletePopup();
    }

    @Override
    @UiThread
    public void hideCommentInputForm(boolean clearInput) {
        super.hideCommentInputForm(clearInput);
    }

    @Override
    protected void deleteComment(long commentId) {
        requestDeleteComment(commentId);
    }

    @Background
    void requestDeleteComment(long commentId) {
        idolMediaRestClient.deleteComment(commentId);
        clearThenRequestComments();
        requestCheckComment();
    }

    @Override
    @Background
    protected void requestLikeComment(Comment comment) {
        Response response = idolMediaRestClient.postCommentLike(comment.getId());
        if (response != null && response.getLike() != null) {
            comment.setLiked(response.getLike().isLiked());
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
            if (comment.getLikeCount() > 0) {
                comment.setLikeCount(comment.getLikeCount() - 1);
            }
            GZLog.d("comment like status : %s , comment targetid : %d ", response.getLike().getStatus(), response.getLike().getTargetId());
        }
        updateTalkAdapter();
    }

    @Override
    protected void reportComment(long commentId) {
        requestPostItemCommentReport(item.getId(), commentId);
    }

    @Background
    void requestPostItemCommentReport(long itemId, long commentId) {
        idolMediaRestClient.postItemCommentReport(itemId, commentId);
        showReportCompletePopup();
        GZLog.d("Report complete ID : %d", commentId);
    }

    @UiThread
    void showReportCompletePopup() {
        PhotopingUtil.showReportCompletePopup(getActivity());
    }

    @Override
    protected void dispatchUserListFragment(Comment comment) {
        if (comment.getLikeCount() > 0) {
            getFragmentStackManager().linkToCurrentStack(UserListFragment_.builder().comment(comment).build());
        }
    }

    @Override
    protected void requestLikeChat(Chat chat) {
    }

    @Override
    protected void requestUnLikeChat(Chat chat) {
    }

    /**
     * The full-screen viewer hands back the item it ended on, the grown list and its next key. A
     * different item replaces this one, and a long enough browse shows an ad.
     */
    @OnActivityResult(1010)
    void mediaDetailResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        ArrayList<Item> detailItems = data.getParcelableArrayListExtra("items");
        if (detailItems != null) {
            items = detailItems;
            listNextRequestKey = data.getStringExtra("listNextRequestKey");
        }

        Item detailItem = data.getParcelableExtra("item");
        if (detailItem != null && detailItem.getId() != item.getId()) {
            item = detailItem;
            header.updateView(item, items, listNextRequestKey);
            refreshCommentCount();
            clearThenRequestComments();
            requestCheckComment();
        }

        if (data.getIntExtra("viewChangeCount", 0) >= centralRepository.getShowAdRequiredCount()) {
            showAD();
        }
    }

    /**
     * The header hid the bottom padding before opening the share popup; it comes back here.
     */
    @OnActivityResult(1014)
    void mediaShareResult() {
        inflated.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.radio_layout_height));
    }

    @UiThread
    void showAD() {
        if (!centralRepository.isInAppPurchased()) {
            AdmobPopupActivity_.intent(getActivity()).mode(1).start();
        }
    }
}
