/*
 * Shows the talks for one idol and one language in a pull-to-refresh grid, and lets the user post,
 * delete, report and like talks through ChatAndMessageRestClient. Loading runs as a chain across
 * threads: requestGetListData fetches in the background, addTalks appends on the UI thread,
 * requestCheckChatLikes marks liked talks in the background, and updateTalkAdapter refreshes the
 * view on the UI thread. afterInject chooses the target from the contentId argument or the idol
 * argument. languageCode is shared by loading, posting and the language dialog. Posting and
 * deleting both end in cleanUpdate, which clears the list and loads it again.
 */
package kr.cysavik.photoping.android.module.chatnote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.ChatAndMessage;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.IdolMember;
import kr.cysavik.photoping.android.model.Like;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.comment.BaseCommentFragment;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.QueryStringBuilder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;

@EFragment(R.layout.monoping_popchat)
public class ChatFragment extends BaseCommentFragment {

    /**
     * Used as given only when no contentId argument is supplied; otherwise afterInject replaces
     * it.
     */
    @FragmentArg
    Idol idol;

    @FragmentArg
    Long contentId;

    /**
     * Holds a value from 0 to 3 that indexes strArray and is passed to idol.getContentId; it is
     * null until afterInject sets it.
     */
    Integer languageCode;

    /**
     * Handed to the adapter when the adapter is first created; getChatIds and the like check read
     * it by position.
     */
    List<ChatAndMessage> chats;

    @RestService
    ChatAndMessageRestClient chatAndTalkRestClient;


    ChatAdapter chatAdapter;

    LinearLayout footerPaddingLinearLayout;

    /**
     * Display names indexed by languageCode, filled in afterInject from string resources.
     */
    final String[] strArray = new String[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.init(inflater, container);

        return inflated;
    }

