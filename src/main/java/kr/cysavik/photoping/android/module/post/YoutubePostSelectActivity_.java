package kr.cysavik.photoping.android.module.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, click handlers and extras for YoutubePostSelectActivity. The intent()
 * builders launch this class.
 */
public final class YoutubePostSelectActivity_
    extends YoutubePostSelectActivity
    implements HasViews, OnViewChangedListener
{

    public final static String GROUP_ID_EXTRA = "groupId";
    public final static String POST_INFORMATION_MESSAGE_EXTRA = "postInformationMessage";
    public final static String MODE_EXTRA = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Our notifier is active only during the parent's onCreate, and the previous one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent sees groupId, mode and the
        // message from the start.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This layout call fires onViewChanged, so views and extras are in place when init() runs.
        setContentView(R.layout.post_select_youtube_dialog);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static YoutubePostSelectActivity_$IntentBuilder_ intent(Context context) {
        return new YoutubePostSelectActivity_$IntentBuilder_(context);
    }

    public static YoutubePostSelectActivity_$IntentBuilder_ intent(android.app.Fragment fragment) {
        return new YoutubePostSelectActivity_$IntentBuilder_(fragment);
    }

    public static YoutubePostSelectActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new YoutubePostSelectActivity_$IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain both ids, because init() uses these fields without null checks.
        postYoutubeButton = ((Button) hasViews.findViewById(R.id.post_youtube_button));
        postInformationMessageTextView = ((TextView) hasViews.findViewById(R.id.post_information_message_text_view));
        // A button missing from the layout is skipped and gets no listener.
        View view = hasViews.findViewById(R.id.post_camera_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    postCameraButton();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.post_youtube_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    postYoutubeButton();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.post_album_button);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    postAlbumButton();
                }

            }
            );
        }
        // init() runs only after every field and click handler is set.
        init();
    }

    private void injectExtras_() {
        // Absent keys leave the defaults: 0 for groupId and mode, null for the message. With a
        // null message, init() leaves the layout's own text.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("groupId")) {
                groupId = extras_.getLong("groupId");
            }
            if (extras_.containsKey("postInformationMessage")) {
                postInformationMessage = extras_.getString("postInformationMessage");
            }
            if (extras_.containsKey("mode")) {
                mode = extras_.getInt("mode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent. Keys it lacks keep their old values.
        injectExtras_();
    }

}
