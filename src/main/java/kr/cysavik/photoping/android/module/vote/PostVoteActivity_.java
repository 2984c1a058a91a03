/*
 * Subclass that puts the annotations of PostVoteActivity into effect: it reads the intent extras,
 * creates the REST client and repository, looks up the views once the layout is set, and then runs
 * the base class's after-views hook followed by init. Methods marked for the UI thread are
 * re-posted to a main-looper Handler, and methods marked for background work are wrapped in
 * BackgroundExecutor tasks that call the superclass body. onCreate fixes the order: extras and
 * dependencies are injected before super.onCreate, and views are bound only when setContentView
 * fires the view-changed notifier. IntentBuilder_ builds and launches the intent that carries the
 * vote and filePath extras.
 */
package kr.cysavik.photoping.android.module.vote;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostVoteActivity_
    extends PostVoteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys match the field names; IntentBuilder_ writes them and injectExtras_ reads them
     * back.
     */
    public static final String FILE_PATH_EXTRA = "filePath";
    public static final String VOTE_EXTRA = "vote";
    /**
     * Owned by this instance, so view-changed notifications registered during onCreate reach only
     * this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from background tasks run on the UI thread;
     * posts made from the UI thread also run later, not inline.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this activity's notifier current during init_ and super.onCreate lets
        // registerOnViewChangedListener attach to it; the previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which fires onViewChanged and so
        // runs init; the view fields are filled only from this point on.
        setContentView(R.layout.activity_post_vote);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before super.onCreate, so vote and filePath are already set when
        // init reads them.
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        voteRestClient = new VoteRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies only after the layout is in place, so the views can
        // be found by id.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: PostVoteActivity_.intent(activity).vote(v).startForResult(code) opens the form in
     * edit mode.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    // Devices older than API 5 don't call onBackPressed on their own
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key (repeat count 0) calls onBackPressed, so holding Back
        // shows a single dialog; the event is still passed to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id each time views change; an id missing from the layout leaves
        // its field null.
        postDeleteTextView = ((TextView) hasViews.findViewById(R.id.post_delete_text_view));
        voteDescriptionTextView = ((TextView) hasViews.findViewById(R.id.vote_description_text_view));
        voteTitleTextView = ((TextView) hasViews.findViewById(R.id.vote_title_text_view));
        votePhotoOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.vote_photo_image_view));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // The click handler is attached only if the delete view exists in the layout.
        View view_8 = hasViews.findViewById(R.id.post_delete_text_view);
        if (view_8!= null) {
            view_8.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PostVoteActivity_.this.postDeleteTextView();
                }
            }
            );
        }
        // The base class's after-views setup runs first, so it is complete when init wires the
        // buttons.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * A missing bundle or key leaves the field untouched, so vote and filePath stay null on a
     * launch without them.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VOTE_EXTRA)) {
                vote = ((IdolGroup) extras_.getParcelable(VOTE_EXTRA));
            }
            if (extras_.containsKey(FILE_PATH_EXTRA)) {
                filePath = extras_.getString(FILE_PATH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras for a new intent only overwrites keys it contains; a key absent from
        // the new intent keeps the previous value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // Posted even when called on the UI thread; because the handler runs posts in order, a
        // dismissSpinner posted by a finished request always runs after this show.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void afterPut() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.afterPut();
            }
        }
        );
    }

    @Override
    public void updateView() {
        // init calls updateView during onViewChanged; posting delays filling the form until after
        // init has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.updateView();
            }
        }
        );
    }

    @Override
    public void afterDelete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.afterDelete();
            }
        }
        );
    }

    @Override
    public void showCompleteDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.showCompleteDialog();
            }
        }
        );
    }

    @Override
    public void dispatch(final Response response) {
        // response is final so the runnable can carry it to the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostVoteActivity_.super.dispatch(response);
            }
        }
        );
    }

    @Override
    public void requestPostVote() {
        // The superclass body runs on an executor thread; any Throwable is handed to the default
        // uncaught-exception handler rather than being lost with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostVoteActivity_.super.requestPostVote();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestDeleteVote() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostVoteActivity_.super.requestDeleteVote();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestPutVote() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostVoteActivity_.super.requestPutVote();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Fluent builder for the launch intent; it keeps the fragment it was created from so that
     * results go back to that fragment.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, PostVoteActivity_.class);
        }

        /**
         * The fragment must be attached, because the Intent is built from its activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostVoteActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostVoteActivity_.class);
        }

        /**
         * Returns the builder's own Intent, so later builder calls still change it.
         */
        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Chooses who receives the result: a support fragment first, then a framework fragment,
         * then an Activity context; any other context gets a plain start, so no result comes back.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    if (context_ instanceof Activity) {
                        ((Activity) context_).startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        /**
         * IdolGroup is stored as a Parcelable, matching the getParcelable read in injectExtras_.
         */
        public IntentBuilder_ vote(IdolGroup vote) {
            intent_.putExtra(VOTE_EXTRA, vote);
            return this;
        }

        public IntentBuilder_ filePath(String filePath) {
            intent_.putExtra(FILE_PATH_EXTRA, filePath);
            return this;
        }
    }
}
