/*
 * Robolectric tests for the achievements helper that MainActivity holds. Showing the achievements
 * screen first signs in and opens the screen once connected, and a reconnect-required result from
 * the screen disconnects the client. Step updates reach the Games log only while connected.
 */
package com.evvetor.monsterkingdom2;

import static com.evvetor.monsterkingdom2.SignInTest.idle;
import static com.evvetor.monsterkingdom2.SignInTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    @Test
    public void showAchievementsSignsInFirstThenOpensTheScreen() {
        MainActivity main = open(true);
        main.zAchievements.showAchievements();
        // Nothing starts yet because the client is still connecting; the pending screen opens when
        // the main looper runs the connection callback.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        idle(); // connected
        assertEquals(MainActivity.REQUEST_ACHIEVEMENTS, shadowOf(main).getNextStartedActivityForResult().requestCode);

        main.zAchievements.showAchievements(); // signed in: opens at once
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_ACHIEVEMENTS, screen.requestCode);
        // The screen's RESULT_RECONNECT_REQUIRED makes MainActivity drop its Games connection,
        // which the next line checks.
        shadowOf(main).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(main.googleApiClient.isConnected());
    }

    @Test
    public void setStepsReachesGamesOnlyWhenConnected() {
        MainActivity main = open(true);
        main.zAchievements.setSteps("first_win", 3);
        // The call made before sign-in is dropped, not queued: after sign-in, the first Games log
        // entry comes from the second call.
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
        main.performGoogleSignin();
        idle();
        main.zAchievements.setSteps("first_win", 3);
        assertEquals("setSteps(first_win, 3)", ShadowLog.getLogsForTag("Games").get(0).msg);
    }
}
