/*
 * Opens the Google Play Games achievements screen and reports incremental achievement progress for
 * the MainActivity it helps. When the games client is not connected, showAchievements records the
 * request in a flag and starts sign-in, and onConnected then replays the request once and clears
 * the flag. While the achievements screen is open, auto-finish on the activity is off.
 * onActivityResult turns it back on, or instead disconnects the client when the screen reports
 * that a reconnect is required.
 */
package com.evvetor.monsterkingdom2;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

public class ZAchievements extends ActivityHelper {
    private static final String TAG = "cocos2d-x ZAchievements";
    /**
     * Set only when showAchievements had to start sign-in first, and consumed by onConnected.
     */
    private boolean showAchievementsAfterSignin = false;

    public ZAchievements() {}

    public ZAchievements(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        setCurrentService();
    }

    public void showAchievements() {
        if (checkPlayServices()) {
            if (activity.googleApiClient.isConnected()) {
                // Posted to the UI thread so the achievements activity is started there, whichever
                // thread calls this method.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.setShouldAutoFinish(false);
                        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.googleApiClient),
                                MainActivity.REQUEST_ACHIEVEMENTS);
                    };
                });
            } else {
                showAchievementsAfterSignin = true;
                activity.performGoogleSignin();
            }
        }
    }

    public void setSteps(String achievementId, int steps) {
        // Progress is dropped silently when Play services are unavailable or the client is
        // disconnected. It is not queued for later.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) ==
                ConnectionResult.SUCCESS && activity.googleApiClient.isConnected()) {
            Games.Achievements.setSteps(activity.googleApiClient, achievementId, steps);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        if (showAchievementsAfterSignin) {
            showAchievements();
            // Cleared after the replay so the screen opens once per request, not on every later
            // connection.
            showAchievementsAfterSignin = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MainActivity.REQUEST_ACHIEVEMENTS) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                activity.googleApiClient.disconnect();
            } else {
                activity.setShouldAutoFinish(true);
            }
        }
    }

    public native void setCurrentService();
}
