// Replacement for Play's APK expansion downloader library: the client's handle on the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Tells the service to send state and progress to this client messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
