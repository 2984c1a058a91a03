/*
 * Subclass of IntroActivity that supplies what its annotations ask for: it fills the injected
 * fields, finds the bound view and reroutes annotated methods to the right thread. In onCreate it
 * injects dependencies and runs afterInject, then sets the layout, whose change notice calls
 * onViewChanged and so Init. Methods marked @UiThread are posted to a main-looper handler and
 * methods marked @Background are queued on BackgroundExecutor, each then calling the superclass
 * body. IntentBuilder_ builds and launches intents aimed at this class.
 */
package kr.cysavik.photoping.android.module.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntroActivity_ extends IntroActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects view-changed listeners for this instance; every setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while injecting so listeners registered in init_
        // attach to it, then restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the clients, repository and afterInject are ready before
        // the layout is set and Init starts requests.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged and then Init;
        // no network work starts before this line.
        setContentView(R.layout.activity_intro);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each activity gets new client instances, while the repository comes from its
        // getInstance_ accessor.
        accountRestClient = new AccountRestClient_();
        introRestClient = new IntroRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView override notifies only after the platform call, so the lookup in
        // onViewChanged sees the new layout.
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
    public void onViewChanged(HasViews hasViews) {
        // Looked up by id in the current content; Init then uses this field, so the view must be
        // bound first.
        introDummyLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.intro_dummy_linear_layout));
        Init();
    }

    @Override
    public void publishProgress(final int progress) {
        // Posting even when already on the main thread defers the body to a later loop turn
        // instead of running it inline; start, showMaintenance and showDialog behave the same way.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IntroActivity_.super.publishProgress(progress);
            }
        });
    }

    @Override
    public void start() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IntroActivity_.super.start();
            }
        });
    }

    @Override
    public void showMaintenance() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IntroActivity_.super.showMaintenance();
            }
        });
    }

    @Override
    public void showDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IntroActivity_.super.showDialog();
            }
        });
    }

    @Override
    public void updateAccountThenUpdateCheck() {
        // Any Throwable from the body is passed to the default uncaught-exception handler so a
        // crash in background work is not lost inside the executor; updateCheck and download are
        // wrapped the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IntroActivity_.super.updateAccountThenUpdateCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateCheck() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IntroActivity_.super.updateCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void download() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    IntroActivity_.super.download();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an intent for this class from a context or a fragment; flags replaces all existing
     * flags through setFlags.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, IntroActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The context is taken from the fragment's activity at construction, so the fragment
            // must be attached by then.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IntroActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, IntroActivity_.class);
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

        /**
         * Result routing prefers the support fragment, then the platform fragment, then an
         * Activity context; any other context starts the activity with no result returned.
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

    }
}
