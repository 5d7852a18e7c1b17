/*
 * Reports the same events to Facebook's AppEventsLogger, held in a singleton that is created on
 * first use. The constructor builds the logger from the facebook_app_id resource and the current
 * activity, so GlobalObject must already have an activity. init activates app tracking and logs
 * fb_start. Most event methods log a fixed fb_ name with no parameters. logout converts its map to
 * a Bundle, and pay uses logPurchase.
 */
package com.lanveria.common.ad;

import android.os.Bundle;

import com.lanveria.common.R;
import com.lanveria.common.Utils;
import com.cocos.lib.GlobalObject;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookAdImpl {
    private static FacebookAdImpl facebookAd = null;
    private AppEventsLogger fbAcLogger;

    public FacebookAdImpl() {
        String fbAppId = GlobalObject.getContext().getString(R.string.facebook_app_id);
        fbAcLogger = AppEventsLogger.newLogger(GlobalObject.getActivity().getApplicationContext(), fbAppId);
    }

    public static FacebookAdImpl getInstance() {
        if (facebookAd == null) {
            facebookAd = new FacebookAdImpl();
        }
        return facebookAd;
    }

    public void init() {
        AppEventsLogger.activateApp(GlobalObject.getActivity().getApplication());

        // Goes through getInstance, so it logs on the singleton's logger even when init is called
        // on it.
        FacebookAdImpl.getInstance().start();
    }

    public void logEvent(String eventName) {
        fbAcLogger.logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle params) {
        fbAcLogger.logEvent(eventName, params);
    }

    public void logEvent(String eventName, Map params) {
        logEvent(eventName, Utils.map2Bundle(params));
    }

    public void login() {
        logEvent("fb_login");
    }

    public void logout(HashMap map) {
        // The map holds the uid and gameTime strings from the manager, converted to a Bundle by
        // Utils.map2Bundle.
        logEvent("fb_logout", map);
    }

    public void pay(HashMap map) {
        double pm = Double.parseDouble((String)map.get("pay_money"));
        String currencyCode = (String) map.get("currencyCode");
        // Currency.getInstance throws IllegalArgumentException unless currencyCode is an ISO 4217
        // code such as USD; BigDecimal.valueOf uses the double's string form, so 4.99 stays
        // exactly 4.99.
        fbAcLogger.logPurchase(BigDecimal.valueOf(pm), Currency.getInstance(currencyCode));
    }

    public void play() {
        logEvent("fb_play");
    }

    public void play10Round() {
        logEvent("fb_play_10_round");
    }

    public void play5Round() {
        logEvent("fb_play_5_round");
    }

    public void recall() {
        logEvent("fb_recall");
    }

    public void register() {
        logEvent("fb_mobile_complete_registration");
    }

    public void setUid(String uid) {
        if (uid == null) return;
        AppEventsLogger.setUserID(uid);
    }

    public void start() {
        logEvent("fb_start");
    }
}
