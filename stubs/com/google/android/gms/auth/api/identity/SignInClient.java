// Stand-in for Google Identity's SignInClient: the sign-in screen is a PendingIntent, and its result
// carries the credential as the extras "id_token" and "id".
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";

    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra("server_client_id", request.getServerClientId());
        // The returned task is already complete and cannot fail, while the Identity API fetches
        // the intent asynchronously.
        return Tasks.forResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        String id = data == null ? null : data.getStringExtra("id");
        if (idToken == null || id == null) {
            throw new ApiException("The sign-in result carries no credential");
        }
        return new SignInCredential(id, idToken);
    }
}
