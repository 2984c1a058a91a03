/*
 * Shows the user's chat conversations as a pull-to-refresh list whose rows can be blocked,
 * unblocked, reported or deleted while edit mode is on. After injection, the REST client gets a
 * shared error handler. After the views exist, the navigation edit button, a list footer and the
 * first fetch are set up. Each fetch runs on a background thread, hands the received conversations
 * to the UI thread to append to chatLists, then rebinds the adapter and ends the refresh spinner
 * there. A block, unblock or delete call likewise runs in the background, then on the UI thread
 * flips edit mode, clears the adapter and fetches again; the adapter reads the shared editMode
 * flag to show or hide each row's edit panel.
 */
package kr.cysavik.photoping.android.module.chatnote;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Message;
import kr.cysavik.photoping.android.model.MessageList;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.util.TimeUtils;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_chat_list)
public class MessageListFragment extends BaseFragment
{

    /**
     * Injected REST client used for every server call here. Its error handler is attached in
     * afterInject before any request is made.
     */
    @RestService
    ChatAndMessageRestClient                   chatAndTalkRestClient;

    @ViewById
    PullToRefreshListView                      pullToRefreshListView;

    /**
     * Conversations shown by the adapter. It is created once in afterInject and only grown in
     * addChatLists, which runs on the UI thread.
     */
    List<MessageList>                          chatLists;

    ChatListAdapter                            chatListAdapter;

    View                                       footerView;

    /**
     * Starts false, so rows first appear without their edit panel. Only toggleEditMode changes it,
     * and getView reads it for every row.
     */
    boolean                                    editMode;

    /**
     * notifyDataSetChanged makes getView run again, so each row's edit panel picks up the new
     * editMode. Before the first list arrives there is no adapter; it is built with the new editMode.
     */
    View.OnClickListener                       editButtonOnClickListener       = new View.OnClickListener()
                                                                               {
                                                                                   @Override
                                                                                   public void onClick(View v)
                                                                                   {
                                                                                       toggleEditMode();

                                                                                       if (chatListAdapter != null)
                                                                                       {
                                                                                           chatListAdapter.notifyDataSetChanged();
                                                                                       }
                                                                                   }
                                                                               };

