// Stand-in for Google Play Games services' Games, which are not rebuilt here: the achievements
// screen is an intent, and achievement steps are only logged (tag "Games").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void setSteps(GoogleApiClient client, String id, int steps) {
            Log.i("Games", "setSteps(" + id + ", " + steps + ")");
        }
    }
}
