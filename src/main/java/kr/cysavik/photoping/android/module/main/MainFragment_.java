/*
 * Extends MainFragment so that its dependencies, views and thread handoffs are wired in. onCreate
 * installs this fragment's notifier and runs init_, which registers for view changes and fills the
 * inflater, REST clients and repository before the parent's onCreate. onCreateView keeps the root
 * view so findViewById can search it. onViewCreated then fires the notifier, and onViewChanged
 * binds the grid view and runs the parent's after-view setup. UI methods post the parent call to
 * the main looper, requestCheckEmailVerified runs it on BackgroundExecutor, and FragmentBuilder_
 * creates instances with an argument bundle.
 */
package kr.cysavik.photoping.android.module.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.module.share.ShareRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and tells them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
     * called the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration inside init_ lands on it; the
        // previous notifier is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees the injected fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run, so view lookups are only valid once the root
        // view is stored.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may supply no view; then fragment_main is inflated without attaching, since
        // the fragment system adds the returned view to the container itself.
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return this.contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs an attached activity, which getActivity provides by the time onCreate runs.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        groupRestClient = new IdolRestClient_();
        shareRestClient = new ShareRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the view source, so lookups go through
        // contentView_ set in onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast yields null if the layout has no view with this id.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pull_refresh_masonry));
        // Base fragment setup runs first so init can rely on it.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showYoutubePostSelect(final int postType, final String imageUrl) {
        // Posting defers the parent call even when already on the main thread, so this method
        // returns before the parent's work runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showYoutubePostSelect(postType, imageUrl);
            }
        }
        );
    }

    @Override
    public void showPostSelect(final int postType, final String imageUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showPostSelect(postType, imageUrl);
            }
        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showEmailVerifyPopup();
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.executeListener(listener);
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int postType, final String imageUrl, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showYoutubePostSelect(postType, imageUrl, groupId);
            }
        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void refresh() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.refresh();
            }
        }
        );
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainFragment_.super.refreshComplete();
            }
        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // A delay of 0 lets the task start right away on the executor's threads rather than the
        // caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Hands any failure to the default uncaught exception handler instead of
                    // letting it vanish inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ {

        /**
         * Starts empty; build passes it to the new fragment as its arguments.
         */
        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        public MainFragment build() {
            // Though typed as MainFragment, the instance is this subclass, so all the wiring above
            // applies to it.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }
}
