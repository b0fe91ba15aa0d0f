/*
 * Robolectric tests of ZWebView, the web page that MainActivity.showWebView lays over its content.
 * They cover the scale parameter added to the URL, and the back button and system back stepping
 * through history before closing. They also cover the $close and $profile links caught by its
 * WebViewClient, alerts for messages and load errors, and a spinner for each page load. open
 * builds the activity and shows the view, then finds the parts by position: the top bar is child 0
 * (with the back button as its child 1) and the WebView is child 1.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private MainActivity main;
    private ZWebView view;
    private WebView page;
    private WebViewClient client;

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showWebView("http://game.test/news?lang=en", true, "Back");
        // Idling lets work posted by showWebView run, so the view is in place before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The web view is the last child added to the content frame.
        view = (ZWebView) content().getChildAt(content().getChildCount() - 1);
        page = (WebView) view.getChildAt(1);
        client = shadowOf(page).getWebViewClient();
    }

    private ViewGroup content() {
        return main.findViewById(android.R.id.content);
    }

    private boolean shown() {
        // Idles first so posted view changes apply; the view counts as shown while it still has a
        // parent.
        shadowOf(Looper.getMainLooper()).idle();
        return view.getParent() != null;
    }

    private void pressOk(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void opensOverTheGameAndBackStepsThroughHistoryThenReleases() {
        open();
        // the default 320x470 screen gives scale min(470/320, 320/480), with a point in any locale
        assertEquals("http://game.test/news?lang=en&scale=0.666667", shadowOf(page).getLastLoadedUrl());
        Button back = (Button) ((ViewGroup) view.getChildAt(0)).getChildAt(1);
        assertEquals("Back", back.getText().toString());
        shadowOf(page).setCanGoBack(true);
        back.performClick();
        // The back button and system back each call goBack while history exists, which gives two
        // invocations.
        main.onBackPressed();
        assertEquals(2, shadowOf(page).getGoBackInvocations());
        assertTrue(shown());
        shadowOf(page).setCanGoBack(false);
        // With no history left, back removes the view but keeps the activity; the next back
        // reaches the activity and finishes it.
        main.onBackPressed();
        assertFalse(shown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closeLinksReleaseTheView() {
        open();
        // A bare $close removes the view at once. With text after it, the decoded text (%20
        // becomes a space) is shown, and the view goes only on OK.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://game.test/$close"));
        assertFalse(shown());
        open();
        assertTrue(client.shouldOverrideUrlLoading(page, "http://game.test/$close/See%20you"));
        assertTrue(shown());
        assertEquals("See you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pressOk(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shown());
        // Ordinary and non-http links return false, which leaves their loading to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://game.test/news?page=2"));
        assertFalse(client.shouldOverrideUrlLoading(page, "mailto:help@game.test"));
    }

    @Test
    public void profileLinkRemovesTheViewAndTellsTheGame() {
        open();
        // The number after $profile is passed to the game, and the view is removed.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://game.test/$profile/4711"));
        assertFalse(shown());
        assertTrue(GameScreenTest.gameCalls().contains("showTrainerProfileFromWebView(4711)"));
    }

    @Test
    public void loadErrorsShowTheirDescriptionAndTheLastOkReleases() {
        open();
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "http://game.test/");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        client.onReceivedError(page, WebViewClient.ERROR_TIMEOUT, "Timed out", "http://game.test/");
        assertEquals("Host not found", shadowOf(first).getMessage().toString());
        assertEquals("Timed out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // OK on the newer error alert leaves the view up while the older alert is still open; the
        // view goes with the last OK.
        pressOk(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown());
        pressOk(first);
        assertFalse(shown());
    }

    @Test
    public void spinnerShowsWhileEachPageLoads() {
        open();
        // Each onPageStarted shows a ProgressDialog and onPageFinished hides it, so the second
        // start shows a spinner again.
        client.onPageStarted(page, "http://game.test/news", null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        client.onPageFinished(page, "http://game.test/news");
        assertFalse(spinner.isShowing());
        client.onPageStarted(page, "http://game.test/news?page=2", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
