/*
 * Subclass that wires FavoriteGroupListFragment into the fragment lifecycle. onCreate reads the id
 * list from the arguments and sets up the inflater, REST client and repository. onViewCreated then
 * fires onViewChanged, which binds the grid view and runs the base setup before init. Methods that
 * touch the UI are reposted to the main looper, and the email-verification request runs on a
 * background executor. FragmentBuilder_ is the way to create an instance with its arguments set.
 */
package kr.cysavik.photoping.android.module.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteGroupListFragment_
    extends FavoriteGroupListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder, which writes the id list, and injectFragmentArguments_,
     * which reads it back.
     */
    public final static String FAVORITE_IDOL_GROUP_IDS_ARG = "favoriteIdolGroupIds";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted below runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers its listener, then restores
        // the previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the layout named in the class annotation when the superclass supplies no
        // view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.profile_favorite_group_list_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate; that is why init_ must run between
        // the two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the view exists, so findViewById can resolve the grid.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid must be bound before init runs, because init uses it straight away; base setup
        // also runs first.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pull_to_refresh_list_scroll));
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no key, favoriteIdolGroupIds stays unchanged.
        if (args!= null) {
            if (args.containsKey(FAVORITE_IDOL_GROUP_IDS_ARG)) {
                favoriteIdolGroupIds = ((ArrayList<Long> ) args.getSerializable(FAVORITE_IDOL_GROUP_IDS_ARG));
            }
        }
    }

    @Override
    public void showSpinner() {
        // These overrides always queue the call rather than run it inline, even when already on
        // the main thread, so it runs after the current work finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.showYoutubePostSelect(mode, informationMessage, groupId);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showPostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.showPostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String informationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.showYoutubePostSelect(mode, informationMessage);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void updateAdpater() {
        // Because init calls updateAdpater, the adapter is attached and notified only after init
        // and the rest of the current main-thread work have returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.updateAdpater();
            }
        });
    }

    @Override
    public void refresh() {
        // The call that super.refresh makes to updateAdpater also resolves to this class's
        // override and is queued. The posted refresh therefore sets the list, posts the notify and
        // completes the pull, and the notify runs after onRefreshComplete.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteGroupListFragment_.super.refresh();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // The request runs off the UI thread, so a blocking network call there does not freeze the
        // screen.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FavoriteGroupListFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Any Throwable from the task is handed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        public FavoriteGroupListFragment build() {
            FavoriteGroupListFragment_ fragment_ = new FavoriteGroupListFragment_();
            // The builder's Bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ favoriteIdolGroupIds(ArrayList<Long> favoriteIdolGroupIds) {
            // The list is stored as a Serializable, matching the getSerializable cast used when
            // reading it back.
            args_.putSerializable(FavoriteGroupListFragment_.FAVORITE_IDOL_GROUP_IDS_ARG, favoriteIdolGroupIds);
            return this;
        }

    }
}
