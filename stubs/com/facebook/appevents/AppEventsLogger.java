// Stand-in for the Facebook SDK's app events: each event is logged with its values under one tag.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored and only the app id is kept.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }

    /**
     * Events only reach the log here; the Facebook SDK would queue and upload them.
     */
    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, appId + " " + eventName + " " + values);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, appId + " purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
