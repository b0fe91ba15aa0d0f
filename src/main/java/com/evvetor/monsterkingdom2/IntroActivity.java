/*
 * Launch screen that makes sure the expansion archive is present and extracted before MainActivity
 * starts. onCreate loads the expansion config. If the files are already delivered, it goes
 * straight to unzipObb; otherwise it asks the downloader library to fetch them, and state and
 * progress arrive through the IDownloaderClient callbacks. unzipObb extracts the archive into the
 * files directory on a zip4j thread while a second thread polls progress into the status view.
 * Success launches MainActivity and calls ZHelper.touch on a marker file, while failures show a
 * dialog whose OK button closes this activity.
 */
package com.evvetor.monsterkingdom2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class IntroActivity extends Activity implements IDownloaderClient {
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private String TAG = "cocos2d-x";
    /**
     * Non-null only when startAssetDownload found that a download is needed. onResume and onStop
     * connect and disconnect it only in that case.
     */
    private IStub mDownloaderClientStub;
    private TextView statusView;


    /**
     * Stops unzipObb from running twice, for example when STATE_COMPLETED is delivered more than
     * once. Nothing resets it, so each activity instance extracts at most once.
     */
    private boolean isUnzipping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);
        statusView = findViewById(R.id.download_status);

        // Loaded first, so the ZHelper queries here and in unzipObb run after it.
        ZHelper.loadExpansionConfig(this);
        if (ZHelper.expansionFilesDelivered(this)) {
            unzipObb();
        } else {
            startAssetDownload();
        }
    }

    @Override
    protected void onResume() {
        // Register your activity as a client to the
        // DownloadService. Keep as much of this in
        // onResume() as possible.
        if (null != mDownloaderClientStub) {
            // Once the service binds, onServiceConnected is called and hands the service this
            // stub's messenger.
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override protected void onStop() {
        // Unregister your activity as a client to the
        // DownloadService.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service's messenger in a proxy, then registers this client's messenger so
        // state and progress callbacks reach this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Use the IDownloaderService marshaller to talk to the DownloaderService,
     * which queues up and downloads files under the hood
     */
    private IDownloaderService mRemoteService;


    /**
     * Starts the downloader service with a notification intent that reopens this activity;
     * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent. If a download
     * is needed, it creates the client stub and waits for callbacks; otherwise it extracts at
     * once. A NameNotFoundException only prints a stack trace and leaves the screen as it is.
     */
    private void startAssetDownload() {

        try {
            // Build an Intent to start this activity from the Notification
            Intent notifierIntent = new Intent(this, getClass());
            // CLEAR_TOP removes any activities above an existing instance of this activity in its
            // task when the notification is tapped.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ZDownloaderService.class);

            // If download has started, initialize this activity to show
            // download progress
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                // Create a stub so this activity receives progress updates
                // from the downloader service.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        ZDownloaderService.class);
                // The stub is connected in onResume, which runs after onCreate returns, so
                // creating it here is enough to receive updates.
                return;

            } else {
                // Log output to verify that no download is required
                Log.d(TAG, "DownloaderClientMarshaller reported no download required");
                unzipObb();

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDownloadStateChanged(int newState) {
        // The cellular-permission pauses and the four failure states end in an error dialog, and
        // completion starts extraction. Every other state only logs.
        switch(newState){

            case IDownloaderClient.STATE_IDLE:
                Log.d(TAG, "Idle");
                // DownloaderService is idle, and the download is not started.
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                Log.d(TAG, "Connecting");
                // Downloader currently connecting to http server, but not downloading any bytes.
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                Log.d(TAG, "Downloading");
                // Actively downloading files from the http server.
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                errorAndExit("Please enable Wi-Fi to download additional game resources!");
                // Mobile data only, but it is disabled.
                break;
            case IDownloaderClient.STATE_COMPLETED:
                Log.d(TAG, "Complete");
                TextView textView = findViewById(R.id.download_status);
                textView.setText("Download Complete");
                // If this state arrives again, the isUnzipping check in unzipObb stops a second
                // extraction.
                unzipObb();
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                Log.d(TAG, "Paused");
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                Log.d(TAG, "Other");
                // Download paused by controllable reason.
                break;

            // File does not exist, not reachable, need verification..
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            // Failed for numerous different reasons.
            case IDownloaderClient.STATE_FAILED:
            // Download canceled
            case IDownloaderClient.STATE_FAILED_CANCELED:
                // newState is the raw IDownloaderClient constant, shown as a number in the dialog.
                errorAndExit("Download assets failed. Error code: " + newState);
                break;
            default:
                Log.d(TAG, "Default");
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Overall bytes done and total bytes are formatted by the library Helpers, then passed
        // through setStatusString.
        String progressString = Helpers.getDownloadProgressString(progress.mOverallProgress , progress.mOverallTotal);
        String percentString = Helpers.getDownloadProgressPercent(progress.mOverallProgress , progress.mOverallTotal);
        String timeRemaining = Helpers.getTimeRemaining(progress.mTimeRemaining);
        String status = String.format("Downloading Assets: %1$s (%2$s) - %3$s remaining", percentString, progressString, timeRemaining);
        setStatusString(status);
    }

    /**
     * Posts the update to the view's message queue, so callers on background threads, such as the
     * extraction poller, don't change the view directly. Android only allows view changes on the
     * UI thread.
     */
    private void setStatusString(final String status) {
        statusView.post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(status);
            }
        });
    }

    /**
     * Extracts the main expansion archive into getFilesDir(), unless a marker file named after
     * that archive already exists there; in that case MainActivity starts at once.
     */
    private void unzipObb() {
        if (isUnzipping) {
            Log.d(TAG, "Already unzipping, bail");
            return;
        }

        isUnzipping = true;

        // Marker path is the files directory, plus "/", plus the main expansion name. If it
        // exists, an earlier extraction already reached the touch call below.
        final File checkFile = new File(getFilesDir().getAbsolutePath() + "/" + ZHelper.getMainExpName(this));
        Log.d(TAG, "CHECK file path: " + checkFile);
        if (checkFile.exists()) {
            startApp();
        } else {
            final String obbFilePath = ZHelper.getMainExpPath(this);
            Log.d(TAG, "Unzipping: " + obbFilePath + " to " + getFilesDir().getAbsolutePath());
            try {
                final ZipFile zipFile = new ZipFile(obbFilePath);
                // With setRunInThread, extractAll returns at once and the work runs on zip4j's own
                // thread, so the UI thread is not blocked. Progress is read through the monitor
                // below.
                zipFile.setRunInThread(true);
                zipFile.extractAll(getFilesDir().getAbsolutePath());
                // Polls until the monitor leaves BUSY. A run that ended in an error shows the
                // problem dialog and leaves checkFile as it was, so extraction is tried again on
                // the next launch. Otherwise the game starts and ZHelper.touch writes the marker.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                        // Each pass posts the current percent, for example "Extracting Assets
                        // 42%", until the state is no longer BUSY.
                        while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                            String status = String.format("Extracting Assets %d%%", progressMonitor.getPercentDone());
                            setStatusString(status);
                        }
                        // Clears the status text whether extraction succeeded or failed.
                        setStatusString("");
                        if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                            final String message = progressMonitor.getException().getMessage();
                            // The alert dialog has to be built on the UI thread, so the error is
                            // handed over with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorAndExit("Problem extracting assets. Error: " + message);
                                }
                            });
                            return;
                        }
                        // startApp only queues the launch on the UI thread, so this thread goes on
                        // to write the marker right after.
                        startApp();
                        ZHelper.touch(checkFile, System.currentTimeMillis());
                    }
                }).start();
            } catch (ZipException e) {
                e.printStackTrace();
                // Errors thrown by the ZipFile constructor or extractAll, before the background
                // run starts, end up here. isUnzipping stays true.
                errorAndExit("Problem extracting assets. Error: " + e.getMessage());
            }

        }
    }

    /**
     * Queues the switch to MainActivity on the UI thread, so it can be called from the polling
     * thread. finish removes this screen from the back stack.
     */
    protected void startApp() {
        final Intent intent = new Intent(this, MainActivity.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shows a modal alert whose OK button finishes this activity. The dialog needs the UI thread,
     * which is why the extraction thread wraps its call in runOnUiThread.
     */
    protected void errorAndExit(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntroActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
