/*
 * Reports app events to the AppsFlyer SDK through a singleton that is created on first use. init
 * configures the SDK with the af_key resource and a conversion listener, starts it, and then logs
 * a start event. Each event method builds its own value map or passes null, and sends it through
 * trackEvent, which logs against the application context.
 */
package com.lanveria.common.ad;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanveria.common.R;
import com.cocos.lib.GlobalObject;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAdImpl {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private  static AppsFlyerAdImpl appsFlyerAd = null;

    public static AppsFlyerAdImpl getInstance() {
        if (appsFlyerAd == null) {
            appsFlyerAd = new AppsFlyerAdImpl();
        }
        return appsFlyerAd;
    }

    private void trackEvent(String eventName, Map eventValue) {
        AppsFlyerLib.getInstance().logEvent(GlobalObject.getContext().getApplicationContext(), eventName, eventValue);
    }

    public void customEvent(String eventName, HashMap eventValue) {
        trackEvent("af_" + eventName, eventValue);
    }

    public void init() {
        // All four callbacks have empty bodies, so conversion and attribution results arrive but
        // are not used.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // The SDK must be initialized and started before any logEvent; that is why start(), which
        // logs "start", comes last.
        AppsFlyerLib.getInstance().init(GlobalObject.getContext().getString(R.string.af_key), conversionDataListener, GlobalObject.getContext());
        AppsFlyerLib.getInstance().start(GlobalObject.getContext().getApplicationContext());
        start();
    }

    public void login() {

        trackEvent("af_login", new HashMap());
    }

    public void logout(HashMap map) {
        HashMap eventValue = new HashMap();
        eventValue.put("af_date_b", map.get("gameTime"));
        trackEvent("logout", eventValue);
    }

    public void pay(HashMap map) {
        // pay_money must be a numeric string, or parseDouble throws NumberFormatException; for
        // example, "4.99" becomes the revenue value 4.99.
        double pm = Double.parseDouble((String)map.get("pay_money"));
        String currencyCode = (String) map.get("currencyCode");
        String orderId = (String) map.get("orderId");
        HashMap eventValue = new HashMap();
        eventValue.put("af_revenue", pm);
        eventValue.put("af_currency", currencyCode);
        eventValue.put("af_receipt_id", orderId);

        trackEvent("af_purchase", eventValue);
    }

    public void play() {
        trackEvent("play", null);
    }

    public void play10Round() {
        trackEvent("af_play_10_round", null);
    }

    public void play5Round() {
        trackEvent("af_play_5_round", null);
    }

    public void recall(HashMap map) {
        HashMap eventValue = new HashMap();
        eventValue.put("af_param_2", map.get("recall_extra"));
        trackEvent("recall", eventValue);
    }

    public void register() {
        trackEvent("af_complete_registration", null);
    }

    public void setUid(String uid) {
        if (uid == null) return;
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    public void start() {
        trackEvent("start", null);
    }
}
