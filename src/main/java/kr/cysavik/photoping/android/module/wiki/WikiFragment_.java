/*
 * Wraps the wiki fragment so the Android lifecycle drives injection, argument reading and view
 * binding. onCreate installs a per-instance notifier, reads the contentId and idol arguments,
 * creates the inflater, the account and wiki REST clients and the shared repository, and calls
 * afterInject, all before the superclass onCreate. onCreateView keeps the superclass view or
 * inflates fragment_wiki. onViewCreated fires the notifier so onViewChanged binds the list and
 * runs the after-views hooks. UI methods are posted to the main looper and the two requests run on
 * BackgroundExecutor. FragmentBuilder_ packs the arguments into the Bundle that onCreate reads
 * back.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the idol and contentId arguments, injects the wiki client, binds the list and
 * sends the annotated methods to their threads.
 */
public final class WikiFragment_
    extends WikiFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by FragmentBuilder_ and injectFragmentArguments_; a value written under one key
     * is only found if both sides use the same constant.
     */
    public final static String CONTENT_ID_ARG = "contentId";
    public final static String IDOL_ARG = "idol";
    /**
     * Root view from onCreateView; it stays null until then, so findViewById returns null before
     * the view exists.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the injected fields and arguments already exist
        // when the superclass onCreate runs; the previous notifier is restored once both are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go to the fragment's own root view, which is what onViewChanged searches through
        // this HasViews.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; fragment_wiki is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wiki, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Taken from the activity's LAYOUT_INFLATER_SERVICE, which needs the fragment to be
        // attached, as it is by onCreate.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        wikiRestClient = new WikiRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // Called only after every argument and collaborator above is set, so afterInject can use
        // all of them.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the superclass has handled the new view; contentView_ was
        // already set in onCreateView, so lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        // The base fragment's after-views step runs before this fragment's init, so init can rely
        // on it.
        baseFragmentAfterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no Bundle, or without a key, the matching field keeps the value it already had.
        if (args_!= null) {
            if (args_.containsKey(CONTENT_ID_ARG)) {
                contentId = args_.getLong(CONTENT_ID_ARG);
            }
            if (args_.containsKey(IDOL_ARG)) {
                // The parcelable is cast to Idol; a value of another type under this key would
                // fail here.
                idol = ((Idol) args_.getParcelable(IDOL_ARG));
            }
        }
    }

    @Override
    public void processResponse(final Response response) {
        // Runs on the main thread so the superclass can update views from the response; response
        // is final so the Runnable can capture it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.processResponse(response);
            }

        }
        );
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.initAdapter();
            }

        }
        );
    }

    @Override
    public void updateView() {
        // Each of these UI methods only posts; the superclass body runs on a later pass of the
        // main looper, in the order the posts were made.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.updateView();
            }

        }
        );
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.refreshComplete();
            }

        }
        );
    }

    @Override
    public void updateHeaderAndFooter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.updateHeaderAndFooter();
            }

        }
        );
    }

    /**
     * Both showYoutubePostSelect overloads are posted separately and each keeps its own superclass
     * target.
     */
    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage, final long groupId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.showYoutubePostSelect(mode, postInformationMessage, groupId);
            }

        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.showEmailVerifyPopup();
            }

        }
        );
    }

    @Override
    public void showYoutubePostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.showYoutubePostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void showPostSelect(final int mode, final String postInformationMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.showPostSelect(mode, postInformationMessage);
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void executeListener(final ExecuteListener listener) {
        // Posting makes the listener run on the main thread even when it is handed over from a
        // background request.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.executeListener(listener);
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                WikiFragment_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void requestGetLinks() {
        // The task is registered under the id requestGetLinks, the name BackgroundExecutor uses to
        // cancel a task by id; any Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetLinks", 0, "") {


            @Override
            public void execute() {
                try {
                    WikiFragment_.super.requestGetLinks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified(final ExecuteListener listener) {
        // The listener is passed through unchanged to the superclass check, which runs off the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WikiFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for WikiFragment_. Obtain it through WikiFragment_.builder().
     */
    public static class FragmentBuilder_ {

        /**
         * Filled by the setter methods and handed to the fragment as its arguments.
         */
        private Bundle args_ = new Bundle();

        FragmentBuilder_() {
        }

        /**
         * Each call creates a new fragment that receives this builder's Bundle; onCreate reads it
         * back through injectFragmentArguments_.
         */
        public WikiFragment build() {
            WikiFragment_ wikiFragment_ = new WikiFragment_();
            wikiFragment_.setArguments(args_);
            return wikiFragment_;
        }

        public FragmentBuilder_ contentId(long contentId) {
            // Returns the builder so calls can be chained; if a setter is never called, its key
            // stays absent and the fragment leaves that field unset.
            args_.putLong(WikiFragment_.CONTENT_ID_ARG, contentId);
            return this;
        }

        public FragmentBuilder_ idol(Idol idol) {
            args_.putParcelable(WikiFragment_.IDOL_ARG, idol);
            return this;
        }

    }
}
