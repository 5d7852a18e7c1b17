package com.lanveria.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Starts AppActivity as the launcher would and plays the game's script side through the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.destroy();
    }

    /** Sends an event as the game's script does, then lets the UI thread run what it posted. */
    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of the replies that reached script on this event, oldest first. */
    protected static List<String> replies(String event) {
        return logs(JsbBridgeWrapper.TAG).stream()
                .filter(m -> m.equals(event) || m.startsWith(event + " "))
                .map(m -> m.substring(Math.min(m.length(), event.length() + 1)))
                .collect(Collectors.toList());
    }

    protected static JSONObject lastReply(String event) throws JSONException {
        List<String> all = replies(event);
        return new JSONObject(all.get(all.size() - 1));
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** A microphone that hears a steady tone, delivered at the pace of 8000 Hz PCM16. */
    public static class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {
        private final double hertz;
        private long sample;
        /** How many bytes the app has read so far. */
        public volatile long delivered;

        public ToneMicrophone(double hertz) {
            this.hertz = hertz;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * hertz * sample / 8000));
                audioData[offsetInBytes + i] = (byte) value;
                audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
            }
            try {
                Thread.sleep(sizeInBytes / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            delivered += sizeInBytes - sizeInBytes % 2;
            return sizeInBytes - sizeInBytes % 2;
        }
    }
}
