package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play Billing's BillingClient, written from the app's calls. There is no
 * billing service here: every connection attempt answers BILLING_UNAVAILABLE on the main thread,
 * so no purchase ever completes and the user always stays unpaid.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private BillingClient() {
    }

    public void startConnection(BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)));
    }

    public void endConnection() {
    }
}
