/*
 * Extends MessageListFragment to wire in its dependencies, view lookup and threading. During
 * onCreate it briefly installs its own OnViewChangedNotifier, so the listener registration in
 * init_ lands on this instance. When onViewCreated fires, that notifier calls onViewChanged, which
 * binds the pull-to-refresh list and then runs the base setup. Methods that touch the UI are
 * reposted to the main looper through handler_. The request methods run the base network calls on
 * BackgroundExecutor and hand any throwable to the default uncaught handler. FragmentBuilder_
 * creates instances with an empty arguments Bundle.
 */
package kr.cysavik.photoping.android.module.chatnote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.MessageList;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListFragment_
    extends MessageListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; listeners registered while it is the current notifier, during
     * onCreate, are notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whichever thread
     * calls the wrapper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root view kept from onCreateView; findViewById resolves ids only inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs between the swap and the restore, so its registration goes to this fragment's
        // notifier and not to whichever was current. It also runs before super.onCreate, so the
        // injected fields are already set when the base onCreate uses them. Restoring afterwards
        // keeps later registrations elsewhere from being captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, or if no view was produced, lookups return null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fixed layout resource is inflated only when the superclass supplies no view of its
        // own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903188, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Depends on getActivity() being non-null, which holds because onCreate runs after the
        // fragment is attached.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        chatAndTalkRestClient = new ChatAndMessageRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // Called last, so afterInject can rely on the inflater, both REST clients and the
        // repository being assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated has finished, which triggers onViewChanged through
        // the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessageListFragment_ .FragmentBuilder_ builder() {
        return new MessageListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound first because baseFragmentAfterViews and init run after it, in that order, and can
        // use the list.
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.ptrl_more_menu_message_list));
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int whatSnsType, final String postIdentifier, final long userIdentifier) {
        // Posting defers the call even when already on the main thread, so the dialog opens after
        // the current message finishes and this method returns at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showYoutubePostSelect(whatSnsType, postIdentifier, userIdentifier);
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int whatSnsType, final String postIdentifier) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showYoutubePostSelect(whatSnsType, postIdentifier);
            }

        }
        );
    }

    /**
     * The runnable holds the same list reference, so changes the caller makes before it runs are
     * seen by the superclass.
     */
    @Override
    public void addChatLists(final List<MessageList> newChatLists) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.addChatLists(newChatLists);
            }

        }
        );
    }

    @Override
    public void executeListener(final ExecuteListener what) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.executeListener(what);
            }

        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void showPostSelect(final int snsType, final String shop_url) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showPostSelect(snsType, shop_url);
            }

        }
        );
    }

    @Override
    public void afterEdited() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.afterEdited();
            }

        }
        );
    }

    @Override
    public void showReportCompletePopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showReportCompletePopup();
            }

        }
        );
    }

    @Override
    public void refreshChatList() {
        // A refresh requested from a background task is moved to the UI thread here; two quick
        // calls queue two separate refreshes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.refreshChatList();
            }

        }
        );
    }

    @Override
    public void showReportPopup(final long userId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageListFragment_.super.showReportPopup(userId);
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener callBack) {
        // The base method runs on a BackgroundExecutor thread, so it must not touch views
        // directly; the posted wrappers above are the route back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestCheckEmailVerified(callBack);
                } catch (Throwable e) {
                    // Rather than letting the executor drop it, the throwable is passed to the
                    // process-wide default handler with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestBlockChat(final long targetUserId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestBlockChat(targetUserId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestGetChatList() {
        // Each call queues its own task; nothing here merges overlapping requests for the chat
        // list.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestGetChatList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestDeleteChat(final long targetUserId) {
        // targetUserId is captured as final so the task sees the value passed at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestDeleteChat(targetUserId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestPostUserReport(final long targetUserId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestPostUserReport(targetUserId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestDeleteBlockChat(final long targetUserId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageListFragment_.super.requestDeleteBlockChat(targetUserId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects fragment arguments in a Bundle and hands them to the instance it builds; no setters
     * are defined, so the Bundle stays empty.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MessageListFragment build() {
            MessageListFragment_ fragment_ = new MessageListFragment_();
            // Arguments are attached before the fragment is returned, and so before it is added to
            // any activity, as Android requires.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
