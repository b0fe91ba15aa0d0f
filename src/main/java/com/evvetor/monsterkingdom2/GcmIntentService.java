package com.evvetor.monsterkingdom2;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} holds a wake lock for this service while the
 * service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * NotificationPublisher also posts under ID 1 from the same package, so the two notifications
     * replace each other.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "cocos2d-x GcmIntentService";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are
             * not recognized are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle msg) {
        // Messages without a "message" string post nothing.
        String message = msg.getString("message");
        if (message != null) {
            // The publisher appends this text to its inbox list and reposts the combined
            // notification. The type must be "notification", because "reset" would clear the list
            // instead.
            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, "Monster Kingdom 2");
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, message);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TYPE, "notification");
            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent.
            // Setting the alarm again replaces one still pending, so two messages within a second
            // produce one broadcast carrying the later text.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Schedule a notification
            long futureInMillis = SystemClock.elapsedRealtime() + 1000;
            AlarmManager notificationAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            notificationAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, notificationPendingIntent);

            // Tapping opens IntroActivity, so the expansion check runs again before the game
            // starts.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, IntroActivity.class), 0);

            NotificationCompat.Builder nBuilder =
                    new NotificationCompat.Builder(this);

            nBuilder.setSmallIcon(R.drawable.icon);
            nBuilder.setColor(0xff0000ff);
            nBuilder.setContentTitle("Monster Kingdom 2");
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(message);
            nBuilder.setStyle(bigStyle);
            nBuilder.setContentText(message);
            nBuilder.setContentIntent(contentIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Posted immediately as well. About a second later the publisher's inbox notification,
            // using the same ID, replaces this one.
            mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
        }
    }
}
