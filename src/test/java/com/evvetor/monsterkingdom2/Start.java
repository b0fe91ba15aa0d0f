/*
 * Runs the app's start on Robolectric and prints each step. launch mounts external storage and
 * builds the OBB path through ZHelper. It fills that path with a copy of the file named by the
 * expansion property, or with a one-entry zip made here. It then starts IntroActivity, prints each
 * new status text, and polls the main looper until the activity starts another one or shows a
 * dialog. Finally it prints the next activity and the files folder, sets up MainActivity from that
 * intent, and lists the messages the game received.
 */
package com.evvetor.monsterkingdom2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (see the README), not a test: Robolectric is the device. It puts the expansion
 * zip where Play delivers it (-Dexpansion=FILE, or a small one made here), launches IntroActivity
 * and prints what the screen shows and which activity follows, until MainActivity is up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        // The device's shared storage, where Play delivers expansion files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the app an external root, so getObbDir, which ZHelper uses, has a folder to
        // return.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the path is built, so the file name carries the configured version.
        ZHelper.loadExpansionConfig(app);
        File obb = new File(ZHelper.getMainExpPath(app));
        // Play would create the OBB folder; here it is made first so the zip can be written.
        obb.getParentFile().mkdirs();
        String given = System.getProperty("expansion", "");
        if (given.isEmpty()) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
                zip.putNextEntry(new ZipEntry("data/hello.txt"));
                // One small entry is enough for IntroActivity to extract and move on.
                zip.write("Hello from the expansion file\n".getBytes("UTF-8"));
            }
        } else {
            // REPLACE_EXISTING overwrites a file left by an earlier run.
            Files.copy(new File(given).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("Expansion file delivered: " + obb);

        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create();
        IntroActivity intro = controller.get();
        // A one-element array lets the anonymous watcher keep the last printed text.
        final String[] shown = {null};
        ((TextView) intro.findViewById(R.id.download_status)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Prints only changes, so repeated identical updates appear once.
                if (!s.toString().equals(shown[0])) {
                    shown[0] = s.toString();
                    System.out.println("IntroActivity shows: \"" + shown[0] + "\"");
                }
            }
        });
        controller.start().resume().visible();
        Intent next = null;
        // Waits up to 600000 ms, ten minutes, checking every 5 ms.
        for (long end = System.currentTimeMillis() + 600000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("IntroActivity shows a dialog: " + shadowOf(dialog).getMessage());
                // A showing dialog ends the run here, because no next activity will follow it.
                return;
            }
            next = shadowOf(intro).getNextStartedActivity();
            Thread.sleep(5);
        }
        System.out.println("Next activity: " + next.getComponent().getClassName()
                + "; IntroActivity finished: " + intro.isFinishing());
        System.out.println("Files folder: " + String.join(", ", app.getFilesDir().list()));
        // MainActivity is built from the intent IntroActivity sent, so it receives the same
        // component and extras.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("MainActivity is up. The game was told:");
        // The game's calls are the mk2 log messages, in the order they were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mk2")) {
            System.out.println("  " + item.msg);
        }
    }
}
