/*
 * Adds Android lifecycle wiring and thread dispatch on top of FeedFragment. onCreate fills the
 * injected fields and calls afterInject. onCreateView keeps the root view so findViewById can
 * search it. onViewCreated then fires the view notifier, which binds the two pull-to-refresh grids
 * and runs the parent's after-view setup. UI-facing overrides post the parent's work to the main
 * looper. Feed and email-verification requests run the parent's code on BackgroundExecutor
 * threads, so network results must come back through the posted UI methods.
 */
package kr.cysavik.photoping.android.module.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedFragment_
    extends FeedFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root returned from onCreateView; it stays null until then, and findViewById depends on it.
     */
    private View contentView_;
    /**
     * Private notifier that only this fragment registers with, so view-change callbacks from other
     * components are not mixed in.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread whatever thread
     * posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current static one while init_ registers listeners,
        // then restores the previous one so an enclosing component's registrations are not
        // redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists, so a lookup made during onCreate yields null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent supplies no view, the fixed layout resource is inflated without attaching
        // it to the container, because the framework attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903157, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier swapped in by onCreate, which is the only point where
        // registration reaches onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() must be non-null here; onCreate runs after attachment, so the activity is
        // available.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        feedRestClient = new FeedRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        photopingDispatchUtil = PhotopingDispatchUtil_.getInstance_(getActivity());
        // Runs last, so the parent's afterInject sees every client, repository and dispatcher
        // already assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source; the lookups then go through
        // contentView_, which is set by now.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both grids are looked up by id from the inflated root; either is null if the layout
        // lacks that id.
        followFeedPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.followFeedPullToRefreshStaggeredGridView));
        myFeedPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.myFeedPullToRefreshStaggeredGridView));
        // Parent after-view setup runs before init(), and both run after the grid fields are
        // assigned, so they can use the views.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        // The post is asynchronous even when called on the main thread: this returns at once and
        // the parent method runs on a later looper pass.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }

        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.showPostSelect(mode, informationMessage);
            }

        }
        );
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener executeListener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.executeListener(executeListener);
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void initMyFeedAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.initMyFeedAdapter();
            }

        }
        );
    }

    @Override
    public void updateFollowFeedView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.updateFollowFeedView();
            }

        }
        );
    }

    @Override
    public void initFollowFeedAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.initFollowFeedAdapter();
            }

        }
        );
    }

    @Override
    public void refreshMyFeedComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.refreshMyFeedComplete();
            }

        }
        );
    }

    @Override
    public void refreshFollowFeedComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.refreshFollowFeedComplete();
            }

        }
        );
    }

    @Override
    public void updateMyFeedView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedFragment_.super.updateMyFeedView();
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener executeListener) {
        // super:: binds the parent's implementation directly; calling the overridden method from
        // the task would only submit another background task.
        Consumer<BaseFragment.ExecuteListener> superCall = super::requestCheckEmailVerified;
        // Empty id and zero delay: the task is queued for immediate background execution with no
        // id to look it up by.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    superCall.accept(executeListener);
                } catch (Throwable e) {
                    // Errors in background work go to the process-wide default handler, which
                    // normally crashes the app instead of losing the error silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestGetFollowFeeds() {
        Runnable superCall = super::requestGetFollowFeeds;
        // Named with the method name, so the running or queued task can be found by that id in
        // BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetFollowFeeds", 0, "") {


            @Override
            public void execute() {
                try {
                    superCall.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestGetMyFeeds() {
        Runnable superCall = super::requestGetMyFeeds;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetMyFeeds", 0, "") {


            @Override
            public void execute() {
                try {
                    superCall.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Creates fragments with an argument Bundle that is always empty, since no setters add to
     * args_.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FeedFragment build() {
            FeedFragment_ fragment_ = new FeedFragment_();
            // Arguments are set before the fragment is returned, so they are in place before any
            // lifecycle call.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }
}
