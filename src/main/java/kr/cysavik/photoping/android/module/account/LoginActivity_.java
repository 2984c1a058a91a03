package kr.cysavik.photoping.android.module.account;

import android.content.Context;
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

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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

    public static LoginActivity_$IntentBuilder_ intent(Context context) {
        return new LoginActivity_$IntentBuilder_(context);
    }

    public static LoginActivity_$IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_$IntentBuilder_(fragment);
    }

    public static LoginActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_$IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginEmailEditText = ((EditText) hasViews.findViewById(R.id.loginEmailEditText));
        loginPasswordEditText = ((EditText) hasViews.findViewById(R.id.loginPasswordEditText));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        {
            View view = hasViews.findViewById(R.id.loginButton);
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
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void showSpinner() {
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
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestLoginViaEmail", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.requestLoginViaEmail(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
