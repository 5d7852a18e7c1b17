package com.lanveria.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs AppActivity and plays the script file named by -Dscript, one line each.
 * "EVENT arg" is sent as the game's script would; "RESULT requestCode resultCode {extras}" hands the
 * activity a result as a sign-in screen would; "ALLOW permission" grants it as the user would. It
 * prints what reaches script, the SDK stand-ins' log lines, and the screens and permission requests
 * the app opens. The microphone hears a 440 Hz tone.
 */
public class ScriptPlayer extends BridgeTestBase {
    private static final String[] TAGS = {"JsbBridge", "AppsFlyer", "FacebookAppEvents"};
    private int printed;
    private ShadowActivity.PermissionsRequest shownRequest;

    @Test
    public void play() throws Exception {
        ShadowAudioRecord.setSource(new ToneMicrophone(440));
        ShadowActivity shadow = shadowOf(activity);
        print();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.trim().split("\\s+", 4);
            if (parts[0].equals("ALLOW")) {
                shadowOf(activity.getApplication()).grantPermissions(parts[1]);
            } else if (parts[0].equals("RESULT")) {
                Intent data = new Intent();
                if (parts.length > 3) {
                    data.putExtras(Utils.map2Bundle(Utils.convertJsonToMap(new JSONObject(parts[3]))));
                }
                shadow.callOnActivityResult(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), data);
            } else {
                String[] event = line.trim().split("\\s+", 2);
                send(event[0], event.length > 1 ? event[1] : "");
            }
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                System.out.println("  screen " + (started.requestCode >= 0 ? "for result " + started.requestCode + ": " : "") + started.intent);
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != shownRequest) {
                System.out.println("  permission request " + request.requestCode + ": " + String.join(", ", request.requestedPermissions));
                shownRequest = request;
            }
            print();
        }
    }

    /** Waits a moment for background work, then prints the log lines that came since last time. */
    private void print() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (Arrays.asList(TAGS).contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
    }
}
