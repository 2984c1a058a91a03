/*
 * Extends PostNameplateSelectActivity with dependency setup, view binding and thread routing,
 * using AndroidAnnotations helpers. onCreate makes its own OnViewChangedNotifier current, runs
 * init_ to register itself and set the inflater, REST client and repository, then calls the
 * superclass onCreate and restores the previous notifier. Setting the layout notifies the
 * listener, so onViewChanged binds the list view and action bar fragment, then runs the base
 * after-views hook and init. Spinner and list updates are posted to the main thread, while
 * requestGetNameplates runs on a background executor. IntentBuilder_ builds and starts intents
 * that open this activity.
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
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostNameplateSelectActivity_
    extends PostNameplateSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_; each setContentView overload calls it, so
     * onViewChanged runs once a layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * calls the wrapper methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the listener registered in init_
        // lands on it; the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields are already set when the superclass
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below fires onViewChanged, which
        // binds the views and calls init.
        setContentView(R.layout.post_nameplate_select_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Each activity instance gets its own REST client instance.
        postRestClient = new PostRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged on this activity, so views are rebound whichever setContentView
        // overload is used.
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
     * Static entry points return a builder whose intent targets this class; the Context, framework
     * Fragment and support Fragment variants differ only in what startForResult launches from.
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
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Older platforms do not call onBackPressed by themselves
                if (SdkVersionHelper.getSdkInt() < 5) {
                    // Only the first event of a held key calls onBackPressed, so key repeats do
                    // not trigger it again; the key is still passed to the superclass afterwards.
                    if ((event.getRepeatCount() == 0)) {
                        this.onBackPressed();
                    }
                    result = super.onKeyDown(keyCode, event);
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up on the passed HasViews after the layout is set, so the list view
        // stays null until a layout containing that id is applied.
        listView = ((ListView) hasViews.findViewById(R.id.post_nameplate_select_list_view));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.action_fragment));
        // The base after-views hook runs before init, so init sees whatever the base class sets
        // up.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void dismissSpinner() {
        // Returns at once; the superclass method runs later on the main thread, so callers on
        // background threads can use it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostNameplateSelectActivity_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostNameplateSelectActivity_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void updateNameplates() {
        // Posted like the spinner methods, so the list refresh always touches views from the UI
        // thread even when called from the background request.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostNameplateSelectActivity_.super.updateNameplates();
            }
        }
        );
    }

    @Override
    public void requestGetNameplates() {
        // The superclass request runs off the UI thread with no delay, so this method returns
        // before the network call finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PostNameplateSelectActivity_.super.requestGetNameplates();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so a
                    // failure is reported like a crash instead of being lost on the executor
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds whichever launcher it was built from; start always uses the Context, while
     * startForResult prefers a fragment so the result returns to that fragment.
     */
    public static class IntentBuilder_ {


        private Context context_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, PostNameplateSelectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostNameplateSelectActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostNameplateSelectActivity_.class);
        }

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

        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context; a non-Activity context falls back to startActivity, and the request code is
            // then ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_ != null) {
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

    }
}
