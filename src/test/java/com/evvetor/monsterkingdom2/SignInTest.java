/*
 * Tests Google sign-in and sign-out on MainActivity and offers helpers to other tests. open builds
 * the activity, first adding a Google account when asked. idle runs the main looper's posted work,
 * so connection callbacks fire, and calls counts one game message. With an account, sign-in
 * connects and tells the game. Without one, a chooser opens, and its cancel, other and OK results
 * are each handled. Sign-out tells the game at once when not connected, or else after
 * disconnecting.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static void addAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // An account of type com.google lets the client connect without a chooser, as
        // signInWithAccount shows.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
    }

    static MainActivity open(boolean account) {
        if (account) addAccount();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the game received the given call. */
    static int calls(String call) {
        return Collections.frequency(GameScreenTest.gameCalls(), call);
    }

    @Test
    public void signInWithAccount() {
        MainActivity main = open(true);
        main.performGoogleSignin();
        idle();
        // The connection completes only when the looper runs, so the game has been told exactly
        // once by this point.
        assertEquals(1, calls("didSigninToGoogle()"));
        assertEquals("player@example.com", main.getGoogleId());
        main.performGoogleSignin(); // already connected: the game is told at once
        assertEquals(2, calls("didSigninToGoogle()"));
    }

    @Test
    public void signInWithoutAccountOpensChooserAndHandlesItsResults() {
        MainActivity main = open(false);
        main.performGoogleSignin();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, chooser.requestCode);

        SharedPreferences store = main.getSharedPreferences("Cocos2dxLocalStorage", 0);
        store.edit().putString("autoLogin", "1").commit();
        // Cancelling removes the autoLogin entry from the game's local storage and reports
        // sign-out to the game.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertFalse(store.contains("autoLogin"));
        assertEquals(1, calls("didSignoutFromGoogle()"));

        // A result other than cancel or OK also reports sign-out and shows the sign-in failure
        // dialog.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(2, calls("didSignoutFromGoogle()"));
        assertEquals(main.getString(R.string.signin_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        addAccount();
        // With an account now present, RESULT_OK tries the connection again, and it completes on
        // idle.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, calls("didSigninToGoogle()"));
        assertEquals("player@example.com", main.getGoogleId());
    }

    @Test
    public void signOut() {
        MainActivity main = open(true);
        main.performGoogleSignout(); // not connected: the game is told at once
        assertEquals(1, calls("didSignoutFromGoogle()"));
        main.performGoogleSignin();
        idle();
        main.performGoogleSignout();
        idle();
        assertEquals(2, calls("didSignoutFromGoogle()"));
        assertFalse(main.googleApiClient.isConnected());
        // Once signed out, the Google id is the empty string.
        assertEquals("", main.getGoogleId());
    }
}
