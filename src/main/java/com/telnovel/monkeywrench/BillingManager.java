package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Activity mActivity;

    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Holds BILLING_MANAGER_NOT_INITIALIZED until the first setup result arrives, and is then
     * overwritten by every setup result, success or failure.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Tokens handed to consumeAsync stay here for the manager's lifetime, so a token is consumed
     * at most once per instance, even if the first attempt failed.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(@NonNull List<Purchase> purchases, int responseCode);
        void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        App.log( "PurchaseFlow - Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        // Pending one-time purchases are enabled, so purchases may arrive in a state other than
        // PURCHASED. handlePurchase acknowledges only PURCHASED ones.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        ).build();

        App.log( "PurchaseFlow - Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                App.log( "PurchaseFlow - Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        int responseCode = result.getResponseCode();

        // Response could be from restoring the purchases (see onQueryPurchasesFinished)
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            App.log( "PurchaseFlow - onPurchasesUpdated() - Response = OK calling onPurchasesUpdated");

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            App.log( "PurchaseFlow - onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            App.log( "PurchaseFlow - onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
        // The listener is always called, including on cancellation and errors, and gets an empty
        // list instead of null.
        mBillingUpdatesListener.onPurchasesUpdated(null != purchases ? purchases : new ArrayList<Purchase>(), responseCode);
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * </p>
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {

        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            App.log(
                    "PurchaseFlow - Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        App.log( "PurchaseFlow - Got a verified purchase: " + purchase);

        mPurchases.add(purchase);

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement result is only logged, and a failed acknowledgement is not
                // retried here.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        App.log( "PurchaseFlow - acknowledgePurchase response: " + result.getResponseCode() + " for token: " + purchase.getPurchaseToken());
                    }
                });

            }
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            App.log( "PurchaseFlow - Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        App.log( "PurchaseFlow - Query inventory was successful.");

        // The list is cleared before the queried purchases are re-added. Purchases recorded
        // earlier and missing from the query are therefore dropped.
        mPurchases.clear();
        onPurchasesUpdated(result, purchases);
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        onQueryPurchasesFinished(billingResult, list);
                    }
                });
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Starts a connection to Billing service
     * @param executeOnSuccess action to perform upon successful start of connection
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                App.log( "PurchaseFlow - Setup finished. Response code: " + billingResponseCode);

                // executeOnSuccess runs only on an OK result. On any other result the pending
                // request is dropped without notice.
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // This is set after executeOnSuccess runs, so code inside that runnable still sees
                // the previous response code.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection only clears the flag. The next request reconnects through
                // executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Initiate the billing flow for an in-app item product.
     * @param skuId product id of the item.
     * @param billingType product type of the item.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {

        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                App.log( "PurchaseFlow - Launching in-app purchase flow for " + skuId);

                // The flag is set before the product lookup, so it stays set even if the details
                // query fails and no flow is launched.
                App.it.purchaseInProgress = true;

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(
                                        Collections.singletonList(
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId(skuId)
                                                        .setProductType(billingType)
                                                        .build()))
                                .build();

                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 QueryProductDetailsResult productDetailsResult) {
                                // Only the first matching product is used, because the query asks
                                // for a single product id.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsResult.getProductDetailsList().isEmpty()) {

                                    ProductDetails productDetails = productDetailsResult.getProductDetailsList().get(0);

                                    List<BillingFlowParams.ProductDetailsParams>
                                            productDetailsParamsList =
                                            Collections.singletonList(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    // Launch the billing flow
                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);

                                } else {
                                    App.log( "PurchaseFlow - Could not fetch ProductDetails for " + skuId + "; response=" + billingResult.getResponseCode());
                                }
                            }
                        }
                );
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }


    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up billing manager. Should be called when your Activity is destroyed
     */
    public void destroy() {
        App.log( "PurchaseFlow - Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            // The client is released only when it reports ready. Otherwise it is kept, and later
            // calls still use it.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void queryProductDetailsAsync(final String itemType, final List<String> skuList, final ProductDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {

                // Creating a list of QueryProductDetailsParams.Product objects
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String productId : skuList) {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(itemType)
                                    .build()
                    );
                }

                // Building the QueryProductDetailsParams object
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                // Fetching the product details asynchronously
                mBillingClient.queryProductDetailsAsync(params, listener);
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * A purchase is skipped if any of its products equals consumableSku.
     */
    public void consumeAllButAsync(String consumableSku) {
        // Consume every known purchase except those containing the given product
        for (Purchase purchase : mPurchases) {
            if (purchase.getProducts().contains(consumableSku)) continue;

            Log.d("MW","PurchaseFlow - consumeAllAsync: purchaseSku = " + purchase.getProducts());

            consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * Every recorded purchase that contains consumeSku is consumed, not just the first.
     */
    public void consumeSKUAsync(String consumeSku) {
        Log.d("MW","PurchaseFlow - consumeSKUAsync: sku = " + consumeSku);
        for (Purchase purchase : mPurchases) {
            if (purchase.getProducts().contains(consumeSku)) consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * Handle a consumption as service.
     * @param purchaseToken Token to be consumed
     */
    public void consumeAsync(final String purchaseToken) {

        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            App.log( "PurchaseFlow - Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The token reported is the one passed back by the library's callback.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                Log.d("MW","PurchaseFlow - onConsumeFinished: purchaseToken = " + purchaseToken);

            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {

                //Based on a Purchase object, performs a consumption and notifies on the result via listener
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken);
                mBillingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Return the response code from BillingClient.
     * @return int response code or BILLING_MANAGER_NOT_INITIALIZED if manager is not ready
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Runs the request right away if connected, otherwise after connecting.
     */
    private void executeServiceRequest(Runnable runnable){
        if(mIsServiceConnected){
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // The key is assembled by Utils.generateIABKey. An IOException there counts as a failed
        // verification, so the purchase is skipped.
        try {
            return Security.verifyPurchase(Utils.generateIABKey(), signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "PurchaseFlow - Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
