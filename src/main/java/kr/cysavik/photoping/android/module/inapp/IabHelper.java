/*
 * Binds the billing service, checks in-app support, and then reads the owned products page by
 * page. startSetup must have reached onServiceConnected with a supported answer before a query can
 * succeed; until then, or after a disconnect, queryInventory fails with IABHELPER_NOT_SET_UP.
 * mService and mSetupDone are written by the connection callbacks on the main thread and read by
 * the worker thread that queryInventoryAsync starts. Every outcome reaches a listener as an
 * IabResult, whether it carries a service code or one of the helper's negative codes.
 */
package kr.cysavik.photoping.android.module.inapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3) for the shop: startSetup binds the service
 * and checks that in-app products are supported, queryInventoryAsync asks which products are
 * owned. Listeners are called on the main thread. Ownership is taken as the service reports it;
 * purchase signatures are not checked here.
 */
public class IabHelper {

    /**
     * The service's own codes are zero or positive, while the helper's failures use -1001 and
     * below, so one IabResult can carry either kind and isSuccess is true only for 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_NOT_SET_UP = -1003;

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Context mContext;
    /**
     * Tied to the main looper so the worker thread in queryInventoryAsync can post its result back
     * to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set true only by a supported answer in onServiceConnected and never set back to false, so
     * after a disconnect queryInventory relies on its null check of mService instead.
     */
    private boolean mSetupDone;

    /**
     * base64PublicKey is the app's billing key, used by signature checks; this helper makes none,
     * so it is not kept.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context means the binding and the package lookups do not depend
        // on how long the Context passed in lives.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service. The listener hears success once the service is bound and
     * supports in-app products, or a failure when no billing service exists or it refuses.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives null only for a null binder; setup then fails as unavailable,
                // using the same code as the case where no service matches.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Any answer other than 0 goes to the listener unchanged, so the failure
                    // carries the service's own code rather than a helper code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the success callback, so a listener that calls queryInventoryAsync
                // straight away passes the setup check.
                mSetupDone = true;
                logDebug("In-app billing set up.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The billing service the app itself declares, as ShopListActivity binds it.
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(mContext.getPackageName());
        // Resolving the intent first lets setup fail at once through the listener; with no
        // matching service, no connection callback would ever arrive.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The listener is not called from this method; its answer comes later from
        // onServiceConnected.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the service for the owned in-app products off the main thread and hands the
     * inventory (null on failure) to the listener on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // queryInventory blocks on remote calls, so it runs on this thread instead of the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only by an IabException's result, so the
                // inventory is non-null exactly when the result is a success.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    Inventory queryInventory() throws IabException {
        // Read once into a local, so a disconnect during the paging loop does not change the
        // reference in use.
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            throw new IabException(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
        }
        Inventory inventory = new Inventory();
        // null asks for the first page; each later call passes the token from the previous answer.
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                // A missing RESPONSE_CODE counts as 0, or OK.
                int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (skus == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items answer lacks INAPP_PURCHASE_ITEM_LIST.");
                }
                for (String sku : skus) {
                    logDebug("Owned: " + sku);
                    inventory.addOwnedSku(sku, ITEM_TYPE_INAPP);
                }
                // For example, a first answer with 3 skus and a token, then a second with 2 skus
                // and no token, ends the loop with 5 owned skus; a sku listed twice keeps one
                // entry.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            // Wrapped with a helper code so that callers only have to handle IabException.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
        return inventory;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }
}
