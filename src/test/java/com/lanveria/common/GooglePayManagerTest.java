/*
 * Tests the GOOGLE_PAY, GOOGLE_GET_UN_CONSUME_ORDER and GOOGLE_CONSUME_ORDER events against the
 * BillingClient, whose catalog, purchases and next flow outcome are set through its static methods
 * and kept across tests. Result codes seen in replies are 1 for paid or pending, 2 for an unpaid
 * flow, 3 for failure and 4 for an already owned product. A disconnect test checks that the
 * manager logs a dropped connection and stops listening once the activity ends.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class GooglePayManagerTest extends BridgeTestBase {

    /**
     * Asks for payMoney "1" in EUR. When the product is found, the reply carries the store's price
     * instead, as paysListsAndConsumes shows.
     */
    private JSONObject pay(String order, String productId) throws Exception {
        send("GOOGLE_PAY", new JSONObject().put("order", order).put("productID", productId)
                .put("payMoney", "1").put("currencyCode", "EUR").put("uid", "42").toString());
        return lastReply("GOOGLE_PAY");
    }

    private JSONArray unconsumed() throws Exception {
        send("GOOGLE_GET_UN_CONSUME_ORDER", "");
        JSONObject reply = lastReply("GOOGLE_GET_UN_CONSUME_ORDER");
        assertEquals(1, reply.getInt("result"));
        return reply.getJSONArray("list");
    }

    @Test
    public void paysListsAndConsumes() throws Exception {
        // Prices are in micros: 4990000 / 1 000 000 gives "4.99".
        BillingClient.addProduct("gem_499", 4990000, "USD");
        BillingClient.setNextFlowPurchaseState(Purchase.PurchaseState.PURCHASED);
        JSONObject paid = pay("o-1", "gem_499");
        assertEquals(1, paid.getInt("result"));
        assertEquals("4.99", paid.getString("payMoney"));
        assertEquals("USD", paid.getString("currencyCode"));
        assertEquals("o-1", paid.getString("orderId"));
        JSONObject signedData = new JSONObject(paid.getString("signedData"));
        assertEquals("42", signedData.getString("obfuscatedAccountId"));
        assertEquals("o-1", signedData.getString("obfuscatedProfileId"));

        JSONArray list = unconsumed();
        assertEquals(1, list.length());
        // The listed entry carries the same signedData and signature as the payment reply. Sending
        // it back to GOOGLE_CONSUME_ORDER consumes it.
        assertEquals(paid.getString("signedData"), list.getJSONObject(0).getString("signedData"));
        assertEquals(paid.getString("signature"), list.getJSONObject(0).getString("signature"));

        send("GOOGLE_CONSUME_ORDER", list.getJSONObject(0).toString());
        assertEquals(1, lastReply("GOOGLE_CONSUME_ORDER").getInt("result"));
        assertEquals(0, unconsumed().length());
    }

    @Test
    public void resultCodes() throws Exception {
        // Here gem_5 is not yet in the catalog. The reply gives result 3, echoes the requested "1"
        // EUR, names payType "checkout" and keeps the empty orderId.
        assertEquals("{\"result\":3,\"payMoney\":\"1\",\"currencyCode\":\"EUR\",\"payType\":\"checkout\",\"orderId\":\"\"}",
                pay("", "gem_5").toString());
        assertEquals(3, pay("o-2", "unknown").getInt("result"));

        BillingClient.addProduct("gem_5", 5000000, "USD");
        // With no outcome set, the flow ends USER_CANCELED, which gives result 2; 5000000 micros
        // become payMoney "5".
        JSONObject unpaid = pay("o-3", "gem_5");
        assertEquals(2, unpaid.getInt("result"));
        assertEquals("5", unpaid.getString("payMoney"));

        BillingClient.setNextFlowPurchaseState(Purchase.PurchaseState.PURCHASED);
        assertEquals(1, pay("o-4", "gem_5").getInt("result"));
        // gem_5 from o-4 is still owned and unconsumed, so the flow reports ITEM_ALREADY_OWNED,
        // which gives result 4.
        assertEquals(4, pay("o-5", "gem_5").getInt("result"));

        // The reachability flag is static, so finally restores it for later tests.
        BillingClient.setStoreReachable(false);
        try {
            assertEquals("a failed query is a failure, not a cancel", 3, pay("o-6", "gem_5").getInt("result"));
        } finally {
            BillingClient.setStoreReachable(true);
        }

        // signedData that is not JSON gets the reply "{}".
        send("GOOGLE_CONSUME_ORDER", "{\"signedData\":\"not json\",\"signature\":\"s\"}");
        assertEquals("{}", lastReply("GOOGLE_CONSUME_ORDER").toString());
        // Consumes the listed purchase left from o-4.
        send("GOOGLE_CONSUME_ORDER", unconsumed().getJSONObject(0).toString());
    }

    @Test
    public void pendingPurchasesAreNotListed() throws Exception {
        BillingClient.addProduct("gem_pending", 990000, "USD");
        BillingClient.setNextFlowPurchaseState(Purchase.PurchaseState.PENDING);
        // A pending purchase still gives result 1 but is kept out of the unconsumed list.
        assertEquals(1, pay("o-7", "gem_pending").getInt("result"));
        assertFalse(unconsumed().toString().contains("gem_pending"));
    }

    private static int disconnects() {
        return Collections.frequency(logs("CheckoutManager"), "Billing service disconnected.");
    }

    @Test
    public void reconnectsAfterDisconnectAndEndsWithTheActivity() throws Exception {
        // Dropping the connection is logged once. The listing afterwards still answers result 1
        // with no entries.
        BillingClient.disconnectAll();
        assertEquals(1, disconnects());
        assertEquals(0, unconsumed().length());

        controller.destroy();
        // After destroy, the count stays at 1, so the ended activity's manager was not told of the
        // second drop.
        BillingClient.disconnectAll();
        assertEquals("an ended connection is not dropped again", 1,
                disconnects());
        // A new activity is set up so that the @After destroy has one that is not yet destroyed.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }
}
