/*
 * Robolectric tests of what ZSystem reports: app and build versions, the device's manufacturer,
 * model and OS release from Build, an empty expansion file path, and language codes taken from the
 * default locale. ZSystem comes from a freshly set-up MainActivity.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    private final ZSystem system = Robolectric.buildActivity(MainActivity.class).setup().get().zSystem;

    @Test
    public void reportsVersionsDeviceAndExpansionPath() {
        assertEquals("1.4.1", system.getAppVersion());
        assertEquals("39", system.getBuildVersion());
        // The full version joins the app and build versions with a colon.
        assertEquals("1.4.1:39", system.getFullVersion());
        // Build values are set here, after the version checks; the static device getters return
        // them when called afterwards.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Tab 7");
        ShadowBuild.setVersionRelease("14");
        assertEquals("Acme", ZSystem.getDeviceType());
        assertEquals("Tab 7", ZSystem.getDeviceModel());
        assertEquals("14", ZSystem.getSystemVersion());
        assertEquals("", system.getExpansionFilePath());
    }

    @Test
    public void onlyTaiwaneseChineseIsTraditional() {
        // The default locale is restored in finally so later tests are not affected.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("zh", "TW"));
            // Only zh with region TW gives zh-Hant; zh-CN gives plain zh, and other languages give
            // their bare code, such as fr.
            assertArrayEquals(new String[] {"zh-Hant"}, system.getLanguages());
            Locale.setDefault(new Locale("zh", "CN"));
            assertArrayEquals(new String[] {"zh"}, system.getLanguages());
            Locale.setDefault(Locale.FRANCE);
            assertArrayEquals(new String[] {"fr"}, system.getLanguages());
        } finally {
            Locale.setDefault(before);
        }
    }
}
