/*
 * Subclass of the login menu activity that adds dependency setup, view listeners and threading
 * around the base class. On creation it assigns the REST clients and the central repository.
 * Setting the layout then calls onViewChanged, which attaches click listeners to the login
 * controls. Spinner and retry-popup calls are posted to the main looper, and the three social
 * login requests go to the background executor. Both routes end in the super* methods.
 * IntentBuilder_ builds the Intent that launches this activity.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.CentralRepository_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginMenuForChinaActivity_ extends LoginMenuForChinaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: the onViewChanged listener registered during init_ is stored here and
     * is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the show or dismiss methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install this instance's notifier as the current static one so the registration in init_
        // attaches to it, keeping the previous one to restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are assigned before super.onCreate so the base onCreate can already use the
        // clients and repository.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged to bind the
        // click listeners; this works only because init_ registered this activity first.
        setContentView(0x7f03000d);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        accountRestClient = new AccountRestClient_();
        httpsAccountRestClient = new HttpsAccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the listeners are bound again whichever form is used.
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
        // Each lookup is null-checked, so a layout without one of these ids leaves that control
        // without a listener.
        View view_imv_login_weibo = hasViews.findViewById(0x7f0b007b);
        if (view_imv_login_weibo!= null) {
            view_imv_login_weibo.setOnClickListener(new WeiboImageClickListener(this));
        }
        View view_txt_login_skip = hasViews.findViewById(0x7f0b0078);
        if (view_txt_login_skip!= null) {
            view_txt_login_skip.setOnClickListener(new SkipTextClickListener(this));
        }
        View view_imv_login_facebook = hasViews.findViewById(0x7f0b0074);
        if (view_imv_login_facebook!= null) {
            view_imv_login_facebook.setOnClickListener(new FacebookImageClickListener(this));
        }
        View view_imv_login_twitter = hasViews.findViewById(0x7f0b0075);
        if (view_imv_login_twitter!= null) {
            view_imv_login_twitter.setOnClickListener(new TwitterImageClickListener(this));
        }
        View view_imv_login_email = hasViews.findViewById(0x7f0b0077);
        if (view_imv_login_email!= null) {
            view_imv_login_email.setOnClickListener(new EmailImageClickListener(this));
        }
    }

    @Override
    public void showRetryPopup() {
        // Returns at once; the popup appears later on the main thread through superShowRetryPopup.
        handler_.post(new ShowRetryPopupRunnable(this));
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new DismissSpinnerRunnable(this));
    }

    @Override
    public void showSpinner() {
        handler_.post(new ShowSpinnerRunnable(this));
    }

    @Override
    public void requestLoginViaTwitter() {
        // Runs the base Twitter login on an executor thread, keeping that work off the UI thread.
        BackgroundExecutor.execute(new RequestTwitterLoginTask(this, "", 0, ""));
    }

    @Override
    public void requestLoginViaWeibo() {
        BackgroundExecutor.execute(new RequestWeiboLoginTask(this, "", 0, ""));
    }

    @Override
    public void requestLoginViaFacebook() {
        BackgroundExecutor.execute(new RequestFacebookLoginTask(this, "", 0, ""));
    }

    // Base implementations, run by the posted runnables and background tasks.
    void superShowRetryPopup() {
        // Calling super here avoids a loop: calling showRetryPopup from the runnable would hit the
        // override and post again.
        super.showRetryPopup();
    }

    void superDismissSpinner() {
        super.dismissSpinner();
    }

    void superShowSpinner() {
        super.showSpinner();
    }

    void superRequestLoginViaTwitter() {
        super.requestLoginViaTwitter();
    }

    void superRequestLoginViaWeibo() {
        super.requestLoginViaWeibo();
    }

    void superRequestLoginViaFacebook() {
        super.requestLoginViaFacebook();
    }

    /**
     * Builds an Intent for this activity and remembers the context or fragment it came from, so
     * startForResult can choose the caller.
     */
    public static class IntentBuilder_ {

        private Fragment fragment_;
        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, LoginMenuForChinaActivity_.class);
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
         * Prefers the support fragment, then the framework fragment, then an Activity context. For
         * example, when built from a non-Activity context, it falls back to startActivity and no
         * result is delivered.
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
