/*
 * Checks that the EVENT_REPORT bridge event turns each game event type into the expected AppsFlyer
 * and Facebook log lines, and that every report gets a reply. The manager writes these lines from
 * its executor rather than during send, so the tests poll the log tags with await instead of
 * reading them straight after send. Launching the activity already logs an init line and a start
 * event to each tag. Bad input still gets a reply but must leave no log line.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class ADMobileManagerTest extends BridgeTestBase {
    /**
     * Every Facebook event line starts with this prefix, trailing space included.
     */
    private static final String FB = "YOUR_FACEBOOK_APP_ID ";

    /** Waits for the manager's executor to log the message, for five seconds at most. */
    private static void await(String tag, String message) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and stops as soon as the
        // line appears; on timeout the assert message shows the whole log for the tag.
        for (int i = 0; i < 100 && !logs(tag).contains(message); i++) {
            Thread.sleep(50);
        }
        assertTrue(message + " in " + logs(tag), logs(tag).contains(message));
    }

    @Test
    public void everyEventTypeReachesBothSdks() throws Exception {
        // The start events come from the launch itself, so they are awaited before any report is
        // sent.
        await("AppsFlyer", "start {}");
        await("FacebookAppEvents", FB + "fb_start {}");
        // Each row holds the JSON sent, the expected AppsFlyer line and the expected Facebook
        // line. For type 4, pay_money "4.99" comes out as the number af_revenue 4.99 and orderId
        // as af_receipt_id, while Facebook gets "purchase 4.99 USD". Type 101 sets the user id 42
        // on both SDKs instead of logging an event.
        String[][] events = {
            {"{\"eventType\":1,\"uid\":42}", "af_complete_registration {}", FB + "fb_mobile_complete_registration {}"},
            {"{\"eventType\":2,\"uid\":42}", "af_login {}", FB + "fb_login {}"},
            {"{\"eventType\":3,\"uid\":42}", "play {}", FB + "fb_play {}"},
            {"{\"eventType\":4,\"uid\":42,\"eventParams\":{\"currencyCode\":\"USD\",\"pay_money\":\"4.99\",\"orderId\":\"o-1\"}}",
                "af_purchase {\"af_currency\":\"USD\",\"af_receipt_id\":\"o-1\",\"af_revenue\":4.99}", FB + "purchase 4.99 USD"},
            {"{\"eventType\":5,\"uid\":42,\"recall_extra\":\"friend\"}", "recall {\"af_param_2\":\"friend\"}", FB + "fb_recall {}"},
            {"{\"eventType\":6,\"uid\":42,\"gameTime\":30}", "logout {\"af_date_b\":\"30\"}", FB + "fb_logout {gameTime=30, uid=42}"},
            {"{\"eventType\":7,\"uid\":42,\"eventName\":\"level_up\",\"eventParams\":{\"level\":3}}", "af_level_up {\"level\":3}", FB + "fb_level_up {}"},
            {"{\"eventType\":8,\"uid\":42}", "af_play_10_round {}", FB + "fb_play_10_round {}"},
            {"{\"eventType\":9,\"uid\":42}", "af_play_5_round {}", FB + "fb_play_5_round {}"},
            {"{\"eventType\":101,\"uid\":42}", "setCustomerUserId 42", "setUserID 42"},
        };
        for (String[] event : events) {
            send("EVENT_REPORT", event[0]);
            await("AppsFlyer", event[1]);
            await("FacebookAppEvents", event[2]);
        }
        // Each of the ten reports got exactly one reply, {"result":1}, in order.
        assertEquals(Collections.nCopies(events.length, "{\"result\":1}"), replies("EVENT_REPORT"));
    }

    @Test
    public void badInputRepliesAndCallsNoSdk() throws Exception {
        // These four are refused: text that is not JSON, a login without uid, a purchase without
        // pay_money or orderId, and a recall without recall_extra.
        send("EVENT_REPORT", "not json");
        send("EVENT_REPORT", "{\"eventType\":2}");
        send("EVENT_REPORT", "{\"eventType\":4,\"uid\":42,\"eventParams\":{\"currencyCode\":\"USD\"}}");
        send("EVENT_REPORT", "{\"eventType\":5,\"uid\":42}");
        send("EVENT_REPORT", "{\"eventType\":3,\"uid\":42}");
        // The valid play event is awaited so the exact comparisons below run after the manager has
        // reached it.
        await("AppsFlyer", "play {}");
        assertEquals(Collections.nCopies(5, "{\"result\":1}"), replies("EVENT_REPORT"));
        // The exact lists show that only the launch lines and the play event were logged, so none
        // of the four bad reports reached either SDK.
        assertEquals(List.of("init YOUR_AF_DEV_KEY", "start com.lanveria.common", "start {}", "play {}"), logs("AppsFlyer"));
        assertEquals(List.of("activateApp com.lanveria.common", FB + "fb_start {}", FB + "fb_play {}"), logs("FacebookAppEvents"));
    }
}
