/*
 * Extends PostSelectActivity to wire it up. onCreate reads the mode, groupId and
 * postInformationMessage extras into the parent's fields before the parent's onCreate, then sets
 * post_select_activity. Each setContentView notifies onViewChangedNotifier_, whose callback
 * onViewChanged binds the message view, routes the album and camera buttons' taps to
 * postAlbumButton and postCameraButton, and calls init(). IntentBuilder_, from the intent(...)
 * methods, writes the same extras under the same keys.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the mode, group and message extras, binds the message view and the album
 * and camera buttons. Start it through intent(...).
 */
public final class PostSelectActivity_
    extends PostSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys written by IntentBuilder_ and read by injectExtras_; both sides must use the same
     * string, or the value is lost.
     */
    public static final String MODE_EXTRA = "mode";
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String POST_INFORMATION_MESSAGE_EXTRA = "postInformationMessage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ and super.onCreate run, so the registration in
        // init_ attaches to it; the prior notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after the extras are in, so the init() that the view change
        // triggers sees mode, groupId and the message.
        setContentView(R.layout.post_select_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the view is set; each content change binds again, sets the click handlers
        // again and runs init() again.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up on each content change; null if the layout lacks the id.
        postInformationMessageTextView = ((TextView) hasViews.findViewById(R.id.postInformationMessageTextView));
        {
            View view = hasViews.findViewById(R.id.postAlbumButton);
            // A layout without the button simply gets no click handler, rather than failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostSelectActivity_.this.postAlbumButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.postCameraButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PostSelectActivity_.this.postCameraButton();
                    }

                }
                );
            }
        }
        // init() runs only after the message view and both click handlers are bound.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys that are present are read, so mode and groupId keep their field defaults
            // when the caller left them out.
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = extras_.getInt(MODE_EXTRA);
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(POST_INFORMATION_MESSAGE_EXTRA)) {
                postInformationMessage = extras_.getString(POST_INFORMATION_MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Injects again so the new intent's mode, group and message replace the old ones.
        injectExtras_();
    }

    /**
     * Builds the intent that launches PostSelectActivity_ with the post mode, the group and the
     * message shown above the buttons.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PostSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The context comes from getActivity(), so the fragment must be attached when the
            // builder is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostSelectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostSelectActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; with none
            // of these the activity starts without a result and requestCode is ignored.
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

        public IntentBuilder_ mode(int mode) {
            intent_.putExtra(PostSelectActivity_.MODE_EXTRA, mode);
            return this;
        }

        public IntentBuilder_ groupId(long groupId) {
            // Stored as a long because injectExtras_ reads it with getLong; a different type under
            // this key would not be read back as the group id.
            intent_.putExtra(PostSelectActivity_.GROUP_ID_EXTRA, groupId);
            return this;
        }

        public IntentBuilder_ postInformationMessage(String postInformationMessage) {
            // A null message is still stored under the key, so containsKey sees it and the field
            // becomes null rather than keeping its default.
            intent_.putExtra(PostSelectActivity_.POST_INFORMATION_MESSAGE_EXTRA, postInformationMessage);
            return this;
        }

    }
}
