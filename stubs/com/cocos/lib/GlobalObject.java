// Stand-in for the Cocos engine's GlobalObject: holds the running activity for the SDK classes.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalObject {
    private static Activity activity;

    public static void setActivity(Activity value) {
        activity = value;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
