// Replacement for Play's APK expansion downloader library: overall download progress.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // milliseconds

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
