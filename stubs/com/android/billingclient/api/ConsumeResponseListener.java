// Stand-in for Google Play Billing's ConsumeResponseListener: the callback that BillingClient calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
