/*
 * Wires a user-list fragment for the AndroidAnnotations library. onCreate reads the social,
 * comment and item arguments, creates the REST clients and central repository, and then calls
 * afterInject. After the view exists, the view-change notifier calls onViewChanged, which binds
 * the grid and then runs baseFragmentAfterViews and init. The overridden UI methods are re-posted
 * to the main thread, and the two request methods run on a BackgroundExecutor thread.
 * FragmentBuilder_ packs the arguments into a Bundle that injectFragmentArguments_ later unpacks
 * under the same keys.
 */
package kr.cysavik.photoping.android.module.media;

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
import kr.cysavik.photoping.android.model.Comment;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.social.SocialRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserListFragment_
    extends UserListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These constants match the literal keys used by injectFragmentArguments_ and
     * FragmentBuilder_, so renaming one without the others breaks argument passing.
     */
    public final static String COMMENT_ARG = "comment";
    public final static String ITEM_ARG = "item";
    public final static String SOCIAL_ARG = "social";
    /**
     * This is the root returned from onCreateView, and findViewById searches only within it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The handler is bound to the main looper, so runnables posted here run on the UI thread
     * whichever thread posted them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier as current makes the registration inside init_
        // attach to it. The previous notifier is restored afterwards so that later registrations
        // go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs only after the arguments, clients and afterInject are in
        // place.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run there is no view, so this returns null, and a lookup in
        // onViewChanged would also get null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class takes precedence. Only when it is null is
        // fragment_user_list inflated, without attaching it, because the fragment manager adds the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_user_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity is usable here because onCreate runs after the fragment is attached.
        inflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        this.accountRestClient = new AccountRestClient_();
        this.socialRestClient = new SocialRestClient_();
        this.idolMediaRestClient = new IdolMediaRestClient_();
        this.centralRepository = CentralRepository_.getInstance_(getActivity());
        // afterInject sees the injected fields, but no views are bound yet.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which therefore runs after the parent's onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid is bound before baseFragmentAfterViews and init, so both can use it.
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.list));
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or with a key missing, the matching field keeps its previous value,
        // which may be null.
        if (args!= null) {
            if (args.containsKey("social")) {
                social = ((Social) args.getParcelable("social"));
            }
            if (args.containsKey("comment")) {
                comment = ((Comment) args.getParcelable("comment"));
            }
            if (args.containsKey("item")) {
                item = ((Item) args.getParcelable("item"));
            }
        }
    }

    @Override
    public void showYoutubePostSelect(final int targetId, final String targetType, final long targetUserId) {
        // post always queues the call, even from the main thread. The caller returns at once, and
        // the parent method runs on a later pass of the main loop. Every UI override below follows
        // the same pattern.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.showYoutubePostSelect(targetId, targetType, targetUserId);
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showPostSelect(final int targetId, final String targetType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.showPostSelect(targetId, targetType);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int targetId, final String targetType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.showYoutubePostSelect(targetId, targetType);
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.refreshComplete();
            }
        });
    }

    /**
     * Both the list and the generation number are handed to the parent unchanged, on the main
     * thread.
     */
    @Override
    public void addUsers(final List<User> more, final int generation) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserListFragment_.super.addUsers(more, generation);
            }
        });
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.initAdapter();
            }
        });
    }

    @Override
    public void updateList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserListFragment_.super.updateList();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
        // The parent's request runs off the main thread. Its UI follow-ups still reach the main
        // thread through the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UserListFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable throwable) {
                    // A throwable from the request is passed to the process's default
                    // uncaught-exception handler instead of ending silently on the executor
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void requestGetLikers() {
        // Unlike requestCheckEmailVerified, this task is given the id "requestGetLikers" when
        // submitted to the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetLikers", 0, "") {


            @Override
            public void execute() {
                try {
                    UserListFragment_.super.requestGetLikers();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * The builder collects fragment arguments in a Bundle. Each setter returns the builder so that
     * calls can be chained.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * The constructor is package-private, so outside code obtains a builder through builder().
         */
        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public UserListFragment build() {
            // The builder creates this subclass rather than the plain parent, so the injection and
            // thread wiring above always apply.
            UserListFragment_ fragment_ = new UserListFragment_();

            // The builder's own Bundle is set as the arguments without being copied. Setters
            // called after build therefore alter the arguments of a fragment that was already
            // built.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public FragmentBuilder_ social(Social social) {
            // Calling a setter again with the same key replaces the earlier value.
            args_.putParcelable("social", social);
            return this;
        }

        public FragmentBuilder_ comment(Comment comment) {
            args_.putParcelable("comment", comment);
            return this;
        }

        public FragmentBuilder_ item(Item item) {
            args_.putParcelable("item", item);
            return this;
        }

    }
}
