package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest, written from the app's calls.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Test devices get test ads; here no device gets any.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
