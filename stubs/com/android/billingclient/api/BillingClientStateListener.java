package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingClientStateListener, written from the app's calls.
 * The stand-in BillingClient always answers unpaid (BILLING_UNAVAILABLE).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
