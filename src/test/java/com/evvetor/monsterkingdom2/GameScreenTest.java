/*
 * Robolectric tests of MainActivity's setup. They check that it creates its helpers and reports
 * itself and them to the game, which is seen as messages logged under the mk2 tag. They also check
 * that it stores the screen size, that text measurement grows with the text, and what the asset
 * cache path and exit do. gameCalls is shared with other tests to read those messages in order.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    static List<String> gameCalls() {
        List<String> calls = new ArrayList<>();
        // Each call the game receives appears as one log message under mk2, in the order of the
        // calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mk2")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void opensWithHelpersTellingTheGameAndStoresScreenSize() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.zSystem);
        assertNotNull(activity.zAchievements);
        assertNotNull(activity.zNotification);
        List<String> calls = gameCalls();
        // The activity registers before any helper, so its message comes first.
        assertEquals("setCurrentActivity()", calls.get(0));
        // store, system, achievements and notification each register with the game
        assertEquals(4, Collections.frequency(calls, "setCurrentService()"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A delta of 0 means the stored sizes must equal the display metrics exactly.
        assertEquals(metrics.widthPixels, MainActivity.SCREEN_WIDTH, 0);
        assertEquals(metrics.heightPixels, MainActivity.SCREEN_HEIGHT, 0);
    }

    @Test
    public void textSizeIsMeasuredFromItsInput() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the text differs between these two calls, so the six-letter string must measure
        // larger than the three-letter one.
        float one = activity.calculateStringSize("Mon", "sans-serif", 20, 100, 0, true);
        float two = activity.calculateStringSize("MonMon", "sans-serif", 20, 100, 0, true);
        assertTrue(one > 0 && two > one);
        // A longer text with a smaller limit and the last flag false must still give a positive
        // size.
        assertTrue(activity.calculateStringSize("Monsters of the kingdom", "sans-serif", 20, 60, 0, false) > 0);
    }

    @Test
    public void assetCachePathIsTheFilesFolderAndExitFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Must be the absolute path of the files folder, the same folder that IntroActivity
        // extracts into.
        assertEquals(activity.getFilesDir().getAbsolutePath(), activity.getAssetCachePath());
        activity.exit();
        assertTrue(activity.isFinishing());
    }
}
