/*
 * Handles the downloader's alarm broadcast by restarting ZDownloaderService when the expansion
 * file download still needs it, passing the received intent through to the library.
 */
package com.evvetor.monsterkingdom2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ZAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ZDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, and the broadcast ends without a retry.
            e.printStackTrace();
        }
    }
}
