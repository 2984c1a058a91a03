/*
 * Subclass of PopularFragment that injects its dependencies and views and moves chosen superclass
 * methods onto the right thread. onCreate assigns the REST clients, the layout inflater and the
 * shared repository before the superclass runs. onCreateView then supplies the view_popular
 * layout, and onViewCreated binds the to-top button and the grid, attaches the click handler and
 * calls the superclass setup hooks. UI methods are posted to the main thread and request methods
 * run on BackgroundExecutor, so background request code can update views through the UI methods.
 * FragmentBuilder_ creates instances with an empty argument bundle.
 */
package kr.cysavik.photoping.android.module.popular;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.PopularItem;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class PopularFragment_ extends PopularFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView; it is null until then, so findViewById returns null
     * before the view exists.
     */
    private View contentView_;

    /**
     * Holds the listeners registered while onCreate runs, so onViewCreated can notify them once
     * the view is built.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands in
        // it; the previous notifier is restored afterwards so later registrations elsewhere are
        // not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass already sees its clients and
        // repository assigned.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets onViewChanged resolve ids against this fragment's own root view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built by the superclass takes precedence; the layout is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.view_popular, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Requires an attached activity, which is why this runs from onCreate rather than the
        // constructor.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        idolMediaRestClient = new IdolMediaRestClient_();
        popularRestClient = new PopularRestClient_();
        centralRepository = CentralRepository_.getInstance_(getActivity());
        // Called last, after every injected field is assigned, so the hook can use any of them.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, now that contentView_ is set
        // and ids can be resolved.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PopularFragment_.FragmentBuilder_ builder() {
        return new PopularFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if the layout lacks the matching id.
        topButton = ((Button) hasViews.findViewById(R.id.fragment_popular_to_top_button));
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.fragment_popular_staggeredGridView));
        {
            View view = hasViews.findViewById(R.id.fragment_popular_to_top_button);
            // The click listener is attached only when the button exists, so a layout without it
            // does not throw.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PopularFragment_.this.topButton();
                    }
                });
            }
        }
        // The base hook runs first and init second, so init sees bound views and finished base
        // setup.
        baseFragmentAfterViews();
        init();
    }

    @Override
    public void showPostSelect(final int logo, final String title) {
        // Always posted, even from the main thread, so the superclass body runs later rather than
        // before this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showPostSelect(logo, title);
            }
        });
    }

    @Override
    public void dismissSpinner() {
        // Posted like the other UI methods, so a background request can hide the spinner without
        // touching views off the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showSpinner();
            }
        });
    }

    @Override
    public void executeListener(final BaseFragment.ExecuteListener listener) {
        // The listener is handed to the superclass on the main thread, so whatever it does with
        // views is on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.executeListener(listener);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int logo, final String title) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showYoutubePostSelect(logo, title);
            }
        });
    }

    @Override
    public void showYoutubePostSelect(final int logo, final String title, final long migrationGroupId) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showYoutubePostSelect(logo, title, migrationGroupId);
            }
        });
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showEmailVerifyPopup();
            }
        });
    }

    @Override
    public void updateView() {
        // Queued for the UI thread so request code finishing in the background can refresh the
        // view.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.updateView();
            }
        });
    }

    @Override
    public void dispatchIdolMediaFragment(final Response response) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.dispatchIdolMediaFragment(response);
            }
        });
    }

    @Override
    public void refreshIdolMediaHeartImageAndLikeCount(final PopularItem target, final RelativeLayout heart, final TextView count) {
        // Heart and count views are captured as final so the posted runnable updates the same
        // views the caller passed.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.refreshIdolMediaHeartImageAndLikeCount(target, heart, count);
            }
        });
    }

    @Override
    public void initAdatper() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.initAdatper();
            }
        });
    }

    @Override
    public void showGif(final GifImageView gifImageView, final GifDrawable gifDrawable) {
        // The GIF is set on its view from the main thread, as view changes require.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.showGif(gifImageView, gifDrawable);
            }
        });
    }

    @Override
    public void refreshComplete() {
        // Lets a background load end the pull-to-refresh state on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PopularFragment_.super.refreshComplete();
            }
        });
    }

    @Override
    public void requestCheckEmailVerified(final BaseFragment.ExecuteListener listener) {
    	// Queued on BackgroundExecutor with no delay, so the call returns at once and the
    	// superclass work runs off the main thread.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    PopularFragment_.super.requestCheckEmailVerified(listener);
                } catch (Throwable e) {
                    // Any failure is passed to the process-wide default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestLike(final Item target, final PopularItem similarItem, final RelativeLayout heartImage, final TextView likeCount) {
    	// Runs off the main thread; the heart and count views are presumably updated back through
    	// the posted UI methods.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    PopularFragment_.super.requestLike(target, similarItem, heartImage, likeCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestUnlike(final Item target, final PopularItem similarItem, final RelativeLayout heartImage, final TextView likeCount) {
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    PopularFragment_.super.requestUnlike(target, similarItem, heartImage, likeCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetPopulars() {
    	// The REQUEST_POPULARS id tags this task so it can be identified by that id, for example
    	// to cancel a pending load.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("REQUEST_POPULARS", 0, "") {

            public void execute() {
                try {
                    PopularFragment_.super.requestGetPopulars();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestGetItem(final long itemId) {
    	// itemId is captured as final, so the task uses the value passed at call time.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    PopularFragment_.super.requestGetItem(itemId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Has no methods that add arguments, so args_ always stays empty.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        FragmentBuilder_() {
            args_ = new Bundle();
        }

        public PopularFragment build() {
            // Returns the subclass typed as PopularFragment, so the injection and thread routing
            // above apply to the built instance.
            PopularFragment_ fragment_ = new PopularFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
