/*
 * Builds the expansion file's name and OBB path from a version number and checks whether that file
 * is present. The version starts as the build's version code and changes only when
 * loadExpansionConfig parses a value, so call it before getMainExpName or getMainExpPath. touch
 * creates a file if it is absent and sets its modified time.
 */
package com.evvetor.monsterkingdom2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Locates the main APK expansion file, which Play delivers into the app's OBB folder as
 * main.<version code>.<package name>.obb. The version code is read from assets/expansion.properties.
 */
public class ZHelper {
    private static final String TAG = "cocos2d-x ZHelper";
    private static int mainExpVersion = BuildConfig.VERSION_CODE;

    public static void loadExpansionConfig(Context context) {
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open("expansion.properties")) {
            config.load(in);
            // A missing key gives null, whose trim throws NullPointerException, and a non-number
            // throws NumberFormatException. Both fall into the RuntimeException catch and leave
            // the earlier version in place.
            mainExpVersion = Integer.parseInt(config.getProperty("main.version").trim());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not read expansion.properties: " + e);
        }
    }

    public static String getMainExpName(Context context) {
        // With version 42 and package com.evvetor.monsterkingdom2 this returns
        // main.42.com.evvetor.monsterkingdom2.obb.
        return "main." + mainExpVersion + "." + context.getPackageName() + ".obb";
    }

    public static String getMainExpPath(Context context) {
        return new File(context.getObbDir(), getMainExpName(context)).getPath();
    }

    public static boolean expansionFilesDelivered(Context context) {
        // isFile is false both for a missing path and for a directory with that name.
        return new File(getMainExpPath(context)).isFile();
    }

    public static void touch(File file, long time) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not create " + file + ": " + e);
        }
        // Runs even when creation failed; in that case setLastModified returns false and the
        // result is not checked.
        file.setLastModified(time);
    }
}
