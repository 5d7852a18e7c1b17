/*
 * Signs the user in with a Google ID token for script code through the GOOGLE_ID_LOGIN event.
 * login asks the Identity sign-in client for a sign-in intent and launches it with request code
 * 1200. The activity result returns through onActivityResult, which routes a cancel to onCancel
 * and an OK result to handleSignInResult. Replies go out on the same event name with "result" 1
 * plus token and uid on success, -1 on cancel and 0 on any failure.
 */
package com.lanveria.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIDLoginManager implements SDKWrapper.SDKInterface {

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Reads the credential from the returned intent with a SignInClient for the current activity;
     * success sends the ID token and account id with result 1.
     */
    private void handleSignInResult(Intent data) {
        JSONObject result = new JSONObject();
        Activity activity = GlobalObject.getActivity();
        SignInClient client = Identity.getSignInClient(activity);

        try {
            SignInCredential credential = client.getSignInCredentialFromIntent(data);

            // Sign in succeeded, proceed with account
            result.put("token",  credential.getGoogleIdToken());
            result.put("uid", credential.getId());
            result.put("result", 1);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_ID_LOGIN", result.toString());

        } catch (ApiException | JSONException e) {
            // Sign in failed, handle failure and update UI
            onFailed(e);
        }
    }

    public GoogleIDLoginManager() {
        // Runs at construction, so GlobalObject must already hold an activity when this manager is
        // created.
        initialize();
    }

    private void initialize() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(GlobalObject.getActivity(), gso);

        // The script payload is ignored; each event starts a new sign-in attempt.
        JsbBridgeWrapper.getInstance().addScriptEventListener("GOOGLE_ID_LOGIN", s -> login());
    }

    /**
     * Reports result -1 on the GOOGLE_ID_LOGIN event.
     */
    private static void onCancel() {
        JSONObject result = new JSONObject();
        try {
            result.put("result", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_ID_LOGIN", result.toString());
    }

    /**
     * Logs the exception and replies with result 0 and no message; used both when launching fails
     * and when reading the credential fails.
     */
    private static void onFailed(Exception e) {
        e.printStackTrace();

        JSONObject result = new JSONObject();
        try {
            result.put("result", 0);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_ID_LOGIN", result.toString());
    }

    public void login() {
        // Captured as final so the success listener launches the intent on the same activity the
        // request was built for.
        final Activity activity = GlobalObject.getActivity();
        GetSignInIntentRequest request = GetSignInIntentRequest.builder()
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // If getting or launching the intent fails, the failure is logged and replied with result 0.
        Identity.getSignInClient(activity)
                .getSignInIntent(request)
                .addOnSuccessListener(
                        result -> {
                            try {
                                IntentSender intentSender = result.getIntentSender();
                                // Request code 1200 ties this launch to the check in
                                // onActivityResult; the remaining arguments pass no fill-in
                                // intent, flags or options.
                                activity.startIntentSenderForResult(
                                        intentSender, 1200,
                                        null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("GoogleLoginManager", "Google Sign-in failed");
                                onFailed(e);
                            }
                        })
                .addOnFailureListener(e -> {
                    Log.e("GoogleLoginManager", "Google Sign-in failed", e);
                    onFailed(e);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored here, and result codes other than CANCELED
        // and OK send no reply, so script hears nothing for them.
        if(requestCode == 1200) {
            if(resultCode == Activity.RESULT_CANCELED) {
                onCancel();
            } else if(resultCode == Activity.RESULT_OK) {
                handleSignInResult(data);
            }
        }
    }

}
