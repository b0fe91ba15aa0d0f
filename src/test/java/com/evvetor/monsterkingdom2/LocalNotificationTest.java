/*
 * Checks how NotificationPublisher gathers local notifications. Each scheduled message fires from
 * an AlarmManager alarm and adds a line to one inbox notification, whose number counts its lines.
 * Opening the game screen schedules a reset alarm, which must be fired first. A newly opened
 * screen starts a fresh inbox, and resuming the screen removes every notification.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final ShadowAlarmManager alarms =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    private final NotificationManager notifications =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private void fire() throws Exception {
        // getNextScheduledAlarm also removes the alarm, so successive calls send the alarms in
        // time order. The idle then runs the delivered broadcast.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertInbox(String... lines) {
        Notification posted = shadowOf(notifications).getNotification(NotificationPublisher.NOTIFICATION_ID);
        // number is the count of gathered lines: 2 for the two messages below, then 1.
        assertEquals(lines.length, posted.number);
        assertEquals(Arrays.toString(lines),
                Arrays.toString(posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    @Test
    public void scheduledMessagesGatherInOneInboxUntilTheGameScreenClearsThem() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        fire(); // the reset that opening the game screen schedules
        first.zNotification.scheduleLocalNotification("Kingdom", "Egg hatched", 60);
        // The delay is given in seconds: 60 becomes 60000 ms after the current elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
        fire();
        first.zNotification.scheduleLocalNotification("Kingdom", "Energy full", 5);
        fire();
        assertInbox("Egg hatched", "Energy full");

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Sends the reset alarm scheduled by the second screen, so the next inbox holds only the
        // new message.
        fire();
        second.get().zNotification.scheduleLocalNotification("Kingdom", "Raid won", 5);
        fire();
        assertInbox("Raid won");
        // Pausing and resuming the screen cancels the inbox, leaving no notifications.
        second.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
    }
}
