// Replacement for Play's APK expansion downloader library: progress and time formatting.
package com.google.android.vending.expansion.downloader;

public class Helpers {
    private static final float MB = 1024 * 1024;

    /** "done / total" in megabytes, e.g. "1.50MB / 10.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / MB, overallTotal / MB);
    }

    /** Whole percent done, e.g. "15%"; "" while the total is unknown. */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        return overallTotal == 0 ? "" : overallProgress * 100 / overallTotal + "%";
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour up. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long s = durationInMilliseconds / 1000;
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format("%d:%02d", s / 60, s % 60);
    }
}
