/*
 * Wires MessageFragment at runtime. In onCreate it reads userId and otherUser from the arguments,
 * creates the REST clients and repository, runs afterInject, and registers for view notification;
 * after onViewCreated it runs baseFragmentAfterViews and then init. UI-thread methods are
 * overridden to post the parent body to a main-looper Handler, and background methods to submit it
 * to BackgroundExecutor. A call from either thread therefore returns at once, and the work runs
 * later on the intended thread. FragmentBuilder_ collects arguments into a Bundle and returns a
 * new instance carrying them, which is how the argument fields get their values.
 */
package kr.cysavik.photoping.android.module.chatnote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.ChatAndMessage;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageFragment_
        extends MessageFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ when writing and injectFragmentArguments_ when
     * reading; changing one side alone drops the argument.
     */
    public static final String OTHER_USER_ARG = "otherUser";
    public static final String USER_ID_ARG = "userId";
    /**
     * The view returned from onCreateView; findViewById searches only inside it.
     */
    private View contentView_;
    /**
     * Per-instance notifier, so view notifications reach only this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work always runs on the UI thread, queued behind the
     * current message even when the caller is already there.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the duration of init_, so registerOnViewChangedListener
        // attaches to this instance's notifier; the previous one is restored afterwards so other
        // fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments, clients and the chats list are ready before
        // any base-class setup.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run, or while its result is missing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view; the layout is inflated here only if the parent returned null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_base_chat_and_note_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        chatAndTalkRestClient = new ChatAndMessageRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // Must follow the client creation above, because afterInject sets the error handler on
        // chatAndTalkRestClient.
        afterInject();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessageFragment_.FragmentBuilder_ builder() {
        return new MessageFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves the field at its default: 0 for userId, null for
        // otherUser.
        if (args != null) {
            if (args.containsKey(USER_ID_ARG)) {
                userId = args.getLong(USER_ID_ARG);
            }
            if (args.containsKey(OTHER_USER_ARG)) {
                otherUser = args.getParcelable(OTHER_USER_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Base setup runs before init, which attaches the pull-to-refresh listener.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        // Posting to handler_ defers the parent body to the UI thread; the other UI-thread
        // overrides below follow the same pattern.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.executeListener(listener);
                    }
                }
        );
    }

    @Override
    public void showPostCommentCompletePopup() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showPostCommentCompletePopup();
                    }
                }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
                    }
                }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.dismissSpinner();
                    }
                }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showYoutubePostSelect(mode, informationMessage);
                    }
                }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showSpinner();
                    }
                }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showEmailVerifyPopup();
                    }
                }
        );
    }

    @Override
    public void showCommentInputFormAndKeyboard() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showCommentInputFormAndKeyboard();
                    }
                }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.showPostSelect(mode, informationMessage);
                    }
                }
        );
    }

    @Override
    public void updateTalkAdapter() {
        // requestGetListData calls addChats and then this method from a background thread, and
        // both are posted to the same handler in that order, so the rows are added before the
        // adapter is notified.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.updateTalkAdapter();
                    }
                }
        );
    }

    @Override
    public void addChats(final List<? extends ChatAndMessage> newChats) {
        // The list reference is captured and added only when the post runs on the UI thread.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.addChats(newChats);
                    }
                }
        );
    }

    @Override
    public void afterPostComment() {
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.afterPostComment();
                    }
                }
        );
    }

    @Override
    public void cleanUpdate() {
        // In requestPostMessage this is queued after dismissSpinner and before afterPostComment,
        // so the three run on the UI thread in that order.
        handler_.post(
                new Runnable() {
                    @Override
                    public void run() {
                        MessageFragment_.super.cleanUpdate();
                    }
                }
        );
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // Any Throwable from the parent body goes to the thread's default uncaught exception
        // handler instead of being lost inside the executor.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            MessageFragment_.super.requestCheckEmailVerified(listener);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                }
        );
    }

    @Override
    public void requestGetListData() {
        // Lets the pull-to-refresh listener and cleanUpdate, both on the UI thread, start a load
        // without blocking.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            MessageFragment_.super.requestGetListData();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                }
        );
    }

    @Override
    public void requestPostMessage() {
        // The network post runs here off the UI thread; the spinner and reload calls it makes are
        // posted back to the UI thread.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            MessageFragment_.super.requestPostMessage();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                }
        );
    }

    /**
     * Fluent builder; each setter writes one argument into the Bundle, and build attaches it.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Declared to return MessageFragment but always creates this subclass, so the wiring above
         * applies.
         */
        public MessageFragment build() {
            MessageFragment_ fragment_ = new MessageFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public MessageFragment_.FragmentBuilder_ userId(long userId) {
            args_.putLong(USER_ID_ARG, userId);
            return this;
        }

        public MessageFragment_.FragmentBuilder_ otherUser(User otherUser) {
            args_.putParcelable(OTHER_USER_ARG, otherUser);
            return this;
        }

    }

}
