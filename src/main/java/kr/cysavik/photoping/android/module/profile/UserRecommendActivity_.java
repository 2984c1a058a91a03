/*
 * Runs the user-recommendation screen. onCreate injects the profile client, repository and layout
 * inflater and calls afterInject, then sets the layout. Each setContentView call fires
 * onViewChanged, which binds the list, attaches the close and follow-all listeners and calls init.
 * UI methods are posted to the main thread, two of them after fixed delays, while the follow,
 * unfollow, bulk-follow and follow-check requests run on BackgroundExecutor. IntentBuilder_
 * creates the launching intent from a context or either kind of fragment.
 */
package kr.cysavik.photoping.android.module.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.FollowUser;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the profile client and the repository, binds the list and the two
 * buttons, and sends the annotated methods to their threads, with the delays they declare.
 */
public final class UserRecommendActivity_
    extends UserRecommendActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Made current during onCreate so this activity registers on it; setContentView later fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the injected fields and afterInject are done by the
        // time the superclass onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set; setContentView notifies
        // through this activity's own field, so onViewChanged still fires.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last makes onViewChanged, and so init, run after afterInject and
        // after the superclass onCreate.
        setContentView(R.layout.activity_user_recommend);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        profileRestClient = new ProfileRestClient_();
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
     * The fragment forms let startForResult deliver the result to that fragment instead of the
     * activity.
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
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves listView null, while the button lookups below skip missing views.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        {
            View view = hasViews.findViewById(R.id.closeImageView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserRecommendActivity_.this.closeImageView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.followAllButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserRecommendActivity_.this.followAllButton();
                    }

                }
                );
            }
        }
        // Called once the list and both listeners are in place.
        init();
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.initAdapter();
            }

        }
        );
    }

    @Override
    public void afterBulkFollows() {
        // The superclass method runs on the main thread 1200 ms after the call, not at once; a
        // call at time t takes effect no earlier than t + 1200 ms.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.afterBulkFollows();
            }

        }
        , 1200L);
    }

    @Override
    public void changeFollowedImage(final ImageButton button) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.changeFollowedImage(button);
            }

        }
        );
    }

    @Override
    public void changeUnFollowedImage(final ImageButton button) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.changeUnFollowedImage(button);
            }

        }
        );
    }

    @Override
    protected void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    protected void dismissSpinner() {
        // Dismissal waits 1000 ms, so a spinner shown just before stays up for about a second even
        // if the work ended at once.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                UserRecommendActivity_.super.dismissSpinner();
            }

        }
        , 1000L);
    }

    @Override
    public void requestBulkFollows() {
        // Background tasks hand failures to the default uncaught-exception handler instead of
        // losing them in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UserRecommendActivity_.super.requestBulkFollows();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestCheckFollows(final List<FollowUser> followUsers) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UserRecommendActivity_.super.requestCheckFollows(followUsers);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestFollow(final FollowUser user, final ImageButton button) {
        // Unlike the bulk and check tasks, this one carries the id requestFollow, so
        // BackgroundExecutor can cancel pending follow tasks by that name.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestFollow", 0, "") {


            @Override
            public void execute() {
                try {
                    UserRecommendActivity_.super.requestFollow(user, button);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void requestUnFollow(final FollowUser user, final ImageButton button) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestUnFollow", 0, "") {


            @Override
            public void execute() {
                try {
                    UserRecommendActivity_.super.requestUnFollow(user, button);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches UserRecommendActivity_. The users come from
     * CentralRepository.getRecommendUsers(), not from extras.
     */
    public static class IntentBuilder_ {

        /**
         * Always set: the fragment constructors take it from the fragment's activity at
         * construction time.
         */
        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        /**
         * At most one of the two fragment fields is set, by whichever constructor was used; both
         * stay null for the context constructor.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UserRecommendActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, UserRecommendActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, UserRecommendActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already on the intent, so repeated calls keep only the last
         * value.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starts through the context even when built from a fragment, so no result is delivered.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Picks the first target available: support fragment, then platform fragment, then the
         * context if it is an Activity. Otherwise it falls back to a plain start, dropping
         * requestCode, so no result arrives.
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
