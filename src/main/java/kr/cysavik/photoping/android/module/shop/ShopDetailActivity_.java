/*
 * The order in onCreate matters here. The extras, shop client and repository are set before the
 * base onCreate runs, and the content view is set only after it. So the billing bind starts before
 * onViewChanged binds the views, wires the buy button and calls init. UI-thread methods are posted
 * to a main-looper handler from any calling thread, and requestBuyProduct is queued on
 * BackgroundExecutor.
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
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Error;
import kr.cysavik.photoping.android.model.Product;
import kr.cysavik.photoping.android.module.ActionBarFragment;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the product extras, binds the views, injects the shop client and sends the
 * annotated methods to their threads. Start it through intent(...).
 */
public final class ShopDetailActivity_
    extends ShopDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; they must match for the values to
     * arrive.
     */
    public static final String PRODUCT_EXTRA = "product";
    public static final String PREMIUM_ITEM_PRICE_EXTRA = "premiumItemPrice";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posts from the background purchase thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the previous notifier after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_shop_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        shopRestClient = new ShopRestClient_();
        centralRepository = CentralRepository_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires the notifier, so view binding and init follow
        // whichever way the content is set.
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
        // Below SDK level 5, a first press of the back key is routed to onBackPressed; repeated
        // presses are not.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        shopDetailThumbnailImageView = ((OptimalResolutionImageView) hasViews.findViewById(R.id.shopDetailThumbnailImageView));
        shopDetailNameTextView = ((TextView) hasViews.findViewById(R.id.shopDetailNameTextView));
        shopDetailDescriptionTextView = ((TextView) hasViews.findViewById(R.id.shopDetailDescriptionTextView));
        shopDetailPriceTextView = ((TextView) hasViews.findViewById(R.id.shopDetailPriceTextView));
        shopDetailBuyButton = ((Button) hasViews.findViewById(R.id.shopDetailBuyButton));
        // The action bar fragment comes from the support fragment manager, not from the view
        // hierarchy.
        actionBarFragment = ((ActionBarFragment) findSupportFragmentById(R.id.actionBarFragment));
        {
            View view = hasViews.findViewById(R.id.shopDetailBuyButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShopDetailActivity_.this.shopDetailBuyButton();
                    }

                }
                );
            }
        }
        baseFragmentActivityAfterViews();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Reads only keys that are present, so a missing extra leaves its field null, and an intent
     * without extras changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PRODUCT_EXTRA)) {
                product = ((Product) extras_.getParcelable(PRODUCT_EXTRA));
            }
            if (extras_.containsKey(PREMIUM_ITEM_PRICE_EXTRA)) {
                premiumItemPrice = extras_.getString(PREMIUM_ITEM_PRICE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes product and premiumItemPrice, but the views are not redrawn
        // because init is not called again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showSpinner() {
        // Posted rather than run directly because requestBuyProduct calls this from a background
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.showSpinner();
            }

        }
        );
    }

    @Override
    public void dismissSpinner() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.dismissSpinner();
            }

        }
        );
    }

    @Override
    public void afterBuyProduct() {
        // The toast and finish must run on the UI thread even though the purchase thread calls
        // this.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.afterBuyProduct();
            }

        }
        );
    }

    @Override
    public void showPurchaseFailed() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.showPurchaseFailed();
            }

        }
        );
    }

    @Override
    public void showErrorPopup(final Error error) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.showErrorPopup(error);
            }

        }
        );
    }

    @Override
    public void showErrorToast() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ShopDetailActivity_.super.showErrorToast();
            }

        }
        );
    }

    @Override
    public void requestBuyProduct() {
        // Queued under the id "requestBuyProduct" with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("requestBuyProduct", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopDetailActivity_.super.requestBuyProduct();
                } catch (Throwable e) {
                    // Exceptions from the task go to the default uncaught exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches ShopDetailActivity_ with the product and the premium item's price.
     */
    public static class IntentBuilder_ {

        /**
         * The constructor used sets at most one of the two fragment fields. startForResult prefers
         * the support fragment, then the plain fragment, then an activity context.
         */
        private Context context_;
        private final Intent intent_;
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ShopDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            // The fragment's activity serves as the context, so start() launches from the activity
            // rather than the fragment.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShopDetailActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, ShopDetailActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // Replaces any flags already on the intent rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Always launches from the context, even when built from a fragment, so no result
            // comes back.
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    // A non-activity context cannot receive a result, so the screen is started
                    // plainly and requestCode is dropped.
                    if (context_ instanceof Activity) {
                        ((Activity) context_).startActivityForResult(intent_, requestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        public IntentBuilder_ product(Product product) {
            // injectExtras_ reads this back with getParcelable under the same key.
            intent_.putExtra(ShopDetailActivity_.PRODUCT_EXTRA, product);
            return this;
        }

        public IntentBuilder_ premiumItemPrice(String premiumItemPrice) {
            // Used only when the product is the premium item, where init shows this string as the
            // price.
            intent_.putExtra(ShopDetailActivity_.PREMIUM_ITEM_PRICE_EXTRA, premiumItemPrice);
            return this;
        }

    }
}
