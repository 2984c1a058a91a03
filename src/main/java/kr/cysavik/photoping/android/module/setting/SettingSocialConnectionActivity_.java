/*
 * Extends the social-connection settings screen so that its dependencies, views and threading are
 * wired up before its own logic runs. During onCreate the REST clients, layout inflater and
 * repository are assigned. Setting the layout then fires onViewChanged, which binds the
 * checkboxes, the action bar fragment and the row click handlers before the parent's init runs.
 * The link and unlink request methods for Facebook, Twitter and Weibo run on a background
 * executor, while the spinner and update methods are posted to the main thread, so network work
 * stays off the UI thread and view changes happen on it. IntentBuilder_ builds and starts the
 * intent that opens this screen.
 */
package kr.cysavik.photoping.android.module.setting;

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
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingSocialConnectionActivity_
    extends kr.cysavik.photoping.android.module.setting.SettingSocialConnectionActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered in init_ and tells them whenever a content view is set;
     * this is how onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so Runnables posted from any thread, including background request
     * tasks, run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the registration inside init_ attaches to it;
        // the previous notifier is put back once super.onCreate returns, leaving the static slot
        // as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields and afterInject are set up before super.onCreate, so they are already assigned by
        // the time the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies
        // onViewChangedNotifier_ directly, which binds the views and calls init.
        setContentView(2130903073);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accountRestClient = new AccountRestClient_();
        httpsAccountRestClient = new HttpsAccountRestClient_();
        // The repository is obtained through getInstance_ with this activity as context, whereas
        // both REST clients are newly constructed for each activity.
        centralRepository = CentralRepository_.getInstance_(this);
        // Runs after all injected fields are assigned but before any view exists, so view fields
        // are still unset at this point.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the layout is attached, so findViewById
        // in onViewChanged sees the new views; calling it again rebinds every field and reruns
        // init.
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
     * Entry points for opening this screen; the overload should match the caller so that
     * startForResult can deliver the result to that fragment or activity.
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On SDK versions below 5, a first press of back (repeat count 0) calls
                // onBackPressed directly; in every case the event still goes on to super.onKeyDown
                // afterwards.
                if (SdkVersionHelper.getSdkInt() < 5
                    && keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through hasViews and may yield null if the layout lacks that id; the
        // result is assigned as is.
        twitterCheckbox = ((CheckedTextView) hasViews.findViewById(2131427565));
        weiboConnectionRelativeLayout = ((RelativeLayout) hasViews.findViewById(2131427567));
        weiboLineView = ((View) hasViews.findViewById(2131427566));
        facebookCheckbox = ((CheckedTextView) hasViews.findViewById(2131427563));
        weiboCheckbox = ((CheckedTextView) hasViews.findViewById(2131427568));
        // The action bar fragment is found through the support fragment manager rather than
        // through hasViews.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(2131427396));
        View view_twitter_connection_relative_layout = hasViews.findViewById(2131427564);
        // A click handler is attached only when its row exists, so a layout without the row leaves
        // that action unbound instead of throwing.
        if (view_twitter_connection_relative_layout!= null) {
            view_twitter_connection_relative_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingSocialConnectionActivity_.this.twitterConnectionRelativeLayout();
                }

            }
            );
        }
        View view_facebook_connection_relative_layout = hasViews.findViewById(2131427562);
        if (view_facebook_connection_relative_layout!= null) {
            view_facebook_connection_relative_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingSocialConnectionActivity_.this.facebookConnectionRelativeLayout();
                }

            }
            );
        }
        // This is the same id as weiboConnectionRelativeLayout above, so the click handler goes on
        // that same row.
        View view_weibo_connection_relative_layout = hasViews.findViewById(2131427567);
        if (view_weibo_connection_relative_layout!= null) {
            view_weibo_connection_relative_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingSocialConnectionActivity_.this.weiboConnectionRelativeLayout();
                }

            }
            );
        }
        // Runs only after all fields and listeners are bound: the base activity's after-views hook
        // comes first, then this screen's init.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void showSpinner() {
        // Posted even when the caller is already on the main thread, so the parent method runs on
        // a later loop pass, not before this call returns.
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.dismissSpinner();
            }

        }
        );
    }

    /**
     * The link and unlink update methods all follow this pattern, so a background request task can
     * call them and have the parent's view changes run on the UI thread.
     */
    @Override
    public void updateLinkFacebook() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateLinkFacebook();
            }

        }
        );
    }

    @Override
    public void updateLinkTwitter() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateLinkTwitter();
            }

        }
        );
    }

    @Override
    public void updateUnlinkFacebook() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateUnlinkFacebook();
            }

        }
        );
    }

    @Override
    public void updateUnlinkTwitter() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateUnlinkTwitter();
            }

        }
        );
    }

    @Override
    public void updateUnlinkWeibo() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateUnlinkWeibo();
            }

        }
        );
    }

    @Override
    public void updateLinkWeibo() {
        this.handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingSocialConnectionActivity_.super.updateLinkWeibo();
            }

        }
        );
    }

    @Override
    public void requestUnlinkWeibo() {
        // Runs the parent's request on BackgroundExecutor and returns at once, so the caller gets
        // neither a result nor an exception from it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestUnlinkWeibo();
                } catch (Throwable e) {
                    // A Throwable from the request is handed to the default uncaught exception
                    // handler along with the executing thread, instead of ending inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * The Facebook, Twitter and Weibo link and unlink requests below each use the same background
     * pattern and error forwarding as requestUnlinkWeibo.
     */
    @Override
    public void requestLinkFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestLinkFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestUnlinkFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestUnlinkFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestLinkWeibo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestLinkWeibo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestUnlinkTwitter() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestUnlinkTwitter();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestLinkTwitter() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingSocialConnectionActivity_.super.requestLinkTwitter();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Keeps the launching caller (context, platform fragment or support fragment) next to an
     * intent aimed at this activity, so start and startForResult can launch from the right place.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super();
            fragment_ = fragment;
            // The context is the fragment's host activity as it stands when the builder is
            // constructed.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super();
            fragmentSupport_ = supportFragment;
            context_ = fragmentSupport_.getActivity();
            intent_ = new Intent(context_, SettingSocialConnectionActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any existing flags rather than adding to them; the builder is returned
         * for chaining.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Always starts through the stored context, even when the builder was made from a
            // fragment, so no result is routed back.
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Picks the most specific launcher: the support fragment, then the platform fragment,
            // then an Activity context. A plain non-Activity context falls back to startActivity,
            // and the requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    if (context_ instanceof Activity) {
                        Activity activity = ((Activity) context_);
                        activity.startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

    }
}
