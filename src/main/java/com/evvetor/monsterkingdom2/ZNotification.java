/*
 * Handles push registration and local notifications. registerForNotifications reuses a
 * registration token cached in shared preferences, or fetches one from Google Cloud Messaging on a
 * background task. It then stores the token with the app's full version and passes it to native
 * code through setDeviceToken. A cached token counts only while the stored version equals
 * ZSystem.getFullVersion(), so any version change forces a new registration. Local notifications
 * are AlarmManager broadcasts to NotificationPublisher, tagged by a type extra, and
 * clearNotifications sends a "reset" broadcast the same way.
 */
package com.evvetor.monsterkingdom2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class ZNotification extends ActivityHelper {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "cocos2d-x ZNotification ";
    private static final String PROPERTY_APP_VERSION = "fullAppVersion";
    public static final String PROPERTY_DEVICE_TOKEN = "notificationDeviceToken";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public ZNotification() {}

    public ZNotification(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        setCurrentService();
        checkPlayServices();
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void onResume() {
        checkPlayServices();
    }

    private void sendDeviceToken() {
        // Reads through getDeviceToken, so a token stored under another app version is never sent.
        String registrationId = getDeviceToken();
        if (registrationId != null) {
            setDeviceToken(registrationId);
        }
    }

    public void registerForNotifications() {
        String regId = getDeviceToken();
        if (regId == null) {
            registerInBackground();
        } else {
            sendDeviceToken();
        }
    }

    public void scheduleLocalNotification(String title, String text, int deltaSeconds) {
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, text);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TYPE, "notification");
        // Request code 0 with the same target gives every call one shared PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras, and the alarm set below replaces any
        // pending one, so only the latest notification stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the elapsed-realtime clock, so wall-clock changes do not move the alarm, and WAKEUP
        // wakes the device. For example, deltaSeconds 60 fires 60000 ms after now.
        long futureInMillis = SystemClock.elapsedRealtime() + deltaSeconds * 1000;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    public void clearNotifications() {
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TYPE, "reset");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fires 100 ms from now. Because it shares the PendingIntent with
        // scheduleLocalNotification, it also replaces any notification still waiting to fire.
        long futureInMillis = SystemClock.elapsedRealtime() + 100;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    private String getDeviceToken() {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_DEVICE_TOKEN, null);
        if (registrationId == null) {
            return null;
        }
        String registeredVersion = prefs.getString(PROPERTY_APP_VERSION, "");
        String currentVersion = activity.zSystem.getFullVersion();
        // Example: a token saved under "1.2:5" is dropped once the app reports "1.3:6", so
        // registerForNotifications registers again.
        if (!registeredVersion.equals(currentVersion)) {
            return null;
        }
        return registrationId;
    }

    private void storeDeviceToken(String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        String appVersion = activity.zSystem.getFullVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_DEVICE_TOKEN, regId);
        editor.putString(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously. It runs here on the AsyncTask worker thread, not the UI
        // thread.
        editor.commit();
    }

    private SharedPreferences getGCMPreferences() {
        // Uses the private preferences file named after MainActivity, shared by both the token and
        // the version keys.
        return activity.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                    // register blocks on the network, which is why it runs in doInBackground.
                    String regId = gcm.register(SENDER_ID);
                    storeDeviceToken(regId);
                } catch (IOException e) {
                    // On failure nothing is stored, so onPostExecute finds no token and sends
                    // nothing. The next registerForNotifications call tries again.
                    Log.d(TAG, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                // Runs on the UI thread after doInBackground. It reads the token back from
                // preferences rather than receiving it directly.
                sendDeviceToken();
            }
        }.execute(null, null, null);
    }

    public native void setCurrentService();

    /**
     * Implemented natively. Called here only with non-null tokens.
     */
    public native void setDeviceToken(String token);
}
