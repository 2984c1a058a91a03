package kr.cysavik.photoping.android.module.web;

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

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.PhotopingWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebActivity_ extends WebActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_;

    /**
     * Spinner calls are posted to the main looper, so they can be made from any thread.
     */
    public WebActivity_() {
        handler_ = new Handler(Looper.getMainLooper());
    }

    /**
     * The order matters. The notifier swap makes the listener registration in init_ go to this
     * activity's notifier. The previous notifier is restored before setContentView, which fires
     * notifyViewChanged and so onViewChanged and init().
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and beans are injected before super.onCreate, so url is already set when the
        // views are bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(0x7f030027);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater)getSystemService("layout_inflater"));
        centralRepository = CentralRepository_.getInstance_(this);
    }

    /**
     * Each setContentView variant re-notifies, so onViewChanged (and init) runs again after every
     * content change.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebActivity_$IntentBuilder_ intent(Context context) {
        return new WebActivity_$IntentBuilder_(context);
    }

    public static WebActivity_$IntentBuilder_ intent(Fragment fragment) {
        return new WebActivity_$IntentBuilder_(fragment);
    }

    public static WebActivity_$IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WebActivity_$IntentBuilder_(supportFragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activities below API 5 do not route the back key (KeyEvent.KEYCODE_BACK, 4) to
        // onBackPressed, so it is called by hand on the first press only. Repeats are ignored.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // This rebinds the view and fragment references and then runs the base setup before this
        // class's init(), so init can rely on the action bar.
        photopingWebView = ((PhotopingWebView)hasViews.findViewById(0x7f0b0127));
        actionBarFragment = ((ActionBarFragment)findSupportFragmentById(0x7f0b0044));
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * url is only overwritten when the key exists, so a new intent without "url" keeps the earlier
     * value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
        }
    }

    /**
     * Extras are re-read on a new intent, but init() is not re-run, so the loaded page does not
     * change here.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posting defers the call to the main thread even when already on it, so it runs after the
     * current message.
     */
    public void dismissSpinner() {
        handler_.post(new Runnable() {

            public void run() {
                WebActivity_.super.dismissSpinner();
            }
        });
    }

    public void showSpinner() {
        handler_.post(new Runnable() {

            public void run() {
                WebActivity_.super.showSpinner();
            }
        });
    }

    public static final String URL_EXTRA = "url";

}
