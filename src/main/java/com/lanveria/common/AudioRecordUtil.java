/*
 * Records microphone audio and plays back recordings for script code through JSB bridge events.
 * RECORD_INIT asks for the microphone permission. RECORD_START spawns a thread that reads 8000 Hz
 * mono 16-bit PCM into a shared Vector. RECORD_END stops that thread, encodes the samples with
 * native speexEncode and returns them as JSON, and RECORD_PLAY decodes a string with native
 * speexDecode and plays it. The volatile isStart flag is what tells the recording thread to stop,
 * and the sample Vector is shared by both threads.
 */
package com.lanveria.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.Vector;

import org.json.JSONObject;

public class AudioRecordUtil implements SDKWrapper.SDKInterface {

    /**
     * Size in bytes of both the recorder buffer and each read; at 8000 Hz 16-bit mono, 1024 bytes
     * hold 512 samples, about 64 ms of sound.
     */
    private final int bufferSize = 1024;
    private AudioRecord audioRecord;
    /**
     * Volatile so the recording thread sees the write made by stopRecord on another thread and
     * leaves its loop.
     */
    private volatile boolean isStart;
    /**
     * Synchronized Vector shared by the recording thread, which appends, and stopRecord, which
     * copies and clears it; null until the first recording starts.
     */
    private Vector<Byte> bytes;
    private AudioTrack audioTrack;

    public AudioRecordUtil() {
        // Each handler receives the event's payload string from script.
        JsbBridgeWrapper.getInstance().addScriptEventListener("RECORD_INIT", this::init);
        JsbBridgeWrapper.getInstance().addScriptEventListener("RECORD_START", this::startRecord);
        JsbBridgeWrapper.getInstance().addScriptEventListener("RECORD_END", this::stopRecord);
        JsbBridgeWrapper.getInstance().addScriptEventListener("RECORD_PLAY", this::playRecord);
    }

    /**
     * Implemented in native code; turns the encoded string back into PCM bytes for playRecord.
     */
    public static native byte[] speexDecode(String data, int size);

    /**
     * Native counterpart that turns raw PCM bytes into the string sent in RECORD_END.
     */
    public static native String speexEncode(byte[] data);

    /**
     * Only requests the permission when it is missing, and sends no reply event to script.
     */
    public void init(String key) {
        if (ContextCompat.checkSelfPermission(GlobalObject.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) GlobalObject.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 2000);
        }
    }

    // 播放录音
    public void  playRecord(String params) {
        try {
            // params is a JSON object; a missing "data" gives an empty string, which is still
            // passed to speexDecode.
            JSONObject object = new JSONObject(params);
            String key = object.optString("key", "");
            String data = object.optString("data", "");
            byte[] decode = speexDecode(data, data.length());

            // Static mode needs the whole clip in the buffer, so the size is the larger of the
            // platform minimum and the decoded length; e.g. 2 s of audio decodes to 32000 bytes,
            // which becomes the buffer size when above the minimum.
            int music_bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (decode.length > music_bufferSize)
                music_bufferSize = decode.length;


            // Stopping and releasing the previous track before replacing it keeps one track alive
            // and frees its resources even if it is still playing.
            if(audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  8000, AudioFormat.CHANNEL_OUT_MONO,  AudioFormat.ENCODING_PCM_16BIT, music_bufferSize, AudioTrack.MODE_STATIC);

            audioTrack.setStereoVolume(1.0f, 1.0f);  //设置当前音量大小
            audioTrack.setVolume(1.0f);

            // In static mode the data must be written before play() is called.
            audioTrack.write(decode, 0, decode.length);
            audioTrack.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent after play() returns or after a failure, so script learns that playback began, not
        // that it ended, and gets no error detail.
        JsbBridgeWrapper.getInstance().dispatchEventToScript("RECORD_PLAY");
    }

    // 开始录音
    public void startRecord(String key) {
        // Without permission no recording starts, yet RECORD_START is still sent below.
        if (ContextCompat.checkSelfPermission(GlobalObject.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) GlobalObject.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 2000);
        } else if (!isStart) {
            // A start while recording keeps the running recording and its one recorder.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            bytes = new Vector<>();
            // Set before the thread starts, so a RECORD_END that comes at once still stops it.
            isStart = true;
            new Thread(() -> {
                // startRecording and the blocking reads run on the new thread, so they never stall
                // the bridge caller.
                audioRecord.startRecording();
                byte[] byteBuffer = new byte[bufferSize];
                while (isStart) {
                    // A negative error code from read makes the copy loop run zero times, and the
                    // loop keeps reading until isStart clears.
                    int len = audioRecord.read(byteBuffer, 0, bufferSize);
                    for (int i = 0; i < len; i++) {
                        bytes.add(byteBuffer[i]);
                    }
                }

                // Stop and release happen on this thread after the loop ends, so the recorder is
                // freed only once reads are done.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }).start();
        }

        JsbBridgeWrapper.getInstance().dispatchEventToScript("RECORD_START");
    }

    // 结束录音
    public void stopRecord(String key) {

        try {
            isStart = false;
            // Gives the recording thread 100 ms to finish its current read and exit before the
            // samples are copied.
            Thread.sleep(100,0);
            // A non-JSON payload, or bytes still null because no recording ever started, throws
            // and ends in the "{}" reply below.
            JSONObject object = new JSONObject(key);
            String ret = object.optString("key", "");

            // Unboxes the Vector into a plain array for the native encoder; an empty recording
            // sends "{}" without calling speexEncode.
            int length = bytes.size();
            if(length > 0) {
                byte[] recordBytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    recordBytes[i] = bytes.get(i);
                }
                String data = speexEncode(recordBytes);
                JSONObject data_obj = new JSONObject();
                data_obj.putOpt("data", data);
                data_obj.put("result", 1);

                JsbBridgeWrapper.getInstance().dispatchEventToScript("RECORD_END", data_obj.toString());
            } else {
                JsbBridgeWrapper.getInstance().dispatchEventToScript("RECORD_END", "{}");
            }

            // Drops the copied samples so the boxed bytes can be freed.
            bytes.clear();
        } catch (Exception e) {
            e.printStackTrace();
            JsbBridgeWrapper.getInstance().dispatchEventToScript("RECORD_END", "{}");
        }
    }


}
