/*
 * Builds WebActivity at runtime: onCreate registers this activity as a view-change listener, fills
 * the url extra and the inflater and centralRepository fields, and then sets the layout. Every
 * setContentView call fires onViewChanged, which binds photopingWebView and actionBarFragment and
 * then runs baseFragmentActivityAfterViews followed by init. The nested IntentBuilder_ is the way
 * callers start this screen with a url. showSpinner and dismissSpinner are posted to a main-thread
 * Handler, so background code can call them.
 */
package kr.cysavik.photoping.android.module.web;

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

    public WebActivity_() {
        handler_ = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside init_ attach to onViewChangedNotifier_, and the
        // previous notifier comes back after super.onCreate. init_ runs before super.onCreate, so
        // url and centralRepository are already set when the base class starts.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, and it sets off onViewChanged and then init.
        // init reads url here, and init_ has already filled it.
        setContentView(0x7f030027);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // "layout_inflater" is the standard Context.LAYOUT_INFLATER_SERVICE key.
        inflater = ((LayoutInflater)getSystemService("layout_inflater"));
        centralRepository = CentralRepository_.getInstance_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the layout later binds the views again and runs
        // init again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platform levels below 5 does the first press of key code 4 call onBackPressed
        // before normal key handling. Repeats are skipped so holding the key does not fire it
        // again.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // Both fields are set before baseFragmentActivityAfterViews and init, which depend on them
        // being bound.
        photopingWebView = ((PhotopingWebView)hasViews.findViewById(0x7f0b0127));
        actionBarFragment = ((ActionBarFragment)findSupportFragmentById(0x7f0b0044));
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // When there are no extras or no "url" key, url keeps its current value, which is null on
        // a first start.
        if (extras_ != null) {
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
        }
    }

    /**
     * Extras are read again, so url follows the new intent. setIntent itself does not reload the
     * page.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public void dismissSpinner() {
        // The base call is queued on the main looper. It runs later even when called from the main
        // thread, so it is not done when this method returns.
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

    /**
     * This is the key that both the builder's url method and injectExtras_ use.
     */
    public static final String URL_EXTRA = "url";

    /**
     * Fluent builder that aims an Intent at WebActivity_. It keeps the context or fragment it was
     * made from so it can choose how to launch.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, kr.cysavik.photoping.android.module.web.WebActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.web.WebActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            fragmentSupport_ = fragmentSupport;
            context_ = fragmentSupport.getActivity();
            intent_ = new Intent(context_, kr.cysavik.photoping.android.module.web.WebActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * start always goes through context_, so a builder made from a fragment launches from that
         * fragment's activity.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A support fragment is tried first, then a framework fragment, then an Activity context.
         * A plain non-Activity context falls back to startActivity, and in that case no result
         * comes back for requestCode.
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

        public IntentBuilder_ url(String url) {
            intent_.putExtra("url", url);
            return this;
        }

    }
}
