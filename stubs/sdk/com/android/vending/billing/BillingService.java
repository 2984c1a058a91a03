package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service: the service the app binds with
 * "com.android.vending.billing.InAppBillingService.BIND"; onBind gives an Unpaid binder. Nothing
 * can be paid here: no product is owned, and the buy intent opens BillingBuyActivity, which ends
 * unpaid. Only a test's own call may make a product owned (setPurchasedForTest) or give a product
 * details (setSkuPriceForTest); the service itself never does.
 */
public class BillingService extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** sku -> purchase token, set by tests only. */
    private static final Map<String, String> purchases = new LinkedHashMap<String, String>();
    /** sku -> price, set by tests only. */
    private static final Map<String, String> prices = new LinkedHashMap<String, String>();

    /** For tests only: makes the in-app product sku owned. */
    public static synchronized void setPurchasedForTest(String sku) {
        purchases.put(sku, "test." + sku + "." + UUID.randomUUID());
    }

    /** For tests only: gives the in-app product sku details with this price. */
    public static synchronized void setSkuPriceForTest(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests only: forgets what the two calls above set. */
    public static synchronized void resetForTest() {
        purchases.clear();
        prices.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Unpaid(this);
    }

    /** The billing answers; a test may also hand one to its bind set-up directly. */
    public static class Unpaid extends IInAppBillingService.Stub {
        private final Context context;

        public Unpaid(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<String>();
            synchronized (BillingService.class) {
                for (String sku : skus) {
                    if ("inapp".equals(type) && prices.containsKey(sku)) {
                        details.add(json("productId", sku, "type", type, "price", prices.get(sku), "title", sku));
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            synchronized (BillingService.class) {
                if (purchases.containsKey(sku)) {
                    answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return answer;
                }
            }
            Intent buy = new Intent(context, BillingBuyActivity.class).putExtra("sku", sku);
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE (0x04000000, named only in newer APIs).
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT | 0x04000000));
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (BillingService.class) {
                for (Map.Entry<String, String> purchase : purchases.entrySet()) {
                    if ("inapp".equals(type)) {
                        skus.add(purchase.getKey());
                        data.add(json("packageName", packageName, "productId", purchase.getKey(), "purchaseState", 0,
                                "developerPayload", "", "purchaseToken", purchase.getValue()));
                        signatures.add("");
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.class) {
                return purchases.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }

        private static String json(Object... keysAndValues) {
            JSONObject object = new JSONObject();
            try {
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    object.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return object.toString();
        }
    }
}
