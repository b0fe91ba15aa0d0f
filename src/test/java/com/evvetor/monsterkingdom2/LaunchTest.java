package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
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

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts the expansion file where Play delivers it: a zip with a text entry and an 8 MB one, so
     * that extraction runs long enough for IntroActivity to report progress.
     */
    static File deliverZip(Application app) throws Exception {
        File obb = obbFile(app);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/hello.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pad.bin"));
            zip.write(new byte[8 << 20]);
        }
        return obb;
    }

    /** The expansion file's place, emptied, on external storage that the host mounts as a device would. */
    static File obbFile(Application app) {
        if (app.getObbDir() == null) {
            ShadowEnvironment.addExternalDir("sdcard");
        }
        ZHelper.loadExpansionConfig(app);
        File obb = new File(ZHelper.getMainExpPath(app));
        obb.getParentFile().mkdirs();
        obb.delete(); // the external storage folder outlives a test
        return obb;
    }

    /** Records every text the status view is given. */
    static List<String> statusTexts(IntroActivity activity) {
        final List<String> texts = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.download_status)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Waits up to 10 s for zip4j's thread and IntroActivity's poll thread, running posted work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** After extraction: the entries are in the files folder, the marker is left and the game opens. */
    static void assertExtractedAndGameOpened(Application app, final IntroActivity activity, List<String> texts)
            throws Exception {
        final File marker = new File(app.getFilesDir(), ZHelper.getMainExpName(app));
        await(() -> marker.exists() && activity.isFinishing());
        assertEquals("hello", new String(Files.readAllBytes(new File(app.getFilesDir(), "data/hello.txt").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(texts.stream().anyMatch(t -> t.matches("Extracting Assets \\d+%")));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchExtractsTheExpansionAndOpensTheGame() throws Exception {
        deliverZip(app);
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).create();
        // The status view is not attached yet, so no posted status has run before this records.
        List<String> texts = statusTexts(controller.get());
        controller.start().resume().visible();
        assertExtractedAndGameOpened(app, controller.get(), texts);
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    @Test
    public void damagedExpansionShowsTheProblemDialogAndLeavesNoMarker() throws Exception {
        File obb = deliverZip(app);
        byte[] zip = Files.readAllBytes(obb.toPath());
        // The 8 MB entry's data starts after its name in its local header: 0xff is no valid deflate block.
        zip[new String(zip, StandardCharsets.ISO_8859_1).indexOf("pad.bin") + "pad.bin".length()] = (byte) 0xff;
        Files.write(obb.toPath(), zip);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Problem extracting assets"));
        assertFalse(new File(app.getFilesDir(), ZHelper.getMainExpName(app)).exists());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void laterLaunchWithTheMarkerSkipsExtraction() throws Exception {
        // The file is no zip, so any extraction attempt would fail with a dialog.
        Files.write(obbFile(app).toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        ZHelper.touch(new File(app.getFilesDir(), ZHelper.getMainExpName(app)), 0);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void fileThatIsNoZipShowsTheProblemDialogWhoseOkCloses() throws Exception {
        Files.write(obbFile(app).toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Problem extracting assets"));
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
