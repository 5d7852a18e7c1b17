// Stand-in for Play Billing's client, with the store it talks to kept in memory. It connects at once.
// A test fills the catalog (addProduct); every billing flow answers unpaid (USER_CANCELED) unless a
// test's own call sets the next one's outcome (setNextFlowPurchaseState); an owned, unconsumed
// product answers ITEM_ALREADY_OWNED; purchases stay until consumed by token.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static int nextFlowPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static boolean storeReachable = true;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static void addProduct(String productId, long priceAmountMicros, String priceCurrencyCode) {
        catalog.put(productId, new ProductDetails(productId, priceAmountMicros, priceCurrencyCode));
    }

    /** The next billing flow ends paid (PURCHASED) or PENDING; once, then flows are unpaid again. */
    public static void setNextFlowPurchaseState(int purchaseState) {
        nextFlowPurchaseState = purchaseState;
    }

    /** An unreachable store answers queries SERVICE_UNAVAILABLE. */
    public static void setStoreReachable(boolean reachable) {
        storeReachable = reachable;
    }

    /** The billing service drops every connection, as when Play is updated. */
    public static void disconnectAll() {
        for (BillingClient client : new ArrayList<>(connected)) {
            client.endConnection();
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    /**
     * The context is ignored, while the real newBuilder keeps it for the client it builds.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        ready = true;
        connected.add(this);
        // Setup finishes synchronously with OK, while the real client binds to the Play service
        // and reports asynchronously.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    /**
     * Queries here ignore ready, unlike the real client, which answers SERVICE_DISCONNECTED when
     * it is not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (!storeReachable) {
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE), details);
            return;
        }
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (catalog.containsKey(product.getProductId())) {
                details.add(catalog.get(product.getProductId()));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetails().getProductId();
        for (Purchase owned : purchases) {
            if (owned.getProductId().equals(productId)) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        int state = nextFlowPurchaseState;
        nextFlowPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId());
            Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
            purchases.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean consumed = purchases.removeIf(p -> p.getPurchaseToken().equals(token));
        listener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
    }

    /**
     * The product type in params is ignored and every stored purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    /**
     * The signature is a Base64 SHA-256 digest of the JSON, not an RSA signature made with the
     * app's Play key as in the real store.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. The real build refuses to build a client without pending purchases
         * enabled or without a listener, and this build checks neither.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
