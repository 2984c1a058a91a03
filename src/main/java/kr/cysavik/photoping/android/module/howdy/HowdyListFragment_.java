/*
 * Subclass that wires HowdyListFragment into the lifecycle and sends its annotated methods to the
 * right thread. onCreate injects the inflater, REST clients and repository and then calls
 * afterInject; onCreateView supplies the layout; onViewCreated fires the view notifier, which
 * binds the grid and runs baseFragmentAfterViews and init. UI-thread methods are re-posted to a
 * main-looper Handler, and background methods run on BackgroundExecutor with failures passed to
 * the default uncaught exception handler. builder() is how instances with an arguments bundle are
 * made.
 */
package kr.cysavik.photoping.android.module.howdy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HowdyListFragment_
        extends HowdyListFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_; firing it in onViewCreated calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields and afterInject's setup exist by the
        // time the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root view, so lookups only work after
        // that.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; otherwise the layout is inflated with attachToRoot
        // false, leaving the container to the framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_howdy_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity must be non-null here, which holds because init_ runs inside onCreate.
        inflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        idolRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the base class has handled the view, so onViewChanged finds the layout
        // already in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid is bound before init runs, because init and its listeners use
        // pullToRefreshStaggeredGridView.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pull_to_refresh_staggered_grid_view));
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int activityPosition, final String informationMessage, final long channelId) {
        // Always posts, even from the main thread, so the real call runs later in queue order
        // rather than inline.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.showYoutubePostSelect(activityPosition, informationMessage, channelId);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int activityPosition, final String informationMessage) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.showYoutubePostSelect(activityPosition, informationMessage);
            }
        });
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showPostSelect(final int activityPosition, final String informationMessage) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.showPostSelect(activityPosition, informationMessage);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void updateHeaderAndFooter() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.updateHeaderAndFooter();
            }
        });
    }

    @Override
    public void addHowdies(final List<Item> items) {
        // Posted on the same main looper as updateHowdyList, so a fetch's items are added before
        // the adapter is updated with them.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.addHowdies(items);
            }
        });
    }

    @Override
    public void updateHowdyList() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HowdyListFragment_.super.updateHowdyList();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener executeListener) {
        // The check runs on a pool thread; anything it throws goes to the default uncaught
        // exception handler instead of being lost there.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HowdyListFragment_.super.requestCheckEmailVerified(executeListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetHowdies() {
        // Each call queues its own task, so a pull-to-refresh and a load-more from the adapter are
        // separate fetches.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HowdyListFragment_.super.requestGetHowdies();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns a new instance carrying the builder's arguments bundle, which stays empty since
         * the builder has no setters.
         */
        public HowdyListFragment build() {
            HowdyListFragment_ fragment_ = new HowdyListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
