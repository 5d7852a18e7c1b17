package com.lanveria.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppActivityTest extends BridgeTestBase {
    @Test
    public void startsAndAnswersScript() {
        send("SHARE", "{\"content\":\"hi\",\"type\":1}");
        assertEquals(1, replies("SHARE").size());
    }
}
