/*
 * Shows a message thread as a pull-to-refresh list and reuses the base class's comment input form
 * to send new messages to one other user. Loading runs off the UI thread: requestGetListData
 * fetches the chats for userId and passes them to addChats on the UI thread, then
 * updateTalkAdapter binds the shared chats list to a MessageAdapter and stops the refresh
 * indicator. Sending goes from postComment to requestPostMessage, which posts text and an optional
 * photo to otherUser. cleanUpdate then clears the adapter and reloads the list. The chats list is
 * created in afterInject and is the same list the adapter reads, so new rows appear by adding to
 * it and notifying the adapter.
 */
package kr.cysavik.photoping.android.module.chatnote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.ChatAndMessage;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Message;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.comment.BaseCommentFragment;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

@EFragment(R.layout.fragment_base_chat_and_note_list)
public class MessageFragment extends BaseCommentFragment {
    /**
     * Id passed to getChats when the list loads; it comes from the fragment arguments.
     */
    @FragmentArg
    long userId;

    /**
     * Recipient of every posted message, also handed to the adapter; requestPostMessage
     * dereferences it, so it must be set before a message is sent.
     */
    @FragmentArg
    User otherUser;

    /**
     * Footer built once in setHeaderViews, then reused as the list footer and as the target of
     * showEndContent and hideEndContent.
     */
    LinearLayout footerPaddingLinearLayout;

    @RestService
    ChatAndMessageRestClient chatAndTalkRestClient;

    /**
     * Backing list shared with chatAdapter; it grows only through addChats on the UI thread.
     */
    List<ChatAndMessage> chats;
    /**
     * Created on the first updateTalkAdapter and reused afterwards, so it keeps pointing at the
     * same chats list.
     */
    MessageAdapter chatAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view prepared by the base init rather than inflating one here.
        super.init(inflater, container);
        return inflated;
    }

    @AfterInject
    void afterInject() {
        // Created before any view or load exists, so addChats and the adapter never see a null
        // list.
        chats = new ArrayList<>();
        // Routes REST errors from this client to the shared handler bound to the hosting activity.
        chatAndTalkRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        chatAndTalkPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The adapter exists only after the first load, hence the null check; clearing
                // first makes a refresh replace the rows instead of appending duplicates.
                if (chatAdapter != null)
                    chatAdapter.clear();
                requestGetListData();
            }
        });
    }

    @Override
    protected void setHeaderViews() {
        // The footer is built only on the first call; later calls reuse it.
        if (footerPaddingLinearLayout == null) {
            footerPaddingLinearLayout = (LinearLayout) getFooterView(inflater);

            View footerPadding = footerPaddingLinearLayout.findViewById(R.id.view_footer_padding);

            ViewGroup.LayoutParams params = footerPadding.getLayoutParams();
            // Gives the padding view the chat_input_form_height dimension, so the list end
            // reserves that much space.
            params.height = getResources().getDimensionPixelSize(R.dimen.chat_input_form_height);
        }

        // Adds the footer only when the list has none, so repeated calls do not stack footers.
        if (chatAndTalkPullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {
            chatAndTalkPullToRefreshListView.getRefreshableView().addFooterView(footerPaddingLinearLayout);
        }
    }

    @Override
    protected void visibleListView() {
        chatAndTalkPullToRefreshListView.setVisibility(View.VISIBLE);
    }

    @Override
    @Background
    protected void requestGetListData() {
        Response response = chatAndTalkRestClient.getChats(userId);

        // A null response or null list adds nothing, but the adapter update still runs so the
        // refresh indicator stops. The list the adapter reads grows on the UI thread.
        if (response != null && response.getChats() != null) {
            addChats(response.getChats());
        }

        updateTalkAdapter();
    }

    @UiThread
    void addChats(List<? extends ChatAndMessage> newChats) {
        // The list is only changed on the UI thread, the same thread the adapter reads it on.
        chats.addAll(newChats);
    }

    @Override
    @UiThread
    protected void updateTalkAdapter() {
        if (chatAdapter == null) {
            chatAdapter = new MessageAdapter(inflater, chats, otherUser);
        }

        // Runs on every update, including when the adapter already existed.
        chatAndTalkPullToRefreshListView.setAdapter(chatAdapter);

        chatAdapter.notifyDataSetChanged();
        // Also runs after a failed or empty load, so the pull indicator always stops.
        chatAndTalkPullToRefreshListView.onRefreshComplete();

        // With no chats the end content shows; with one or more it is hidden.
        if (chats.size() == 0) {
            showEndContent(footerPaddingLinearLayout);
        } else {
            hideEndContent(footerPaddingLinearLayout);
        }
    }

    @Override
    protected CentralRepository getCentralRepository() {
        return centralRepository;
    }

    @Override
    protected void reportComment(long commentId) {

    }

    @Override
    protected void deleteComment(long commentId) {

    }

    @Override
    protected void requestLikeComment(Comment comment) {

    }

    @Override
    protected void requestUnLikeComment(Comment comment) {

    }

    @Override
    protected void dispatchUserListFragment(Comment comment) {

    }

    @Override
    protected void postComment() {
        // Sending a message replaces the base class's comment posting.
        requestPostMessage();
    }

    @Override
    protected View getFooter() {
        return footerPaddingLinearLayout;
    }

    @Override
    @UiThread
    protected void afterPostComment() {
        hideCommentInputForm(true);
    }

    @Background
    void requestPostMessage() {
        // With empty text nothing is sent: no spinner, no reload, and an attached photo alone is
        // not posted.
        if (!TextUtils.isEmpty(commentInputLimitedEditText.getText().toString())) {
            showSpinner();

            Message.Post post = new Message.Post();
            post.setText(commentInputLimitedEditText.getText().toString());

            // A photo part is added only when a file path has been chosen.
            if (filePath != null) {
                post.setPhoto(new FileSystemResource(filePath));
            }

            // The post object is flattened into a multi-value form body and sent to otherUser's
            // id.
            chatAndTalkRestClient.postChat(otherUser.getId(), QueryStringBuilder.buildMultiValueMap(post));

            dismissSpinner();
            // Reloads so the sent message shows, then hides the input form.
            cleanUpdate();
            afterPostComment();
        }
    }

    @Override
    protected void requestLikeChat(Chat chatAndMessage) {

    }

    @Override
    protected void requestUnLikeChat(Chat chatAndMessage) {

    }

    @UiThread
    void cleanUpdate() {
        chatAdapter.clear();
        requestGetListData();
    }
}
