/*
 * Broadcast receiver that builds a single stacked notification from the texts it receives, for
 * example the one the GCM service schedules with an alarm. Each broadcast that is not a reset adds
 * its text to a static list and reposts notification NOTIFICATION_ID with every collected line in
 * inbox style. A "reset" broadcast empties the list. The list lasts only as long as the process.
 */
package com.evvetor.monsterkingdom2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

public class NotificationPublisher extends BroadcastReceiver {
    public static String TAG = "cocos2d-x NotificationPublisher ";
    public static int NOTIFICATION_ID = 1;

    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_TEXT = "notification-text";
    public static String NOTIFICATION_TYPE = "notification-type";

    /**
     * Created lazily and shared by all broadcasts in one process. It starts empty again after a
     * process restart.
     */
    private static ArrayList<String> messages = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        if (messages == null) {
            messages = new ArrayList<>();
        }
        String type = intent.getStringExtra(NOTIFICATION_TYPE);
        if (type.equals("reset")) {
            messages.clear();
        } else {
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String text = intent.getStringExtra(NOTIFICATION_TEXT);
            // Duplicates are kept. The text is added before the notification is built, so the new
            // line is included.
            messages.add(text);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText("Messages");

            NotificationCompat.Builder nBuilder = null;

            for (String message : messages) {
                inboxStyle.addLine(message);
            }

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, IntroActivity.class), 0);

            nBuilder =
                    new NotificationCompat.Builder(context);
            nBuilder.setContentTitle(title);
            nBuilder.setContentText(text);
            nBuilder.setSmallIcon(R.drawable.ic_notify);
            nBuilder.setColor(0xff0000ff);
            nBuilder.setContentIntent(contentIntent);
            // The number shown is the count of messages since the last reset; for example, the
            // third message shows 3.
            nBuilder.setNumber(messages.size());
            nBuilder.setStyle(inboxStyle);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The same ID is used each time, so the notification is replaced rather than a second
            // one being posted.
            mNotificationManager.notify(NOTIFICATION_ID, nBuilder.build());
        }


    }
}
