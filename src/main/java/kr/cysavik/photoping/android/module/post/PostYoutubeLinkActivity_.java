/*
 * Extends PostYoutubeLinkActivity with AndroidAnnotations wiring. It reads the mode and groupId
 * extras, creates a PostRestClient_, and binds the link field and the OK and cancel buttons once
 * the layout is set. Control runs from onCreate to init_ for injection, then to setContentView,
 * which fires onViewChanged and so init(). showSpinner, dispatch and dismissSpinner are posted to
 * the main thread, while requestCheckYoutubeUrl runs through BackgroundExecutor. IntentBuilder_
 * builds the launching Intent with the same extra keys that injectExtras_ reads back.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostYoutubeLinkActivity_
    extends PostYoutubeLinkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. The same literals also appear in injectExtras_ and IntentBuilder_, so a renamed
     * key must change in all three places.
     */
    public final static String MODE_EXTRA = "mode";
    public final static String GROUP_ID_EXTRA = "groupId";
    /**
     * Per-instance notifier. The listener registered in init_ lands here, and every setContentView
     * overload fires it so that onViewChanged runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so Runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current static notifier, so
        // registerOnViewChangedListener in init_ registers this activity with it. The previous
        // notifier is put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras, postRestClient and afterInject are ready before
        // the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which finds the views and then calls
        // init(), so init sees the bound views.
        setContentView(R.layout.post_youtube);
    }

    /**
     * Order matters here: extras are injected before the rest client is created and before
     * afterInject, so afterInject can already read mode and groupId.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        postRestClient = new PostRestClient_();
        afterInject();
    }

    /**
     * Each setContentView overload notifies only after the layout is in place, so onViewChanged
     * runs again on every layout change and rebinds the views.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Entry points for building a launch Intent; the Fragment overloads take their Context from
     * getActivity().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null when an id is missing from the layout. The buttons below are
        // null-checked before binding, but this field is assigned as found.
        postYoutubeLinkEditText = ((EditText) hasViews.findViewById(R.id.post_youtube_link));
        View view = hasViews.findViewById(R.id.post_youtube_link_ok_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    postYoutubeDialogDone();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.post_youtube_link_cancel_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    postYoutubeDialogCancel();
                }

            }
            );
        }
        // Called last, after the field and both click listeners are bound.
        init();
    }

    /**
     * Only keys that are present overwrite the fields; a missing key keeps the current value, for
     * example 0 for mode in a fresh activity.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mode")) {
                mode = extras_.getInt("mode");
            }
            if (extras_.containsKey("groupId")) {
                groupId = extras_.getLong("groupId");
            }
        }
    }

    /**
     * Re-reads the extras, so replacing the Intent after creation updates mode and groupId.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posted to the main looper, so the call returns at once and the spinner shows later on the UI
     * thread. The same holds for dispatch and dismissSpinner.
     */
    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostYoutubeLinkActivity_.super.showSpinner();
            }

        }
        );
    }

    /**
     * The parameters are final so the Runnable can capture them; the base dispatch then runs on
     * the UI thread.
     */
    @Override
    public void dispatch(final String thumbnailUrl, final String youtubeUrl) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostYoutubeLinkActivity_.super.dispatch(thumbnailUrl, youtubeUrl);
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostYoutubeLinkActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * Runs the base request on a BackgroundExecutor thread instead of the caller's thread.
     * Anything it throws is handed to the default uncaught exception handler.
     */
    @Override
    public void requestCheckYoutubeUrl(final String youtubeUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostYoutubeLinkActivity_.super.requestCheckYoutubeUrl(youtubeUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the launching Intent. mode and groupId put extras under the keys that
     * injectExtras_ reads.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PostYoutubeLinkActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostYoutubeLinkActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostYoutubeLinkActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier rather than adding to them.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Prefers the support fragment, then the framework fragment, then an Activity context, so
         * the result goes back to whichever built the Intent. With a plain Context it falls back
         * to startActivity, and no result is delivered.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    if (context_ instanceof Activity) {
                        Activity originalActivity = ((Activity) context_);
                        originalActivity.startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        public IntentBuilder_ mode(int mode) {
            intent_.putExtra("mode", mode);
            return this;
        }

        public IntentBuilder_ groupId(long groupId) {
            intent_.putExtra("groupId", groupId);
            return this;
        }

    }
}
