/*
 * Activity subclass that prepares FavoriteCategoryEditActivity before and after its layout is
 * shown. onCreate reads the extras, creates the idol REST client and repository, and calls the
 * parent onCreate. It then sets activity_favorite_category_edit, which fires the notifier that
 * binds the list and action bar fragment and runs the parent's setup. The UI overrides post the
 * parent's version to the main looper, while the request and data overrides run it on
 * BackgroundExecutor. Either kind can be called from any thread and returns at once.
 * IntentBuilder_ builds the intent that launches the screen.
 */
package kr.cysavik.photoping.android.module.category;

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

import com.mobeta.android.dslv.DragSortListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the type and title extras, binds the drag-sort list, injects the idol
 * client and dispatches the 1012 result of the favorite picker.
 */
public final class FavoriteCategoryEditActivity_
    extends FavoriteCategoryEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_ writes these keys and injectExtras_ reads them, so both sides must go through
     * these constants.
     */
    public static final String TYPE_EXTRA = "type";
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap surrounds init_ and the parent onCreate, so any listener registered
        // during them attaches to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the extras and injected fields are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, but the override below still fires this
        // activity's own notifier, which leads to onViewChanged.
        setContentView(R.layout.activity_favorite_category_edit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Each activity instance gets a new IdolRestClient_, with its own RestTemplate and
        // interceptor instances.
        groupRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    /**
     * Every setContentView variant fires the notifier after the content is set. The views are
     * therefore bound whichever variant is used, and a second call binds them and runs init again.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK 5 the framework does not route the back key to onBackPressed, so the first
        // press (repeat count 0) is sent there by hand. The event still goes on to
        // super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        favoriteDragSortListView = ((DragSortListView) hasViews.findViewById(R.id.favoriteDragSortListView));
        // The action bar is a support-library fragment found through getSupportFragmentManager, so
        // the layout must declare it under this id.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // The parent's base after-views setup runs before the screen's own init.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys that are present overwrite the fields. A missing type or title keeps the field's
     * current value, and a null extras bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again whenever the intent is replaced, so type and title follow the newest
     * intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first for every request code. Only request code 1012 reaches the one-argument
        // handler, which gets the result code but not the data intent.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1012 :
                FavoriteCategoryEditActivity_.this.onActivityResult(resultCode);
                break;
        }
    }

    @Override
    public void showSpinner() {
        // Posting means the spinner changes after this method returns, even when it is called on
        // the UI thread. Posted changes run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteCategoryEditActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void showPostError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteCategoryEditActivity_.super.showPostError();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteCategoryEditActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * The list refresh is posted as well, so the background tasks below can ask for it without
     * touching views from their own thread.
     */
    @Override
    public void updateFavoriteList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FavoriteCategoryEditActivity_.super.updateFavoriteList();
            }

        }
        );
    }

    @Override
    public void requestPostIdolMemberFavorites() {
        // Runs the parent request on BackgroundExecutor with zero delay and returns at once. Any
        // Throwable from the request is handed to the default uncaught exception handler, so it is
        // not silently lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FavoriteCategoryEditActivity_.super.requestPostIdolMemberFavorites();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestPostIdolGroupFavorites() {
        // Same background pattern as the member request, for the group favorites.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FavoriteCategoryEditActivity_.super.requestPostIdolGroupFavorites();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setFavoriteData() {
        // The parent's setFavoriteData runs on the executor thread, so any view work in it has to
        // go through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FavoriteCategoryEditActivity_.super.setFavoriteData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches FavoriteCategoryEditActivity_ with the list type (0 groups,
     * 1 members) and the title.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        /**
         * The constructor sets at most one of the two fragment fields. startForResult prefers it
         * over the context, so the result goes back to that fragment.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, FavoriteCategoryEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The context is the fragment's activity, so the fragment must be attached when the
            // builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, FavoriteCategoryEditActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, FavoriteCategoryEditActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * start ignores the fragment fields and always launches from the context, so no result
         * comes back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * A plain Context cannot receive results, so it falls back to startActivity and the
         * request code is dropped.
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

        public IntentBuilder_ type(int type) {
            // The launched activity reads this value back in injectExtras_; calling the setter
            // again overwrites the same key.
            intent_.putExtra(FavoriteCategoryEditActivity_.TYPE_EXTRA, type);
            return this;
        }

        public IntentBuilder_ title(String title) {
            intent_.putExtra(FavoriteCategoryEditActivity_.TITLE_EXTRA, title);
            return this;
        }

    }
}
