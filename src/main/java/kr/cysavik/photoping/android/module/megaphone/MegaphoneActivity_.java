/*
 * Extends MegaphoneActivity to inject its fields, bind its views and move certain calls onto the
 * right thread. onCreate makes this activity's notifier current, injects fields, runs the parent
 * onCreate, restores the previous notifier and then sets the layout. Setting the layout fires
 * onViewChanged, which binds the grid view and action bar fragment and then runs the parent's
 * after-views hooks. UI methods are reposted to a main-looper handler, the two request methods run
 * on BackgroundExecutor, and IntentBuilder_ builds intents that launch this class.
 */
package kr.cysavik.photoping.android.module.megaphone;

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

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MegaphoneActivity_ extends MegaphoneActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener that init_ registers; each setContentView override calls
     * notifyViewChanged on it, which reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * called the overriding method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one so that registerOnViewChangedListener in init_
        // registers on it; the previous notifier is put back after super.onCreate so other
        // components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the parent's
        // onCreate code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies this activity's
        // own notifier, so onViewChanged runs here.
        setContentView(R.layout.activity_megaphone);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        megaphoneRestClient = new MegaphoneRestClient_();
        accountRestClient = new AccountRestClient_();
        // Taken from getInstance_ instead of being constructed like the two REST clients above.
        centralRepository = CentralRepository_.getInstance_(this);
        // Runs only after every field above has been assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after super has attached the layout, so findViewById in onViewChanged can find
        // the views.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5, and only for the first, non-repeated back press, this calls
        // onBackPressed; the event still goes on to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound by id from the inflated layout; if the layout lacks the id the field is null.
        megaphonePullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.megaphone_pull_to_refresh_staggered_gridview));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // The parent's after-views hook runs before init, so init can rely on what it set up.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void dismissSpinner() {
        // Posts even when already on the main thread, so the parent method runs later, not before
        // this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.showSpinner();
            }
        });
    }

    @Override
    public void afterPost() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.afterPost();
            }
        });
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.updateView();
            }
        });
    }

    @Override
    public void failPosting() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.failPosting();
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.refreshComplete();
            }
        });
    }

    @Override
    public void initGnb() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.initGnb();
            }
        });
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.initAdapter();
            }
        });
    }

    @Override
    public void lazyActivityFinish() {
        // Waits 1500 ms on the main thread before the parent's finish logic runs.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MegaphoneActivity_.super.lazyActivityFinish();
            }
        }, 1500L);
    }

    @Override
    public void requestGetMe() {
        // Runs the parent request off the calling thread; any Throwable goes to the default
        // uncaught-exception handler instead of ending silently in the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MegaphoneActivity_.super.requestGetMe();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPostMegaphone(final String megaphoneString) {
        // megaphoneString is final so the anonymous task can capture it for the later background
        // call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MegaphoneActivity_.super.requestPostMegaphone(megaphoneString);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an intent aimed at MegaphoneActivity_ from a context or fragment, then starts it with
     * or without a result.
     */
    public static class IntentBuilder_ {
        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, MegaphoneActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The context is the fragment's host activity, so start() launches through that
            // activity.
            context_ = fragment_.getActivity();
            intent_ = new Intent(context_, MegaphoneActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragmentSupport_.getActivity();
            intent_ = new Intent(context_, MegaphoneActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set rather than adding to them; returns this for
         * chaining.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context, so
         * the result reaches whoever started it; a non-Activity context falls back to plain
         * startActivity and no result comes back.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_ != null) {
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
