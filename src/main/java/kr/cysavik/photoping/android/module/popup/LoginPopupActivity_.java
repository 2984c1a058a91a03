package kr.cysavik.photoping.android.module.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the cancel and login buttons once the layout is set.
 */
public final class LoginPopupActivity_
    extends LoginPopupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around super.onCreate so that init_ registers this activity with its own
        // notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after registration, so onViewChanged fires and the click listeners are attached.
        setContentView(R.layout.login_popup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the buttons are rebound whenever the content
        // is replaced.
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

    public static LoginPopupActivity_$IntentBuilder_ intent(Context context) {
        return new LoginPopupActivity_$IntentBuilder_(context);
    }

    public static LoginPopupActivity_$IntentBuilder_ intent(Fragment fragment) {
        return new LoginPopupActivity_$IntentBuilder_(fragment);
    }

    public static LoginPopupActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginPopupActivity_$IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.cancelButton);
            // A button missing from the layout is skipped instead of causing a failure.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cancelButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.loginButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        loginButton();
                    }

                }
                );
            }
        }
    }

}
