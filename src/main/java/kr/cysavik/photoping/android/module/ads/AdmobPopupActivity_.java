package kr.cysavik.photoping.android.module.ads;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the mode extra, binds the message, the ad container and the close button
 * once the layout is set.
 */
public final class AdmobPopupActivity_
    extends AdmobPopupActivity
    implements HasViews, OnViewChangedListener
{

    public final static String MODE_EXTRA = "mode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.admob_popup_layout);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static AdmobPopupActivity_$IntentBuilder_ intent(Context context) {
        return new AdmobPopupActivity_$IntentBuilder_(context);
    }

    public static AdmobPopupActivity_$IntentBuilder_ intent(Fragment fragment) {
        return new AdmobPopupActivity_$IntentBuilder_(fragment);
    }

    public static AdmobPopupActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AdmobPopupActivity_$IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        admobPopupMessageTextView = ((TextView) hasViews.findViewById(R.id.admobPopupMessageTextView));
        admobPopupAdViewLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.admobPopupAdViewLinearLayout));
        {
            View view = hasViews.findViewById(R.id.admobPopupCloseButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        admobPopupCloseButton();
                    }

                }
                );
            }
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = extras_.getInt(MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
