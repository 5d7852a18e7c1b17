// Stand-in for the Facebook SDK's CallbackManager: turns the login screen's result into a callback.
// RESULT_CANCELED cancels; an "error" extra is an authorization error; "access_token", "user_id"
// and "expires" (epoch ms) make the token that becomes current.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // A missing intent or missing extras counts as an empty bundle, so a result that is not
        // cancelled and has no data ends in the no-token error.
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (extras.containsKey("error")) {
            callback.onError(new FacebookAuthorizationException(extras.getString("error")));
        } else if (extras.containsKey("access_token") && extras.containsKey("user_id") && extras.get("expires") instanceof Number) {
            AccessToken token = new AccessToken(extras.getString("access_token"), extras.getString("user_id"),
                    new Date(((Number) extras.get("expires")).longValue()));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Login result carries no token"));
        }
        return true;
    }
}
