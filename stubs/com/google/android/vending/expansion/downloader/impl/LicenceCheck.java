// Stand-in for Play's licence server, which the expansion downloader asks before any download:
// this server ALWAYS refuses. It holds no key and nothing lets a check pass.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

final class LicenceCheck {
    /** Whether the server licenses this app for the download: never. */
    static boolean allows(Context context, String publicKey, byte[] salt) {
        return false;
    }
}
