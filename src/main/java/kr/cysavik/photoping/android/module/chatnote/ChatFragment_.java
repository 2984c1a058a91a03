/*
 * Wires up ChatFragment and decides which thread each of its actions runs on. onCreate swaps in
 * this fragment's view-change notifier. init_ then reads the arguments, creates the REST clients
 * and the repository, calls afterInject and registers for view callbacks before the parent's
 * onCreate runs. Once the view exists, onViewCreated fires onViewChanged, which runs
 * baseFragmentAfterViews and then init. UI methods are re-posted to the main looper, request
 * methods run on BackgroundExecutor, and FragmentBuilder_ packs contentId and idol into the
 * arguments under the keys injectFragmentArguments_ reads back.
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
import kr.cysavik.photoping.android.model.Chat;
import kr.cysavik.photoping.android.model.ChatAndMessage;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These key values match the literal strings used in injectFragmentArguments_ and
     * FragmentBuilder_, so a change to one must be made in all three places or the arguments stop
     * arriving.
     */
    public final static String IDOL_ARG = "idol";
    public final static String CONTENT_ID_ARG = "contentId";
    /**
     * Holds the view that onCreateView returned; it stays null until then, which is why
     * findViewById checks it.
     */
    private View contentView_;
    /**
     * This fragment's own notifier: init_ registers the fragment on it while it is the current
     * one, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that the registration inside init_
        // lands on it. The previous notifier is put back afterwards, so the swap only lasts for
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments, clients and repository are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, this returns null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout with this resource id is inflated only when the
        // parent returns null. attachToRoot is false because the framework attaches the returned
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903148, container, false);
        }
        return contentView_;
    }

    /**
     * The order matters: arguments are read first and collaborators created next, so afterInject
     * sees every field set. getActivity is used here, so the fragment must already be attached,
     * which holds during onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        chatAndTalkRestClient = new ChatAndMessageRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier after the parent's onViewCreated, which calls onViewChanged on this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments bundle, or a missing key, the field keeps its previous value.
        // contentId is read as a Serializable cast to Long, matching how the builder stores it,
        // and may come back null.
        if (args!= null) {
            if (args.containsKey("contentId")) {
                contentId = ((Long) args.getSerializable("contentId"));
            }
            if (args.containsKey("idol")) {
                idol = ((Idol) args.getParcelable("idol"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Base-class view setup runs first so that init can rely on it.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        // The call is always posted, even from the main thread, so it runs after the current
        // message. Several posts run in the order they were made.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showPostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        });
    }

    /**
     * Showing and dismissing the spinner go through the same main-thread queue, so a show posted
     * before a dismiss is processed first.
     */
    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showCommentInputFormAndKeyboard() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showCommentInputFormAndKeyboard();
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void cleanUpdate() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.cleanUpdate();
            }
        });
    }

    @Override
    public void afterPostComment() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.afterPostComment();
            }
        });
    }

    @Override
    public void showPostCommentCompletePopup() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showPostCommentCompletePopup();
            }
        });
    }

    @Override
    public void addTalks(final List<? extends ChatAndMessage> talks) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.addTalks(talks);
            }
        });
    }

    @Override
    public void updateTalkAdapter() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.updateTalkAdapter();
            }
        });
    }

    @Override
    public void showReportCompletePopup() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.showReportCompletePopup();
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener executeListener) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ChatFragment_.super.executeListener(executeListener);
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener executeListener) {
        // The parent's request runs on a BackgroundExecutor thread and this method returns at
        // once. Any Throwable is passed to the default uncaught-exception handler together with
        // the worker thread, so the failure is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestCheckEmailVerified(executeListener);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestGetListData() {
        // Runs the list fetch off the main thread. Its results presumably come back through the
        // posted UI methods, such as addTalks and updateTalkAdapter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestGetListData();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestDeleteComment(final long talkId) {
        // talkId is a primitive copied into the task, so later changes by the caller cannot affect
        // which comment is deleted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestDeleteComment(talkId);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestTalkReport(final long talkId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestTalkReport(talkId);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestUnLikeChat(final Chat chat) {
        // Like and unlike are separate background tasks. The executor is given the same empty
        // serial for each of them, so this code does not show whether two quick taps run in order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestUnLikeChat(chat);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestLikeChat(final Chat chat) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestLikeChat(chat);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestCheckChatLikes() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestCheckChatLikes();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public void requestPostComment() {
        // Posting a comment runs in the background, while follow-up UI steps such as
        // afterPostComment are posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.requestPostComment();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Collects the arguments in one Bundle that build attaches to a new ChatFragment_. Calling
     * build twice gives two fragments that share the same Bundle object.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the parent type, but the object is always a ChatFragment_, so the argument
         * injection and thread routing above apply to it.
         */
        public ChatFragment build() {
            ChatFragment_ fragment_ = new ChatFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Stored as a Serializable under "contentId"; passing null stores null, which is read back
         * as a null contentId.
         */
        public FragmentBuilder_ contentId(Long contentId) {
            args_.putSerializable("contentId", contentId);
            return this;
        }

        /**
         * Stored as a Parcelable under "idol", which matches the getParcelable read in
         * injectFragmentArguments_.
         */
        public FragmentBuilder_ idol(Idol idol) {
            args_.putParcelable("idol", idol);
            return this;
        }

    }
}
