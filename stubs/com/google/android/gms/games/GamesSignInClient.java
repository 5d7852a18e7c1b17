// Stand-in for Play Games' sign-in client: signs in with the device's Google account, and fails when
// there is none. Server access hands a fresh one-time code.
package com.google.android.gms.games;

import android.accounts.Account;
import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    private final Activity activity;
    private Account account;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(account != null));
    }

    public Task<AuthenticationResult> signIn() {
        account = PlayGames.googleAccount(activity);
        if (account == null) {
            return Tasks.forException(new ApiException("No Google account on the device"));
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (account == null) {
            return Tasks.forException(new ApiException("Not signed in"));
        }
        return Tasks.forResult(UUID.randomUUID().toString());
    }
}
