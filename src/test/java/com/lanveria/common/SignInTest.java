/*
 * Tests FB_LOGIN, FB_LOGOUT, GOOGLE_ID_LOGIN and GOOGLE_PLAY_LOGIN. Each login event opens a
 * screen for result; answer finishes it by calling onActivityResult with the screen's request
 * code, the result code and the extras the sign-in would return. Replies use result 1 for success,
 * -1 for a cancel, -2 for a Facebook error and 0 for a Google failure. Google Play sign-in uses a
 * device account added to the shadow AccountManager instead of a screen.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends BridgeTestBase {

    /** The screen the last event opened answers with this result. */
    private void answer(int resultCode, Intent data) {
        // Takes and removes the last opened screen; if the event opened none, this is null and the
        // next line throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, data);
    }

    private void facebookLogin() {
        send("FB_LOGIN", "");
        // The login screen returns access_token, user_id and expires in ms; the reply carries them
        // as token, uid and expires.
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAtoken")
                .putExtra("user_id", "1001").putExtra("expires", 1893456000000L));
    }

    @Test
    public void facebookLogsInAndOut() throws Exception {
        facebookLogin();
        JSONObject reply = lastReply("FB_LOGIN");
        assertEquals("EAAtoken", reply.getString("token"));
        assertEquals(1893456000000L, reply.getLong("expires"));
        assertEquals("1001", reply.getString("uid"));
        assertEquals(1, reply.getInt("result"));

        // Logging out clears the current token and sends no reply of its own.
        send("FB_LOGOUT", "");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(1, replies("FB_LOGIN").size());
        assertTrue(replies("FB_LOGOUT").isEmpty());
    }

    @Test
    public void facebookCancelAndError() throws Exception {
        send("FB_LOGIN", "");
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled screen gives result -1.
        assertEquals(-1, lastReply("FB_LOGIN").getInt("result"));

        // Logging in first gives the error case a current token, so the check below can show the
        // error clears it.
        facebookLogin();
        send("FB_LOGIN", "");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        JSONObject reply = lastReply("FB_LOGIN");
        assertEquals(-2, reply.getInt("result"));
        assertTrue(reply.getString("msg").contains("denied"));
        assertNull("an authorization error logs out", AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleIdLogsIn() throws Exception {
        send("GOOGLE_ID_LOGIN", "");
        // peek leaves the screen in place for answer to take; request code 1200 identifies the ID
        // login.
        assertEquals(1200, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(Activity.RESULT_OK, new Intent().putExtra("id_token", "idtoken").putExtra("id", "user@example.com"));
        JSONObject reply = lastReply("GOOGLE_ID_LOGIN");
        assertEquals("idtoken", reply.getString("token"));
        assertEquals("user@example.com", reply.getString("uid"));
        assertEquals(1, reply.getInt("result"));
    }

    @Test
    public void googleIdCancelFailureAndOtherRequests() throws Exception {
        // A result for another request code, 1201, produces no GOOGLE_ID_LOGIN reply.
        shadowOf(activity).callOnActivityResult(1201, Activity.RESULT_OK, new Intent());
        assertTrue(replies("GOOGLE_ID_LOGIN").isEmpty());

        send("GOOGLE_ID_LOGIN", "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(-1, lastReply("GOOGLE_ID_LOGIN").getInt("result"));
        assertTrue(replies("GOOGLE_PLAY_LOGIN").isEmpty());

        // When starting the sign-in intent throws, the reply is result 0 straight away and no
        // screen opens.
        shadowOf(activity).setThrowIntentSenderException(true);
        send("GOOGLE_ID_LOGIN", "");
        assertEquals(0, lastReply("GOOGLE_ID_LOGIN").getInt("result"));
        shadowOf(activity).setThrowIntentSenderException(false);

        send("GOOGLE_ID_LOGIN", "");
        // An OK result without id_token gives result 0.
        answer(Activity.RESULT_OK, new Intent());
        assertEquals(0, lastReply("GOOGLE_ID_LOGIN").getInt("result"));
    }

    @Test
    public void googlePlaySignsInWithTheDeviceAccount() throws Exception {
        // Each login reports the same account uid but a new token.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        send("GOOGLE_PLAY_LOGIN", "");
        send("GOOGLE_PLAY_LOGIN", "");
        assertEquals(2, replies("GOOGLE_PLAY_LOGIN").size());
        JSONObject first = new JSONObject(replies("GOOGLE_PLAY_LOGIN").get(0));
        JSONObject second = lastReply("GOOGLE_PLAY_LOGIN");
        assertEquals(1, second.getInt("result"));
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals("a fresh one-time code", first.getString("token"), second.getString("token"));
    }

    @Test
    public void googlePlayWithoutAccountFailsOnce() throws Exception {
        send("GOOGLE_PLAY_LOGIN", "");
        // With no account, waiting 5.5 s shows there is exactly one failure reply, result 0, and
        // no later one.
        Thread.sleep(5500);
        assertEquals(1, replies("GOOGLE_PLAY_LOGIN").size());
        assertEquals(0, lastReply("GOOGLE_PLAY_LOGIN").getInt("result"));
    }
}
