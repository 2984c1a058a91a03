package kr.cysavik.photoping.android.module.post;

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

/**
 * Subclass that binds views, click handlers and extras and routes threading for
 * PostYoutubeLinkActivity. The intent() builders launch this class, not the parent.
 */
public final class PostYoutubeLinkActivity_
    extends PostYoutubeLinkActivity
    implements HasViews, OnViewChangedListener
{

    public final static String MODE_EXTRA = "mode";
    public final static String GROUP_ID_EXTRA = "groupId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Our notifier is installed only while the parent's onCreate runs, and the previous one is
        // restored right after. Views changed in that window then report to this activity only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras, postRestClient and afterInject() are all done before super.onCreate, so the
        // parent's onCreate can rely on them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This layout call fires onViewChanged, which binds the fields and calls init(). So init()
        // always runs after afterInject().
        setContentView(R.layout.post_youtube);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        postRestClient = new PostRestClient_();
        afterInject();
    }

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

    public static PostYoutubeLinkActivity_$IntentBuilder_ intent(Context context) {
        return new PostYoutubeLinkActivity_$IntentBuilder_(context);
    }

    public static PostYoutubeLinkActivity_$IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PostYoutubeLinkActivity_$IntentBuilder_(fragment);
    }

    public static PostYoutubeLinkActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PostYoutubeLinkActivity_$IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        postYoutubeLinkEditText = ((EditText) hasViews.findViewById(R.id.post_youtube_link));
        // A button missing from the layout is skipped and simply gets no listener.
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
        // init() runs last, after the EditText and both click listeners are in place.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Keys match MODE_EXTRA, GROUP_ID_EXTRA and the builder's putExtra keys. An absent key
            // leaves the field as it was, which is 0 on first launch.
            if (extras_.containsKey("mode")) {
                mode = extras_.getInt("mode");
            }
            if (extras_.containsKey("groupId")) {
                groupId = extras_.getLong("groupId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so mode and groupId follow the new intent. Keys the new intent lacks
        // keep their old values.
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // showSpinner, dispatch and dismissSpinner always run the parent's code on the main
        // looper, in posting order. That lets the background URL check below call them.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostYoutubeLinkActivity_.super.showSpinner();
            }

        }
        );
    }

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

    @Override
    public void requestCheckYoutubeUrl(final String youtubeUrl) {
        // The URL check runs off the UI thread. The empty id and serial leave it neither
        // cancelable by id nor serialized with other tasks, and the 0 delay starts it at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostYoutubeLinkActivity_.super.requestCheckYoutubeUrl(youtubeUrl);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler rather than vanishing
                    // inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
