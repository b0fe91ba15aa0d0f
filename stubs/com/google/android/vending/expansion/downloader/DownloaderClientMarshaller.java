// Replacement for Play's APK expansion downloader library: starts the download service when it is
// needed, and gives clients a stub that binds it and turns its messages into client callbacks.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Client messages: a new state in arg1; a DownloadProgressInfo in obj. */
    public static final int MSG_STATE = 10;
    public static final int MSG_PROGRESS = 11;
    /** Extra holding the PendingIntent that reopens the client from the service's notification. */
    public static final String EXTRA_NOTIFICATION = "downloader.notification";

    /** Starts serviceClass unless it recorded its downloads complete; throws if it is not declared. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass), 0);
        if (DownloaderService.downloadsComplete(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_NOTIFICATION, notificationClient));
        return DOWNLOAD_REQUIRED;
    }

    /** As above, with the notification PendingIntent carried in the given intent (as an alarm's). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return startDownloadServiceIfRequired(context,
                (PendingIntent) notificationClient.getParcelableExtra(EXTRA_NOTIFICATION), serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_STATE) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_PROGRESS) {
                        client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
