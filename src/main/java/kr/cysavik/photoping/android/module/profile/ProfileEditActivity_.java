/*
 * Wires up the annotated ProfileEditActivity. onCreate injects the user extra, restores
 * takeImageUri, creates the rest client and repository, and calls afterInject before
 * super.onCreate runs. The later setContentView triggers onViewChanged, which binds views,
 * attaches click listeners and then calls init. showSpinner, dismissSpinner and afterUpdated are
 * posted to the main looper, while requestUpdateProfile runs on BackgroundExecutor. IntentBuilder_
 * builds the launch intent that carries the user.
 */
package kr.cysavik.photoping.android.module.profile;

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
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.model.User;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.widget.LimitedEditText;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileEditActivity_
    extends ProfileEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This key must match the "user" key that IntentBuilder_.user writes.
     */
    public final static String USER_EXTRA = "user";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so posted runnables run on the UI thread from any caller.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active while injection and super.onCreate run, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so view binding and init happen after every field has been injected and
        // afterInject has run.
        setContentView(R.layout.activity_profile_edit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The client must exist before afterInject, which sets its error handler.
        accountRestClient = new AccountRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saved under the same key that restoreSavedInstanceState_ reads.
        bundle_.putParcelable("takeImageUri", takeImageUri);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a first launch, so takeImageUri keeps its default value.
        if (savedInstanceState == null) {
            return ;
        }
        takeImageUri = savedInstanceState.getParcelable("takeImageUri");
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

    public static ProfileEditActivity_.IntentBuilder_ intent(Context context) {
        return new ProfileEditActivity_.IntentBuilder_(context);
    }

    public static ProfileEditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProfileEditActivity_.IntentBuilder_(fragment);
    }

    public static ProfileEditActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProfileEditActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first back key-down is routed to onBackPressed, so the cancel
        // result is still set.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileEditEmailTextView = ((TextView) hasViews.findViewById(R.id.profile_edit_email_text_view));
        profileEditNickNameLimitedEditText = ((LimitedEditText) hasViews.findViewById(R.id.profile_edit_nick_name_limited_edit_text));
        profileEditProfileImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.profile_edit_profile_image_view));
        profileEditSelfIntroductionLimitedEditText = ((LimitedEditText) hasViews.findViewById(R.id.profile_edit_self_introduction_limited_edit_text));
        // actionBarFragment is looked up in the support fragment manager, not the view tree.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        View view = hasViews.findViewById(R.id.profile_edit_button);
        // Listeners are attached only when the layout contains the view, so a missing id skips
        // that click handler.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    profileEditButton();
                }

            }
            );
        }
        View view_ = hasViews.findViewById(R.id.profile_edit_profile_image_view);
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    profileEditProfileImageView();
                }

            }
            );
        }
        // The base class hook runs first, and init runs last so it sees every bound view.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no "user" key, user keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(USER_EXTRA)) {
                user = ((User) extras_.getParcelable(USER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the user extra, so user follows the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void dismissSpinner() {
        // Posting lets requestUpdateProfile call this from its worker thread. Runnables on this
        // handler run in the order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileEditActivity_
                    .super
                    .dismissSpinner();
            }

        }
        );
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileEditActivity_
                    .super
                    .showSpinner();
            }

        }
        );
    }

    @Override
    public void afterUpdated(final Response response) {
        // Runs on the UI thread because afterUpdated calls setResult and finish.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileEditActivity_
                    .super
                    .afterUpdated(response);
            }

        }
        );
    }

    @Override
    public void requestUpdateProfile() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any throwable from the request is passed to the thread's default uncaught
                // handler instead of being dropped silently on the executor.
                try {
                    ProfileEditActivity_.super.requestUpdateProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects the target and extras for launching the activity, and remembers which fragment, if
     * any, should receive the result.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ProfileEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The fragment's host activity is used as the context for the intent.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ProfileEditActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ProfileEditActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ProfileEditActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The result goes to the support fragment first, then the platform fragment, then an
         * Activity context. A non-Activity context falls back to a plain start, so no result is
         * delivered.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    if (context_ instanceof Activity) {
                        Activity activity = ((Activity) context_);
                        activity.startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        /**
         * Sets the extra that injectExtras_ reads into user on launch.
         */
        public ProfileEditActivity_.IntentBuilder_ user(User user) {
            intent_.putExtra("user", user);
            return this;
        }

    }

}
