/*
 * Checks that ZSystem reports an empty identifier and tracking off until the background lookup
 * started by onCreate fills adInfo. After that, both values come from the lookup.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdTest {
    @Test
    public void adIdAndTrackingOnceKnown() throws Exception {
        ZSystem system = new ZSystem(SignInTest.open(false));
        assertEquals("", system.getUniqueIdentifier());
        assertFalse(system.isAdvertisingTrackingEnabled());
        system.onCreate(); // looks the id up in the background
        // Polls up to 500 times at 10 ms, about 5 s, for the background thread to set adInfo.
        for (int i = 0; i < 500 && system.adInfo == null; i++) Thread.sleep(10);
        assertFalse(system.getUniqueIdentifier().isEmpty());
        assertTrue(system.isAdvertisingTrackingEnabled());
    }
}
