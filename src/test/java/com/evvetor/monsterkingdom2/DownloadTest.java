/*
 * Robolectric tests for IntroActivity when no expansion file is present. launchWithoutFile creates
 * the activity and catches the intent it sends to ZDownloaderService. It then builds and binds
 * that service by hand and only afterwards completes the activity's lifecycle, so the downloader
 * client can connect. The tests then call the client callbacks directly: a refused licence and a
 * cellular pause each show a dialog, progress appears as a percentage line, and completion leads
 * into the extraction that LaunchTest checks. One test covers the retry alarm restarting the
 * service.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStartedDownloadService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Fails unless the next started service is the downloader, so callers can rely on the
        // intent targeting it.
        assertEquals(new ComponentName(app, ZDownloaderService.class), started.getComponent());
        return started;
    }

    /** Launches IntroActivity without the expansion file, doing the host's part for the service. */
    private IntroActivity launchWithoutFile() {
        LaunchTest.obbFile(app);
        // Only create runs here; it starts the downloader, and the binding below must be
        // registered before the remaining lifecycle steps run.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create();
        Intent started = nextStartedDownloadService();
        ZDownloaderService service =
                Robolectric.buildService(ZDownloaderService.class, started).create().startCommand(0, 1).get();
        // Robolectric does not bind services by itself; this maps the started intent to the real
        // service's binder, so the activity's bind reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started, started.getComponent(),
                service.onBind(started));
        controller.start().resume().visible();
        // Runs posted callbacks, including the service's first state report to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launchWithoutFileReportsTheRefusedLicenceAndOkCloses() {
        IntroActivity activity = launchWithoutFile();
        // The failure dialog shows the numeric state, here STATE_FAILED_UNLICENSED.
        assertEquals("Download assets failed. Error code: " + IDownloaderClient.STATE_FAILED_UNLICENSED,
                dialogMessage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryAlarmStartsTheServiceAgain() {
        // An explicit broadcast to ZAlarmReceiver should start ZDownloaderService;
        // nextStartedDownloadService asserts that it did.
        app.sendBroadcast(new Intent(app, ZAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        nextStartedDownloadService();
    }

    @Test
    public void progressThenCompletionExtractsAndOpensTheGame() throws Exception {
        IntroActivity activity = launchWithoutFile();
        TextView status = (TextView) activity.findViewById(R.id.download_status);
        // Total 4 << 20 bytes, 1 << 20 done and 65,000 ms left: one quarter gives 25%, 1.00MB /
        // 4.00MB and 1:05 remaining.
        activity.onDownloadProgress(new DownloadProgressInfo(4 << 20, 1 << 20, 65_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading Assets: 25% (1.00MB / 4.00MB) - 1:05 remaining", status.getText().toString());

        // The zip is placed before completion is reported, because completion starts extraction of
        // that file.
        LaunchTest.deliverZip(app);
        // Recording starts before the completion call so that the extraction percentages are
        // captured.
        List<String> texts = LaunchTest.statusTexts(activity);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals("Download Complete", status.getText().toString());
        LaunchTest.assertExtractedAndGameOpened(app, activity, texts);
    }

    @Test
    public void cellularPermissionPauseAsksForWifi() {
        launchWithoutFile().onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals("Please enable Wi-Fi to download additional game resources!", dialogMessage());
    }
}
