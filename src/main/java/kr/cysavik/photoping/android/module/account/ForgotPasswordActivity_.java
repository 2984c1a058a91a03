/*
 * Concrete activity that wires ForgotPasswordActivity at runtime. It creates the REST client and
 * repository, binds views and the confirm click once the layout is set, and reroutes the
 * background and UI-thread methods. onCreate installs its own view-change notifier, registers
 * itself and sets the layout, which fires onViewChanged and from there the base after-views hook
 * and init(). Spinner, toast and dialog calls are posted to a main-looper Handler, and the reset
 * request runs as a BackgroundExecutor task that calls the superclass body. IntentBuilder_ creates
 * intents targeting this class from a Context or from either Fragment type.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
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
import kr.cysavik.photoping.android.module.ActionBarFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgotPasswordActivity_ extends ForgotPasswordActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread, and every post runs
     * later, even when called from the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener; the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the setContentView overrides notify the instance field directly.
        this.setContentView(R.layout.activity_forgot_password);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) this.getSystemService("layout_inflater"));
        // A plain client with no error handler set, so request failures throw into the activity's
        // catch block.
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. On SDK levels below 5, the first non-repeated press is
        // routed to onBackPressed, and the event still goes to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        forgotPasswordEditText = ((EditText) hasViews.findViewById(R.id.forgot_password_email_edit_text));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.action_bar_fragment));
        View view_confirm_button = hasViews.findViewById(R.id.forgot_password_confirm_button);
        // The click is wired only if the button exists in the inflated layout.
        if (view_confirm_button != null) {
            view_confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForgotPasswordActivity_.this.confirmButton();
                }
            });
        }
        // The base class's after-views step runs before init(), which sets the title and cancel
        // button.
        this.baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void dismissSpinner() {
        // The super call is deferred to the UI thread. Calls posted in order run in that order, so
        // show, result and dismiss from the background task keep their sequence.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                superDismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                superShowSpinner();
            }
        });
    }

    @Override
    public void showErrorToast() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                superShowErrorToast();
            }
        });
    }

    @Override
    public void showCompleteDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                superShowCompleteDialog();
            }
        });
    }

    @Override
    public void requestGetResetPassword(final String email) {
        // Queued under the id requestGetResetPassword with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetResetPassword", 0, "") {
            public void execute() {
                try {
                    superRequestGetResetPassword(email);
                } catch (Throwable e) {
                    // Any Throwable escaping the superclass body goes to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void superDismissSpinner() {
        super.dismissSpinner();
    }

    private void superShowSpinner() {
        super.showSpinner();
    }

    private void superShowErrorToast() {
        super.showErrorToast();
    }

    private void superShowCompleteDialog() {
        super.showCompleteDialog();
    }

    private void superRequestGetResetPassword(String email) {
        super.requestGetResetPassword(email);
    }

    /**
     * Builds an Intent aimed at ForgotPasswordActivity_; the constructor chosen records which
     * caller should start it.
     */
    public static class IntentBuilder_
    {

        private Context context_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ForgotPasswordActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The context comes from the fragment's activity at construction time.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ForgotPasswordActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ForgotPasswordActivity_.class);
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
         * Precedence is support fragment, then framework fragment, then an Activity context. Any
         * other Context falls back to startActivity, so no result is delivered.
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
