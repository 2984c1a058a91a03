/*
 * Subclass that wires NoticeActivity to its views, its REST client and its threads. onCreate
 * injects the inflater, REST client and repository and calls afterInject before the base onCreate.
 * setContentView then fires onViewChanged, which binds the grid and action bar fragment and calls
 * init. requestGetNotices is moved onto the BackgroundExecutor, while the spinner, adapter, view
 * and refresh methods are each posted to the main looper, so a load goes from the UI thread to the
 * background and back. IntentBuilder_ builds intents that launch this class.
 */
package kr.cysavik.photoping.android.module.notice;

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
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticeActivity_
    extends NoticeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects view-bound listeners; each setContentView override fires it so that onViewChanged
     * runs once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls the
     * wrapper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one during injection, so the listener
        // registered in init_ attaches to it; the previous notifier is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and afterInject run before super.onCreate, so the REST client and the notices
        // list already exist at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which leads to onViewChanged and then init.
        setContentView(R.layout.activity_notice);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        noticeRestClient = new NoticeRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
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

    /**
     * Factories for launching this activity from a context, a platform fragment or a support
     * fragment.
     */
    public static NoticeActivity_.IntentBuilder_ intent(Context context) {
        return new NoticeActivity_.IntentBuilder_(context);
    }

    public static NoticeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NoticeActivity_.IntentBuilder_(fragment);
    }

    public static NoticeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NoticeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform levels below 5, a first, non-repeated back press is routed to onBackPressed
        // before the default key handling.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid and the action bar fragment are bound before the after-views steps run, since
        // init uses both.
        noticeListPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.noticeListPullToRefreshStaggeredGridView));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // Base class setup runs before this class's init.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Called from the background load, so the super call is posted to the UI thread.
     */
    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NoticeActivity_.super.showSpinner();
            }
        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NoticeActivity_.super.dismissSpinner();
            }
        }
        );
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NoticeActivity_.super.updateView();
            }
        }
        );
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NoticeActivity_.super.refreshComplete();
            }
        }
        );
    }

    /**
     * Posted rather than run directly, so even a call from the UI thread runs after the current
     * message; updateView and refreshComplete, called inside it, are posted again and run after it
     * returns, in that order.
     */
    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NoticeActivity_.super.initAdapter();
            }
        }
        );
    }

    @Override
    public void requestGetNotices(final boolean isShowingSpinner) {
        // The base load runs on the executor; any Throwable is handed to the default uncaught
        // exception handler rather than dying silently in the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NoticeActivity_.super.requestGetNotices(isShowingSpinner);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds one intent targeting this class; the fragment fields decide which object starts it for
     * a result.
     */
    public static class IntentBuilder_ {

        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private Context context_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, NoticeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, NoticeActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, NoticeActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set; the builder is returned for chaining.
         */
        public NoticeActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Starts through the stored context even when the builder was made from a fragment.
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Result routing prefers the support fragment, then the platform fragment, then an
            // Activity context; a plain context cannot receive results, so it only starts the
            // activity.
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
