/*
 * Gives VoteListFragment its collaborators and views, and moves its UI and network methods onto
 * the right threads. onCreate runs init_, which registers this fragment on its own notifier and
 * fills the injected fields. onCreateView supplies the root view, and onViewCreated fires the
 * notifier; that leads to onViewChanged, which binds the grid view and runs the base after-view
 * hooks. UI methods are posted to a main-looper handler, and the two request methods run on
 * BackgroundExecutor. Instances come from builder().
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoteListFragment_
    extends VoteListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and is fired only from onViewCreated, so view
     * binding waits until the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root returned by onCreateView. findViewById searches only inside it and returns null before
     * it is set.
     */
    private View contentView_;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread
     * whichever thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this fragment's
        // notifier. The earlier notifier is restored afterwards, so registrations outside this
        // call are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the base class already sees the injected fields
        // during its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // A lookup before onCreateView, or before the root view exists, yields null rather than
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's own view takes precedence, and the fixed layout is inflated only when
        // that call returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903190, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs an attached activity; that holds during onCreate.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        voteRestClient = new VoteRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // afterInject runs only after all four fields above are assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after the base onViewCreated finishes, so base setup is complete
        // before the fields are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast result is null if the inflated layout has no view with this id.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(kr.cysavik.photoping.android.R.id.staggeredGridView));
        // The base fragment's after-view hook runs before this fragment's init, so init can rely
        // on that setup.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        // The call returns at once and the base method runs later on the main thread. This holds
        // even when the caller is already on the main thread, so the work never runs
        // synchronously.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.executeListener(listener);
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }
        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        }
        );
    }

    @Override
    public void addVotes(final List<IdolGroup> more, final int generation) {
        // The parameters are final so the runnable can capture them; the list is handed over by
        // reference when the post runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                VoteListFragment_.super.addVotes(more, generation);
            }
        });
    }

    @Override
    public void updateVoteListAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.updateVoteListAdapter();
            }
        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.showPostSelect(mode, informationMessage);
            }
        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteListFragment_.super.showEmailVerifyPopup();
            }
        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // The base request runs on a BackgroundExecutor thread, and this method returns
        // immediately. Any Throwable is caught and handed to the default uncaught-exception
        // handler instead of escaping execute.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    VoteListFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void requestGetVotes() {
        // Runs on a background thread under the id "requestGetVoteList", with failures routed the
        // same way as in requestCheckEmailVerified.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetVoteList", 0, "") {

            @Override
            public void execute() {
                try {
                    VoteListFragment_.super.requestGetVotes();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carries an argument Bundle into each fragment it builds. Its constructor is package-private,
     * so callers reach it through builder().
     */
    public static class FragmentBuilder_ {
        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public VoteListFragment build() {
            // The fragment is created as VoteListFragment_ so the injection and thread redirection
            // above apply, but it is returned as the base type.
            VoteListFragment_ fragment_ = new VoteListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