    @AfterInject
    void afterInject() {

        chats = new ArrayList<ChatAndMessage>();

        // With the handler installed, REST failures go to it and the client returns null, which is
        // why the callers below check each Response for null.
        chatAndTalkRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));

        // contentId encodes both the idol id and the language code
        if (contentId != null) {
            // Example: contentId 100001201 gives languageCode 1, and because it is at least
            // 100000000 the member id is (100001201 - 100000000) / 100 = 12. contentId 4502 gives
            // languageCode 2 and group id 45.
            this.languageCode = (int) (contentId % 100);

            if (contentId >= 100000000) {

                idol = new IdolMember((contentId - 100000000) / 100);

            } else {

                idol = new IdolGroup(contentId / 100);
            }
        }
        // Without a contentId argument, the language follows the device locale.
        if(languageCode == null) languageCode = getDefaultLanguageCode();

        strArray[0] = getString(R.string.monoping_common_language_korean);
        strArray[1] = getString(R.string.monoping_common_language_japanese);
        strArray[2] = getString(R.string.monoping_common_language_chinese);
        strArray[3] = getString(R.string.monoping_title_pop);
    }

    @AfterViews
    void init() {


        setListeners();

        getRootFragmentActivity().visibleLanguageSelect(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds a local array of the four names that shadows the field; both the dialog
                // items and the label set on selection come from this array.
                final String[] strArray = new String[]{getString(R.string.monoping_common_language_korean),
                        getString(R.string.monoping_common_language_japanese),
                        getString(R.string.monoping_common_language_chinese),
                        getString(R.string.monoping_title_pop)};

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(2131231640).setItems(strArray,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // which maps straight to the code: 1, 2 and 3 keep their value,
                                // and 0 or any other index becomes 0.
                                switch (which) {
                                    case 1:
                                        languageCode = 1;
                                        break;
                                    case 2:
                                        languageCode = 2;
                                        break;
                                    case 3:
                                        languageCode = 3;
                                        break;
                                    default:
                                        languageCode = 0;
                                        break;
                                }

                                // The adapter is cleared before reloading so that talks in the new
                                // language do not append to the old ones.
                                chatAdapter.clear();

                                getRootFragmentActivity().changeLanguageDisplay(strArray[which]);

                                requestGetListData();
                            }
                        }).show();
            }
        });

        // Shows the label for the language chosen in afterInject when the view is first set up.
        getRootFragmentActivity().changeLanguageDisplay(strArray[languageCode]);
    }

    private void setListeners() {

        chatAndTalkPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {

                        // The adapter can still be null if no load has run yet. The repository's
                        // next-request key map is cleared before fetching again.
                        if (chatAdapter != null)
                            chatAdapter.clear();
                        centralRepository.clearNextRequestKeyMap();
                        requestGetListData();
                    }
                });
    }

    @Override
    protected void setHeaderViews() {

        // The footer is inflated and sized once, then reused on later calls.
        if (footerPaddingLinearLayout == null) {

            footerPaddingLinearLayout = (LinearLayout) getFooterView(inflater);

            View view = footerPaddingLinearLayout.findViewById(R.id.commentListFooterPaddingView);

            view.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mc_101px);
        }

        // Adding the footer only when the grid has none keeps repeated calls from stacking several
        // footers.
        if (chatAndTalkPullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {

            chatAndTalkPullToRefreshListView.getRefreshableView().addFooterView(footerPaddingLinearLayout);
        }
    }

    @Override
    protected void visibleListView() {

        chatAndTalkPullToRefreshListView.setVisibility(View.VISIBLE);
        chatAndTalkPullToRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
    }

    @Override
    @Background
    protected void requestGetListData() {

        // The adapter is created on the first load, wrapping chats; later loads reuse it.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(inflater, chats);
        }

        // A null Response, meaning the handler absorbed a failure, is passed on as null. addTalks
        // then adds nothing, but the like check and view refresh still run.
        Response response = chatAndTalkRestClient.getTalks(idol.getContentId(languageCode));

        addTalks(response != null ? response.getTalks() : null);
    }

    /**
     * The list the adapter reads grows on the UI thread; the like check then reads the grown list.
     */
    @UiThread
    void addTalks(List<? extends ChatAndMessage> talks) {

        if (talks != null)
            chatAdapter.getList().addAll(talks);
        requestCheckChatLikes();
    }

    @Override
    @UiThread
    protected void updateTalkAdapter() {

        // The adapter is attached only on the first refresh; later calls just notify it.
        if (chatAndTalkPullToRefreshListView.getRefreshableView().getAdapter() == null) {

            chatAndTalkPullToRefreshListView.setAdapter(chatAdapter);
        }

        chatAdapter.notifyDataSetChanged();

        chatAndTalkPullToRefreshListView.onRefreshComplete();

        // An empty chats list shows the end-of-content state in the footer; otherwise that state
        // is hidden.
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

    @Background
    void requestPostComment() {

        // Nothing is sent and no spinner appears when the input text is empty.
        if (!TextUtils.isEmpty(commentInputLimitedEditText.getText().toString())) {

            showSpinner();

            Chat.Post post = new Chat.Post();
            // The content id is built from the current languageCode, so a post goes to the
            // language currently shown.
            post.setContentId(idol.getContentId(languageCode) + "");
            post.setText(commentInputLimitedEditText.getText().toString());

            if (filePath != null)
                post.setPhoto(new FileSystemResource(filePath));

            // receiverId is attached only while the reply indicator is visible, so a reply target
            // that was hidden is not sent.
            if (!TextUtils.isEmpty(receiverId)) {

                if (commentReplyTextView.getVisibility() == View.VISIBLE) {
                    post.setReceiverId(receiverId);
                }
            }

            chatAndTalkRestClient.postTalk(QueryStringBuilder.buildMultiValueMap(post));

            dismissSpinner();
            
            // cleanUpdate resets the form and list on the UI thread, then starts a fresh
            // background fetch.
            cleanUpdate();

            afterPostComment();
        }
    }
    
    @UiThread
    void cleanUpdate() {
        hideCommentInputForm(true);
        commentExtraThumnailCancelImageView.performClick();

        chatAdapter.clear();
        centralRepository.clearNextRequestKeyMap();

        requestGetListData();
    }

    @Override
    protected void postComment() {

        requestPostComment();
    }

    @Background
    void requestDeleteComment(long commentId) {

        chatAndTalkRestClient.deleteTalk(commentId);

        // The list reloads after the delete even if the delete failed and the handler absorbed the
        // error.
        cleanUpdate();
    }

    @Override
    protected void deleteComment(long commentId) {

        requestDeleteComment(commentId);
    }

    @Override
    protected View getFooter() {

        return footerPaddingLinearLayout;
    }

    private int getDefaultLanguageCode() {
        Locale locale = Locale.getDefault();

        // Only exact locale matches count: Korea gives 0, Japan 1 and simplified Chinese 2. Every
        // other locale, including other Chinese ones, gives 0.
        if(Locale.KOREA.equals(locale)) return 0;
        else if(Locale.JAPAN.equals(locale)) return 1;
        else if(locale.equals(Locale.SIMPLIFIED_CHINESE)) return 2;
        else return 0;
    }

    @Override
    protected void reportComment(long commentId) {

        requestTalkReport(commentId);

    }

    @Background
    void requestTalkReport(long commentId) {
        chatAndTalkRestClient.postTalkReport(commentId);

        // The popup appears whether or not the report succeeded, because postTalkReport returns
        // nothing and failures go to the handler.
        showReportCompletePopup();

        GZLog.d("Report complete ID : %d", commentId);
    }

    @UiThread
    void showReportCompletePopup() {

        PhotopingUtil.showReportCompletePopup(getActivity());
    }

    @UiThread
    @Override
    protected void afterPostComment() {

        hideCommentInputForm(true);
    }

    List<Long> getChatIds() {

        List<Long> longs = new ArrayList<Long>();

        for (ChatAndMessage chat : chats) {

            // Each entry is cast to Chat to read its id, so every entry must be a Chat or the cast
            // throws.
            longs.add(((Chat) chat).getId());
        }

        return longs;
    }

    @Background
    void requestCheckChatLikes() {

        // When the user is logged out, the like check is skipped, but the view is still refreshed
        // below.
        if (centralRepository.isLoggedIn()) {

            String params = PhotopingUtil.generateLongArrayParam(getChatIds());

            Response response = chatAndTalkRestClient.checkTalkLikes(params);

            if (response != null) {

                if (response.getLikes() != null) {

                    // Likes are matched to chats by position, so the i-th Like updates chats[i].
                    // The reply must list likes in the order the ids were sent.
                    for (int index = 0; index < response.getLikes().size(); index++) {

                        Like like = response.getLikes().get(index);

                        Chat chat = (Chat) chats.get(index);

                        if (like.isLiked()) {

                            chat.setLiked(true);
                        } else {

                            chat.setLiked(false);
                        }

                        GZLog.d("chat like status : %s , chat targetid : %d", like.getStatus(), like.getTargetId());
                    }
                }
            }
        }

        // Runs whether or not the check happened, and ends the load chain on the UI thread.
        updateTalkAdapter();
    }

    /**
     * The comment-based like, unlike and user-list actions from the base class do nothing here;
     * talks use requestLikeChat and requestUnLikeChat instead.
     */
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
    @Background
    protected void requestLikeChat(Chat chat) {

        Response response = chatAndTalkRestClient.postTalkLike(chat.getId());

        if (response != null) {

            if (response.getLike() != null) {

                chat.setLiked(response.getLike().isLiked());
                // The count is raised locally by one rather than read back from the server; for
                // example, 4 becomes 5 once the reply contains a Like.
                chat.setLikeCount(chat.getLikeCount() + 1);

                GZLog.d("chat like status : %s , chat targetid : %d ", response.getLike().getStatus(),
                        response.getLike().getTargetId());
            }
        }
        updateTalkAdapter();
    }

    @Override
    @Background
    protected void requestUnLikeChat(Chat chat) {
        Response response = chatAndTalkRestClient.deleteTalkLike(chat.getId());

        if (response != null) {

            if (response.getLike() != null) {

                chat.setLiked(response.getLike().isLiked());

                // The guard keeps the count from going below zero: 0 stays 0, and 3 becomes 2.
                if (chat.getLikeCount() > 0) {
                    chat.setLikeCount(chat.getLikeCount() - 1);
                }
                GZLog.d("chat like status : %s , chat targetid : %d ", response.getLike().getStatus(),
                        response.getLike().getTargetId());
            }
        }

        updateTalkAdapter();
    }


}
