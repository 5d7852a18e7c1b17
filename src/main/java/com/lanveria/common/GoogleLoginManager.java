/*
 * Signs the player in to Google Play Games and reports to script on the GOOGLE_PLAY_LOGIN event.
 * login first checks whether the player is already authenticated and falls back to an explicit
 * sign-in, with a 5-second timer covering the check. Once authenticated, handleSignInResult asks
 * for a server-side access code and then the current player, and sends both with result 1. Each
 * failure along the chain ends in onFailed, which replies with result 0.
 */
package com.lanveria.common;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLoginManager implements SDKWrapper.SDKInterface {

    /**
     * Created once from the activity at construction and reused for every login.
     */
    private GamesSignInClient gamesSignInClient;

    public GoogleLoginManager() {
        initialize();
    }

    private void handleSignInResult() {
        // The false argument asks for no forced token refresh; the returned string is sent to
        // script as "token".
        gamesSignInClient.requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
            .addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    String token = task.getResult();
                    PlayersClient client = PlayGames.getPlayersClient(GlobalObject.getActivity());
                    // The player lookup is chained inside the first listener so the reply holds
                    // both values; either task failing ends in onFailed.
                    Task<Player> playerTask = client.getCurrentPlayer();

                    playerTask.addOnCompleteListener(completeTask -> {
                        if(completeTask.isSuccessful()) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("token", token);
                                obj.put("uid", completeTask.getResult().getPlayerId());
                                obj.put("result", 1);

                                JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_PLAY_LOGIN", obj.toString());
                            } catch (JSONException e) {
                                onFailed(e);
                            }
                        } else {
                            onFailed(completeTask.getException());
                        }
                    });

                } else {
                    onFailed(task.getException());
                }
            });
    }

    private void initialize() {
        gamesSignInClient = PlayGames.getGamesSignInClient(GlobalObject.getActivity());
        // The payload is ignored; each event runs a new login.
        JsbBridgeWrapper.getInstance().addScriptEventListener("GOOGLE_PLAY_LOGIN", s -> login());
    }

    private static void onFailed(Exception e) {
        // null is accepted, as the timeout and tasks without an exception pass null, and it still
        // produces the result 0 reply.
        if(e != null) {
            e.printStackTrace();
        }

        JSONObject result = new JSONObject();
        try {
            result.put("result", 0);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        JsbBridgeWrapper.getInstance().dispatchEventToScript("GOOGLE_PLAY_LOGIN", result.toString());
    }

    public void login() {
        // A new timer per call, covering the authentication check. If it fires first, a later
        // completion still sends its own reply, so script can see a failure followed by a success.
        Timer timer = new Timer();

        // Report failure if no sign-in result arrives within 5 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the caller's.
                onFailed(null);
            }
        }, 5000);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // A failed check counts as not authenticated, so it also leads to the explicit sign-in
            // below.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                // Continue with Play Games Services
                timer.cancel();
                handleSignInResult();
            } else {
                // Not signed in yet: try an explicit sign-in
                // Cancelled first, as the user may take longer than the timer in the sign-in
                // screen. From here the task alone decides the reply.
                timer.cancel();
                gamesSignInClient.signIn().addOnCompleteListener(task -> {
                    // The task must both succeed and report authenticated to continue; a completed
                    // but unauthenticated result replies with failure.
                    if(task.isSuccessful() && task.getResult().isAuthenticated()) {
                        handleSignInResult();
                    } else {
                        onFailed(task.getException());
                    }
                });
            }
        });
    }

}
