/*
 * Wires EmailVerifyPopupActivity at run time. During onCreate it injects the REST client and
 * repository, then sets the layout. The layout change notifies this class, which binds the text
 * view, attaches the two button listeners and calls init. Overrides of UI-thread methods post the
 * parent method to a main-looper Handler. Overrides of background methods run the parent method on
 * BackgroundExecutor and hand any Throwable to the default uncaught handler. IntentBuilder_ builds
 * and starts intents for this activity from a Context or either Fragment type.
 */
package kr.cysavik.photoping.android.module.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailVerifyPopupActivity_
    extends EmailVerifyPopupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed as the current one while init_ and super.onCreate
        // run, so registerOnViewChangedListener attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after init_, so accountRestClient is already set when the view notification
        // reaches init and it installs the error handler.
        setContentView(R.layout.email_verify_popup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each activity instance gets its own client, so the error handler set in init applies
        // only to this popup.
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so view binding and init run again on each call,
        // which also repeats the verification request.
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
    public void onViewChanged(HasViews hasViews) {
        // Null if the current layout has no view with this id.
        emailVerifyMessageTextView = ((TextView) hasViews.findViewById(R.id.emailVerifyMessageTextView));
        {
            View view = hasViews.findViewById(R.id.resendButton);
            // A button missing from the layout gets no listener, and no error is raised.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        resendButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.closeButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        closeButton();
                    }

                }
                );
            }
        }
        // Runs last, so the text view is bound before init writes the message into it.
        init();
    }

    @Override
    public void emailVerified() {
        // Posting means even a call made on the main thread runs later, after the current message
        // finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailVerifyPopupActivity_.super.emailVerified();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailVerifyPopupActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailVerifyPopupActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showResendEmailVerifyDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailVerifyPopupActivity_.super.showResendEmailVerifyDialog();
            }

        }
        );
    }

    @Override
    public void requestResendVerifyEmail() {
        // Runs the parent request on the executor's worker threads, so the blocking REST call
        // never runs on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmailVerifyPopupActivity_.super.requestResendVerifyEmail();
                } catch (Throwable e) {
                    // A failure in the background request is reported as if it were uncaught on
                    // this worker thread, rather than being silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckEmailVerified() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmailVerifyPopupActivity_.super.requestCheckEmailVerified();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each builder owns one Intent aimed at this subclass, so the generated wiring runs when the
     * activity starts.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, EmailVerifyPopupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when the builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, EmailVerifyPopupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, EmailVerifyPopupActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Always starts through the context, even when built from a fragment, so no result is
         * routed back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Checks the support fragment first, then the framework fragment, then an Activity
         * context. With a plain Context the intent starts without a result, and requestCode is
         * ignored.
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
