/*
 * Launches and wires PostImagePreviewActivity. onCreate fills the extras, the inflater and the
 * repository before the parent's onCreate runs. setContentView then fires onViewChanged, which
 * binds three views and the action-bar fragment, runs the base activity's after-views step and
 * then the preview's init, in that order. The nested IntentBuilder_ writes under the same keys
 * that injectExtras_ reads, so a caller chains filePath, mode and groupId and then starts the
 * activity, with or without a result. Spinner calls are moved onto the main thread through a
 * handler.
 */
package kr.cysavik.photoping.android.module.post;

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
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the preview extras, binds the views and injects the base fields. Callers
 * start it with an explicit Intent for this class.
 */
public final class PostImagePreviewActivity_
    extends PostImagePreviewActivity
    implements HasViews, OnViewChangedListener
{

    public static final String FILE_PATH_EXTRA = "filePath";
    public static final String MODE_EXTRA = "mode";
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String POST_SELECTED_EXTRA = "postSelected";
    public static final String YOUTUBE_POST_SELECTED_EXTRA = "youtubePostSelected";
    public static final String POST_INFORMATION_MESSAGE_EXTRA = "postInformationMessage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so the spinner overrides always run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in MessagePopupActivity_: the registration made in init_ goes to
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras, inflater and repository are set before super.onCreate, so they are ready while
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and runs the two init
        // steps.
        setContentView(R.layout.activity_post_image_preview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        centralRepository = CentralRepository_.getInstance_(this);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the platform does not route the back key to onBackPressed, so the
        // first press (repeat count 0) is forwarded by hand. The event still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        postImagePreviewImageView = ((ImageView) hasViews.findViewById(R.id.postImagePreviewImageView));
        postImagePreviewGifLabelTextView = ((TextView) hasViews.findViewById(R.id.postImagePreviewGifLabelTextView));
        postImagePreviewInformationMessageTextView = ((TextView) hasViews.findViewById(R.id.postImagePreviewInformationMessageTextView));
        // The action-bar fragment is looked up by its layout id in the support fragment manager.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // The base activity's after-views step runs before init, which sets the title and the use
        // and cancel buttons.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // Missing keys keep the field defaults. Example: an intent holding only filePath leaves
        // mode at 0, so use() takes neither the wiki branch nor the vote or howdy branch and opens
        // the post screen with just the file.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FILE_PATH_EXTRA)) {
                filePath = extras_.getString(FILE_PATH_EXTRA);
            }
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = extras_.getInt(MODE_EXTRA);
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(POST_SELECTED_EXTRA)) {
                postSelected = extras_.getBoolean(POST_SELECTED_EXTRA);
            }
            if (extras_.containsKey(YOUTUBE_POST_SELECTED_EXTRA)) {
                youtubePostSelected = extras_.getBoolean(YOUTUBE_POST_SELECTED_EXTRA);
            }
            if (extras_.containsKey(POST_INFORMATION_MESSAGE_EXTRA)) {
                postInformationMessage = extras_.getString(POST_INFORMATION_MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields change; the preview image and labels are not redrawn until init runs
        // again.
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // Posted even when already on the main thread, so the spinner appears after the current UI
        // work instead of at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostImagePreviewActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        // Posts go through the same handler in order, so a show followed by a dismiss runs in that
        // order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostImagePreviewActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * Builds the intent that launches PostImagePreviewActivity_ with the picked file and the chooser's mode.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PostImagePreviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostImagePreviewActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostImagePreviewActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * start() always uses the context, even for a builder made from a fragment, so no result
         * comes back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Same order as in MessagePopupActivity_: support fragment, then framework fragment, then
         * an Activity context, otherwise a plain start with no result.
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

        public IntentBuilder_ filePath(String filePath) {
            intent_.putExtra(PostImagePreviewActivity_.FILE_PATH_EXTRA, filePath);
            return this;
        }

        /**
         * Mode decides what use() does: 3 returns the path, 4 and 2 add vote or howdy extras to
         * the post intent, and any other value opens the plain post screen.
         */
        public IntentBuilder_ mode(int mode) {
            intent_.putExtra(PostImagePreviewActivity_.MODE_EXTRA, mode);
            return this;
        }

        /**
         * Read by use() only in mode 4; mode 2 sends its own fixed group id.
         */
        public IntentBuilder_ groupId(long groupId) {
            intent_.putExtra(PostImagePreviewActivity_.GROUP_ID_EXTRA, groupId);
            return this;
        }

        public IntentBuilder_ postSelected(boolean postSelected) {
            intent_.putExtra(PostImagePreviewActivity_.POST_SELECTED_EXTRA, postSelected);
            return this;
        }

        public IntentBuilder_ youtubePostSelected(boolean youtubePostSelected) {
            intent_.putExtra(PostImagePreviewActivity_.YOUTUBE_POST_SELECTED_EXTRA, youtubePostSelected);
            return this;
        }

        /**
         * A null message hides the information text in the preview, and any text shows it.
         */
        public IntentBuilder_ postInformationMessage(String postInformationMessage) {
            intent_.putExtra(PostImagePreviewActivity_.POST_INFORMATION_MESSAGE_EXTRA, postInformationMessage);
            return this;
        }

    }
}
