// Stand-in for Google Play Billing's BillingClient: answers unpaid (no products, no purchases, flows cancelled).
// Every callback is posted to the main looper, as the store delivers it later; Robolectric tests idle the looper.
// Only a test's own call to the static test* methods gives it products, a purchase or owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase nextPurchase;

    // Test side only: products on offer (id -> formatted price, description), the outcome of the
    // next purchase flow (then owned), the owned purchases, and a reset to unpaid.
    public static void testAddProduct(String productId, String formattedPrice, String description) {
        products.put(productId, new ProductDetails(productId, formattedPrice, description));
    }

    public static void testSetNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    public static void testSetOwnedPurchases(List<Purchase> purchases) {
        owned.clear();
        owned.addAll(purchases);
    }

    public static void testReset() {
        products.clear();
        owned.clear();
        nextPurchase = null;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is not kept, unlike in the real builder, which needs it to bind to the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Ready at once, with setup always OK; the real client is ready only after it connects to the
     * Play Store service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> result = new ArrayList<>(owned);
        post(() -> l.onQueryPurchasesResponse(ok(), result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            if (products.containsKey(p.productId)) found.add(products.get(p.productId));
        }
        post(() -> l.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found)));
    }

    /**
     * Ignores params and shows no purchase screen. The outcome is whatever a test queued, and the
     * call returns OK even when the listener is then told USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = nextPurchase;
        nextPurchase = null;
        if (p == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            owned.add(p);
            post(() -> listener.onPurchasesUpdated(ok(), Collections.singletonList(p)));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        post(() -> l.onAcknowledgePurchaseResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        post(() -> l.onConsumeResponse(ok(), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
