package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play's purchase screen (the BUY_INTENT of BillingService): nothing can be
 * paid here, so it ends at once unpaid, with RESULT_CANCELED and RESPONSE_CODE 1 (user
 * cancelled).
 */
public class BillingBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BillingService.RESULT_USER_CANCELED));
        finish();
    }
}
