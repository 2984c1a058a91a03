/*
 * Launches and runs a screen for posting or editing one media item. It fills the inherited fields
 * from intent extras, services and layout views, then calls the inherited hooks. During onCreate,
 * init_ registers this instance with its own view-change notifier and sets the extras and
 * dependencies; the later setContentView fires onViewChanged, which binds views and click handlers
 * and then runs init. Spinner, dispatch and afterDelete calls are moved onto the main thread, and
 * the three request methods onto a background executor. The nested builder writes extras under the
 * same keys that injectExtras_ reads.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostIdolMediaActivity_
    extends PostIdolMediaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; IntentBuilder_ writes the same strings as literals, so
     * renaming a key here means changing the matching builder method too.
     */
    public static final String FILE_PATH_EXTRA = "filePath";
    public static final String HOWDY_EXTRA = "howdy";
    public static final String GROUP_ID_EXTRA = "groupId";
    public static final String VOTE_EXTRA = "vote";
    public static final String THUMBNAIL_URL_EXTRA = "thumbnailUrl";
    public static final String YOUTUBE_URL_EXTRA = "youtubeUrl";
    public static final String ITEM_EXTRA = "item";
    /**
     * Listeners registered while this notifier is current (during init_) are the ones told when
     * the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that registerOnViewChangedListener in init_
        // attaches here; the previous one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras and injected services are already set when the
        // superclass's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which notifies onViewChangedNotifier_ and so triggers
        // onViewChanged for this layout resource id.
        setContentView(2130903060);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        postRestClient = new PostRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
        // Called once extras and dependencies are assigned but before any view is bound, so
        // afterInject can read filePath or item but no view fields.
        afterInject();
    }

    /**
     * Each overload notifies listeners only after super has installed the views; a second call
     * binds the fields and listeners again and runs init again.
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
     * Entry points for building the launch intent from a Context, a framework Fragment or a
     * support Fragment.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5, and only for the first back press (repeat count 0), onBackPressed is
        // called by hand; super.onKeyDown still runs afterwards and its result is returned.
        if ((SdkVersionHelper.getSdkInt() < 5) &&(keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids absent from the current layout, so any of these fields
        // can be null.
        postPhotoDescriptionLimitedEditText = ((EditText) hasViews.findViewById(2131427475));
        postNameplateOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(2131427469));
        postPhotoLimitedEditText = ((EditText) hasViews.findViewById(2131427466));
        postMemberAboveBorderView = hasViews.findViewById(2131427477);
        postStarNameTextView = ((TextView) hasViews.findViewById(2131427472));
        postDeleteTextView = ((TextView) hasViews.findViewById(2131427484));
        postMemberNamesTextView = ((TextView) hasViews.findViewById(2131427479));
        postPhotoGifLabelTextView = ((TextView) hasViews.findViewById(2131427465));
        postTagTextView = ((TextView) hasViews.findViewById(2131427482));
        postMemberRelativeLayout = ((RelativeLayout) hasViews.findViewById(2131427478));
        postStarNameAboveBorderView = hasViews.findViewById(2131427470);
        postTagRelativeLayout = ((RelativeLayout) hasViews.findViewById(2131427481));
        postPhotoYoutubeLabelTextView = ((TextView) hasViews.findViewById(2131427464));
        postPhotoOptimalResolutionImagView = ((OptimalResolutionImageView) hasViews.findViewById(2131427463));
        postNameplateRelativeLayout = ((RelativeLayout) hasViews.findViewById(2131427468));
        postStarNameRelativeLayout = ((RelativeLayout) hasViews.findViewById(2131427471));
        // Looked up through the support fragment manager, not through hasViews.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(2131427396));
        // A listener is attached only when the view exists; each click calls the inherited method
        // of the same name.
        View view_postTagRelativeLayout = hasViews.findViewById(2131427481);
        if (view_postTagRelativeLayout!= null) {
            view_postTagRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    postTagRelativeLayout();
                }

            }
            );
        }
        View view_postNameplateRelativeLayout = hasViews.findViewById(2131427468);
        if (view_postNameplateRelativeLayout!= null) {
            view_postNameplateRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    postNameplateRelativeLayout();
                }

            }
            );
        }
        View view_postStarNameRelativeLayout = hasViews.findViewById(2131427471);
        if (view_postStarNameRelativeLayout!= null) {
            view_postStarNameRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    postStarNameRelativeLayout();
                }

            }
            );
        }
        View view_postDeleteTextView = hasViews.findViewById(2131427484);
        if (view_postDeleteTextView!= null) {
            view_postDeleteTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    postDeleteTextView();
                }

            }
            );
        }
        View view_postMemberRelativeLayout = hasViews.findViewById(2131427478);
        if (view_postMemberRelativeLayout!= null) {
            view_postMemberRelativeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    postMemberRelativeLayout();
                }

            }
            );
        }
        // Runs last, after every view field and click listener is set, so both hooks can use the
        // bound views.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys present in the extras overwrite a field; absent keys leave the current value. For
     * example, extras holding only groupId 7 set groupId to 7 and change nothing else. A null
     * bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FILE_PATH_EXTRA)) {
                filePath = extras_.getString(FILE_PATH_EXTRA);
            }
            if (extras_.containsKey(HOWDY_EXTRA)) {
                howdy = extras_.getBoolean(HOWDY_EXTRA);
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(VOTE_EXTRA)) {
                vote = extras_.getBoolean(VOTE_EXTRA);
            }
            if (extras_.containsKey(THUMBNAIL_URL_EXTRA)) {
                thumbnailUrl = extras_.getString(THUMBNAIL_URL_EXTRA);
            }
            if (extras_.containsKey(YOUTUBE_URL_EXTRA)) {
                youtubeUrl = extras_.getString(YOUTUBE_URL_EXTRA);
            }
            if (extras_.containsKey(ITEM_EXTRA)) {
                // The cast throws ClassCastException if a Parcelable of another type was stored
                // under "item".
                item = ((Item) extras_.getParcelable(ITEM_EXTRA));
            }
        }
    }

    /**
     * Extras are injected again so fields follow the new intent; fields whose keys the new intent
     * lacks keep their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Super runs first, then the request code picks the handler; codes other than 1003 to 1006
     * reach no handler here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1003 :
                groupSelectResult(resultCode, data);
                break;
            case  1004 :
                memberSelectResult(resultCode, data);
                break;
            case  1005 :
                nameplateSelectResult(resultCode, data);
                break;
            case  1006 :
                tagSelectResult(resultCode, data);
                break;
        }
    }

    /**
     * Posting returns at once and the spinner appears later, even when called on the main thread,
     * so code right after this call runs before it shows.
     */
    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostIdolMediaActivity_.super.showSpinner();
            }

        }
        );
    }

    /**
     * Posted like showSpinner, so a show followed by a dismiss still runs in that order on the
     * main thread.
     */
    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostIdolMediaActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * The item is captured in the runnable and passed unchanged to the superclass once the main
     * thread gets to it.
     */
    @Override
    public void dispatch(final Item item) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostIdolMediaActivity_.super.dispatch(item);
            }

        }
        );
    }

    /**
     * Runs on the main thread, so a background deletion can call it directly.
     */
    @Override
    public void afterDelete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostIdolMediaActivity_.super.afterDelete();
            }

        }
        );
    }

    /**
     * Returns at once; the superclass request runs on BackgroundExecutor with no delay. Any
     * Throwable goes to the default uncaught-exception handler instead of escaping the task.
     */
    @Override
    public void requestPostItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestPostItem", 0, "") {


            @Override
            public void execute() {
                try {
                    PostIdolMediaActivity_.super.requestPostItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern as requestPostItem, under its own task id.
     */
    @Override
    public void requestPutItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestPutItem", 0, "") {


            @Override
            public void execute() {
                try {
                    PostIdolMediaActivity_.super.requestPutItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the superclass deletion off the main thread, sending failures to the default
     * uncaught-exception handler.
     */
    @Override
    public void requestDeleteItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostIdolMediaActivity_.super.requestDeleteItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects extras into a single Intent aimed at this activity; each setter returns the
     * builder, so calls chain before start or startForResult.
     */
    public static class IntentBuilder_ {

        private Fragment fragment;
        private Context context;
        private final Intent intent;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, PostIdolMediaActivity_.class);
        }

        /**
         * The context is taken from the fragment's activity, and the fragment is kept so that
         * results are returned to it.
         */
        public IntentBuilder_(Fragment fragment) {
            this.fragment = fragment;
            context = fragment.getActivity();
            intent = new Intent(context, PostIdolMediaActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            this.fragmentSupport = fragmentSupport;
            context = fragmentSupport.getActivity();
            intent = new Intent(context, PostIdolMediaActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Uses setFlags, so each call replaces every flag set before rather than adding to them.
         */
        public IntentBuilder_ flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        /**
         * Always starts through the context, even when the builder was made from a fragment, so no
         * result comes back.
         */
        public void start() {
            context.startActivity(intent);
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context;
         * a context that is not an Activity falls back to startActivity and no result is
         * delivered.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        }

        /**
         * Stored under "filePath", the same key as FILE_PATH_EXTRA, so injectExtras_ reads it back
         * into filePath.
         */
        public IntentBuilder_ filePath(String filePath) {
            intent.putExtra("filePath", filePath);
            return this;
        }

        public IntentBuilder_ howdy(boolean howdy) {
            intent.putExtra("howdy", howdy);
            return this;
        }

        /**
         * Stored as a long, matching the getLong read in injectExtras_.
         */
        public IntentBuilder_ groupId(long groupId) {
            intent.putExtra("groupId", groupId);
            return this;
        }

        public IntentBuilder_ vote(boolean vote) {
            intent.putExtra("vote", vote);
            return this;
        }

        public IntentBuilder_ thumbnailUrl(String thumbnailUrl) {
            intent.putExtra("thumbnailUrl", thumbnailUrl);
            return this;
        }

        public IntentBuilder_ youtubeUrl(String youtubeUrl) {
            intent.putExtra("youtubeUrl", youtubeUrl);
            return this;
        }

        /**
         * Stored as a Parcelable under "item"; injectExtras_ casts it back to Item.
         */
        public IntentBuilder_ item(Item item) {
            intent.putExtra("item", item);
            return this;
        }

    }
}
