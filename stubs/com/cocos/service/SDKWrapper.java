// Stand-in for the Cocos engine's SDKWrapper: keeps the SDK classes and hands them activity events.
package com.cocos.service;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays only activity results and destroy, while the engine's wrapper also relays pause, resume
 * and other lifecycle events.
 */
public class SDKWrapper {
    public interface SDKInterface {
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        default void onDestroy() {
        }
    }

    private static final SDKWrapper instance = new SDKWrapper();
    private final List<SDKInterface> sdks = new ArrayList<>();

    public static SDKWrapper shared() {
        return instance;
    }

    public void add(SDKInterface sdk) {
        sdks.add(sdk);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKInterface sdk : sdks) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (SDKInterface sdk : sdks) {
            sdk.onDestroy();
        }
        sdks.clear();
    }
}
