/*
 * Extends ProfileFragment to wire it up. onCreate reads the userId argument, creates the account,
 * intro and profile REST clients, looks up the inflater and repository and calls afterInject, all
 * before the parent's onCreate. onCreateView keeps the root view so findViewById can search it,
 * and onViewCreated notifies onViewChangedNotifier_, whose callback binds the grid and runs the
 * parent's after-views hook and init(). UI methods are posted to the main looper and request
 * methods run on BackgroundExecutor, so either kind may be called from any thread. Activity
 * results are routed to the parent's handlers by request code.
 */
package kr.cysavik.photoping.android.module.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.intro.IntroRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the userId argument, injects the clients and the repository, binds the grid,
 * dispatches the activity results by request code and sends the annotated methods to their threads.
 */
public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key written by FragmentBuilder_ and read by injectFragmentArguments_; both must match.
     */
    public final static String USER_ID_ARG = "userId";
    /**
     * Root view from onCreateView; null before that, and findViewById then returns null rather
     * than failing.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ and super.onCreate run, so the registration in
        // init_ attaches to it; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; fragment_profile is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because a fragment is attached before its onCreate runs.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        accountRestClient = new AccountRestClient_();
        introRestClient = new IntroRestClient_();
        profileRestClient = new ProfileRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // afterInject runs last, once the argument and every injected field are set, and still
        // before super.onCreate.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the parent's onViewCreated, when contentView_ is already set, so the grid
        // lookup in onViewChanged finds its view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pullToRefreshStaggeredGridView));
        // The grid is bound before the base after-views hook and init(), which may use it.
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(USER_ID_ARG)) {
                // Set only when the argument exists; otherwise the parent's field keeps its
                // default.
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first; then at most one handler runs for a listed code, and
        // any other code does nothing here. Only some handlers receive resultCode or data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1008 :
                ProfileFragment_.this.favoriteCheckResult();
                break;
            case  100 :
                ProfileFragment_.this.albumResult(data);
                break;
            case  101 :
                ProfileFragment_.this.cameraResult(resultCode, data);
                break;
            case  4 :
                ProfileFragment_.this.cropResult(data);
                break;
            case  1011 :
                ProfileFragment_.this.editProfileResult(resultCode, data);
                break;
        }
    }

    @Override
    public void initAdapter() {
        // Posted even from the main thread, so the parent's method runs after the current message
        // rather than at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.initAdapter();
            }

        }
        );
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.updateView();
            }

        }
        );
    }

    @Override
    public void refresh() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.refresh();
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage, final long groupId) {
        // Parameters are final so the runnable can capture them for the later call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showYoutubePostSelect(mode, postInformationMessage, groupId);
            }

        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showYoutubePostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showPostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.executeListener(listener);
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void requestUpdateCoverPhoto() {
        // Queues the parent's request on BackgroundExecutor with zero delay, so it runs off the
        // calling thread and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.requestUpdateCoverPhoto();
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler instead of
                    // being swallowed, so a failure on the worker thread is still reported.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestGetUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.requestGetUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestUpdateCheck() {
        // This task carries the id requestUpdateCheck, so it can be cancelled through
        // BackgroundExecutor by that id, unlike the tasks with an empty id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestUpdateCheck", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.requestUpdateCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The listener is captured and passed on; the parent's method runs on the
                    // worker thread, so any UI work it does must go through the posted methods
                    // above.
                    ProfileFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for ProfileFragment_. Obtain it through ProfileFragment_.builder().
     */
    public static class FragmentBuilder_ {

        /**
         * Arguments collect here until build() attaches them to the new fragment.
         */
        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        /**
         * Returns the subclass, typed as its parent, so the injection above takes effect; the
         * arguments are set before the fragment is attached, which setArguments requires.
         */
        public ProfileFragment build() {
            ProfileFragment_ profileFragment_ = new ProfileFragment_();
            profileFragment_.setArguments(args_);
            return profileFragment_;
        }

        public FragmentBuilder_ userId(long userId) {
            // Read back by injectFragmentArguments_ with getLong under the same key.
            args_.putLong(ProfileFragment_.USER_ID_ARG, userId);
            return this;
        }

    }
}
