/*
 * Wires the media header view. Each constructor runs init_, which makes this instance's notifier
 * the current one, registers the view on it, assigns the rest client and repository, calls
 * afterInject and then restores the old notifier. build then calls onFinishInflate, which inflates
 * the layout once and fires the notifier. That makes onViewChanged bind the view fields, attach
 * click listeners that call base-class handlers, and call init(). Overridden UI methods are posted
 * to a main-thread Handler and the request methods run on BackgroundExecutor, each forwarding its
 * captured arguments to the base implementation, so they may be called from any thread.
 */
package kr.cysavik.photoping.android.module.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Subclass that injects the media client and the repository, inflates the item header, binds its
 * views and click listeners, and sends the annotated methods to their threads. Build it with
 * build(...) and an Activity context: afterInject casts the context to Activity.
 */
public final class IdolMediaHeaderLinearLayout_
    extends IdolMediaHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and the views bound only once; a
     * repeat call skips straight to super.onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Owned by this instance: init_ registers this view as its listener, and onFinishInflate fires
     * it once the children exist. Field initializers run before the constructor body, so it
     * already exists when init_ uses it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so runnables posted here run on the UI thread whatever thread posts
     * them. Posting returns at once, so an overridden UI method returns before the base work runs.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * init_ runs only after super returns, so the base constructor sees no client, no repository
     * and no bound views.
     */
    public IdolMediaHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    /**
     * The item data reaches the base constructor first; injection and afterInject follow in init_.
     */
    public IdolMediaHeaderLinearLayout_(Context context, IdolMediaFragment fragment, FragmentStackManager fragmentStackManager, ApiType apiType, Item item, List<Item> items, String listNextRequestKey, long userId, long searchInfoId, String keyword) {
        super(context, fragment, fragmentStackManager, apiType, item, items, listNextRequestKey, userId, searchInfoId, keyword);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code is not inflated by the
     * framework; without this call every view field stays null.
     */
    public static IdolMediaHeaderLinearLayout build(Context context) {
        IdolMediaHeaderLinearLayout_ instance = new IdolMediaHeaderLinearLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the one-argument build, with the item data forwarded to the base constructor before
     * injection.
     */
    public static IdolMediaHeaderLinearLayout build(Context context, IdolMediaFragment fragment, FragmentStackManager fragmentStackManager, ApiType apiType, Item item, List<Item> items, String listNextRequestKey, long userId, long searchInfoId, String keyword) {
        IdolMediaHeaderLinearLayout_ instance = new IdolMediaHeaderLinearLayout_(context, fragment, fragmentStackManager, apiType, item, items, listNextRequestKey, userId, searchInfoId, keyword);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children directly to this view, which acts as the root.
            inflate(getContext(), 2130903169, this);
            // Calls onViewChanged on each listener registered with this notifier, here this view,
            // so the fields are bound right after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, after the binding on the first one.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the shared current notifier and returns the old one; registering
        // while this instance's notifier is current makes this view its listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each instance gets its own client, with its own RestTemplate.
        idolMediaRestClient = new IdolMediaRestClient_();
        centralRepository = CentralRepository_.getInstance_(getContext());
        // Runs after both dependencies are assigned but before inflation, so the view fields are
        // still null here.
        afterInject();
        // Puts the earlier notifier back so that registrations made after this constructor do not
        // attach to this view.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * A lookup returns null when the id is absent from the layout. The cast then stores null, and
     * the click blocks below skip such views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        youtubeFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.youtubeFrameLayout));
        contentGifImageView = ((GifImageView) hasViews.findViewById(R.id.contentGifImageView));
        contentOptimalResoultionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.contentOptimalResoultionImageView));
        nameplateRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.nameplateRelativeLayout));
        idolMediaTitleTextView = ((TextView) hasViews.findViewById(R.id.idolMediaTitleTextView));
        idolMediaPopularSelectedRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.idolMediaPopularSelectedRelativeLayout));
        idolMediaPopularSelectedDateTextView = ((TextView) hasViews.findViewById(R.id.idolMediaPopularSelectedDateTextView));
        idolMediaPopularSelectedImageView = ((ImageView) hasViews.findViewById(R.id.idolMediaPopularSelectedImageView));
        idolMediaHeartImageView = ((ImageView) hasViews.findViewById(R.id.idolMediaHeartImageView));
        idolMediaHeartCountTextView = ((TextView) hasViews.findViewById(R.id.idolMediaHeartCountTextView));
        idolMediaDescription = ((TextView) hasViews.findViewById(R.id.idolMediaDescription));
        writerOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.writerOptimalResolutionImageView));
        writerNickname = ((TextView) hasViews.findViewById(R.id.writerNickname));
        writerDescription = ((TextView) hasViews.findViewById(R.id.writerDescription));
        idolMediaTagLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.idolMediaTagLinearLayout));
        {
            // Each click delegates to the base-class method of the same name; clicks arrive on the
            // main thread.
            View view = hasViews.findViewById(R.id.idolMediaHeartCountImageView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdolMediaHeaderLinearLayout_.this.idolMediaHeartCountImageView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.writerRelativeLayout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdolMediaHeaderLinearLayout_.this.writerRelativeLayout();
                    }

                }
                );
            }
        }
        {
            // The heart image is stored in a field above and is also given its own click handler
            // here.
            View view = hasViews.findViewById(R.id.idolMediaHeartImageView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdolMediaHeaderLinearLayout_.this.idolMediaHeartImageView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.idolMediaShareImageView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdolMediaHeaderLinearLayout_.this.idolMediaShareImageView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.idolMediaReportImageButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdolMediaHeaderLinearLayout_.this.idolMediaReportImageButton();
                    }

                }
                );
            }
        }
        {
            // One listener serves both the GIF view and the static image view, so a tap on either
            // runs contentOptimalResoultionImageView().
            View.OnClickListener onClickListener = new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    IdolMediaHeaderLinearLayout_.this.contentOptimalResoultionImageView();
                }

            }
            ;
            {
                View view = hasViews.findViewById(R.id.contentGifImageView);
                if (view!= null) {
                    view.setOnClickListener(onClickListener);
                }
            }
            {
                View view = hasViews.findViewById(R.id.contentOptimalResoultionImageView);
                if (view!= null) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
        // Called last, once every field and listener is set, so init() can rely on them.
        init();
    }

    /**
     * Captures the arguments and replays the base call on the main thread. Runnables posted to one
     * Handler run in the order posted, so a later updateView cannot overtake an earlier one.
     */
    @Override
    public void updateView(final Item item, final List<Item> items, final String listNextRequestKey) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.updateView(item, items, listNextRequestKey);
            }

        }
        );
    }

    @Override
    public void setView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.setView();
            }

        }
        );
    }

    /**
     * The drawable is passed through as is and shown on the main thread, so it can be built on any
     * thread before this call.
     */
    @Override
    public void showGif(final GifDrawable gifFromBytes) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.showGif(gifFromBytes);
            }

        }
        );
    }

    /**
     * likeCount is captured by value at post time.
     */
    @Override
    public void refreshIdolMediaHeartImageAndLikeCount(final int likeCount) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.refreshIdolMediaHeartImageAndLikeCount(likeCount);
            }

        }
        );
    }

    @Override
    public void setIdolMediaTags() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.setIdolMediaTags();
            }

        }
        );
    }

    /**
     * Posts the popup so it opens on the main thread; id reaches the base method unchanged.
     */
    @Override
    public void showReportPopup(final long id) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.showReportPopup(id);
            }

        }
        );
    }

    @Override
    public void showReportCompletePopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolMediaHeaderLinearLayout_.super.showReportCompletePopup();
            }

        }
        );
    }

    /**
     * Queues the base request on BackgroundExecutor's threads so its network call stays off the
     * main thread; the method returns before the request runs.
     */
    @Override
    public void requestCheckLike() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaHeaderLinearLayout_.super.requestCheckLike();
                } catch (Throwable e) {
                    // Errors are not swallowed: any Throwable goes to the default uncaught
                    // handler, as if it had been thrown on this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestLike() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaHeaderLinearLayout_.super.requestLike();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestUnlike() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaHeaderLinearLayout_.super.requestUnlike();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * id is captured as final, so the worker sees the value passed at call time.
     */
    @Override
    public void requestPostItemReport(final long id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolMediaHeaderLinearLayout_.super.requestPostItemReport(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
