// Stand-in for the Cocos engine's script bridge. Native code listens per event; the game's script
// side is played by dispatchEventToNative, and what reaches script is logged as "EVENT arg".
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public static final String TAG = "JsbBridge";

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public synchronized void addScriptEventListener(String event, OnScriptEventListener listener) {
        listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    /** What the game's script sends to native. */
    public void dispatchEventToNative(String event, String arg) {
        List<OnScriptEventListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(event, List.of()));
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(arg);
        }
    }

    public void dispatchEventToScript(String event) {
        Log.i(TAG, event);
    }

    public void dispatchEventToScript(String event, String arg) {
        Log.i(TAG, event + " " + arg);
    }
}
