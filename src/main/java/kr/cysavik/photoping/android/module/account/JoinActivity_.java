/*
 * Extends the sign-up screen with its wiring: reading the launch extras into fields, building the
 * clients and repository, binding the layout's views and listeners, and routing chosen methods to
 * the right thread. onCreate runs init_ before the base onCreate. setContentView then fires the
 * notifier, whose onViewChanged binds the views and finally calls baseFragmentActivityAfterViews
 * and init. UI-facing overrides are posted to the main looper through handler_, while the request
 * overrides run their base versions on BackgroundExecutor, so a background request can report back
 * through the posted methods. IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package kr.cysavik.photoping.android.module.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Account;
import kr.cysavik.photoping.android.model.Error;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the sign-up extras, binds the form, attaches the text watchers and click
 * listeners, injects both account clients and sends the annotated methods to their threads.
 */
public final class JoinActivity_
    extends JoinActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_, which writes the extras, and injectExtras_, which
     * reads them. Renaming a key on one side alone would silently drop that extra.
     */
    public static final String PHOTO_URL_EXTRA = "photoUrl";
    public static final String EMAIL_EXTRA = "email";
    public static final String NICKNAME_EXTRA = "nickname";
    public static final String FACEBOOK_EXTRA = "facebook";
    public static final String TWITTER_EXTRA = "twitter";
    public static final String WEIBO_EXTRA = "weibo";
    /**
     * Collects the view-binding callbacks for this activity; every setContentView override fires
     * it once the layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the wrapper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while injection runs, so listeners registered in init_
        // attach to it rather than to the notifier that was current. The previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras, clients and afterInject are ready when the base
        // class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which is the only path to onViewChanged
        // and hence to view binding and init. Before this line the view fields are still null.
        setContentView(R.layout.activity_join);
    }

    /**
     * Order matters: extras come first, then the inflater, both clients and the repository, and
     * afterInject runs last so it sees every injected field. Each activity instance gets its own
     * pair of clients.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        httpsAccountRestClient = new HttpsAccountRestClient_();
        // The repository is obtained through getInstance_ with the activity itself as the context.
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so setting a new layout later binds the views
        // again and runs init again.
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
     * Entry points for launching this screen. Each returns a builder whose setters add extras
     * before start or startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK level 5 the framework does not send the back key to onBackPressed, so it is
        // called here for the first press only. Repeats are ignored, and the key still goes on to
        // the base handler.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and the field is then left null.
        joinRootLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.joinRootLinearLayout));
        joinProfileOptimalResolutionImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.joinProfileOptimalResolutionImageView));
        joinNickNameLimitedEditText = ((EditText) hasViews.findViewById(R.id.joinNickNameLimitedEditText));
        joinNickNameLimitedCountTextView = ((TextView) hasViews.findViewById(R.id.joinNickNameLimitedCountTextView));
        registerEmailWarningMessageTextView = ((TextView) hasViews.findViewById(R.id.registerEmailWarningMessageTextView));
        joinNicknameErrorMessageTextView = ((TextView) hasViews.findViewById(R.id.joinNicknameErrorMessageTextView));
        joinEmailEditText = ((EditText) hasViews.findViewById(R.id.joinEmailEditText));
        joinEmailErrorMessageTextView = ((TextView) hasViews.findViewById(R.id.joinEmailErrorMessageTextView));
        joinEmailImageView = ((ImageView) hasViews.findViewById(R.id.joinEmailImageView));
        joinPasswordEditText = ((EditText) hasViews.findViewById(R.id.joinPasswordEditText));
        joinPasswordErrorMessageTextView = ((TextView) hasViews.findViewById(R.id.joinPasswordErrorMessageTextView));
        joinPasswordImageView = ((ImageView) hasViews.findViewById(R.id.joinPasswordImageView));
        joinPasswordLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.joinPasswordLinearLayout));
        termsRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.termsRelativeLayout));
        // Found through the support fragment manager rather than through hasViews, because it is a
        // fragment, not a view.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        {
            // Listeners are attached only when the view exists, so a layout without this id simply
            // gets no click handler.
            View view = hasViews.findViewById(R.id.joinButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        JoinActivity_.this.joinButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.joinProfileOptimalResolutionImageView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        JoinActivity_.this.joinProfileOptimalResolutionImageView();
                    }

                }
                );
            }
        }
        {
            // The watcher keeps the looked-up view and passes it along with the Editable. Only
            // afterTextChanged forwards; the other two callbacks do nothing.
            final TextView view = ((TextView) hasViews.findViewById(R.id.joinNickNameLimitedEditText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        JoinActivity_.this.joinNickNameLimitedEditText(s, view);
                    }

                }
                );
            }
        }
        {
            // Same watcher shape for the email field; every edit, including one made in code,
            // calls the base method.
            final TextView view = ((TextView) hasViews.findViewById(R.id.joinEmailEditText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        JoinActivity_.this.joinEmailEditText(s, view);
                    }

                }
                );
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.joinPasswordEditText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        JoinActivity_.this.joinPasswordEditText(s, view);
                    }

                }
                );
            }
        }
        // Runs after every field and listener is in place, so the base after-views hook and then
        // init can use them. Any text that init sets already reaches the watchers.
        baseFragmentActivityAfterViews();
        init();
    }

    /**
     * Searches only the support fragment manager, so a framework fragment with this id would not
     * be found.
     */
    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * A missing key leaves its field as it is; with no extras an email sign-up runs.
     */
    private void injectExtras_() {
        // getExtras() is null when the intent carries no extras; in that case every field keeps
        // its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // containsKey separates a missing key from one put with a null value. A key present
            // with a null string still overwrites the field with null.
            if (extras_.containsKey(PHOTO_URL_EXTRA)) {
                photoUrl = extras_.getString(PHOTO_URL_EXTRA);
            }
            if (extras_.containsKey(EMAIL_EXTRA)) {
                email = extras_.getString(EMAIL_EXTRA);
            }
            if (extras_.containsKey(NICKNAME_EXTRA)) {
                nickname = extras_.getString(NICKNAME_EXTRA);
            }
            if (extras_.containsKey(FACEBOOK_EXTRA)) {
                facebook = extras_.getBoolean(FACEBOOK_EXTRA);
            }
            if (extras_.containsKey(TWITTER_EXTRA)) {
                twitter = extras_.getBoolean(TWITTER_EXTRA);
            }
            if (extras_.containsKey(WEIBO_EXTRA)) {
                weibo = extras_.getBoolean(WEIBO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras after the intent is replaced, so the fields follow the newest
        // intent. Views already shown are not refreshed here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // Posted rather than run inline, so the spinner changes on the UI thread after any work
        // already queued there, even when this is called from the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void nicknameUnChecked() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.nicknameUnChecked();
            }

        }
        );
    }

    @Override
    public void emailUnChecked() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.emailUnChecked();
            }

        }
        );
    }

    @Override
    public void checkEmailSuccess() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.checkEmailSuccess();
            }

        }
        );
    }

    /**
     * error is final so the posted runnable can carry it to the main thread; the base method later
     * receives the same instance.
     */
    @Override
    public void checkEmailFail(final Error error) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.checkEmailFail(error);
            }

        }
        );
    }

    @Override
    public void checkNicknameSuccess() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.checkNicknameSuccess();
            }

        }
        );
    }

    @Override
    public void checkNicknameFail(final Error error) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.checkNicknameFail(error);
            }

        }
        );
    }

    /**
     * Like every wrapper here, this returns before the popup is shown, because the work only
     * happens when the looper reaches the runnable.
     */
    @Override
    public void showErrorPopup(final Error error) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.showErrorPopup(error);
            }

        }
        );
    }

    /**
     * Runs on the main thread once posted, so a background request may call it after the server
     * replies.
     */
    @Override
    public void joinFacebook() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.joinFacebook();
            }

        }
        );
    }

    @Override
    public void joinTwitter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.joinTwitter();
            }

        }
        );
    }

    @Override
    public void joinWeibo() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.joinWeibo();
            }

        }
        );
    }

    @Override
    public void joinEmail() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                JoinActivity_.super.joinEmail();
            }

        }
        );
    }

    @Override
    public void requestCheckEmail() {
        // The base request runs on a BackgroundExecutor thread and this call returns at once.
        // Results can come back through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCheckEmail();
                } catch (Throwable e) {
                    // Any throwable, including runtime errors from the network client, is passed
                    // to the process's default uncaught-exception handler instead of ending
                    // quietly inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckNickname() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCheckNickname();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * account is final so the task can pass the same object to the base method on the worker
     * thread. Changes the caller makes after this returns may be seen by the worker.
     */
    @Override
    public void requestCreateViaFacebook(final Account.FacebookJoin account) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCreateViaFacebook(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCreateViaTwitter(final Account.TwitterJoin account) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCreateViaTwitter(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCreateViaWeibo(final Account.WeiboJoin account) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCreateViaWeibo(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background dispatch as the social variants, with the email sign-up data.
     */
    @Override
    public void requestCreateViaEmail(final Account.Join account) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    JoinActivity_.super.requestCreateViaEmail(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches JoinActivity_. The social flags and the prefilled profile are
     * optional; without them an email sign-up runs.
     */
    public static class IntentBuilder_ {

        /**
         * Set directly by the Context constructor, or taken from the fragment's activity. start
         * uses it, and startForResult falls back to it last.
         */
        private Context context_;
        private final Intent intent_;
        /**
         * At most one of the two fragment fields is set, depending on which constructor ran.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, JoinActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The context is the fragment's activity, so the fragment must already be attached
            // when the builder is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, JoinActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, JoinActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set before, so every flag must be combined into one call.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Always starts from context_, even when the builder was made from a fragment, so no
         * result comes back.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Tries the support fragment first, then the framework fragment, then an Activity context.
         * A plain context, such as the application, falls back to startActivity and the
         * requestCode is dropped. Example: a builder made from a support fragment delivers the
         * result to that fragment's onActivityResult.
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

        /**
         * Each setter overwrites any earlier value for its key, so the last call wins.
         */
        public IntentBuilder_ photoUrl(String photoUrl) {
            intent_.putExtra(JoinActivity_.PHOTO_URL_EXTRA, photoUrl);
            return this;
        }

        public IntentBuilder_ email(String email) {
            intent_.putExtra(JoinActivity_.EMAIL_EXTRA, email);
            return this;
        }

        public IntentBuilder_ nickname(String nickname) {
            intent_.putExtra(JoinActivity_.NICKNAME_EXTRA, nickname);
            return this;
        }

        /**
         * Stored as a boolean, and injectExtras_ reads it back with getBoolean under the same key.
         */
        public IntentBuilder_ facebook(boolean facebook) {
            intent_.putExtra(JoinActivity_.FACEBOOK_EXTRA, facebook);
            return this;
        }

        public IntentBuilder_ twitter(boolean twitter) {
            intent_.putExtra(JoinActivity_.TWITTER_EXTRA, twitter);
            return this;
        }

        public IntentBuilder_ weibo(boolean weibo) {
            intent_.putExtra(JoinActivity_.WEIBO_EXTRA, weibo);
            return this;
        }

    }
}
