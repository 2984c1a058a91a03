/*
 * A settings screen for notification switches, built on SettingNotificationActivity with
 * AndroidAnnotations wiring. onCreate injects the REST client, repository and inflater, then sets
 * the layout. The layout change triggers onViewChanged, which binds the eight checkboxes and the
 * action bar fragment and then runs the parent's after-views hooks. The spinner and checkbox
 * updates are posted to the main thread, while the two alarm-flag requests run on
 * BackgroundExecutor. IntentBuilder_ starts this activity from a Context or either kind of
 * Fragment.
 */
package kr.cysavik.photoping.android.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingNotificationActivity_
    extends SettingNotificationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity as a listener during init_ and fires onViewChanged each time a
     * setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted UI wrappers below run on the UI thread whichever
     * thread calls them.
     */
    private android.os.Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The static registerOnViewChangedListener call in init_ registers on whichever notifier is
     * current, so onViewChangedNotifier_ is swapped in first and the previous one is restored
     * after super.onCreate. Injection and afterInject finish before super.onCreate, and the view
     * binding happens only when the layout is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.setting_notification_activity);
    }

    /**
     * Fills the injected fields before afterInject runs, so afterInject can already use
     * accountRestClient and centralRepository.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    /**
     * Each setContentView overload notifies after the view is attached, so findViewById in
     * onViewChanged can see the new layout.
     */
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
     * Static entry points; each returns a new builder whose intent targets this class.
     */
    public static SettingNotificationActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingNotificationActivity_ .IntentBuilder_(context);
    }

    public static SettingNotificationActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingNotificationActivity_ .IntentBuilder_(fragment);
    }

    public static SettingNotificationActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingNotificationActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * On SDK levels below 5, a first press of key code 4 (the back key) is turned into
     * onBackPressed; repeats are ignored. The event still goes to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case 4:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binding comes first, then baseFragmentActivityAfterViews, then init, so both hooks can use
     * every checkbox and the action bar fragment.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        messageCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_message_checkbox));
        noticeCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_notice_checkbox));
        followCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_follow_checkbox));
        chatCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_chat_checkbox));
        likeCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_like_checkbox));
        commentCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_comment_checkbox));
        fanCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_fan_checkbox));
        popularCheckBox = ((CheckBox) hasViews.findViewById(R.id.setting_notification_activity_popular_checkbox));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.action_bar_fragment));
        baseFragmentActivityAfterViews();
        init();
    }

    /**
     * Looks the fragment up in the support manager, which the caller casts to ActionBarFragment.
     */
    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Returns at once; the parent's dismissSpinner runs later on the main thread.
     */
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingNotificationActivity_.super.dismissSpinner();
            }

        }
        );
    }

    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingNotificationActivity_.super.showSpinner();
            }

        }
        );
    }

    /**
     * The array reference is captured and read when the posted runnable runs, not when this is
     * called.
     */
    public void updateCheckBox(final CheckBox[] checkBoxes) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SettingNotificationActivity_.super.updateCheckBox(checkBoxes);
            }
        }
        );
    }

    /**
     * Queues the parent's request with delay 0 and an empty serial and returns at once. Any
     * Throwable is handed to the default uncaught-exception handler rather than being thrown to
     * the caller.
     */
    public void requestGetAlarmFlag() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestGetAlarmFlag", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingNotificationActivity_.super.requestGetAlarmFlag();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void requestPostAlarmFlag() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestPostAlarmFlag", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingNotificationActivity_.super.requestPostAlarmFlag();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds the Context and optionally a Fragment; startForResult uses the Fragment, if one was
     * given, as the caller.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Every constructor creates exactly one Intent, and get, flags and the start calls all
            // share it.
            intent_ = new Intent(context_, SettingNotificationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The context comes from the fragment's current activity at construction time.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingNotificationActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, SettingNotificationActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set before instead of adding to them.
         */
        public SettingNotificationActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The support fragment is tried first, then the framework fragment, then an Activity
         * context. A context that is not an Activity falls back to startActivity, so no result
         * comes back.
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

    }

}
