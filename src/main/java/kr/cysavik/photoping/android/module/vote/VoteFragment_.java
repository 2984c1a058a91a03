/*
 * Extends VoteFragment with AndroidAnnotations wiring. During onCreate it reads the vote argument,
 * creates the REST clients and repository, and calls afterInject. Once the view exists, it binds
 * the grid view and runs the base and fragment init hooks. UI methods are re-posted to the main
 * looper and request methods are moved onto BackgroundExecutor, each then calling the VoteFragment
 * version. FragmentBuilder_ stores an IdolGroup in the arguments bundle under VOTE_ARG, the same
 * key injectFragmentArguments_ reads back, so a fragment built that way has vote set before
 * super.onCreate runs.
 */
package kr.cysavik.photoping.android.module.vote;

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
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoteFragment_ extends VoteFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.vote and injectFragmentArguments_; changing it on only
     * one side would leave vote unset.
     */
    public final static String VOTE_ARG = "vote";
    /**
     * A notifier owned by this instance; onViewCreated fires it, which calls onViewChanged here
     * because init_ registered this fragment with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whatever thread the caller is on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that registerOnViewChangedListener inside init_
        // registers on this fragment's own notifier; the previous one is put back afterwards so
        // later registrations go to whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so vote, the REST clients and the repository are
        // already set when VoteFragment's onCreate runs; init_ calls getActivity, so the fragment
        // must already be attached.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Until onCreateView has stored a view, lookups return null instead of searching.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_vote only when the superclass supplies no view; attachToRoot is
        // false because the fragment framework adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_vote, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        groupRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which resolves ids through contentView_, so this must follow
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VoteFragment_.FragmentBuilder_ builder() {
        return new VoteFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The base hook runs before the fragment's init, so init can rely on both the bound grid
        // view and the base setup.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pullToRefreshStaggeredGridView));
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or a missing key leave vote untouched.
        if (args_ != null) {
            if (args_.containsKey(VOTE_ARG)) {
                vote = ((IdolGroup) args_.getParcelable(VOTE_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1013 is routed, to voteModifyAndDeleteResult with the result code and
        // data; every other code gets only the superclass handling.
        switch (requestCode) {
            case 1013:
                voteModifyAndDeleteResult(resultCode, data);
                break;
        }
    }

    @Override
    public void dismissSpinner() {
        // Posting instead of calling directly means the work happens on a later main-loop pass,
        // even when called from the UI thread, and posts run in the order they were made. The same
        // holds for every handler_-posted override below.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int actionType, final String resultUrl, final long postId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showYoutubePostSelect(actionType, resultUrl, postId);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int actionType, final String resultUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showYoutubePostSelect(actionType, resultUrl);
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showPostSelect(final int actionType, final String resultUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showPostSelect(actionType, resultUrl);
            }
        });
    }

    @Override
    public void updateList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.updateList();
            }
        });
    }

    @Override
    public void updateHeader(final IdolGroup data) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.updateHeader(data);
            }
        });
    }

    @Override
    public void initView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.initView();
            }
        });
    }

    @Override
    public void showErrorPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteFragment_.super.showErrorPopup();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // The call runs on a BackgroundExecutor thread, so this method returns at once; any
        // Throwable is handed to the default uncaught handler so the failure surfaces as an
        // uncaught exception instead of vanishing inside the executor. The other three request
        // overrides follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {


            @Override
            public void execute() {
                try {
                    VoteFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetVote() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {


            @Override
            public void execute() {
                try {
                    VoteFragment_.super.requestGetVote();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetItems() {
        // Unlike the other background tasks, this one carries the id "requestGetItems", which
        // BackgroundExecutor can use to cancel it by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetItems", 0, "")
        {


            @Override
            public void execute() {
                try {
                    VoteFragment_.super.requestGetItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestCheckVote() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {


            @Override
            public void execute() {
                try {
                    VoteFragment_.super.requestCheckVote();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        /**
         * Collects arguments until build hands this bundle to a new fragment through setArguments,
         * before the fragment is attached anywhere.
         */
        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public VoteFragment_.FragmentBuilder_ vote(IdolGroup vote) {
            args_.putParcelable(VOTE_ARG, vote);
            return this;
        }

        /**
         * Returns the VoteFragment_ subclass typed as VoteFragment, so callers get the injection
         * and thread-routing behaviour above.
         */
        public VoteFragment build() {
            VoteFragment_ fragment_ = new VoteFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }


}
