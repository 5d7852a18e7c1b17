// Stand-in for Play Games' entry point.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

public final class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    /** The device's Google account that Play Games signs in with, or null when there is none. */
    static Account googleAccount(Activity activity) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        return accounts.length == 0 ? null : accounts[0];
    }
}
