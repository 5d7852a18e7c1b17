// Stand-in for the Cocos engine's web view: a WebView that consumes touches unless penetrate is set,
// so that they pass through to the game below.
package com.cocos.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CocosWebView extends WebView {
    public static boolean penetrate = false;

    public CocosWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (penetrate) {
            return false;
        }
        super.onTouchEvent(event);
        return true;
    }
}
