// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: the callback that BillingClient calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
