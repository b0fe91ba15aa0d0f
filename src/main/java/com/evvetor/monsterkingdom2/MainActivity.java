/*
 * Main game activity that hosts the native cocos2d-x engine from library mk2 and connects Android
 * services to it. onCreate registers this instance with native code and builds a GoogleApiClient
 * for Plus and Games. It also creates the ActivityHelper list: store, system, achievements and
 * notifications. Lifecycle, connection and activity-result callbacks are forwarded to each helper
 * in that order. Sign-in and sign-out go through the client and report back to native code with
 * didSigninToGoogle and didSignoutFromGoogle, mostly posted to the GL thread. The activity can
 * also lay a web view over the game and send Back to it while it is open.
 */
package com.evvetor.monsterkingdom2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class MainActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final float MIN_FONT_SIZE = 8.0f;
    public static final float FONT_STEP = 1.0f;
    /**
     * Set in onCreate to the current instance.
     */
    public static MainActivity gMainActiviy;
    protected static int REQUEST_ACHIEVEMENTS = 9000;
    /**
     * Request code for the sign-in resolution flow; onActivityResult matches on it.
     */
    protected static int RC_SIGN_IN = 9001;
    /**
     * Display size in pixels, filled at the end of onCreate from the default display.
     */
    public static float SCREEN_HEIGHT;
    public static float SCREEN_WIDTH;

    static {
        // Runs when the class is initialized, before any native method such as setCurrentActivity
        // can be called.
        System.loadLibrary("mk2");
    }
    protected GoogleApiClient googleApiClient;
    /**
     * True while a sign-in resolution is in progress, so repeated onConnectionFailed callbacks
     * don't start another one. It is cleared when no resolution could start or when the RC_SIGN_IN
     * result arrives.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * False while a connect started by performGoogleSignin is pending, and true again once it is
     * resolved. onUserLeaveHint only logs it.
     */
    private boolean shouldAutoFinish = true;
    public ZAchievements zAchievements;
    public ZNotification zNotification;
    public ZSystem zSystem;
    /**
     * Registration order is the order of every forwarded callback.
     */
    private ArrayList<ActivityHelper> helpers;
    private ZWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZHelper.loadExpansionConfig(this);

        // Native call. It works because the static initializer has already loaded mk2.
        setCurrentActivity();

        gMainActiviy = this;
        // Window features are requested before super.onCreate builds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(Plus.API).
                addScope(Plus.SCOPE_PLUS_LOGIN).
                addApi(Games.API).
                addScope(Games.SCOPE_GAMES).
                build();
        zSystem = new ZSystem(this);
        zAchievements = new ZAchievements(this);
        zNotification = new ZNotification(this);
        // Clears pending notifications at launch. onResume also cancels all of them each time the
        // activity comes back.
        zNotification.clearNotifications();

        helpers = new ArrayList<>();
        helpers.add(new ZStore(this));
        helpers.add(zSystem);
        helpers.add(zAchievements);
        helpers.add(zNotification);
        // Runs only after every helper has been constructed and added.
        for (ActivityHelper helper : helpers) {
            helper.onCreate();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("cocos2d-x", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("cocos2d-x", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification of this app, including the one NotificationPublisher posts.
        mNotificationManager.cancelAll();


        for (ActivityHelper helper : helpers) {
            helper.onResume();
        }

        Log.d("cocos2d-x", "onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();

        Log.d("cocos2d-x", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("cocos2d-x", "onStop");

        // Disconnects on every stop, so performGoogleSignin has to connect again afterwards.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("cocos2d-x",
                String.format("user leave hint, should auto finish: %b", shouldAutoFinish));
        if (shouldAutoFinish) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (ActivityHelper helper : helpers) {
            helper.onDestroy();
        }
        Log.d("cocos2d-x", "onDestroy");
        // Ends the whole process after the helpers' onDestroy, so no static state, such as
        // gMainActiviy or the native engine, carries into the next launch.
        System.exit(0);
    }

    public String getAssetCachePath() {
        return getFilesDir().getAbsolutePath();

    }

    public float calculateStringSize(final String content, final String fontName, final int fontSize, final int width,
                                     final int height, final boolean singleLine) {
        return Cocos2dxBitmap.calculateStringSize(content, fontName, fontSize, width, height, singleLine);
    }

    protected void setShouldAutoFinish(boolean value) {
        shouldAutoFinish = value;
    }

    /**
     * When already connected, it reports sign-in at once on the calling thread. Otherwise it
     * starts a connect, and onConnected or onConnectionFailed continues the flow.
     */
    public void performGoogleSignin() {
        if (googleApiClient.isConnected()) {
            shouldAutoFinish = true;
            didSigninToGoogle();
        } else {
            shouldAutoFinish = false;
            googleApiClient.connect();
        }
    }

    public void performGoogleSignout() {
        if (googleApiClient.isConnected()) {
            // Clears the default account and revokes access. The result callback moves to the GL
            // thread before it disconnects and notifies native code.
            Plus.AccountApi.clearDefaultAccount(googleApiClient);

            Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    googleApiClient.disconnect();
                                    didSignoutFromGoogle();
                                }
                            });
                        }
                    });
        } else {
            didSignoutFromGoogle();
        }
    }


    public String getGoogleId() {
        // Returns the account name, or the empty string when there is no client or it is not
        // connected.
        if (googleApiClient != null && googleApiClient.isConnected())
            return Plus.AccountApi.getAccountName(googleApiClient);
        else
            return "";
    }

    public native void setCurrentActivity();

    public native void didSigninToGoogle();

    public native void didSignoutFromGoogle();

    /**
     * Replaces any open web view with a new one laid over the game. It runs on the UI thread
     * because it changes views.
     */
    public void showWebView(final String link, final boolean enableScroll, final String backText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    webView.dismiss();
                webView = new ZWebView(getContext(), link, enableScroll, backText);
                openWebView();
            }
        });

    }

    /**
     * When called from showWebView, which is already on the UI thread, the nested runOnUiThread
     * runs straight away.
     */
    public void openWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    MainActivity.this.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While a web view is set, Back goes to it and never reaches the default handling.
        // releaseWebView clears the reference.
        if (webView != null) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void releaseWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null)
                    webView.dismiss();
                webView = null;
            }
        });

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolution is already in progress; this failure is ignored.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        mResolvingConnectionFailure = true;

        // Attempt to resolve the connection failure using BaseGameUtils.
        if (!BaseGameUtils.resolveConnectionFailure(this,
                googleApiClient, connectionResult,
                RC_SIGN_IN, getResources().getString(R.string.signin_other_error))) {
            // A false return means no resolution is under way, so the flag is cleared to let a
            // later failure try again.
            mResolvingConnectionFailure = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // let the helpers react to the connection, then notify the game
        for (ActivityHelper helper : helpers) {
            helper.onConnected(bundle);
        }
        // Posted to the GL thread so the native callback runs on the engine's render thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.didSigninToGoogle();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, whatever the cause.
        googleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Ends a sign-in resolution. RESULT_OK reconnects. A cancel removes the stored autoLogin
        // item and reports sign-out. Any other result reports sign-out and shows an error dialog.
        if (requestCode == RC_SIGN_IN) {
            shouldAutoFinish = true;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                googleApiClient.connect();
            } else if (resultCode == RESULT_CANCELED) {
                Cocos2dxLocalStorage.removeItem("autoLogin");
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        didSignoutFromGoogle();
                    }
                });
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        didSignoutFromGoogle();
                    }
                });
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_failure);

            }
        }
        // Every result, including RC_SIGN_IN, is also passed to all helpers.
        for (ActivityHelper helper : helpers) {
            helper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void exit() {
        // Finishing leads to onDestroy, which ends the process.
        finish();
    }
}
