/*
 * Builds a fragment that lists follow users by extending FollowListFragment with field injection,
 * argument reading, view binding and thread routing, using AndroidAnnotations helpers. onCreate
 * swaps in this instance's notifier while init_ reads the arguments, creates the REST clients and
 * repository, and calls afterInject. Once the view exists, onViewCreated fires onViewChanged,
 * which binds the pull-to-refresh grid and then runs baseFragmentAfterViews and init. UI-updating
 * overrides are posted to the main looper, and request overrides run their superclass versions on
 * BackgroundExecutor. FragmentBuilder_ packs follower and userId into the arguments Bundle that
 * injectFragmentArguments_ later reads back.
 */
package kr.cysavik.photoping.android.module.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.FollowUser;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FollowListFragment_ extends FollowListFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_, so both sides must use
     * these constants for a value to round-trip.
     */
    public final static String FOLLOWER_ARG = "follower";
    public final static String USER_ID_ARG = "userId";
    /**
     * Root view returned from onCreateView; it stays null until then, and findViewById depends on
     * it.
     */
    private View contentView_;
    /**
     * Collects listeners registered during init_ and notifies them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so each posted Runnable runs later on the UI thread; even a call
     * made on the UI thread is queued rather than run at once.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside init_ land on this fragment's notifier; restoring
        // the previous one afterwards keeps other components' registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected fields and arguments are already set when the
        // base class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's root view and returns null for any id before onCreateView
        // has run.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; otherwise the layout is inflated with
        // attachToRoot false because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_follow_list, container, false);
        }
        return contentView_;
    }

    /**
     * Order matters: the listener registration and arguments come first, and afterInject runs last
     * so it sees every injected field; getActivity() must be non-null here, which holds because
     * this runs from onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        profileRestClient = new ProfileRestClient_();
        // The repository comes from getInstance_ with the activity as context, while the two REST
        // clients are freshly constructed for each fragment.
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated runs first, then the notifier calls onViewChanged with this fragment
        // as the HasViews source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookup goes through the overridden findViewById, so it yields null if the layout
        // lacks this id. Base setup in baseFragmentAfterViews then precedes this fragment's init.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pull_to_refresh_follow));
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        // A missing Bundle or key leaves the field unchanged; for example,
        // builder().userId(5).build() sets userId to 5 and leaves follower at its initial value.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(FOLLOWER_ARG)) {
                follower = args_.getBoolean(FOLLOWER_ARG);
            }
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getLong(USER_ID_ARG);
            }
        }
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        // The parameters are final so the Runnable can capture them; the superclass method runs on
        // the main thread after the current message finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.showPostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        // Like the other UI overrides, this returns immediately, so a caller cannot assume the
        // spinner is gone when the call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The listener is passed through unchanged and invoked by the superclass on the
                // main thread.
                FollowListFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.refreshComplete();
            }
        });
    }

    @Override
    public void changeFollowedImage(final ImageButton followButton) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.changeFollowedImage(followButton);
            }
        });
    }

    @Override
    public void updateList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.updateList();
            }
        });
    }

    @Override
    public void addFollowUsers(final List<FollowUser> followUserList) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The list reference is captured, not copied, so changes the caller makes before
                // the Runnable runs are seen by the superclass.
                FollowListFragment_.super.addFollowUsers(followUserList);
            }
        });
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.initAdapter();
            }
        });
    }

    @Override
    public void changeUnFollowedImage(final ImageButton followButton) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FollowListFragment_.super.changeUnFollowedImage(followButton);
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // The superclass call runs off the main thread, and the method returns before the request
        // starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FollowListFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Any Throwable from the request is handed to the default uncaught-exception
                    // handler on the worker thread instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetFollowers() {
        // The task is tagged with the id "requestGetFollowers" and runs with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetFollowers", 0, "") {


            @Override
            public void execute() {
                try {
                    FollowListFragment_.super.requestGetFollowers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestFollow(final FollowUser user, final ImageButton followButton) {
        // The user and button are captured and handed unchanged to the superclass, which runs on a
        // worker thread, so it must not touch the button directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestFollow", 0, "") {


            @Override
            public void execute() {
                try {
                    FollowListFragment_.super.requestFollow(user, followButton);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestUnFollow(final FollowUser user, final ImageButton followButton) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestUnFollow", 0, "") {


            @Override
            public void execute() {
                try {
                    FollowListFragment_.super.requestUnFollow(user, followButton);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetFollowees() {
        // This mirrors requestGetFollowers but with its own task id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetFollowees", 0, "") {


            @Override
            public void execute() {
                try {
                    FollowListFragment_.super.requestGetFollowees();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Accumulates arguments in a Bundle through chained setters; calling a setter again for the
     * same key overwrites the earlier value.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        /**
         * The declared return type is the base class, but the instance is this subclass, so the
         * injection and thread routing above apply to it.
         */
        public FollowListFragment build() {
            FollowListFragment_ followListFragment_ = new FollowListFragment_();
            // Each build call attaches this builder's single args_ Bundle, so setters called after
            // build still change that Bundle.
            followListFragment_.setArguments(args_);
            return followListFragment_;
        }

        public FragmentBuilder_ follower(boolean _follower) {
            args_.putBoolean(FollowListFragment_.FOLLOWER_ARG, _follower);
            return this;
        }

        /**
         * Stored as a long under USER_ID_ARG and read back with getLong in
         * injectFragmentArguments_.
         */
        public FragmentBuilder_ userId(long _userId) {
            args_.putLong(FollowListFragment_.USER_ID_ARG, _userId);
            return this;
        }

    }
}
