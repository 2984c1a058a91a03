/*
 * Extends the login screen to wire it up at runtime. onCreate injects the HTTPS client and the
 * shared repository, then setting the layout fires onViewChanged. That step finds the two text
 * fields and the action bar fragment, attaches the click handlers, and runs the base class's
 * after-views step followed by init. The request method is sent to BackgroundExecutor, while the
 * spinner and error methods are posted to a main-looper Handler, so the parent's request code can
 * call them from any thread. Other screens launch it through the static intent builders.
 */
package kr.cysavik.photoping.android.module.account;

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

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Error;
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.util.MultiValueMap;

/**
 * Subclass that binds the views, injects the HTTPS client and sends the annotated methods to their
 * threads. Start it through intent(...).
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it delivers onViewChanged after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread in the order they were
     * posted; the spinner shown before a request is therefore dismissed after it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ runs, so registerOnViewChangedListener
        // attaches to it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the client, inflater and repository are already
        // assigned when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what fires onViewChanged, and with it init.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        httpsAccountRestClient = new HttpsAccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is set, so findViewById in onViewChanged
        // sees the new layout.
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
        // Below SDK 5 the first BACK press, not its repeats, calls onBackPressed here; the event
        // still goes on to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up again on each layout change; an id absent from the layout leaves the
        // field null.
        loginEmailEditText = ((EditText) hasViews.findViewById(R.id.loginEmailEditText));
        loginPasswordEditText = ((EditText) hasViews.findViewById(R.id.loginPasswordEditText));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        {
            View view = hasViews.findViewById(R.id.loginButton);
            // A button missing from the layout simply gets no handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.loginButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.loginForgotPasswordTextView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.loginForgotPasswordTextView();
                    }

                }
                );
            }
        }
        // Runs after every field and handler above is set, with the base class's step before this
        // screen's init.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        // Searches the support fragment manager, not the platform one.
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void showSpinner() {
        // Posting instead of calling directly lets the background request show the spinner; the
        // parent's version runs later on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showErrorPopup(final Error error) {
        // error is final so the runnable can capture it; the parent's choice between popup and
        // toast then runs on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showErrorPopup(error);
            }

        }
        );
    }

    @Override
    public void showErrorToast() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showErrorToast();
            }

        }
        );
    }

    @Override
    public void requestLoginViaEmail(final MultiValueMap<String, Object> data) {
        // Queues the parent's request as a task with id "requestLoginViaEmail", no delay and an
        // empty serial value.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestLoginViaEmail", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.requestLoginViaEmail(data);
                } catch (Throwable e) {
                    // Anything the request throws beyond the caught REST errors goes to the
                    // default uncaught-exception handler for the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches LoginActivity_.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // For fragments the launching context is the fragment's activity at the time the
            // builder is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Result requests prefer the support fragment, then the platform fragment, so the
            // result returns to that fragment; with only a context, an Activity starts for result
            // and any other context just starts the screen with no result delivered.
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
