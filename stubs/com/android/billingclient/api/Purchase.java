// Stand-in for Google Play Billing's Purchase: product id, token and acknowledged flag are read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Play Billing's Purchase, the state is a constructor argument here rather than read from
 * the JSON, and bad JSON throws IllegalArgumentException instead of JSONException.
 */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final String signature;
    private final int purchaseState;
    private final JSONObject json;

    public Purchase(String originalJson, String signature, int purchaseState) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseState = purchaseState;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
