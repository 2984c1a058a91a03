/*
 * Shows one shop product and buys it by one of two routes chosen by its type. onCreate binds the
 * billing service, but the views are filled later in init, so the store binding may still be
 * pending when the buy button is pressed. Heart purchases run on a background thread and hand
 * their UI work to UI-thread methods. The premium route leaves the screen for the store and
 * returns through onActivityResult to premiumPurchaseResult. Both routes finish with RESULT_OK on
 * success.
 */
package kr.cysavik.photoping.android.module.shop;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Product;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * One product of the shop. A heart product is bought from the server with heart points; the
 * premium item (type 2) is bought through the in-app billing service, bound here the way
 * ShopListActivity binds it. The result for ShopListActivity (1015) carries
 * "premiumItemFirstBought" when the premium item was just bought.
 */
@EActivity(R.layout.activity_shop_detail)
public class ShopDetailActivity extends BaseFragmentActivity {
    private static final int PREMIUM_ITEM = 2;
    /**
     * Request code for the store's purchase screen, matched in onActivityResult.
     */
    private static final int PREMIUM_PURCHASE_REQUEST = 1016;

    @Extra
    Product product;

    @Extra
    String premiumItemPrice;

    @RestService
    ShopRestClient shopRestClient;

    @ViewById
    OptimalResolutionImageView shopDetailThumbnailImageView;

    @ViewById
    TextView shopDetailNameTextView;

    @ViewById
    TextView shopDetailDescriptionTextView;

    @ViewById
    TextView shopDetailPriceTextView;

    @ViewById
    Button shopDetailBuyButton;

    /**
     * Null until the connection below reports in, and null again after a disconnect;
     * purchasePremiumItem treats null as a failed purchase.
     */
    IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * True only when bindService succeeded, so onDestroy unbinds only a connection that exists.
     */
    boolean billingServiceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is bound by an explicit component, found from the billing action.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> services = getPackageManager().queryIntentServices(serviceIntent, 0);
        // If no service matches, the activity stays unbound and mService stays null, so premium
        // purchases end in the failure toast.
        if (services != null && !services.isEmpty()) {
            serviceIntent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
            billingServiceBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    @AfterViews
    void init() {
        changeTitle(getString(R.string.shop_label));
        visibleCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a product, only the title bar is set up and the views keep their layout content.
        if (product == null) {
            return;
        }

        shopDetailThumbnailImageView.display(product.getThumbnailPhoto(), 100, 100, true);
        shopDetailNameTextView.setText(product.getName());
        shopDetailDescriptionTextView.setText(product.getDesc());

        if (product.getType() == PREMIUM_ITEM) {
            shopDetailPriceTextView.setText(premiumItemPrice);
            // The premium item is bought once.
            shopDetailBuyButton.setEnabled(!centralRepository.isInAppPurchased());
        } else {
            // The heart price is passed as the format argument of a string resource; for example,
            // a price of 30 is the argument.
            shopDetailPriceTextView.setText(getString(R.string.shop_detail_heart_price, product.getPrice()));
        }
    }

    @Click
    void shopDetailBuyButton() {
        if (product == null) {
            return;
        }

        // A logged-out user gets the login popup and the tap ends there, so buying takes a second
        // tap after login.
        if (!centralRepository.isLoggedIn()) {
            LoginPopupActivity_.intent(this).start();
            return;
        }

        if (product.getType() == PREMIUM_ITEM) {
            purchasePremiumItem();
        } else {
            requestBuyProduct();
        }
    }

    @Background(id = "requestBuyProduct")
    void requestBuyProduct() {
        // Runs off the UI thread, so the spinner calls are posted to the main thread. The finally
        // block dismisses the spinner on every outcome.
        showSpinner();
        try {
            // The request sends an empty form body; the product id alone selects the purchase.
            Response response = shopRestClient.buyProduct(product.getId(), new LinkedMultiValueMap<String, Object>());
            // Only a reply carrying an account counts as success, and it replaces the stored
            // account. Any other reply ends with no message, just the spinner dismissed.
            if (response != null && response.getAccount() != null) {
                centralRepository.setAccount(response.getAccount());
                afterBuyProduct();
            }
        } catch (HttpStatusCodeException e) {
            // For example too few heart points; the server's message is shown as it is.
            showErrorPopup(CommonRestErrorHandler.getError(e));
        } catch (RestClientException e) {
            // HttpStatusCodeException, caught above, is a subclass of RestClientException, so only
            // errors without an HTTP status reach this generic toast.
            showErrorToast();
        } finally {
            dismissSpinner();
        }
    }

    @UiThread
    void afterBuyProduct() {
        Toast.makeText(this, R.string.shop_detail_buy_complete, Toast.LENGTH_SHORT).show();
        // The empty result intent has no premiumItemFirstBought extra, which lets the caller tell
        // a heart purchase from the premium one.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * The purchase is made with the store; nothing is granted unless the store answers that the
     * "premium" product was bought.
     */
    void purchasePremiumItem() {
        if (mService == null) {
            showPurchaseFailed();
            return;
        }
        try {
            // Asks billing API version 3 for a purchase intent for the in-app product "premium".
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "premium", "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // A nonzero RESPONSE_CODE or a missing pending intent means the store will not show
            // its purchase screen.
            if (buyIntentBundle.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
                showPurchaseFailed();
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(), PREMIUM_PURCHASE_REQUEST, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            showPurchaseFailed();
        } catch (IntentSender.SendIntentException e) {
            showPurchaseFailed();
        }
    }

    /**
     * Grants the premium item only when all three hold: the result is OK, the RESPONSE_CODE extra
     * is 0 (a missing extra also reads as 0), and the purchase JSON names "premium". For example,
     * data with RESPONSE_CODE 0 and INAPP_PURCHASE_DATA holding productId "premium" marks the
     * purchase and returns RESULT_OK with premiumItemFirstBought true. A cancel, another product
     * id or unparsable JSON all fall through to the failure toast.
     */
    void premiumPurchaseResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0
                && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            try {
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                if ("premium".equals(purchase.optString("productId"))) {
                    // Once this flag is set, init disables the buy button the next time the
                    // premium item is shown.
                    centralRepository.setInAppPurchased(true);

                    Intent result = new Intent();
                    result.putExtra("premiumItemFirstBought", true);
                    setResult(RESULT_OK, result);
                    finish();
                    return;
                }
            } catch (JSONException e) {
            }
        }
        showPurchaseFailed();
    }

    @UiThread
    void showPurchaseFailed() {
        Toast.makeText(this, R.string.shop_detail_purchase_failed, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showErrorPopup(kr.cysavik.photoping.android.model.Error error) {
        // A missing error or missing message falls back to the generic toast.
        if (error != null && error.getMessage() != null) {
            PhotopingUtil.showErrorPopup(error.getMessage(), this);
        } else {
            showErrorToast();
        }
    }

    @UiThread
    void showErrorToast() {
        Toast.makeText(this, R.string.common_error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to the superclass.
        if (requestCode == PREMIUM_PURCHASE_REQUEST) {
            premiumPurchaseResult(resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingServiceBound) {
            unbindService(mServiceConn);
        }
    }
}
