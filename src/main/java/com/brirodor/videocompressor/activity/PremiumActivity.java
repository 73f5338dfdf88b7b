/*
 * Builds a BillingClient when the activity is created and, on Continue, starts a connection whose
 * callbacks only show a toast. The connection is closed in onDestroy. The locale comes from
 * ContextUtils.localName in attachBaseContext.
 */
package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.utils.ContextUtils;

/**
 * Shows the premium plans. Continue asks the billing client for a connection; no purchase flow
 * follows, so whatever the answer the user is told the purchase did not complete, and the premium
 * flag is left as it is.
 */
public class PremiumActivity extends AppCompatActivity {

    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());

        // The client is built once per activity instance; each Continue tap calls startConnection
        // on the same client.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().build();
        findViewById(R.id.btnContinue).setOnClickListener(v -> startPurchase());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    private void startPurchase() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only BILLING_UNAVAILABLE gets its own message. OK and every other response code
                // show premium_not_completed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    Toast.makeText(PremiumActivity.this, R.string.premium_billing_unavailable, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PremiumActivity.this, R.string.premium_not_completed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(PremiumActivity.this, R.string.premium_not_completed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the client's connection when the activity goes away.
        billingClient.endConnection();
    }
}
