/*
 * Forwards analytics reports from the game script to the AppsFlyer and Facebook trackers. The
 * constructor starts both tracker singletons and subscribes pushEvent to the bridge channel
 * EVENT_REPORT. pushEvent parses the JSON, puts the uid into a fresh string map, and passes type,
 * JSON and map to processPush. processPush adds fields to the map for each event type and queues
 * one task that calls both trackers on the shared pool. A reply with result 1 is then sent back on
 * the same channel.
 */
package com.lanveria.common.ad;

import android.util.Log;

import com.lanveria.common.Utils;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ADMobileManager implements SDKWrapper.SDKInterface {

    /**
     * Cached pool: it reuses idle threads and creates new ones on demand, so SDK calls run off the
     * bridge thread, and tasks from two reports may run in parallel in no fixed order.
     */
    private ExecutorService executorService;

    /**
     * Both trackers are initialized before the listener is added, so no report can reach them
     * before init; each init also logs its own start event.
     */
    public ADMobileManager() {
        executorService = Executors.newCachedThreadPool();
        AppsFlyerAdImpl.getInstance().init();
        FacebookAdImpl.getInstance().init();
        JsbBridgeWrapper.getInstance().addScriptEventListener("EVENT_REPORT", this::pushEvent);
    }

    /**
     * Each type code maps to a pair of tracker calls, and an unlisted type matches no case and is
     * dropped. The map already holds uid as a string, and each queued task captures that same map,
     * so it must not be changed after the task is queued.
     */
    private void processPush(int type, JSONObject jsonObject, HashMap map) throws JSONException {
        switch (type) {
            case 1: // register
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().register();
                        FacebookAdImpl.getInstance().register();
                    }
                });
                break;
            case 2: // login
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().login();
                        FacebookAdImpl.getInstance().login();
                    }
                });
                break;
            case 6: // logout
                // optInt yields 0 when gameTime is absent, so the map gets "0"; a gameTime of 300
                // becomes "300".
                map.put("gameTime", "" + jsonObject.optInt("gameTime"));
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().logout(map);
                        FacebookAdImpl.getInstance().logout(map);
                    }
                });
                break;
            case 4: // pay
                // Each getString throws JSONException if its key is missing, and pushEvent catches
                // it, so a pay report lacking any of the three fields is never queued.
                JSONObject eventParams = jsonObject.optJSONObject("eventParams");
                String currency = eventParams.getString("currencyCode");
                String payment = eventParams.getString("pay_money");
                String orderId = eventParams.getString("orderId");
                map.put("currencyCode", currency);
                map.put("pay_money", payment);
                map.put("orderId", orderId);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().pay(map);
                        FacebookAdImpl.getInstance().pay(map);
                    }
                });
                break;
            case 3: // play
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play();
                        FacebookAdImpl.getInstance().play();
                    }
                });
                break;
            case 9: // played 5 rounds
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play5Round();
                        FacebookAdImpl.getInstance().play5Round();
                    }
                });
                break;
            case 8: // played 10 rounds
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().play10Round();
                        FacebookAdImpl.getInstance().play10Round();
                    }
                });
                break;
            case 5: // recall
               // getString throws when recall_extra is missing, which drops the report in the same
               // way; only AppsFlyer receives this value.
               map.put("recall_extra", jsonObject.getString("recall_extra"));
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().recall(map);
                        FacebookAdImpl.getInstance().recall();
                    }
                });
                break;
            case 7: // custom event
                HashMap eventData = null;
                JSONObject params = jsonObject.optJSONObject("eventParams");
                if (params != null) {
                    eventData = Utils.convertJsonToMap(params);
                }
                // Copied into a variable that is assigned once so the anonymous Runnable can
                // capture it. eventData stays null without eventParams. Facebook gets only the
                // name, e.g. level_up is logged as fb_level_up with no parameters.
                HashMap pmap = eventData;
                String eventName = jsonObject.optString("eventName");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().customEvent(eventName, pmap);
                        FacebookAdImpl.getInstance().logEvent("fb_" + eventName);
                    }
                });
                break;
            case 101: // set user id
                String uuid = (String) map.get("uid");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerAdImpl.getInstance().setUid(uuid);
                        FacebookAdImpl.getInstance().setUid(uuid);
                    }
                });
                break;
        }
    }

    // data : JSON with eventType, uid and, depending on the type, eventName / eventParams
    public void pushEvent(String data) {
        Log.d("admobile -> ", data);
        HashMap map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getInt and getLong throw when eventType or uid is missing or not numeric, and the
            // catch below then skips processPush.
            int type = jsonObject.getInt("eventType");
            long uid = jsonObject.getLong("uid");
            // The uid is stored as a string, e.g. 1024 becomes "1024", because the set-user-id
            // case casts it back to String.
            map.put("uid", "" + uid);
            processPush(type, jsonObject, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is built after the try, so the script always receives result 1, even when
        // parsing failed or the type was unknown.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsbBridgeWrapper.getInstance().dispatchEventToScript("EVENT_REPORT",jsonObject.toString());

    }
}
