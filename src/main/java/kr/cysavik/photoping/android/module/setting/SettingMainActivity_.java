/*
 * Subclass that carries out what the annotations on SettingMainActivity declare: field injection,
 * view lookup, click wiring and thread switching. onCreate makes this instance's notifier current,
 * creates the rest client and repository, and runs afterInject. It then calls the base onCreate
 * and sets the layout. Setting the layout triggers onViewChanged, which looks up views, attaches
 * click listeners and finally calls the base after-views hook and init. Spinner calls are posted
 * to the main looper and requestLogout is sent to BackgroundExecutor, so both work from any
 * calling thread. IntentBuilder_ builds the Intent that starts this class from a Context or from
 * either fragment type.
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
import android.widget.LinearLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingMainActivity_ extends SettingMainActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance. The listeners registered on it receive onViewChanged
     * whenever content is set through an overridden setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current while init_ runs is what lets the registration in init_
        // attach to it. The previous notifier is restored afterwards so other components keep
        // their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so views are bound only
        // after the base class has been created.
        setContentView(2130903070);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The client must exist before afterInject, which sets its error handler on it.
        // centralRepository is also assigned first because init and the logout path read it.
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the base call, so views are rebound
        // whichever way the content is replaced.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, the first press of the back key (no repeats) is mapped to
        // onBackPressed. The event is still passed on to super.onKeyDown afterwards.
        if (SdkVersionHelper.getSdkInt()< 5&& keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before click wiring and before init, which reads
        // accountSettingLinearLayout. A view missing from the layout leaves its field null.
        accountSettingLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.accountSettingLinearLayout));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        View view_bugReportRelativeLayout = hasViews.findViewById(R.id.bugReportRelativeLayout);
        // Rows absent from the layout are skipped instead of causing an error, leaving that tap
        // without a handler. The same holds for each row below.
        if (view_bugReportRelativeLayout != null) {
            view_bugReportRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bugReportRelativeLayout();
                }
            });
        }
        View view_socialConnectionRelativeLayout = hasViews.findViewById(R.id.socialConnectionRelativeLayout);
        if (view_socialConnectionRelativeLayout != null) {
            view_socialConnectionRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    socialConnectionRelativeLayout();
                }
            });
        }
        View view_passwordChangeRelativeLayout = hasViews.findViewById(R.id.passwordChangeRelativeLayout);
        if (view_passwordChangeRelativeLayout != null) {
            view_passwordChangeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passwordChangeRelativeLayout();
                }
            });
        }
        View view_logoutRelativeLayout = hasViews.findViewById(R.id.logoutRelativeLayout);
        if (view_logoutRelativeLayout != null) {
            view_logoutRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutRelativeLayout();
                }
            });
        }
        View view_notiSettingRelativeLayout = hasViews.findViewById(R.id.notiSettingRelativeLayout);
        if (view_notiSettingRelativeLayout != null) {
            view_notiSettingRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notiSettingRelativeLayout();
                }
            });
        }
        View view_termsRelativeLayout = hasViews.findViewById(R.id.termsRelativeLayout);
        if (view_termsRelativeLayout != null) {
            view_termsRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    termsRelativeLayout();
                }
            });
        }
        // The base after-views hook runs before init, so init sees whatever the base class
        // prepares.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        // Uses the support fragment manager, matching the support fragment type of
        // actionBarFragment.
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void showSpinner() {
        // Posting to the main looper lets background work call this. The base method then runs
        // later on the UI thread, not before this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SettingMainActivity_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SettingMainActivity_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void requestLogout() {
        // Runs the base requestLogout off the UI thread, so the network call does not block the
        // dialog's click handler. This override returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SettingMainActivity_.super.requestLogout();
                } catch (Throwable e) {
                    // Any Throwable from the background work is handed to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builder around one Intent aimed at this class. It remembers where it came from so that
     * startForResult can route the result to the fragment that asked.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SettingMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The context comes from the fragment's activity, so the fragment has to be attached
            // when the builder is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingMainActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingMainActivity_.class);
        }

        public Intent get() {
            // Returns the builder's own Intent object, so changes made to it also affect later
            // start calls.
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags already set instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Result routing prefers the support fragment, then the platform fragment, then an
            // Activity context. With a plain Context no result can come back, so it falls back to
            // startActivity and requestCode is ignored.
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
