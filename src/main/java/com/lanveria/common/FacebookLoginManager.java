/*
 * Bridges Facebook login and logout to script events. FB_LOGIN registers a callback on the shared
 * LoginManager and starts a read-permission login for "public_profile". The outcome reaches that
 * callback after onActivityResult forwards the activity result into callbackManager. Each outcome
 * goes back as a FB_LOGIN JSON event whose "result" is 1 for success, -1 for cancel and -2 for
 * error.
 */
package com.lanveria.common;

import android.content.Intent;
import android.util.Log;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager implements SDKWrapper.SDKInterface {
    private final String TAG = "FacebookLoginManager";

    /**
     * Receives the activity results forwarded in onActivityResult and passes them to the callback
     * registered with it in login.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookLoginManager() {
        // Script payloads are ignored; both events take no arguments.
        JsbBridgeWrapper.getInstance().addScriptEventListener("FB_LOGIN", s -> login());
        JsbBridgeWrapper.getInstance().addScriptEventListener("FB_LOGOUT", s -> logout());
    }

    private final FacebookCallback<LoginResult> mLoginCallback = new FacebookCallback<LoginResult>() {
        // The success reply carries the access token, its expiry as milliseconds since the epoch,
        // and the user id; a null result sends nothing, leaving script without a reply.
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.d(TAG, "onSuccess");
                JSONObject retData = null;
                try {
                    retData = new JSONObject();
                    retData.put("token", accessToken.getToken());
                    retData.put("expires", accessToken.getExpires().getTime());
                    retData.put("uid", accessToken.getUserId());
                    retData.put("result", 1);
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("FB_LOGIN", retData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onCancel() {
            Log.d(TAG, "onCancel");
            JSONObject retData = null;
            try {
                retData = new JSONObject();
                retData.putOpt("result", -1);

                JsbBridgeWrapper.getInstance().dispatchEventToScript("FB_LOGIN", retData.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        public void onError(FacebookException err) {
            Log.d(TAG, "onError:" + err.getMessage());
            JSONObject retData = null;
            try {
                retData = new JSONObject();
                retData.putOpt("msg", err.toString());
                retData.putOpt("exception", err);
                retData.put("result", -2);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("FB_LOGIN", retData.toString());

            } catch (JSONException je) {
                je.printStackTrace();
            }
            // An authorization error while a token is still current logs out, so the next FB_LOGIN
            // starts with no current token.
            if (err instanceof FacebookAuthorizationException &&
                    AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();
        }
    };

    public void login() {
        // Registered on each call before the login starts, so the callback is in place when the
        // result arrives.
        LoginManager.getInstance().registerCallback(this.callbackManager, this.mLoginCallback);
        LoginManager.getInstance().logInWithReadPermissions(GlobalObject.getActivity(), Collections.singletonList("public_profile"));
    }

    public void logout() {
        // Logout is posted to the UI thread and sends no reply event.
        GlobalObject.runOnUiThread(() -> LoginManager.getInstance().logOut());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding no login result would reach mLoginCallback.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
