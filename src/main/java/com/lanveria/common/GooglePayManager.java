/*
 * Bridges script-side purchase requests to Google Play Billing for one-time in-app products. The
 * constructor builds a BillingClient and registers three script events. GOOGLE_PAY starts a
 * purchase: checkoutPay parses the payload, requestPurchase queries the product details, and then
 * the billing flow opens. GOOGLE_CONSUME_ORDER consumes a purchase rebuilt from its signed data,
 * and GOOGLE_GET_UN_CONSUME_ORDER lists purchased items not yet consumed. Purchase outcomes arrive
 * later in the PurchasesUpdatedListener, which reads the order id, price and currency that
 * requestPurchase stored in fields, so only one purchase is tracked at a time. Replies go back to
 * script as JSON strings on the same event names.
 */
package com.lanveria.common;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection listener, so setup and disconnection callbacks arrive here; the
 * SDKWrapper interface supplies the onDestroy hook.
 */
public class GooglePayManager implements BillingClientStateListener, SDKWrapper.SDKInterface {

    /**
     * Created in initialize; setup finishes asynchronously, which is why request methods check
     * isReady() before using it.
     */
    private BillingClient billingClient;

    public GooglePayManager() {
        // Setup runs in the constructor, so GlobalObject.getActivity() must already return the
        // activity when this object is built.
        initialize();
    }

    /**
     * Reply for outcomes with no Play purchase data (canceled, owned, failed); payType is always
     * the fixed string checkout.
     */
    private void onPurchaseFinished(int result, String orderId, String payMoney, String currencyCode){
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("payMoney", payMoney);
            json.put("currencyCode", currencyCode);
            json.put("payType", "checkout");
            json.put("orderId", orderId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        onPayResponse(json.toString());
    }

    /**
     * Reply for a completed purchase; signedData and signature are the same two values that
     * consumeOrder later reads back.
     */
    private void onPurchaseFinished(int result, String orderId, String payMoney, String currencyCode, String data, String signature){
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("payMoney", payMoney);
            json.put("currencyCode", currencyCode);
            json.put("payType", "checkout");
            json.put("orderId", orderId);
            json.put("signedData", data);
            json.put("signature", signature);
        }catch (JSONException e){
            e.printStackTrace();
        }
        onPayResponse(json.toString());
    }

    /**
     * Context of the purchase in flight, written by requestPurchase and read by the
     * PurchasesUpdatedListener; a newer request overwrites them, so overlapping purchases report
     * the later request's values.
     */
    private String mPayMoney;
    private String mCurrencyCode;
    private String mOrderId;

