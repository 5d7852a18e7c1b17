/*
 * Tests the SHARE and EXIT_GAME bridge events. SHARE opens a chooser that wraps an ACTION_SEND
 * intent: type 1 shares the content as text/plain, and any other type sends the intent with no
 * type or text. Input that is not JSON opens nothing but still replies. EXIT_GAME kills the app's
 * process.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class ShareManagerTest extends BridgeTestBase {

    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This typed form of getParcelableExtra is available from API 33.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    @Test
    public void sharesTextThroughAChooser() {
        send("SHARE", "{\"content\":\"hi\",\"type\":1}");
        Intent intent = sharedIntent();
        assertEquals("text/plain", intent.getType());
        assertEquals("hi", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The reply uses single quotes, unlike the double-quoted JSON replies of the other events.
        assertEquals("{'result':1}", replies("SHARE").get(0));
    }

    @Test
    public void otherTypesShareABareIntentAndBadJsonStillReplies() {
        send("SHARE", "{\"content\":\"hi\",\"type\":2}");
        Intent intent = sharedIntent();
        assertNull(intent.getType());
        assertNull(intent.getStringExtra(Intent.EXTRA_TEXT));

        send("SHARE", "not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, replies("SHARE").size());
    }

    @Test
    public void exitGameKillsTheProcess() {
        send("EXIT_GAME", "");
        // ShadowProcess records which pids were passed to killProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
