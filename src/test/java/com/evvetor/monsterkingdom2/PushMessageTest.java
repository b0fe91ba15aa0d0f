/*
 * Checks the push path from the GCM receiver through GcmIntentService. receive broadcasts a
 * message, confirms that the receiver started the service, and runs the service's handler
 * directly. A message with text posts a notification at once and schedules an alarm. When that
 * alarm fires, a single inbox notification holding the text is left. A message without text, or
 * one of the send-error or deleted-messages types, posts nothing and schedules nothing.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Broadcasts a GCM message and runs the service that the receiver starts, as Android would. */
    private void receive(Intent message) {
        // The action matches the GCM receive action, and setting the package keeps the broadcast
        // inside the app, where GcmBroadcastReceiver handles it.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly with the started intent, so its work finishes before
        // receive returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void messagePostsNotificationThenInbox() throws Exception {
        receive(new Intent().putExtra("message", "Your eggs hatched"));
        Notification now = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Your eggs hatched", now.extras.getString(Notification.EXTRA_TEXT));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one notification is active afterwards, so the inbox under the service's id takes
        // the place of the first notification.
        Notification inbox = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(1, notifications.getActiveNotifications().length);
        assertTrue(Arrays.asList(inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
                .contains("Your eggs hatched"));
    }

    @Test
    public void otherMessagesPostNothing() {
        receive(new Intent().putExtra("note", "no message text"));
        receive(new Intent().putExtra("message_type", "send_error").putExtra("message", "x"));
        receive(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "x"));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // Across the three messages, exactly two entries are logged under the service's tag.
        assertEquals(2, ShadowLog.getLogsForTag(GcmIntentService.TAG).size());
    }
}
