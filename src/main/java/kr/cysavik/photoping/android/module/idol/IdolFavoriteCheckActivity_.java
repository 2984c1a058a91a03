/*
 * Extends IdolFavoriteCheckActivity with the wiring its base class relies on. It copies the
 * joined, add and selectedIdolsTemp intent extras into inherited fields and creates the inflater,
 * REST client and central repository. Once a content view is set, it binds the staggered grid and
 * the action bar fragment and then runs init(). UI-updating overrides are re-posted to the main
 * looper, and the favorites POST runs on BackgroundExecutor. IntentBuilder_ builds and launches
 * the intent that carries the same three extras.
 */
package kr.cysavik.photoping.android.module.idol;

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
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class IdolFavoriteCheckActivity_
    extends IdolFavoriteCheckActivity
    implements HasViews, OnViewChangedListener
{

    public final static String ADD_EXTRA = "add";
    public final static String JOINED_EXTRA = "joined";
    public final static String SELECTED_IDOLS_TEMP_EXTRA = "selectedIdolsTemp";
    /**
     * Per-instance notifier; every setContentView overload fires it, which reaches onViewChanged
     * through the listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread no matter which
     * thread calls the overriding method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only for the span of init_ and super.onCreate, so the
        // registerOnViewChangedListener call in init_ attaches this activity to
        // onViewChangedNotifier_. The previous notifier is restored afterwards so that later
        // registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so extras, injected helpers and afterInject are all in place
        // while the base class creates itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds views and then calls init(), so init() can rely on
        // every field set in init_.
        setContentView(R.layout.act_idol_favorite_check);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before afterInject runs, so afterInject already sees joined, add and
        // selectedIdolsTemp.
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        idolRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        // Called last, once every injected dependency has been assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the findViewById lookups in
        // onViewChanged can see the new views.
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only below SDK 5, and only for the first press (repeat count 0), is
                // onBackPressed called by hand, since later platforms call it themselves. The
                // event is still passed to super in every case.
                if ((SdkVersionHelper.getSdkInt()< 5)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.pullToRefreshStaggeredGridView));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // Base-class view setup runs before this screen's init(), which follows it on the next
        // line.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // A null bundle changes nothing. Each field is set only when its key is present, so a
        // missing key keeps the field's current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JOINED_EXTRA)) {
                joined = extras_.getBoolean(JOINED_EXTRA);
            }
            if (extras_.containsKey(ADD_EXTRA)) {
                add = extras_.getBoolean(ADD_EXTRA);
            }
            if (extras_.containsKey(SELECTED_IDOLS_TEMP_EXTRA)) {
                selectedIdolsTemp = extras_.getParcelableArrayList(SELECTED_IDOLS_TEMP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras when the intent is replaced. Keys absent from the new intent leave
        // the earlier values in place.
        injectExtras_();
    }

    @Override
    public void dismissSpinner() {
        // Posts even when already on the main thread, so the base method runs later rather than
        // before this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.showSpinner();
            }
        });
    }

    @Override
    public void updatePostIdolGroupFavorite(final ImageView heartImageView, final OptimalResolutionImageView idolProfileOptimalResolutionImageView, final TextView idolNameTextView) {
        // The view arguments are final so the posted runnable can capture them; the base method
        // then runs on the UI thread with those same views.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.updatePostIdolGroupFavorite(heartImageView, idolProfileOptimalResolutionImageView, idolNameTextView);
            }
        });
    }

    @Override
    public void activityFinish() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.activityFinish();
            }
        });
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.initAdapter();
            }
        });
    }

    @Override
    public void updateGrid() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.updateGrid();
            }
        });
    }

    @Override
    public void updateDeleteIdolGroupFavorite(final ImageView heartImageView, final OptimalResolutionImageView idolProfileOptimalResolutionImageView, final TextView idolNameTextView) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                IdolFavoriteCheckActivity_.super.updateDeleteIdolGroupFavorite(heartImageView, idolProfileOptimalResolutionImageView, idolNameTextView);
            }
        });
    }

    @Override
    public void requestPostIdolGroupFavorites() {
        // Queues the base request with no delay and returns at once; the network work happens off
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestPostIdolGroupFavorites", 0, "") {


            @Override
            public void execute() {
                try {
                    IdolFavoriteCheckActivity_.super.requestPostIdolGroupFavorites();
                } catch (Throwable e) {
                    // A Throwable from the base request is handed to the default
                    // uncaught-exception handler instead of leaving execute().
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder around a single Intent aimed at this activity; the fragment fields decide
     * where startForResult routes its result.
     */
    public static class IntentBuilder_ {

       private Context context_;
       private final Intent intent_;
       private android.support.v4.app.Fragment fragmentSupport_;
       private Fragment fragment_;


        public IntentBuilder_(Context context) {
           context_ = context;
           intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
       }

       public IntentBuilder_(Fragment fragment) {
           fragment_ = fragment;
           // Takes the context from the fragment's activity, so the fragment has to be attached
           // when the builder is created.
           context_ = fragment.getActivity();
           intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
       }

       public IntentBuilder_(android.support.v4.app.Fragment fragment) {
           fragmentSupport_ = fragment;
           context_ = fragment.getActivity();
           intent_ = new Intent(context_, IdolFavoriteCheckActivity_.class);
       }


       /**
        * Returns the live intent, so any builder call made afterwards still changes it.
        */
       public Intent get() {
           return intent_;
       }

        /**
         * setFlags replaces any flags set before rather than adding to them.
         */
        public IntentBuilder_ flags(int flags) {
           intent_.setFlags(flags);
           return this;
       }

        public void start() {
           context_.startActivity(intent_);
       }

        public void startForResult(int requestCode) {
           // Prefers the support fragment, then the framework fragment, then an Activity context,
           // so the result is delivered to whichever caller built the intent.
           if (fragmentSupport_!= null) {
               fragmentSupport_.startActivityForResult(intent_, requestCode);
           } else {
               if (fragment_!= null) {
                   fragment_.startActivityForResult(intent_, requestCode);
               } else {
                   if (context_ instanceof Activity) {
                       ((Activity) context_).startActivityForResult(intent_, requestCode);
                   } else {
                       // A context that is not an Activity cannot receive a result, so the
                       // activity is started plainly and requestCode is dropped.
                       context_.startActivity(intent_);
                   }
               }
           }
       }

        public IntentBuilder_ joined(boolean joined) {
           // These literal keys match ADD_EXTRA, JOINED_EXTRA and SELECTED_IDOLS_TEMP_EXTRA, which
           // injectExtras_ reads back.
           intent_.putExtra("joined", joined);
           return this;
       }

        public IntentBuilder_ add(boolean add) {
           intent_.putExtra("add", add);
           return this;
       }

        public IntentBuilder_ selectedIdolsTemp(ArrayList<Idol> selectedIdolsTemp) {
           intent_.putExtra("selectedIdolsTemp", selectedIdolsTemp);
           return this;
       }

    }
}
