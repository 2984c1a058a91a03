/*
 * Fills in the fields and hooks that RootFragmentActivity declares, and moves several of its
 * methods onto other threads. onCreate puts this activity's notifier in place while init_ creates
 * the REST clients and shared singletons and then calls afterInject. setContentView then triggers
 * onViewChanged, which looks up the views, attaches click listeners and finally calls afterViews.
 * UI methods are posted to a main-thread Handler, and network or download methods run on
 * BackgroundExecutor. IntentBuilder_ builds intents aimed at this class and starts it from a
 * Context or a fragment.
 */
package kr.cysavik.photoping.android.module;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Megaphone;
import kr.cysavik.photoping.android.module.account.AccountRestClient_;
import kr.cysavik.photoping.android.module.intro.IntroRestClient_;
import kr.cysavik.photoping.android.module.megaphone.MegaphoneRestClient_;
import kr.cysavik.photoping.android.util.PhotopingDispatchUtil_;
import kr.cysavik.photoping.android.widget.ShiftingLinearLayout;
import kr.cysavik.photoping.android.widget.SoftKeyboardHandledRelativeLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RootFragmentActivity_ extends RootFragmentActivity
    implements HasViews, OnViewChangedListener {


    /**
     * Collects the listeners registered while it is the current notifier and calls them on every
     * setContentView overload, so views are rebound whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener in init_ adds this
        // activity to onViewChangedNotifier_. The previous notifier is restored after
        // super.onCreate so the global state is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and afterInject happen before the parent's onCreate body runs, so that code
        // can already use the REST clients, repository and inflater.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so view lookup and afterViews only run after both injection and the
        // parent's onCreate have finished.
        setContentView(R.layout.fragment_activity_root);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that is current at this point, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        accountRestClient = new AccountRestClient_();
        megaphoneRestClient = new MegaphoneRestClient_();
        introRestClient = new IntroRestClient_();
        // Both helpers come from getInstance_ with this activity as context, while each REST
        // client is a new object per activity.
        photopingDispatchUtil = PhotopingDispatchUtil_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
        // Runs only after every injected field above has been assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new hierarchy already exists when
        // onViewChanged looks up views.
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
     * Static entry points that return a builder; the three overloads differ only in what later
     * starts the activity.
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
        // Below SDK 5 the back key is handled by hand. Only the first press, with repeat count 0,
        // calls onBackPressed, so holding the key does not fire it repeatedly. The event still
        // reaches super.onKeyDown either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the current layout, so any of these
        // fields can be null if the layout lacks that view.
        homeButton = ((Button) hasViews.findViewById(R.id.fragmentActivityRootHomeButton));
        popularButton = ((Button) hasViews.findViewById(R.id.fragmentActivityRootPopularButton));
        popularTextView = ((TextView) hasViews.findViewById(R.id.fragmentActivityRootPopularTextView));
        root = ((SoftKeyboardHandledRelativeLayout) hasViews.findViewById(R.id.fragmentActivityRootSoftKeyboardHandledRelativeLayout));
        homeTextView = ((TextView) hasViews.findViewById(R.id.fragmentActivityRootHomeTextView));
        footerLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.fragmentActivityRootFooterLinearLayout));
        contentRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.fragmentActivityRootContentRelativeLayout));
        headerRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.fragmentActivityRootHeaderRelativeLayout));
        postButton = ((Button) hasViews.findViewById(R.id.fragmentActivityRootPostButton));
        megaPhoneDisplayerShiftingLinearLayout = ((ShiftingLinearLayout) hasViews.findViewById(R.id.fragmentActivityRootMegaPhoneShiftingLinearLayout));
        searchTextView = ((TextView) hasViews.findViewById(R.id.fragmentActivityRootSearchTextView));
        postButtonRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.fragmentActivityRootPostButtonRelativeLayout));
        feedButton = ((Button) hasViews.findViewById(R.id.fragmentActivityRootFeedButton));
        feedTextView = ((TextView) hasViews.findViewById(R.id.fragmentActivityRootFeedTextView));
        searchButton = ((Button) hasViews.findViewById(R.id.fragmentActivityRootSearchButton));
        profileNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.fragmentActivityRootProfileNewMarkImageView));
        feedNewMarkImageView = ((ImageView) hasViews.findViewById(R.id.fragmentActivityRootFeedNewMarkImageView));
        // The action bar is a fragment, so it is fetched from the support FragmentManager rather
        // than from the view hierarchy.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.fragmentActivityRootActionBarFragment));
        View view_55;
        // A listener is attached only if the view exists. Each tab button and its overlay view
        // share one handler; for example, both the popular button and its overlay call
        // popularButton().
        view_55 = hasViews.findViewById(R.id.fragmentActivityRootPopularButton);
        if (view_55!= null) {
            view_55.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    popularButton();
                }
            }
            );
        }
        View view_56;
        view_56 = hasViews.findViewById(R.id.fragmentActivityRootOverlayViewpopularButton);
        if (view_56!= null) {
            view_56.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    popularButton();
                }
            }
            );
        }
        View view_57;
        view_57 = hasViews.findViewById(R.id.fragmentActivityRootHomeButton);
        if (view_57!= null) {
            view_57.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    homeButton();
                }
            }
            );
        }
        View view_58;
        view_58 = hasViews.findViewById(R.id.fragmentActivityRootOverlayViewhomeButton);
        if (view_58!= null) {
            view_58.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    homeButton();
                }
            }
            );
        }
        View view_59;
        view_59 = hasViews.findViewById(R.id.fragmentActivityRootActionBarShopButton);
        if (view_59!= null) {
            view_59.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    actionBarShopButton();
                }
            }
            );
        }
        View view_60;
        view_60 = hasViews.findViewById(R.id.fragmentActivityRootFeedButton);
        if (view_60!= null) {
            view_60.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    feedButton();
                }
            }
            );
        }
        View view_61;
        view_61 = hasViews.findViewById(R.id.fragmentActivityRootOverlayViewfeedButton);
        if (view_61!= null) {
            view_61.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    feedButton();
                }
            }
            );
        }
        View view_62;
        view_62 = hasViews.findViewById(R.id.fragmentActivityRootActionBarSideMenuButtonRelativeLayout);
        if (view_62!= null) {
            view_62.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    actionBarSideMenuButtonRelativeLayout();
                }
            }
            );
        }
        View view_63;
        view_63 = hasViews.findViewById(R.id.fragmentActivityRootSearchButton);
        if (view_63!= null) {
            view_63.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    searchButton();
                }
            }
            );
        }
        View view_64;
        view_64 = hasViews.findViewById(R.id.fragmentActivityRootOverlayViewsearchButton);
        if (view_64!= null) {
            view_64.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    searchButton();
                }
            }
            );
        }
        // Called after every field and listener is set, so afterViews can rely on them.
        afterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void showYoutubePostSelectActivity() {
        // Posting makes the call return at once and queues the parent method on the main thread,
        // even when the caller is already on it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.showYoutubePostSelectActivity();
            }
        }
        );
    }

    @Override
    public void processResponse(final List<Megaphone> result) {
        // The final result list is captured by the runnable and passed unchanged to the parent's
        // processResponse once the main thread reaches it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.processResponse(result);
            }
        }
        );
    }

    @Override
    public void showEmailVerifyPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.showEmailVerifyPopup();
            }
        }
        );
    }

    @Override
    public void refresh() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.refresh();
            }
        }
        );
    }

    @Override
    public void showLoginPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.showLoginPopup();
            }
        }
        );
    }

    @Override
    public void showPopup() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                RootFragmentActivity_.super.showPopup();
            }
        }
        );
    }

    @Override
    public void requestCheckEmailVerified() {
        // The parent method runs off the calling thread. Any Throwable is handed to the default
        // uncaught exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RootFragmentActivity_.super.requestCheckEmailVerified();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void download() {
        // Same background pattern: download returns immediately and the parent's download runs on
        // an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RootFragmentActivity_.super.download();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestGetMegaphone() {
        // The megaphone request runs in the background; its results are expected to come back
        // through processResponse, which posts to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RootFragmentActivity_.super.requestGetMegaphone();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void updateCheck() {
        // The update check runs off the UI thread, with failures routed the same way as the other
        // background calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RootFragmentActivity_.super.updateCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void requestUpdateCheck() {
        // Same background wrapping as updateCheck, here for the parent's requestUpdateCheck.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RootFragmentActivity_.super.requestUpdateCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Holds one explicit Intent for RootFragmentActivity_ plus whichever starter it was built
     * from. At most one of the two fragment fields is set, depending on the constructor used.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, RootFragmentActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            fragment_ = fragment;
            // The fragment's hosting activity becomes the context, so the fragment must already be
            // attached when the builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, RootFragmentActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, RootFragmentActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already on the intent rather than adding to them, and the
         * builder is returned so calls can be chained.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Always starts through context_, even when the builder was created from a fragment.
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Picks the starter in priority order: support fragment, then framework fragment, then
            // an Activity context. A plain Context such as an application context falls back to
            // startActivity, so requestCode is dropped and no result comes back.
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
