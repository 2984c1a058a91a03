/*
 * Subclasses IdolSocialFragment to fill in its dependencies, its fragment argument and its
 * threading. During onCreate it reads the social argument, creates the REST clients and fetches
 * the repository and download instances before the base onCreate runs. Once the view exists, a
 * notifier calls back into onViewChanged, which runs the base view setup and then init. The
 * overrides below move work between threads: UI methods are posted to the main looper and request
 * methods run on the BackgroundExecutor, each delegating to the superclass body. Instances are
 * built through FragmentBuilder_, which stores the social object in the arguments bundle.
 */
package kr.cysavik.photoping.android.module.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.io.SimpleDownload_;
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can pass this fragment to listeners, and
 * OnViewChangedListener so it receives the view-created callback it registers for in init_.
 */
public final class IdolSocialFragment_
        extends IdolSocialFragment
        implements HasViews,
        OnViewChangedListener {
    /**
     * Bundle key shared by FragmentBuilder_.social, which writes it, and injectFragmentArguments_,
     * which reads it back.
     */
    public static final String SOCIAL_ARG = "social";
    /**
     * Per-instance notifier; it collects listeners only while it is installed as the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it stays null until that runs, so findViewById returns null
     * before then.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration inside init_ goes to
        // onViewChangedNotifier_ rather than to whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that fields such as social and the clients are already set
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that registrations made later elsewhere do not land on
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers a view supplied by the superclass and inflates the fixed layout id only when
        // that returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903148, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first, so afterInject and everything after it can rely on social.
        injectFragmentArguments_();
        // Takes the inflater from the hosting activity, which is already attached during onCreate,
        // so getActivity is available here.
        inflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        socialRestClient = new SocialRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        simpleDownload = SimpleDownload_.getInstance_(getActivity());
        // Called only after every injected field below has been assigned, so afterInject can use
        // all of them.
        afterInject();
        // Registers with the notifier installed in onCreate, so onViewChanged fires when
        // onViewCreated calls notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the base onViewCreated finishes, which means onViewChanged sees a
        // fully set-up view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building instances; set arguments with social(...) and then call build().
     */
    public static IdolSocialFragment_ .FragmentBuilder_ builder() {
        return new IdolSocialFragment_ .FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // When the key is present, its value is assigned even if it is null; for example, a
            // builder given social(null) leaves social null. When the key is absent, social keeps
            // its current value.
            if (args.containsKey(SOCIAL_ARG)) {
                social = args.getParcelable(SOCIAL_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only two request codes get extra handling, and each one is forwarded after the base
        // handler has run; any other code is left to super alone.
        switch (requestCode) {
            case 1014:
                mediaShareResult();
                break;

            case 1010:
                mediaDetailResult(resultCode);
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Base view setup runs first, so init can depend on whatever the base class prepared.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int requestCode, final String fileName) {
        // Posts the call even when already on the main thread, so it runs after the current
        // main-thread work and this method returns before the dialog appears.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showYoutubePostSelect(requestCode, fileName);
            }
        });
    }

    @Override
    public void showPostSelect(final int requestCode, final String fileName) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showPostSelect(requestCode, fileName);
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        // The listener runs on the main thread; this is the same posting pattern as the other UI
        // methods.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int requestCode, final String fileName, final long tagId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showYoutubePostSelect(requestCode, fileName, tagId);
            }
        });
    }

    @Override
    public void showPostCommentCompletePopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showPostCommentCompletePopup();
            }
        });
    }

    @Override
    public void showCommentInputFormAndKeyboard() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showCommentInputFormAndKeyboard();
            }
        });
    }

    @Override
    public void dismissSpinner() {
        // Spinner show and hide are both posted to the same handler, so they run in the order they
        // were called.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void clear() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.clear();
            }
        });
    }

    @Override
    public void refreshCommentCount() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.refreshCommentCount();
            }
        });
    }

    @Override
    public void afterPostComment() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.afterPostComment();
            }
        });
    }

    @Override
    public void processCommentsPage(final Response response, final int generation) {
        // Response and generation are captured as final values, so the page is processed later on
        // the UI thread with the values passed at call time.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.processCommentsPage(response, generation);
            }
        });
    }

    @Override
    public void processResponse(final Response response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.processResponse(response);
            }
        });
    }

    @Override
    public void hideCommentInputForm(final boolean slow) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.hideCommentInputForm(slow);
            }
        });
    }

    @Override
    public void showReportCompletePopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.showReportCompletePopup();
            }
        });
    }

    @Override
    public void updateTalkAdapter() {
        // Adapter updates are posted, so a background request can call this method directly
        // without touching views off the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.updateTalkAdapter();
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolSocialFragment_.super.refreshComplete();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // Runs the base request on the BackgroundExecutor with an empty id, zero delay and an
        // empty serial; the caller returns at once and gets no result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Anything thrown in the background is passed to the thread's default
                    // uncaught-exception handler, so failures go there instead of back to the
                    // caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestDeleteComment(final long commentId) {
        // Same background pattern, with the comment id captured for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestDeleteComment(commentId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetListData() {
        // List loading runs off the main thread; its results reach the UI through the posted
        // methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestGetListData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPostComment() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestPostComment();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestLikeComment(final Comment comment) {
        // The Comment is captured by reference, so changes made to it before the task runs are
        // what the base method sees.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestLikeComment(comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPostSocialCommentReport(final long socialId, final long commentId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestPostSocialCommentReport(socialId, commentId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestCheckCommentLikes() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestCheckCommentLikes();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestUnLikeComment(final Comment comment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestUnLikeComment(comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestCheckComment() {
        // Unlike the other tasks, this one carries an id, the string requestCheckComment, which
        // makes it identifiable within the BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestCheckComment", 0, "") {

            @Override
            public void execute() {
                try {
                    IdolSocialFragment_.super.requestCheckComment();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in one bundle and hands it to each fragment created by build().
     */
    public static class FragmentBuilder_ {
        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        public IdolSocialFragment build() {
            // Returns the subclass instance typed as the base class, so callers get the threading
            // and injection above without naming this class.
            IdolSocialFragment_ fragment_ = new IdolSocialFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public IdolSocialFragment_ .FragmentBuilder_ social(Social social) {
            // Stored under SOCIAL_ARG so that injectFragmentArguments_ reads it back in onCreate.
            args_.putParcelable(SOCIAL_ARG, social);
            return this;
        }
    }
}
