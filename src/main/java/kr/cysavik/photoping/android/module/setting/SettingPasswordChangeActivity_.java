/*
 * Extends SettingPasswordChangeActivity and fills its fields, views and click handling, then moves
 * some of its methods onto the main thread or a background thread. onCreate makes this activity's
 * notifier current, runs init_ to set the service, clients and repository and call afterInject,
 * runs super.onCreate, then sets the layout. Each setContentView override notifies onViewChanged,
 * which binds views, attaches the confirm listener and then calls baseFragmentActivityAfterViews
 * and init. showSpinner, dismissSpinner and completeSetPassword are posted to the main looper, and
 * requestPostSetPassword runs on BackgroundExecutor. IntentBuilder_ builds an Intent for this
 * class and starts it from a Context or a fragment.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingPasswordChangeActivity_
    extends SettingPasswordChangeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Made current only during onCreate, so the listener registered in init_ lands here; the
     * setContentView overrides notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and put back on the following lines, so this swap only
        // covers registrations made while init_ and super.onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate already sees the clients,
        // repository and inflater.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier is restored; the override below still calls onViewChanged, so
        // views are bound only from here on.
        setContentView(2130903072);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        httpsAccountRestClient = new HttpsAccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        // Runs after all four fields are set but before any view exists.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The superclass call comes first so the views exist before onViewChanged looks them up.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed only when the SDK level is below 5, and only for
        // the first press (repeat count 0); super.onKeyDown still runs in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is absent from the layout, and a view of
        // another type makes the cast throw.
        newPasswordEditText = ((EditText) hasViews.findViewById(2131427560));
        currentPasswordEditText = ((EditText) hasViews.findViewById(2131427559));
        confirmButton = ((Button) hasViews.findViewById(2131427401));
        currentPasswordLinearLayout = ((LinearLayout) hasViews.findViewById(2131427558));
        newPasswordConfirmEditText = ((EditText) hasViews.findViewById(2131427561));
        // The fragment is found through the support fragment manager, not through hasViews.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(2131427396));
        {
            // The click listener is attached only if the view exists; otherwise the button gets no
            // handler.
            View view = hasViews.findViewById(2131427401);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingPasswordChangeActivity_.this.confirmButton();
                    }

                }
                );
            }
        }
        // These hooks run last, so they can rely on every view field and the listener being set.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return (android.support.v4.app.Fragment) getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void dismissSpinner() {
        // Posting rather than calling directly lets background code, such as
        // requestPostSetPassword, call this safely; even on the main thread the work is deferred
        // to a later loop turn.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingPasswordChangeActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingPasswordChangeActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void completeSetPassword() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingPasswordChangeActivity_.super.completeSetPassword();
            }

        }
        );
    }

    @Override
    public void requestPostSetPassword(final Account.Password accountPassword) {
        // The superclass request runs off the main thread; UI updates must go through the posted
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            @SuppressWarnings("all")
            public void execute() {
                try {
                    SettingPasswordChangeActivity_.super.requestPostSetPassword(accountPassword);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so it is
                    // reported rather than dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        /**
         * Created once per builder; get returns this same instance, so changes made after get are
         * visible to the caller.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            this.context_ = context;
            intent_ = new Intent(context, SettingPasswordChangeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingPasswordChangeActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingPasswordChangeActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces every flag set before instead of adding to them; returning this allows
         * chained calls.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Always starts through the context, even when the builder was made from a fragment.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context;
         * a non-Activity context cannot get a result, so it starts normally and requestCode is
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
