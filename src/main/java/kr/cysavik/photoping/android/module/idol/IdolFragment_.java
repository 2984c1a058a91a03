/*
 * Extends IdolFragment to supply its dependencies, read its "idol" argument, bind its views and
 * move chosen superclass methods onto other threads. onCreate swaps in this instance's notifier
 * and runs init_, which registers this fragment as view listener, reads arguments, creates the
 * REST clients and the repository, then calls afterInject. When onViewCreated fires, the notifier
 * calls onViewChanged, which looks up the child views in contentView_ and then runs the superclass
 * after-view hooks. UI methods are posted to the main-looper handler, and request methods run
 * through BackgroundExecutor. FragmentBuilder_ creates instances carrying the idol argument.
 */
package kr.cysavik.photoping.android.module.idol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.module.social.SocialRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdolFragment_
    extends IdolFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which the builder stores the Idol; injectFragmentArguments_ reads the same literal
     * "idol", so the two must stay equal.
     */
    public static final String IDOL_ARG = "idol";
    /**
     * Holds the view returned by onCreateView; until then it is null and findViewById returns
     * null.
     */
    private View contentView_;
    /**
     * Collects the listeners registered during init_; notifyViewChanged at view creation delivers
     * them this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once this fragment's registrations
        // have gone to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the clients, repository and idol are set when the
        // superclass onCreate runs; it needs getActivity() to be non-null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority; the fixed layout is inflated only when super
        // returns null, with attachToRoot false because the framework attaches the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903158, container, false);
        }
        return contentView_;
    }

    /**
     * Registering first means onViewChanged will later be called for this fragment; arguments are
     * injected before afterInject so idol is already set there.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        socialRestClient = new SocialRestClient_();
        idolMediaRestClient = new IdolMediaRestClient_();
        idolRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so contentView_ is set when the notifier calls
        // onViewChanged and the lookups there can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IdolFragment_.FragmentBuilder_ builder() {
        return new IdolFragment_.FragmentBuilder_();
    }

    /**
     * Lookups go through hasViews, here this fragment, so through contentView_; an id missing from
     * the layout leaves its field null, and a view of another type throws ClassCastException.
     * baseFragmentAfterViews always runs before afterViews.
     */
    public void onViewChanged(HasViews hasViews) {
        membersButton = ((Button) hasViews.findViewById(R.id.btn_tab_members));
        mediaButton = ((Button) hasViews.findViewById(R.id.btn_tab_media));
        socialNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.iv_tab_social_new_mark));
        groupRootLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.fl_group_root_layout));
        groupMediaPtrStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.ptrsgv_group_media));
        chatButton = ((Button) hasViews.findViewById(R.id.btn_tab_chat));
        groupTabRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_group_tab_layout));
        chatNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.iv_tab_chat_new_mark));
        socialButton = ((Button) hasViews.findViewById(R.id.btn_tab_social));
        baseFragmentAfterViews();
        afterViews();
    }

    /**
     * With no arguments or no "idol" key, the idol field is left as it was; a key mapped to null
     * sets it to null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("idol")) {
                idol = ((Idol) args_.getParcelable("idol"));
            }
        }
    }

    /**
     * Posting defers the call to a later pass of the main loop even when the caller is already on
     * the UI thread, so the call returns before the dialog logic runs.
     */
    @Override
    public void showPostSelect(final int type, final String postText) {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.showPostSelect(type, postText);
            }

        });
    }

    @Override
    public void showYoutubePostSelect(final int type, final String postText, final long groupId) {
        // This overload carries groupId; like the others, its parameters are final so the Runnable
        // can capture them.
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.showYoutubePostSelect(type, postText, groupId);
            }

        });
    }

    @Override
    public void showYoutubePostSelect(final int type, final String postText) {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.showYoutubePostSelect(type, postText);
            }

        });
    }

    @Override
    public void executeListener(final ExecuteListener executeListener) {
        // The listener runs on the UI thread through the superclass, not on the calling thread.
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.executeListener(executeListener);
            }

        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.showEmailVerifyPopup();
            }

        });
    }

    @Override
    public void dismissSpinner() {
        // dismissSpinner and showSpinner are both posted to one handler and run in posting order,
        // so a show posted before a dismiss is undone by that dismiss.
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.dismissSpinner();
            }

        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.showSpinner();
            }

        });
    }

    @Override
    public void dispatchIdolMediaFragment(final Response response) {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.dispatchIdolMediaFragment(response);
            }

        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.refreshComplete();
            }

        });
    }

    @Override
    public <T> void addRows(final List<T> rows, final List<T> more) {
        // The two lists are captured by reference, so changes made to them before the Runnable
        // runs are what the superclass sees.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                IdolFragment_.super.addRows(rows, more);
            }
        });
    }

    @Override
    public void refreshMediaListView() {
        handler_.post(new Runnable() {


            public void run() {
                IdolFragment_.super.refreshMediaListView();
            }

        });
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener executeListener) {
        // The network check runs off the UI thread; any Throwable goes to the default uncaught
        // exception handler so it is not silently lost in the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    IdolFragment_.super.requestCheckEmailVerified(executeListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void requestGetMediasAndGetSocials() {
        // Delay 0 queues the task at once; the named id tags this task in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetMediasAndGetSocials", 0, "") {


            public void execute() {
                try {
                    IdolFragment_.super.requestGetMediasAndGetSocials();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void requestMoreGetSocials() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestMoreGetSocials", 0, "") {


            public void execute() {
                try {
                    IdolFragment_.super.requestMoreGetSocials();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void requestGetItem(final long mediaId) {
        // mediaId is captured as a final long for the background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    IdolFragment_.super.requestGetItem(mediaId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void requestMoreMedia() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestMoreMedia", 0, "") {


            public void execute() {
                try {
                    IdolFragment_.super.requestMoreMedia();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in a Bundle before the fragment exists, so they are set through
     * setArguments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The return type is IdolFragment, but the object is an IdolFragment_, so the injection
         * and threading above apply.
         */
        public IdolFragment build() {
            IdolFragment_ fragment_ = new IdolFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Stores the Idol as a Parcelable under IDOL_ARG; calling it again replaces the earlier
         * value, and it returns this for chaining.
         */
        public IdolFragment_.FragmentBuilder_ idol(Idol idol) {
            args_.putParcelable(IDOL_ARG, idol);
            return this;
        }

    }

}