    @AfterInject
    void afterInject()
    {
        // Errors from any request on this client go to the shared handler built for the hosting
        // activity.
        chatAndTalkRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));

        // Keeps an existing list if afterInject runs again for the same instance.
        if (chatLists == null)
        {
            chatLists = new ArrayList<MessageList>();
        }
    }

    /**
     * Runs on the UI thread because it touches the adapter and the ListView. It is called after
     * each background fetch, whether or not the response was null.
     */
    @UiThread
    void refreshChatList()
    {
        // The adapter is built lazily on the first finished fetch, so before that the edit
        // listener and the refresh listener see null.
        if (chatListAdapter == null)
        {
            chatListAdapter = new ChatListAdapter(this, inflater, chatLists);
        }

        chatListAdapter.setList(chatLists);

        // Setting the adapter again on every refresh is harmless, because the same instance is
        // reused after the first call.
        pullToRefreshListView.setAdapter(chatListAdapter);

        chatListAdapter.notifyDataSetChanged();

        // Ends the pull-to-refresh spinner for both user pulls and programmatic fetches.
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * AndroidAnnotations calls this once the layout views are bound. The edit button state passed
     * in matches the current editMode, so a recreated view keeps the mode.
     */
    @AfterViews
    void init()
    {
        getRootFragmentActivity().editModeGlobalNavi(getString(R.string.navigation_title_chat_list),
                                                     editButtonOnClickListener,
                                                     editMode);
        // The footer is attached before the first fetch so it sits below whatever rows arrive.
        setFooterView();

        initData();

        requestGetChatList();

        // On a pull, any rows already shown are cleared before a new fetch starts.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (chatListAdapter != null)
                {
                    chatListAdapter.clear();
                }

                requestGetChatList();
            }
        });
    }

    /**
     * Has an effect only when the adapter already exists, for example when the views are rebuilt
     * for a fragment that has already loaded.
     */
    void initData()
    {
        if ((chatLists != null) && (chatListAdapter != null))
        {
            chatListAdapter.clear();
        }
    }

    void setFooterView()
    {
        footerView = getFooterView(inflater);

        // Adds the footer only if the ListView has none yet, so running init again does not stack
        // a second footer.
        if (pullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0)
        {
            pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        }

        showEndContent(footerView);
    }

    /**
     * Runs off the UI thread because the REST call blocks.
     */
    @Background
    void requestGetChatList()
    {
        Response resp = chatAndTalkRestClient.getChatList();

        // A null response adds nothing, but refreshChatList is still queued so the spinner stops.
        if (resp != null)
        {
            addChatLists(resp.getChatLists());
        }

        // Queued after addChatLists, so the append is handed to the UI thread before the adapter
        // is refreshed.
        refreshChatList();
    }

    /**
     * The list the adapter reads grows on the UI thread.
     */
    @UiThread
    void addChatLists(List<MessageList> newChatLists)
    {
        chatLists.addAll(newChatLists);
    }

    /**
     * Deletes the conversation with the given user, then reloads the list through afterEdited.
     */
    @Background
    void requestDeleteChat(long targetUserId)
    {
        chatAndTalkRestClient.deleteChats(targetUserId);

        afterEdited();
    }

    @Background
    void requestBlockChat(long targetUserId)
    {
        chatAndTalkRestClient.postBlockChat(targetUserId);

        afterEdited();
    }

    @Background
    void requestDeleteBlockChat(final long targetUserId)
    {
        chatAndTalkRestClient.deleteBlockChat(targetUserId);

        afterEdited();
    }

    /**
     * Shared tail of the delete, block and unblock actions. Those buttons are only visible in edit
     * mode, so the toggle here normally switches it back off before the list is reloaded.
     */
    @UiThread
    void afterEdited()
    {
        toggleEditMode();

        // Reads chatListAdapter without a null check, which relies on a row having been shown and
        // so on the adapter existing.
        chatListAdapter.clear();

        requestGetChatList();
    }

    /**
     * Passes the old value before flipping it. From false, it calls setEnableEditButton(false) and
     * editMode becomes true. A second tap passes true and leaves false.
     */
    final void toggleEditMode()
    {
        getRootFragmentActivity().setEnableEditButton(editMode);

        editMode = !editMode;
    }

    /**
     * Binds each MessageList to a chat cell. It also wires that row's block, report, delete and
     * open actions to the fragment's request methods.
     */
    class ChatListAdapter extends GenericBaseAdapter<MessageList>
    {
        /**
         * The fragment argument is not kept. The inner class already reaches the fragment's
         * members directly.
         */
        public ChatListAdapter(MessageListFragment mcfragment, LayoutInflater inflater, List datas)
        {
            super(inflater, datas);
        }

        /**
         * Returns no adapter footer, because the fragment adds its own footer view to the ListView
         * in setFooterView.
         */
        @Override
        protected View getFooterView()
        {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Inflates a new cell only when no recycled view is given, and caches its child views
            // in a ViewHolder stored as the view's tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.view_chat_list_cell, parent, false);
                holder = new ViewHolder(this);

                holder.chatListProfileOptimalResolutionImageView = (OptimalResolutionImageView) convertView.findViewById(R.id.chatListProfileOptimalResolutionImageView);
                holder.chatListBlockImageView = (ImageView) convertView.findViewById(R.id.chatListBlockImageView);
                holder.chatListNickNameTextView = (TextView) convertView.findViewById(R.id.chatListNickNameTextView);
                holder.chatListContentTextView = (TextView) convertView.findViewById(R.id.chatListContentTextView);
                holder.chatListDateTextView = (TextView) convertView.findViewById(R.id.chatListDateTextView);
                holder.chatListCountTextView = (TextView) convertView.findViewById(R.id.chatListCountTextView);

                holder.chatListEditModeRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.chatListEditModeRelativeLayout);
                holder.chatListBlockLinearLayout = (LinearLayout) convertView.findViewById(R.id.chatListBlockLinearLayout);
                holder.chatListReportLinearLayout = (LinearLayout) convertView.findViewById(R.id.chatListReportLinearLayout);
                holder.chatListDeleteLinearLayout = (LinearLayout) convertView.findViewById(R.id.chatListDeleteLinearLayout);
                holder.messageListBlockButtonTitle = (TextView) convertView.findViewById(R.id.messageListBlockButtonTitle);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The item and user are captured by the listeners below. Listeners are set again on
            // every call so a recycled row never acts on the conversation it showed before.
            final MessageList item = getItem(position);

            final User targetUser = item.getTargetUser();

            final Message lastChat = item.getLastChat();

            holder.chatListBlockLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The same button unblocks a blocked conversation and blocks an unblocked one.
                    // Each path asks for confirmation in a dialog first.
                    if (item.isBlocked())
                    {
                        PhotopingUtil.showDialogPopup(R.string.blocked_user_ok_message, getActivity(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                requestDeleteBlockChat(targetUser.getId());
                            }
                        });
                    }
                    else
                    {
                        PhotopingUtil.showDialogPopup(R.string.blocked_user_message, getActivity(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                requestBlockChat(targetUser.getId());
                            }
                        });
                    }

                }
            });

            holder.chatListReportLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reporting needs a logged-in user. Otherwise the login popup opens and no
                    // report is sent.
                    if (centralRepository.isLoggedIn())
                    {
                        showReportPopup(targetUser.getId());
                    }
                    else
                    {
                        LoginPopupActivity_.intent(getActivity()).start();
                    }
                }
            });

            holder.chatListDeleteLinearLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PhotopingUtil.showDialogPopup(R.string.chat_delete_popup_message, getActivity(), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            requestDeleteChat(targetUser.getId());
                        }
                    });
                }
            });

            // Falls back to the bundled default image when the user has no photo, so a recycled
            // row never keeps another user's picture.
            if (item.getTargetUser().getPhoto() != null)
            {
                holder.chatListProfileOptimalResolutionImageView.display(targetUser.getPhoto(), 100, 100);
            }
            else
            {
                holder.chatListProfileOptimalResolutionImageView.setImageResource(R.drawable.defaul_profile_image);
            }

            if (item.isBlocked())
            {
                holder.chatListBlockImageView.setImageResource(R.drawable.chat_list_blocked_image);
                holder.messageListBlockButtonTitle.setText(getString(R.string.button_name_unblock));
            }
            else
            {
                // Resource 0 clears the blocked marker left over from a recycled blocked row.
                holder.chatListBlockImageView.setImageResource(0);
                holder.messageListBlockButtonTitle.setText(getString(R.string.button_name_block));
            }

            holder.chatListNickNameTextView.setText(targetUser.getNickname());

            holder.chatListContentTextView.setText(lastChat.getText());
            // Shows a 12-hour time for a message sent today, the yesterday format for one sent the
            // day before, and a month-day date otherwise. The date view is hidden whenever
            // formatting returns null.
            TimeUtils timeUtils = TimeUtils.getInstance();

            if (timeUtils.isToday(lastChat.getSentTime()))
            {
                String time = timeUtils.getFormatted(getString(R.string.time_format_hour_12),
                                                     lastChat.getSentTime());
                if (time != null)
                {
                    holder.chatListDateTextView.setText(time);
                    holder.chatListDateTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.chatListDateTextView.setVisibility(View.GONE);
                }
            }
            else if (timeUtils.isYesterday(lastChat.getSentTime()))
            {
                String date = timeUtils.getFormatted(getString(R.string.yesterday),
                                                     lastChat.getSentTime());
                if (date != null)
                {
                    holder.chatListDateTextView.setText(date);
                    holder.chatListDateTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.chatListDateTextView.setVisibility(View.GONE);
                }
            }
            else
            {
                String date = timeUtils.getFormatted(getString(R.string.date_format_mm_dd),
                                                     lastChat.getSentTime());
                if (date != null)
                {
                    holder.chatListDateTextView.setText(date);
                    holder.chatListDateTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.chatListDateTextView.setVisibility(View.GONE);
                }
            }

            // Hides the unread badge when there are no new messages. Otherwise it shows the count,
            // for example 3 becomes the text "3".
            if (item.getNewChatCount() == 0)
            {
                holder.chatListCountTextView.setVisibility(View.GONE);
            }
            else
            {
                holder.chatListCountTextView.setVisibility(View.VISIBLE);
                holder.chatListCountTextView.setText(item.getNewChatCount() + "");
            }

            // Opening a conversation sets its unread count to 0 locally, so the badge is gone when
            // the row is next bound. It then pushes a MessageFragment for that user onto the
            // current stack.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    item.setNewChatCount(0);

                    getFragmentStackManager().linkToCurrentStack(MessageFragment_.builder().userId(targetUser.getId()).otherUser(targetUser).build());
                }
            });

            // Shows or hides this row's edit panel to match the fragment's editMode on every bind.
            if (editMode)
            {
                holder.chatListEditModeRelativeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.chatListEditModeRelativeLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Caches the child views of one chat cell so getView can skip repeated findViewById calls on
     * recycled rows.
     */
    static class ViewHolder
    {

        final ChatListAdapter            adapter;

        RelativeLayout                   chatListEditModeRelativeLayout;

        LinearLayout                     chatListBlockLinearLayout;

        LinearLayout                     chatListReportLinearLayout;

        LinearLayout                     chatListDeleteLinearLayout;

        TextView                         messageListBlockButtonTitle;

        OptimalResolutionImageView       chatListProfileOptimalResolutionImageView;

        ImageView                        chatListBlockImageView;

        TextView                         chatListNickNameTextView;

        TextView                         chatListContentTextView;

        TextView                         chatListDateTextView;

        TextView                         chatListCountTextView;

        public ViewHolder(ChatListAdapter chatListAdapter)
        {
            adapter = chatListAdapter;
        }
    }

    /**
     * Sends the report in the background, then queues the confirmation popup on the UI thread.
     */
    @Background
    void requestPostUserReport(long userId)
    {
        chatAndTalkRestClient.postUserReport(userId);
        showReportCompletePopup();
        GZLog.d("Report complete ID : %d", userId);
    }

    /**
     * Asks the user to confirm before reporting. Only the dialog's confirm callback starts the
     * background request.
     */
    @UiThread
    void showReportPopup(final long userId)
    {
        PhotopingUtil.showErrorPopup(getString(R.string.photo_report_message), getString(R.string.report), getActivity(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface popupDialog, int which)
            {
                requestPostUserReport(userId);
            }
        });
    }
    
    /**
     * Marked for the UI thread because it is called from the background report request and opens a
     * popup.
     */
    @UiThread
    void showReportCompletePopup()
    {
        PhotopingUtil.showReportCompletePopup(getActivity());
    }
}
