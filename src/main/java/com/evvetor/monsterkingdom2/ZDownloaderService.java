/*
 * Configures the expansion-file downloader service with its public key and salt, and names
 * ZAlarmReceiver as the receiver that restarts the service when its alarm fires.
 */
package com.evvetor.monsterkingdom2;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ZDownloaderService extends DownloaderService {
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Returned as a class name so the library can address its alarm broadcasts to this
        // receiver.
        return ZAlarmReceiver.class.getName();
    }
}
