// Stand-in for Google Play Billing's PendingPurchasesParams: accepted; the stand-in has no pending purchases.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
