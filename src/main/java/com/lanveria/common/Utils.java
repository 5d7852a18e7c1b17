/*
 * Provides static helpers that turn a JSONObject into an Android Bundle. They read the
 * JSONObject's private map through reflection and copy each entry by its runtime type. The class
 * also handles the WEB_VIEW_PENETRATE script event, which sets a static CocosWebView flag and
 * replies on the same event.
 */
package com.lanveria.common;

import android.os.Bundle;

import com.cocos.lib.CocosWebView;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils implements SDKWrapper.SDKInterface {

    public Utils(){
        JsbBridgeWrapper.getInstance().addScriptEventListener("WEB_VIEW_PENETRATE", this::setWebViewPenetrate);
    }

    /**
     * Returns the JSONObject's own internal map, found by reflection on the private field
     * nameValuePairs, so edits to the map change the JSONObject. If the field is missing or not
     * accessible, the error is printed and null is returned.
     */
    public static HashMap convertJsonToMap(JSONObject jsonObject){
        try {
            Field nameValuePairs = JSONObject.class.getDeclaredField("nameValuePairs");
            nameValuePairs.setAccessible(true);
            return (HashMap) nameValuePairs.get(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or unsupported value throws IllegalArgumentException and stops the copy. A map from
     * convertJsonToMap that holds a nested object, an array or JSONObject.NULL therefore fails,
     * and a null map throws NullPointerException.
     */
    public static Bundle map2Bundle(Map map){
        Bundle bundle = new Bundle();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            Object value = map.get(key);
            putIntoBundle(bundle, key, value);
        }
        return bundle;
    }

    /**
     * Picks the Bundle setter by runtime type in the order listed. For example, Integer 5 goes to
     * putInt, while a Short or a List has no branch and throws.
     */
    public static void putIntoBundle(Bundle bundle, String key, Object value){

        if (value == null) {
            throw new IllegalArgumentException("Unable to determine type of null values");
        }

        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof boolean[]) {
            bundle.putBooleanArray(key, (boolean[]) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof float[]) {
            bundle.putFloatArray(key, (float[]) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        }else{
            throw new IllegalArgumentException("Objects of type " + value.getClass().getSimpleName() +
                    " can not be put into a " + Bundle.class.getSimpleName());
        }
    }

    public void setWebViewPenetrate(String json){
        try {
            JSONObject data = new JSONObject(json);
            // A missing penetrate key sets the flag to false.
            CocosWebView.penetrate = data.optBoolean("penetrate");
        }catch (JSONException e){
            e.printStackTrace();
        }
        JsbBridgeWrapper.getInstance().dispatchEventToScript("WEB_VIEW_PENETRATE", "{'result':1}");
    }
}
