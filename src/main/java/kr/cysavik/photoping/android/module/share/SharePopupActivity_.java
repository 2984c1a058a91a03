/*
 * Builds on SharePopupActivity by filling its fields, binding its views and moving some of its
 * calls onto other threads. onCreate first makes its own notifier the active one, so init_
 * registers this activity as a view listener. It then reads the item and social extras and creates
 * the REST clients and repository, all before super.onCreate runs. setContentView then fires
 * onViewChanged, which looks up the share layouts and calls init. afterLog and execute are posted
 * to the main thread, and the three request methods run on BackgroundExecutor. IntentBuilder_
 * builds the Intent that starts this activity.
 */
package kr.cysavik.photoping.android.module.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.Social;
import kr.cysavik.photoping.android.module.BaseFragment.ExecuteListener;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.account.HttpsAccountRestClient_;
import kr.cysavik.photoping.android.sns.GZSns;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharePopupActivity_
    extends SharePopupActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * These keys must match the literal strings used in IntentBuilder_.item and
     * IntentBuilder_.social, or injectExtras_ will not find the values.
     */
    public final static String ITEM_EXTRA = "item";
    public final static String SOCIAL_EXTRA = "social";
    /**
     * Every setContentView overload fires this notifier, which calls onViewChanged on each
     * listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This handler is bound to the main looper, so posted runnables run on the UI thread whichever
     * thread calls afterLog or execute.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ add this activity to
        // onViewChangedNotifier_. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields are already set when the superclass's
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies listeners after inflating, and that call ends in
        // onViewChanged and init.
        setContentView(R.layout.share_popup_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        this.httpsAccountRestClient = new HttpsAccountRestClient_();
        this.accountRestClient = new AccountRestClient_();
        this.shareRestClient = new ShareRestClient_();
        this.centralRepository = CentralRepository_.getInstance_(this);
        // afterInject is called only once extras, clients and repository are all assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super.setContentView, so findViewById in onViewChanged can
        // see the inflated views.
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
        // Below SDK 5 the back key is handled here, and only on its first press, when the repeat
        // count is 0. super.onKeyDown still runs afterwards.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and a view of another type throws ClassCastException
        // at the cast.
        shareTwitterLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_twitter_linear_layout));
        shareWeChatTimeLineLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_we_chat_time_line_linear_layout));
        shareKakaoLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_kakao_linear_layout));
        shareEmailLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_email_linear_layout));
        shareWeChatSessionLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_we_chat_session_linear_layout));
        shareWeiboLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_weibo_linear_layout));
        shareMoreLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_more_linear_layout));
        shareFacebookLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_facebook_linear_layout));
        shareLineLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.share_line_linear_layout));
        sharedPopupRoot = ((RelativeLayout) hasViews.findViewById(R.id.share_sns_popup_root));
        // init is called only after every layout field above has been assigned.
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle, or a key that is absent, item and social keep their current
        // values.
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                this.item = ((Item) extras_.getParcelable(ITEM_EXTRA));
            }
            if (extras_.containsKey(SOCIAL_EXTRA)) {
                this.social = ((Social) extras_.getParcelable(SOCIAL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again so item and social follow the replacement intent. Absent keys
        // still leave the old values in place.
        injectExtras_();
    }

    @Override
    public void afterLog() {
        // Returns at once, and the superclass afterLog runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SharePopupActivity_.super.afterLog();
            }

        }
        );
    }

    @Override
    public void execute(final ExecuteListener executeListener) {
        // The listener is captured and passed on when the posted runnable runs on the UI thread.
        handler_.post(new Runnable() {
 


            @Override
            public void run() {
                SharePopupActivity_.super.execute(executeListener);
            }

        }
        );
    }

    @Override
    public void requestPostLog(final String shareType, final ExecuteListener executeListener) {
        // The superclass request runs off the calling thread, and this method returns before it
        // finishes. Any Throwable is handed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SharePopupActivity_.super.requestPostLog(shareType, executeListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestLinkFacebook(final GZSns gzSns) {
        // Same background pattern as requestPostLog, passing the captured gzSns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SharePopupActivity_.super.requestLinkFacebook(gzSns);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestPostLogThenFinish(final String shareType) {
        // Same background pattern, with errors sent to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SharePopupActivity_.super.requestPostLogThenFinish(shareType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each builder wraps one Intent aimed at SharePopupActivity_. The chained setters return this,
     * and start or startForResult launches it.
     */
    public static class IntentBuilder_ {

        private final Intent intent_;
        private Fragment fragment_;
        private Context context_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, SharePopupActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SharePopupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SharePopupActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * This always uses context_, even when the builder was made from a fragment, so no result
         * comes back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The caller is chosen in order: support fragment, then framework fragment, then an
         * Activity context. A plain Context falls back to startActivity, and requestCode is then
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
                        ((Activity) context_).startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        public IntentBuilder_ item(Item item) {
            // The key matches ITEM_EXTRA, which injectExtras_ reads.
            intent_.putExtra("item", item);
            return this;
        }

        public IntentBuilder_ social(Social social) {
            intent_.putExtra("social", social);
            return this;
        }

    }
}
