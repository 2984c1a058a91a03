/*
 * Extends YoutubePostSelectActivity with AndroidAnnotations wiring. It copies the groupId,
 * postInformationMessage and mode extras into the base fields, binds the YouTube button and
 * message text view, and attaches click listeners for the camera, YouTube and album buttons.
 * onCreate injects the extras, then sets the layout, which fires onViewChanged; that binds the
 * views and calls the base init() last. IntentBuilder_ lets other screens build and launch the
 * Intent with the same extra keys.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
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

public final class YoutubePostSelectActivity_
    extends YoutubePostSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys. The same literals appear in injectExtras_ and IntentBuilder_, and the base class
     * uses them for the Intent it sends to the preview.
     */
    public final static String GROUP_ID_EXTRA = "groupId";
    public final static String POST_INFORMATION_MESSAGE_EXTRA = "postInformationMessage";
    public final static String MODE_EXTRA = "mode";
    /**
     * Receives the listener registered in init_ and is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that registration in init_ goes to it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so mode, groupId and the message are set
        // before any base code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then calls init().
        setContentView(R.layout.post_select_youtube_dialog);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every overload notifies after the layout is set, so the views are rebound and init() runs
     * again for each new layout.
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
        // Both fields are assigned before init() runs, because init writes to the text view and
        // sets the button's visibility.
        postYoutubeButton = ((Button) hasViews.findViewById(R.id.post_youtube_button));
        postInformationMessageTextView = ((TextView) hasViews.findViewById(R.id.post_information_message_text_view));
        // Each button gets a listener only if its id is present in the layout; a missing id is
        // skipped.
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
        // The YouTube button is looked up again here only to attach its click handler.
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
        // init() comes last so that it sees the bound views.
        init();
    }

    /**
     * Only present keys overwrite the fields. Without postInformationMessage the field stays null,
     * and init skips setting the text.
     */
    private void injectExtras_() {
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

    /**
     * Re-reads the extras when the Intent is replaced.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builder for the launching Intent; the Fragment constructors take their Context from
     * getActivity().
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, YoutubePostSelectActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, YoutubePostSelectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, YoutubePostSelectActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces earlier flags rather than adding to them.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts without a request code, so no result comes back to the caller.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the support fragment, then the framework fragment, then an Activity context. A
         * non-Activity Context falls back to startActivity, with no result delivered.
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

        public IntentBuilder_ groupId(long groupId) {
            intent_.putExtra("groupId", groupId);
            return this;
        }

        /**
         * A null message is stored as a null extra, and injectExtras_ reads it back as null.
         */
        public IntentBuilder_ postInformationMessage(String postInformationMessage) {
            intent_.putExtra("postInformationMessage", postInformationMessage);
            return this;
        }

        public IntentBuilder_ mode(int mode) {
            intent_.putExtra("mode", mode);
            return this;
        }

    }
}
