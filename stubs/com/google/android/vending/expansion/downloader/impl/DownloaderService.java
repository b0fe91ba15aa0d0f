// Replacement for Play's APK expansion downloader library: the download service that the app
// fills in. It checks the licence first; the licence server stand-in refuses, so no download runs.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String PREFS = "downloader";
    private int state = IDownloaderClient.STATE_IDLE;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED && msg.replyTo != null) {
                try {
                    msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, state, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /** A completed download records itself here; behind the refusing licence check none does. */
    public static boolean downloadsComplete(Context context) {
        return context.getSharedPreferences(PREFS, 0).getBoolean("complete", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each client that registers is sent this state.
        if (!LicenceCheck.allows(this, getPublicKey(), getSALT())) {
            state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
