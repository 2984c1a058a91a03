package kr.cysavik.photoping.android.module.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding to WelcomePopupActivity. After any setContentView, the click handler is
 * attached to the view found by id in the new layout.
 */
public final class WelcomePopupActivity_
    extends WelcomePopupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, so onViewChanged fires through this instance's own
        // notifier.
        setContentView(2130903080);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no such view, no click handler is attached and nothing fails.
        View _view = hasViews.findViewById(2131427625);
        if (_view!= null) {
            _view.setOnClickListener(new WelcomeConfirmClickListener(this));
        }
    }

    public static WelcomePopupActivity_$IntentBuilder_ intent(Context context) {
        return new WelcomePopupActivity_$IntentBuilder_(context);
    }

    public static WelcomePopupActivity_$IntentBuilder_ intent(Fragment fragment) {
        return new WelcomePopupActivity_$IntentBuilder_(fragment);
    }

    public static WelcomePopupActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WelcomePopupActivity_$IntentBuilder_(supportFragment);
    }

    /**
     * Forwards clicks to the activity's welcomeConfirmButton and keeps a strong reference to the
     * activity.
     */
    static class WelcomeConfirmClickListener
        implements View.OnClickListener
    {

        final WelcomePopupActivity_ activity;

        WelcomeConfirmClickListener(WelcomePopupActivity_ activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.welcomeConfirmButton();
        }
    }
}
