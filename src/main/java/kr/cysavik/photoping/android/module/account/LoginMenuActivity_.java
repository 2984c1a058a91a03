/*
 * Wires LoginMenuActivity at run time. onCreate injects the REST clients and repository and runs
 * afterInject before the superclass onCreate, then sets the layout, which fires onViewChanged to
 * bind the four click views. Methods marked for the UI thread are reposted to a main-looper
 * Handler. The two login requests run through BackgroundExecutor, and any Throwable is passed to
 * the default uncaught exception handler. IntentBuilder_ builds the Intent that opens this class
 * from a Context or from either kind of fragment.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginMenuActivity_
    extends LoginMenuActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread. A post from the
     * UI thread itself runs later, not inline.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so listeners registered
        // then go to this activity's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which calls notifyViewChanged and so
        // binds the click listeners.
        setContentView(2130903052);
    }

    /**
     * The clients and repository must be assigned before afterInject, because it sets the error
     * handler on both clients.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        httpsAccountRestClient = new HttpsAccountRestClient_();
        accountRestClient = new AccountRestClient_();
        mCentralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the views exist, so findViewById in onViewChanged can find them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginMenuActivity_ .IntentBuilder_ intent(Context context) {
        return new LoginMenuActivity_ .IntentBuilder_(context);
    }

    public static LoginMenuActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginMenuActivity_ .IntentBuilder_(fragment);
    }

    public static LoginMenuActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginMenuActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id and bound only if it exists. A missing view gets no
        // listener and no error.
        View view_skip = hasViews.findViewById(R.id.view_skip);
        if (view_skip != null) {
            view_skip.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMenuActivity_.this.skipTextView();
                }

            }
            );
        }
        View view_twitter = hasViews.findViewById(R.id.view_twitter);
        if (view_twitter != null) {
            view_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMenuActivity_.this.twitterImageView();
                }

            }
            );
        }
        View view_email = hasViews.findViewById(R.id.view_email);
        if (view_email != null) {
            view_email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMenuActivity_.this.emailImageView();
                }

            }
            );
        }
        View view_facebook = hasViews.findViewById(R.id.view_facebook);
        if (view_facebook!= null) {
            view_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginMenuActivity_.this.facebookImageView();
                }

            }
            );
        }
    }

    @Override
    public void showRetryPopup() {
        // Posted even when already on the UI thread, so the popup appears after the current
        // message finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginMenuActivity_.super.showRetryPopup();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginMenuActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        // Posting keeps the dialog work off the background thread that calls this from the request
        // methods.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginMenuActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void requestLoginViaTwitter() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The superclass body runs off the UI thread. Its network call therefore does
                    // not block the UI, and its spinner calls repost to the handler.
                    LoginMenuActivity_.super.requestLoginViaTwitter();
                } catch (Throwable e) {
                    // Any Throwable, including a REST error the handler does not consume, is
                    // passed on to the default uncaught exception handler rather than silently
                    // dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestLoginViaFacebook() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginMenuActivity_.super.requestLoginViaFacebook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * All three constructors point the Intent at LoginMenuActivity_.
         */
        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, LoginMenuActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The context is taken from the fragment's activity, so the fragment should be
            // attached when the builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginMenuActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginMenuActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already on the intent rather than adding to them.
         */
        public LoginMenuActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts through the context even for fragment builders, so no result is delivered.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context.
         * A plain Context cannot receive results, so it falls back to startActivity and the
         * request code is dropped.
         */
        public void startForResult(int requestCode) {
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
