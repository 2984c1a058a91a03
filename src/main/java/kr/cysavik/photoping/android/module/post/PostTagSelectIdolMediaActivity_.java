/*
 * Wraps PostTagSelectIdolMediaActivity with AndroidAnnotations wiring. It injects the intent
 * extras and dependencies, binds the views, and moves certain inherited methods onto the main
 * thread or a background executor. onCreate installs this instance's notifier, then runs init_
 * before super.onCreate. The later setContentView call fires notifyViewChanged, which reaches
 * onViewChanged to bind the list and action bar and run the after-view hooks. showSpinner,
 * dismissSpinner, updateList and initAdapter are posted to a main-looper handler, and
 * requestGetTags runs on BackgroundExecutor. The nested IntentBuilder_ writes the same extra keys
 * that injectExtras_ reads back.
 */
package kr.cysavik.photoping.android.module.post;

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
import android.widget.ListView;

import java.io.Serializable;
import java.util.List;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Tag;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.module.idol.IdolRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostTagSelectIdolMediaActivity_
        extends PostTagSelectIdolMediaActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_, and is notified each time a setContentView
     * overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the wrapper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the static current notifier so that registerOnViewChangedListener in init_ lands
        // on this instance's notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that extras, the inflater, the rest client and the
        // repository are already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, so the layout is inflated and onViewChanged
        // runs at the end of onCreate.
        setContentView(2130903182);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        idolRestClient = new IdolRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        centralRepository = CentralRepository_.getInstance_(this);
        // Called last, once every injected field has been assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the content, so findViewById in onViewChanged can
        // see the new views.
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Older platforms don't call onBackPressed on their own
        if (SdkVersionHelper.getSdkInt() < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The call does not consume the event, because super.onKeyDown still runs afterwards.
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.lv_input_tag));
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        // The base class after-views hook runs before init, so init can rely on whatever that hook
        // prepares.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public static final String SELECTED_TAGS_EXTRA = "selectedTagsExtra";

    public static final String GROUP_ID_EXTRA = "groupId";

    /**
     * Each field is overwritten only when its key is present. A missing bundle or key leaves the
     * current value unchanged, so repeated calls through setIntent never clear a field.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SELECTED_TAGS_EXTRA)) {
                // This cast is unchecked; whatever Serializable the caller stored under this key
                // is assigned as a List of Tag.
                selectedTagsExtra = ((List<Tag>) extras_.getSerializable(SELECTED_TAGS_EXTRA));
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                groupId = ((Long) extras_.getSerializable(GROUP_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a replacement intent updates selectedTagsExtra and groupId.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // post returns at once, so the spinner is not yet visible when this method returns; the
        // super call runs on a later main-loop pass.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostTagSelectIdolMediaActivity_.super.showSpinner();
            }

        });
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostTagSelectIdolMediaActivity_.super.dismissSpinner();
            }

        });
    }

    @Override
    public void updateList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostTagSelectIdolMediaActivity_.super.updateList();
            }

        });
    }

    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PostTagSelectIdolMediaActivity_.super.initAdapter();
            }

        });
    }

    @Override
    public void requestGetTags() {
        // The task runs with no delay. The body calls the parent's requestGetTags off the UI
        // thread, so that method must reach the UI only through the posted wrappers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("reqeustGetTags", 0, "") {
            @Override
            public void execute() {
                try {
                    PostTagSelectIdolMediaActivity_.super.requestGetTags();
                } catch (Throwable e) {
                    // A failure in the background task goes to the default uncaught-exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Keeps whichever origin it was built from (context, framework fragment or support fragment),
     * and startForResult uses that origin to choose how to launch.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            super();
            context_ = context;
            intent_ = new Intent(context, PostTagSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super();
            fragment_ = fragment;
            // The context is taken from the fragment's activity at build time, so the fragment
            // should be attached when the builder is created.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostTagSelectIdolMediaActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super();
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, PostTagSelectIdolMediaActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The order of preference is support fragment, then framework fragment, then Activity
         * context. With a context that is not an Activity, the request code is dropped and a plain
         * startActivity runs with no result.
         */
        public void startForResult(int requestCode) {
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

        public IntentBuilder_ selectedTagsExtra(List<Tag> selectedTagsExtra) {
            // The cast throws ClassCastException if the given List implementation is not
            // Serializable.
            intent_.putExtra("selectedTagsExtra", ((Serializable) selectedTagsExtra));
            return this;
        }

        public IntentBuilder_ groupId(Long groupId) {
            // A Long argument selects putExtra(String, Serializable) rather than the long
            // overload, so null is allowed, and getSerializable in injectExtras_ reads the value
            // back.
            intent_.putExtra("groupId", groupId);
            return this;
        }

    }
}
