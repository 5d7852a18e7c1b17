/*
 * Tests the RECORD_INIT, RECORD_START, RECORD_END and RECORD_PLAY bridge events with Robolectric's
 * audio shadows. A ToneMicrophone or another source set on ShadowAudioRecord feeds the recording.
 * RECORD_END returns the recording as speex text in "data", and RECORD_PLAY decodes that text to
 * PCM, which a ShadowAudioTrack listener collects. Other tests cover a second start, a missing
 * microphone permission, and empty or malformed input, each of which must still reply.
 */
package com.lanveria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioRecordUtilTest extends BridgeTestBase {

    /**
     * Without RECORD_AUDIO granted, start replies with an empty argument and nothing is recorded,
     * as withoutPermissionAsksAndRecordsNothing shows.
     */
    private void allowMicrophone() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordsSpeexThenPlaysItBack() throws Exception {
        allowMicrophone();
        ToneMicrophone microphone = new ToneMicrophone(440);
        // The source is set through a static method, so each test installs its own before
        // recording.
        ShadowAudioRecord.setSource(microphone);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte the app writes to an AudioTrack during playback.
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> played.write(audioData, 0, audioData.length));

        send("RECORD_START", "{\"key\":\"k\"}");
        // Waits up to 250 × 20 ms, five seconds, for 8192 bytes, which is 4096 samples or about
        // 0.51 s of 8000 Hz 16-bit audio.
        for (int i = 0; i < 250 && microphone.delivered < 8192; i++) {
            Thread.sleep(20);
        }
        send("RECORD_END", "{\"key\":\"k\"}");
        JSONObject recorded = lastReply("RECORD_END");
        assertEquals(1, recorded.getInt("result"));
        String data = recorded.getString("data");

        send("RECORD_PLAY", new JSONObject().put("key", "k").put("data", data).toString());
        assertEquals(1, replies("RECORD_PLAY").size());
        byte[] pcm = played.toByteArray();
        // The decoded PCM is the delivered byte count rounded up to whole 320-byte frames (160
        // samples, 20 ms). For example, 8200 delivered bytes give (8200 + 319) / 320 = 26 frames,
        // which is 8320 bytes.
        assertEquals((microphone.delivered + 319) / 320 * 320, pcm.length);
        // The encoded text must be less than a quarter of the PCM length.
        assertTrue("speex is far shorter than PCM", data.length() * 4 < pcm.length);

        // Past the codec's start-up, the decoded tone keeps its pitch and its energy.
        int crossings = 0;
        double energy = 0;
        // Skips 1600 bytes (800 samples, 0.1 s) at each end. The variable samples counts the
        // 16-bit samples in between.
        int from = 1600, samples = (pcm.length - 2 * from) / 2;
        for (int i = from; i < from + 2 * samples; i += 2) {
            // PCM16 is little-endian: the low byte is masked to unsigned and the high byte keeps
            // its sign through the shift.
            short sample = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
            short next = (short) ((pcm[i + 2] & 0xff) | pcm[i + 3] << 8);
            // Counts sign changes between neighbouring samples; a sine crosses zero twice per
            // cycle.
            crossings += (sample < 0) != (next < 0) ? 1 : 0;
            energy += (double) sample * sample;
        }
        // Crossings divided by 2 are cycles, and samples / 8000 is the span in seconds. For
        // example, 880 crossings over 8000 samples give 440 Hz. The assertion allows 20 Hz either
        // way.
        double hertz = crossings / 2.0 / (samples / 8000.0);
        assertEquals(440, hertz, 20);
        double rms = Math.sqrt(energy / samples);
        // A sine of amplitude 8000 has an RMS of 8000/√2, about 5657. The check accepts a factor
        // of three either way, roughly 1886 to 16971.
        assertTrue("rms " + rms, rms > 8000 / Math.sqrt(2) / 3 && rms < 8000 / Math.sqrt(2) * 3);
    }

    @Test
    public void secondStartKeepsTheOneRecording() throws Exception {
        allowMicrophone();
        ToneMicrophone microphone = new ToneMicrophone(440);
        ShadowAudioRecord.setSource(microphone);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions from any thread, including the recording thread, that would otherwise
        // go uncaught. The previous handler is restored in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            send("RECORD_START", "{\"key\":\"k\"}");
            send("RECORD_START", "{\"key\":\"k\"}");
            // Both starts reply, and the end below must still return a recording.
            assertEquals(2, replies("RECORD_START").size());
            for (int i = 0; i < 250 && microphone.delivered < 4096; i++) {
                Thread.sleep(20);
            }
            send("RECORD_END", "{\"key\":\"k\"}");
            assertEquals(1, lastReply("RECORD_END").getInt("result"));
            // Gives any recording thread time to finish or crash after the end before the crash
            // list is checked.
            Thread.sleep(200);
            assertEquals("no recording thread crashes", List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void withoutPermissionAsksAndRecordsNothing() throws Exception {
        // Without permission, init asks for it with request code 2000.
        send("RECORD_INIT", "");
        assertEquals(2000, shadowOf(activity).getLastRequestedPermission().requestCode);

        send("RECORD_START", "{\"key\":\"k\"}");
        // Start replies with an empty argument, and end replies "{}" with no result field.
        assertEquals(List.of(""), replies("RECORD_START"));
        send("RECORD_END", "{\"key\":\"k\"}");
        assertEquals("{}", lastReply("RECORD_END").toString());
    }

    @Test
    public void grantedInitAsksNothing() {
        allowMicrophone();
        send("RECORD_INIT", "");
        // Null means init made no permission request, since RECORD_AUDIO was already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void emptyOrBadInputStillReplies() throws Exception {
        allowMicrophone();
        // A source that yields no bytes, each read after 10 ms: end then replies "{}", as it does
        // when recording was refused.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
        });
        send("RECORD_START", "{\"key\":\"k\"}");
        send("RECORD_END", "{\"key\":\"k\"}");
        assertEquals("{}", lastReply("RECORD_END").toString());

        send("RECORD_START", "{\"key\":\"k\"}");
        // End with an argument that is not JSON also replies "{}".
        send("RECORD_END", "not json");
        assertEquals("{}", lastReply("RECORD_END").toString());

        send("RECORD_PLAY", "{\"key\":\"k\",\"data\":\"{not speex}\"}");
        send("RECORD_PLAY", "not json");
        // Playing text that is not speex and an argument that is not JSON each still reply once.
        assertEquals(2, replies("RECORD_PLAY").size());
    }
}
