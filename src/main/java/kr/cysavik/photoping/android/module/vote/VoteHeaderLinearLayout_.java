/*
 * Wraps the vote header view so it can be built in code and work as soon as build(...) returns.
 * The constructors inject a vote REST client and the shared repository and register this view with
 * its own notifier. onFinishInflate inflates view_vote_header once and fires that notifier, so
 * onViewChanged binds the child views, wires two click listeners and calls init. updateHeader and
 * updateLikeButton are posted to the main looper, and the three like requests run on
 * BackgroundExecutor, so callers may invoke any of them from any thread.
 */
package kr.cysavik.photoping.android.module.vote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Like;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the vote client and the repository, inflates the header, binds its views and
 * click listeners, and sends the annotated methods to their threads. Build it with build(...).
 */
public final class VoteHeaderLinearLayout_
    extends VoteHeaderLinearLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call, which would otherwise inflate the layout again
     * and add a second set of children.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier: it collects this view as a listener in init_ and fires once the
     * layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work reaches the UI thread whichever thread calls the
     * overriding method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public VoteHeaderLinearLayout_(Context context) {
        super(context);
        init_();
    }

    /**
     * The superclass constructor runs before init_, so it cannot rely on voteRestClient or
     * centralRepository yet.
     */
    public VoteHeaderLinearLayout_(Context context, IdolGroup vote, FragmentStackManager fragmentStackManager) {
        super(context, vote, fragmentStackManager);
        init_();
    }

    /**
     * A view created with new is not inflated from XML, so nothing else would call
     * onFinishInflate; without this call the fields stay null.
     */
    public static VoteHeaderLinearLayout build(Context context) {
        VoteHeaderLinearLayout_ instance = new VoteHeaderLinearLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static VoteHeaderLinearLayout build(Context context, IdolGroup vote, FragmentStackManager fragmentStackManager) {
        VoteHeaderLinearLayout_ instance = new VoteHeaderLinearLayout_(context, vote, fragmentStackManager);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this view as their root; the notifier then drives
            // onViewChanged against the new children.
            inflate(getContext(), R.layout.view_vote_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called after binding, so the superclass's onFinishInflate already sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped so the registration below goes to this instance's
        // notifier; restoring it afterwards returns the previous notifier to whatever else was
        // using it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each header gets its own REST client, while centralRepository comes from getInstance_
        // with this view's context.
        voteRestClient = new VoteRestClient_();
        centralRepository = CentralRepository_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Returns null if the layout lacks the id, and the cast fails if the id belongs to a
        // different view type.
        voteGroupNameTextView = ((TextView) hasViews.findViewById(R.id.voteGroupNameTextView));
        voteDescriptionTextView = ((TextView) hasViews.findViewById(R.id.voteDescriptionTextView));
        voteCountTextView = ((TextView) hasViews.findViewById(R.id.voteCountTextView));
        voteImageButton = ((ImageButton) hasViews.findViewById(R.id.voteImageButton));
        voteUserNicknameTextView = ((TextView) hasViews.findViewById(R.id.voteUserNicknameTextView));
        voteCoverOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.voteCoverOptimalResolutionImageView));
        {
            // Looked up again just to attach the click listener; a missing view skips the wiring.
            View view = hasViews.findViewById(R.id.voteUserNicknameTextView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Delegates the click to the superclass method of the same name.
                        VoteHeaderLinearLayout_.this.voteUserNicknameTextView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.voteImageButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VoteHeaderLinearLayout_.this.voteImageButton();
                    }

                }
                );
            }
        }
        // Runs last, so init sees every bound field and listener.
        init();
    }

    @Override
    public void updateHeader() {
        // Posted rather than run inline, so even a caller on the main thread returns before the
        // header is updated.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteHeaderLinearLayout_.super.updateHeader();
            }

        }
        );
    }

    @Override
    public void updateLikeButton(final Like like) {
        // like is final so the Runnable can capture it and hand it to the superclass later.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VoteHeaderLinearLayout_.super.updateLikeButton(like);
            }

        }
        );
    }

    @Override
    public void requestGetLike() {
        // The superclass request runs off the main thread; any Throwable is passed to the default
        // uncaught-exception handler rather than left inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VoteHeaderLinearLayout_.super.requestGetLike();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestPostLike() {
        // Same background dispatch and error forwarding as requestGetLike.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VoteHeaderLinearLayout_.super.requestPostLike();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestDeleteLike() {
        // Same background dispatch and error forwarding as requestGetLike.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VoteHeaderLinearLayout_.super.requestDeleteLike();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
