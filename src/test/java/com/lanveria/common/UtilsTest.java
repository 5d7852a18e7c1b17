/*
 * Tests Utils through the bridge and directly. WEB_VIEW_PENETRATE switches whether a CocosWebView
 * consumes touches. convertJsonToMap turns top-level JSON values into boxed Java values, and
 * map2Bundle puts each entry into a Bundle by its runtime type through putIntoBundle. Null values,
 * Short values and nested objects are refused with IllegalArgumentException.
 */
package com.lanveria.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;

import com.cocos.lib.CocosWebView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class UtilsTest extends BridgeTestBase {

    @Test
    public void webViewPenetrateLetsTouchesThrough() {
        CocosWebView webView = new CocosWebView(activity);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        send("WEB_VIEW_PENETRATE", "{\"penetrate\":true}");
        // With penetrate on, the web view does not consume the touch.
        assertFalse(webView.onTouchEvent(touch));
        send("WEB_VIEW_PENETRATE", "{\"penetrate\":false}");
        assertTrue(webView.onTouchEvent(touch));
        send("WEB_VIEW_PENETRATE", "not json");
        // Input that is not JSON still gets a reply, three in all.
        assertEquals(3, replies("WEB_VIEW_PENETRATE").size());
    }

    @Test
    public void convertsJsonToBundle() throws Exception {
        HashMap map = Utils.convertJsonToMap(new JSONObject("{\"level\":3,\"name\":\"x\",\"won\":true,\"score\":2.5}"));
        // Map.of compares boxed types, so 3 must convert to Integer and 2.5 to Double.
        assertEquals(Map.of("level", 3, "name", "x", "won", true, "score", 2.5), map);

        // Long, Float, Byte, int[] and String[] are put in by hand to reach the matching Bundle
        // putters.
        map.put("big", 5L);
        map.put("ratio", 0.5f);
        map.put("flag", (byte) 1);
        map.put("ints", new int[]{1, 2});
        map.put("names", new String[]{"a"});
        Bundle bundle = Utils.map2Bundle(map);
        assertEquals(3, bundle.getInt("level"));
        assertEquals("x", bundle.getString("name"));
        assertTrue(bundle.getBoolean("won"));
        assertEquals(2.5, bundle.getDouble("score"), 0);
        assertEquals(5L, bundle.getLong("big"));
        assertEquals(0.5f, bundle.getFloat("ratio"), 0);
        assertEquals(1, bundle.getByte("flag"));
        assertArrayEquals(new int[]{1, 2}, bundle.getIntArray("ints"));
        assertArrayEquals(new String[]{"a"}, bundle.getStringArray("names"));
    }

    @Test
    public void refusesNullAndUnsupportedValues() throws Exception {
        Bundle bundle = new Bundle();
        assertThrows(IllegalArgumentException.class, () -> Utils.putIntoBundle(bundle, "k", null));
        assertThrows(IllegalArgumentException.class, () -> Utils.putIntoBundle(bundle, "k", (short) 1));
        // The nested object's value is not a type putIntoBundle accepts, so map2Bundle throws.
        assertThrows(IllegalArgumentException.class, () -> Utils.map2Bundle(Utils.convertJsonToMap(new JSONObject("{\"nested\":{}}"))));
    }
}
