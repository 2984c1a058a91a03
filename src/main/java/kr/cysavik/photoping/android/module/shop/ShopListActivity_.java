/*
 * Extends ShopListActivity so that dependencies are injected, views are bound and some superclass
 * methods run on fixed threads. onCreate installs its own notifier so init_ registers this
 * activity as a listener before super.onCreate runs. setContentView then fires onViewChanged,
 * which looks up the views, attaches click handlers, and finally calls
 * baseFragmentActivityAfterViews and init. UI methods are posted to the main thread through
 * handler_, and the three network methods run on BackgroundExecutor. IntentBuilder_ builds and
 * launches intents for this class from a Context or from either kind of Fragment.
 */
package kr.cysavik.photoping.android.module.shop;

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
import android.widget.Button;
import android.widget.RelativeLayout;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Product;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.PullToRefreshStaggeredGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopListActivity_ extends ShopListActivity implements HasViews, OnViewChangedListener {

    /**
     * Fires onViewChanged on every listener that registered while it was the current notifier;
     * every setContentView overload triggers it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making onViewChangedNotifier_ current means the registration inside init_ attaches this
        // activity to it; the previous notifier is restored afterwards so later registrations
        // elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields are already set when the superclass's
        // onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView(int), which calls notifyViewChanged and so
        // drives onViewChanged.
        setContentView(2130903077);
    }

    /**
     * Fills inherited fields with the inflater, a new REST client and the shared repository, then
     * calls afterInject, which therefore always runs before any view is bound.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        shopRestClient = new ShopRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super runs first so the views exist when notifyViewChanged triggers the findViewById
        // lookups.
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
     * Entry points for IntentBuilder_, one for each kind of launching origin.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first back press, with repeat count 0, calls onBackPressed;
        // super.onKeyDown still runs for every key afterwards.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the id resolves to a view of another type.
        shopBottomRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.shopBottomRelativeLayout));
        popularItemButton = ((Button) hasViews.findViewById(R.id.popularItemButton));
        shopListPullToRefreshStaggeredGridView = ((PullToRefreshStaggeredGridView) hasViews.findViewById(R.id.shopListPullToRefreshStaggeredGridView));
        allItemButton = ((Button) hasViews.findViewById(R.id.allItemButton));
        // Found through the support fragment manager, not through hasViews.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        View view_allItemButton = hasViews.findViewById(R.id.allItemButton);
        // If the layout lacks this button, no listener is attached and the lookup does not fail.
        if (view_allItemButton!= null) {
            view_allItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopListActivity_.this.allItemButton();
                }
            });
        }
        View view_popularItemButton = hasViews.findViewById(R.id.popularItemButton);
        if (view_popularItemButton!= null) {
            view_popularItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopListActivity_.this.popularItemButton();
                }
            });
        }
        // Called only after every field and listener above is set, so both methods can rely on
        // them.
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; only request code 1015 is forwarded to the two-argument overload, and
        // any other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1015 :
                onActivityResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Posting makes the call return at once; the superclass body runs later on the main thread,
     * even when the caller is already on it, so its effects are not visible right after the call
     * returns.
     */
    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.dismissSpinner();
            }
        });
    }

    @Override
    public void showSpinner() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.showSpinner();
            }
        });
    }

    @Override
    public void showServerMessage() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.showServerMessage();
            }
        });
    }

    /**
     * Runnables posted to the same handler run in posting order, so initAdapter posted before
     * updateListView also runs first.
     */
    @Override
    public void initAdapter() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.initAdapter();
            }
        });
    }

    @Override
    public void updateListView() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.updateListView();
            }
        });
    }

    @Override
    public void dispatchShopDetailActivity(final Product product) {
        // product is captured in a final variable and handed to the superclass when the runnable
        // runs.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.dispatchShopDetailActivity(product);
            }
        });
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.updateView();
            }
        });
    }

    @Override
    public void initGnb() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.initGnb();
            }
        });
    }

    @Override
    public void refreshComplete() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ShopListActivity_.super.refreshComplete();
            }
        });
    }

    /**
     * The superclass request runs off the main thread; its UI follow-ups such as spinners and list
     * updates go through the posting overrides above.
     */
    @Override
    public void requestAllItem(final boolean showSpinner) {
        BackgroundExecutor.execute(new Task("requestAllItem", 0, "") {
            @Override
            public void execute() {
                try {
                    ShopListActivity_.super.requestAllItem(showSpinner);
                } catch (Throwable e) {
                    // Any Throwable, not only exceptions, is passed to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void requestPopularItem(final boolean showSpinner) {
        BackgroundExecutor.execute(new Task("requestPopularItem", 0, "") {
            @Override
            public void execute() {
                try {
                    ShopListActivity_.super.requestPopularItem(showSpinner);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPremiumItemPrice() {
        BackgroundExecutor.execute(new Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ShopListActivity_.super.getPremiumItemPrice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds the intent for this activity together with its launching origin; startForResult
     * chooses among the origins.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private Fragment fragment_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ShopListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShopListActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShopListActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Always uses context_, even when the builder was created from a fragment.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Priority is support fragment, then framework fragment, then Activity context; any
            // other Context falls back to plain startActivity, so requestCode is dropped and no
            // result comes back.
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
