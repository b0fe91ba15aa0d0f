// Replacement for BaseGameUtils, a helper from Google's game samples that no registry serves,
// written from its callers: it starts a sign-in failure's resolution or shows an error dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    /** Starts the failure's resolution under requestCode and returns true; else shows errorMessage. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode, String errorMessage) {
        if (result.hasResolution()) {
            result.startResolutionForResult(activity, requestCode);
            return true;
        }
        showAlert(activity, errorMessage);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
