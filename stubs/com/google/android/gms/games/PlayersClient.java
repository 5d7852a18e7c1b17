// Stand-in for Play Games' players client: the player's id is derived from the Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        // Needs only a Google account on the device, not a prior signIn, unlike Play Games, which
        // needs a signed-in player.
        Account account = PlayGames.googleAccount(activity);
        if (account == null) {
            return Tasks.forException(new ApiException("Not signed in"));
        }
        UUID id = UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8));
        return Tasks.forResult(new Player("g" + Long.toUnsignedString(id.getMostSignificantBits())));
    }
}
