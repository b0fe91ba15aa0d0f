/*
 * Checks that registering for push notifications hands a token to the game and stores it, together
 * with the app's full version, in MainActivity's preferences. The token is reused when the stored
 * version matches, and registration runs again when it differs. tokens polls the game's
 * setDeviceToken calls because registration finishes in the background.
 */
package com.evvetor.monsterkingdom2;

import static com.evvetor.monsterkingdom2.SignInTest.idle;
import static com.evvetor.monsterkingdom2.SignInTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    /** The tokens the game has received, once there are n (registration runs in the background). */
    private static List<String> tokens(int n) throws InterruptedException {
        List<String> tokens = null;
        // Up to 500 rounds of 10 ms, about 5 s. It can return fewer than n tokens, and the
        // caller's get then throws.
        for (int i = 0; i < 500 && (tokens == null || tokens.size() < n); i++) {
            Thread.sleep(10);
            idle();
            tokens = GameScreenTest.gameCalls().stream().filter(call -> call.startsWith("setDeviceToken("))
                    .map(call -> call.substring(15, call.length() - 1)).collect(Collectors.toList());
        }
        return tokens;
    }

    @Test
    public void registerStoresTokenForTheVersion() throws Exception {
        MainActivity main = open(false);
        SharedPreferences prefs = main.getSharedPreferences("MainActivity", 0);
        main.zNotification.registerForNotifications();
        String token = tokens(1).get(0);
        assertEquals(token, prefs.getString(ZNotification.PROPERTY_DEVICE_TOKEN, null));
        assertEquals(main.zSystem.getFullVersion(), prefs.getString("fullAppVersion", null));

        main.zNotification.registerForNotifications(); // same version: reused at once
        assertEquals(token, tokens(2).get(1));

        // Any stored value other than the current full version forces a new registration.
        prefs.edit().putString("fullAppVersion", "1.4.0:38").commit();
        main.zNotification.registerForNotifications(); // another version registers again
        String fresh = tokens(3).get(2);
        assertNotEquals(token, fresh);
        assertEquals(fresh, prefs.getString(ZNotification.PROPERTY_DEVICE_TOKEN, null));
    }
}
