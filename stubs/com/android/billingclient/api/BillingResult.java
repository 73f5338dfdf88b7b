package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingResult, written from the app's calls. The stand-in
 * BillingClient only ever hands out BILLING_UNAVAILABLE, so the user always stays unpaid.
 */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
