/*
 * Base class for objects that MainActivity drives through its lifecycle. Every hook here does
 * nothing, so a subclass overrides only the callbacks it needs. checkPlayServices tests whether
 * Play services are available, using the bound activity.
 */
package com.evvetor.monsterkingdom2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ActivityHelper {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "cocos2d-x ActivityHelper";
    /**
     * Set only by the one-argument constructor. The no-argument constructor leaves it null, and
     * checkPlayServices passes it as the Context.
     */
    public MainActivity activity = null;

    public ActivityHelper() {
    }

    public ActivityHelper(MainActivity pActivity) {
        activity = pActivity;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void onConnected(Bundle bundle) {
    }

    /**
     * Returns true only when the availability check reports SUCCESS. A recoverable error shows the
     * platform's resolution dialog with PLAY_SERVICES_RESOLUTION_REQUEST as the request code, and
     * any other error is only logged; both cases return false.
     */
    protected boolean checkPlayServices() {
        boolean retval = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device does not support google play services.");
            }
            retval = false;
        }
        return retval;
    }
}
