// Stand-in for Google Play Billing's ProductDetailsResponseListener: the callback that BillingClient calls.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult);
}
