// Stand-in for the AppsFlyer SDK: each event is logged with its values as JSON under one tag, and
// nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + new JSONObject(eventValues == null ? new TreeMap<>() : new TreeMap<>(eventValues)));
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }
}