    /**
     * The order id comes from key order, not orderId, and a missing key becomes an empty string,
     * which requestPurchase rejects for productID and order. Malformed JSON is only printed, and
     * no reply is sent.
     */
    public void checkoutPay(String json){
        try {
            JSONObject data = new JSONObject(json);
            String order_id = data.optString("order", "");
            String productID = data.optString("productID", "");
            String price = data.optString("payMoney", "");
            String currencyCode = data.optString("currencyCode", "");
            String uid = data.optString("uid", "");

            requestPurchase(productID, order_id, price, currencyCode, uid);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Recovers the purchase token from the signed data and signature, then consumes it so the
     * one-time product can be bought again.
     */
    public void consumeOrder(String json){
        Log.d("CheckoutManager", "consumeOrder");
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject data = new JSONObject(json);
            String signature = data.optString("signature");
            String signedData = data.optString("signedData");
            // The Purchase constructor parses signedData as JSON and throws JSONException if it is
            // not valid, which lands in the catch below.
            Purchase purchase = new Purchase(signedData, signature);
            String token = purchase.getPurchaseToken();
            // If parsing throws before this put, the reply dispatched at the end is an empty
            // object.
            jsonObj.put("result",1);
            // When the client is not ready, the consume is skipped and only logged.
            if (!billingClient.isReady()) {
                Log.d("CheckoutManager", "Consume Failed: billingClient is not ready");
            } else {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                // The listener's second argument is the purchase token, not a product id, despite
                // the log text.
                ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("CheckoutManager", "Consume Success with productId: " + purchaseToken);
                    } else {
                        Log.d("CheckoutManager", "Consume Failed: " + purchaseToken);
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // This dispatch runs synchronously, before consumeAsync's listener fires, and that
        // listener only logs.
        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_CONSUME_ORDER", jsonObj.toString());
    }

    /**
     * Replies with the PURCHASED items as signedData/signature pairs, the shape consumeOrder
     * accepts. If the client is null or not ready, or the query fails, no reply is sent.
     */
    public void getUnConsumeList(String json){
        if(billingClient!=null&&billingClient.isReady()){
            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("CheckoutManager", "checkOrder list.isEmpty:"+list.isEmpty());
                        JSONObject jsonObj = new JSONObject();
                        JSONArray unConsumeList = new JSONArray();
                        for (Purchase purchase : list) {
                         
                            // Pending and other non-PURCHASED states are left out of the list.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                JSONObject order = new JSONObject();
                                try {
                                    order.put("signedData",purchase.getOriginalJson());
                                    order.put("signature",purchase.getSignature());
                                    unConsumeList.put(order);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An empty result still replies with result 1 and an empty array.
                        try {
                            jsonObj.put("result",1);
                            jsonObj.put("list",unConsumeList);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_GET_UN_CONSUME_ORDER", jsonObj.toString());
                    } else {
                        Log.d("CheckoutManager", "getPurchases() failed");
                    }
                }
            };
            // Only INAPP products are queried, matching the product type that requestPurchase
            // buys.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),purchasesResponseListener);
        }
    }

    /**
     * Creates the client, starts the connection and registers the script listeners; the other
     * methods depend on billingClient being set here.
     */
    public void initialize(){
        // Result codes sent to script: 1 success, 2 canceled, 3 failed, 4 already owned
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            // Runs for the flow launched in requestPurchase, so replies use the stored mOrderId,
            // mPayMoney and mCurrencyCode rather than values from the Purchase.
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK: {
                    // An OK result with a null or empty list sends no reply to script.
                    if (purchases != null && !purchases.isEmpty()) {
                        // Each purchase in the update gets its own reply, all tagged with the same
                        // stored order id.
                        for (Purchase purchase : purchases) {
                            String data = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            Log.d("CheckoutManager", "Purchase data: " + data);
                            Log.d("CheckoutManager", "Data signature: " + signature);
                            onPurchaseFinished(1, mOrderId, mPayMoney, mCurrencyCode, data, signature);
                        }
                    } else {
                        // If List purchase is empty
                        Log.d("CheckoutManager", "List<Purchase> is isEmpty");
                    }
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    Log.d("CheckoutManager", "Purchase failed: User canceled");
                    onPurchaseFinished(2, mOrderId, mPayMoney, mCurrencyCode);
                    break;
                }
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                    // уже приобретено этим аккаунтом Google
                    onPurchaseFinished(4, mOrderId, mPayMoney, mCurrencyCode);
                    break;
                }
                // Any other code, such as a service or developer error, is reported as 3.
                default: {
                    Log.d("CheckoutManager", "Purchase failed: Unknown error");
                    onPurchaseFinished(3, mOrderId, mPayMoney, mCurrencyCode);
                }
            }
        };
        // The update listener is fixed at build time and receives every purchase update from
        // launchBillingFlow.
        billingClient = BillingClient.newBuilder(GlobalObject.getActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous; a purchase requested before setup completes sees
        // isReady() false and fails with 3.
        billingClient.startConnection(this);
        // Each handler receives the raw script payload string.
        JsbBridgeWrapper.getInstance().addScriptEventListener("GOOGLE_PAY", this::checkoutPay);
        JsbBridgeWrapper.getInstance().addScriptEventListener("GOOGLE_CONSUME_ORDER", this::consumeOrder);
        JsbBridgeWrapper.getInstance().addScriptEventListener("GOOGLE_GET_UN_CONSUME_ORDER", this::getUnConsumeList);
    }


    @Override
    public void onBillingServiceDisconnected() {
        // Restarts with this same listener, so every disconnect triggers another immediate
        // attempt, with no delay or limit.
        Log.d("CheckoutManager", "Billing service disconnected.");
        // Пытаемся переподключиться
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d("CheckoutManager", "Checking for in-app billing v3 support.");
        // The outcome is only logged, and each call checks isReady() itself.
        String resultString = result.getResponseCode() == BillingClient.BillingResponseCode.OK ?
                "In-app billing v3 supported for " : "Error checking for billing v3 support.";
        Log.d("CheckoutManager", resultString);
    }

    /**
     * Завершение приложения.
     */
    @Override
    public void onDestroy() {
        // A client that is still connecting is left alone.
        if (billingClient.isReady()) {
            billingClient.endConnection(); // Закончить подключение
        }
    }

    /**
     * Both onPurchaseFinished overloads deliver their outcomes to script through this method.
     */
    public void onPayResponse(String json){
        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_PAY", json);
    }

    /**
     * Validates the input, queries details for one INAPP product, then launches the Play purchase
     * screen; the outcome arrives later in the listener from initialize. Failures before launch
     * reply at once with 3 and the script-supplied values.
     */
    public void requestPurchase(String productID, String order, String price, String currencyCode, String uid) {

        // The fields are written before validation, so even a rejected request replaces the
        // previous purchase's context.
        this.mPayMoney = price;
        this.mCurrencyCode = currencyCode;
        this.mOrderId = order;
        if (TextUtils.isEmpty(productID) || TextUtils.isEmpty(order) || billingClient == null || !billingClient.isReady()) {
            Log.d("CheckoutManager", "PAY_FAILED Product id:" + productID + " Order id:" + order);
            onPurchaseFinished(3, order, price, currencyCode);
            return;
        }
        QueryProductDetailsParams.Product product  = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        list.add(product);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build();
        // Only the first returned detail is used, since exactly one product was requested.
        ProductDetailsResponseListener productDetailsResponseListener = (billingResult, productDetailsList) -> {
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Продукт успешно запрошен
                // Выполняем покупку
                if (!productDetailsList.isEmpty()) {
                    ProductDetails productDetails = productDetailsList.get(0);
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(productDetailsParams);
                    // uid and order are attached to the purchase through the account and profile
                    // id setters.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(uid)
                            .setObfuscatedProfileId(order)
                            .build();
                    // When offer details are absent, the script-supplied price and currency stay
                    // in the fields.
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        mCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        // Store values replace the script-supplied price and currency, so
                        // 4990000 micros becomes "4.99".
                        mPayMoney = BigDecimal.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();

                    }
                    // The purchase outcome goes to the PurchasesUpdatedListener, not back to this
                    // method.
                    billingClient.launchBillingFlow(GlobalObject.getActivity(), billingFlowParams);
                } else {
                    // An OK query that returns no product, for example for an unknown product id,
                    // is reported as failed.
                    onPurchaseFinished(3, order, price, currencyCode);
                }
            } else {
                // A failed query, such as SERVICE_UNAVAILABLE, is a failed purchase: 3.
                onPurchaseFinished(3, order, price, currencyCode);
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }
}
