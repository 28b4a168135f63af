/*
 * Drives the firmware update end to end from a fresh app start. start() writes an image file into
 * the UWatchServer's firmware folder, saves that server's url as the app's server_url, starts the
 * app through Host and pairs the watch. update() then waits for the offer dialog, accepts it and
 * builds the OTAActivity from the intent MainActivity started. await() is how the tests let time
 * pass: it idles the main looper in 10 ms steps, so work posted from other threads reaches the UI.
 * Every test here calls start(), directly or through update(), because stop() closes the server
 * that start() creates.
 */
package com.garravex.smartble.uwatch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.garravex.smartble.server.UWatchServer;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.watch.Watch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update from the app's start: version check, download and SUOTA transfer to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * A new folder for each test, so firmware files from one test never reach the next test's
     * server.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The name given here is the one the disconnect toast in the first test is expected to show.
     */
    private final Watch watch = new Watch("UWatch-A", "C0:00:00:00:00:01");
    private UWatchServer server;
    private MainActivity main;

    /** The server offers the image file; the app starts and pairs the watch (firmware 1.0.3), which reports its version. */
    private void start(String file, byte[] image) throws Exception {
        server = new UWatchServer(dir.getRoot());
        // The file name carries the version on offer, so "1.0.10.img" is what the dialog later
        // names as 1.0.10.
        Files.write(new File(server.firmware, file).toPath(), image);
        // Saved before Host.start() so that the app's version check, made during start-up, goes to
        // this server.
        SPUtil.getInstance(app).saveStringValue("server_url", server.url());
        main = Host.start();
        watch.pair(main);
    }

    @After
    public void stop() {
        // Runs after each test and depends on start() having set server.
        server.stop();
    }

    /** Idles the main looper until done holds or ms pass. */
    private static boolean await(long ms, BooleanSupplier done) {
        // The deadline is fixed once, and the loop parks 10 ms after each round, so ms = 10000
        // allows roughly 1000 checks.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; LockSupport.parkNanos(10000000)) {
            ShadowLooper.idleMainLooper();
            // The condition is checked only after an idle, so callbacks posted just before are
            // already applied.
            if (done.getAsBoolean()) return true;
        }
        // Callers either assert the result or ignore it and use the call as a fixed wait, as with
        // await(2000, () -> false).
        return false;
    }

    /** Pairs with the server offering image as 1.0.10, takes the offer and opens the update screen the app starts. */
    private OTAActivity update(byte[] image) throws Exception {
        start("1.0.10.img", image);
        assertTrue(await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The offer for 1.0.10 over the watch's 1.0.3 is expected even though "1.0.10" sorts
        // before "1.0.3" as plain text.
        assertEquals(main.getString(R.string.firm_new, "1.0.10"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps the first
        // non-null one.
        assertTrue(await(10000, () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(OTAActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the intent MainActivity
        // sent.
        return Robolectric.buildActivity(OTAActivity.class, started[0]).setup().get();
    }

    @Test
    public void aNewerImageIsDownloadedAndWrittenToTheWatch() throws Exception {
        byte[] image = new byte[1000];
        // Seed 7 gives the same 1000 bytes on every run, so any byte lost or reordered in transfer
        // shows up.
        new Random(7).nextBytes(image);
        OTAActivity ota = update(image);
        assertTrue(await(10000, () -> watch.image != null));
        assertArrayEquals(image, watch.image);
        // One more idle delivers the final progress update to the bar and the text.
        ShadowLooper.idleMainLooper();
        assertEquals(100, ota.progressBar.getProgress());
        assertEquals("100%", ota.progressText.getText().toString());
        assertEquals("UWatch-A disconnected.", ShadowToast.getTextOfLatestToast()); // the watch rebooted
        // A complete write leaves the screen open, unlike the early drop in the next test.
        assertFalse(ota.isFinishing());
    }

    @Test
    public void aDropBeforeTheEndClosesTheScreen() throws Exception {
        app.registerReceiver(new BroadcastReceiver() { // the watch leaves range once the first block is written
            @Override
            public void onReceive(Context context, Intent intent) {
                watch.drop();
            }
        }, new IntentFilter("ProgressUpdate"));
        // With 1000 bytes, the 20% asserted below is the progress reached when the first block's
        // broadcast dropped the watch.
        OTAActivity ota = update(new byte[1000]);
        assertTrue(await(10000, ota::isFinishing));
        assertEquals("20%", ota.progressText.getText().toString());
        // The watch never received a complete image.
        assertNull(watch.image);
    }

    @Test
    public void aScreenPausedAndResumedOffersTheUpdateOnce() throws Exception {
        // The 100-byte image is never downloaded in this test.
        start("1.0.10.img", new byte[100]);
        assertTrue(await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both shadows' records are cleared so that only dialogs shown from here on are counted
        // below.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        Host.controller().pause().resume(); // a dialog-styled screen came and went over home
        watch.drop();
        watch.comeBack(); // connected again: the watch reports its version once more
        assertTrue(await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // A fixed 2 s more, so that a second offer would have had time to appear.
        await(2000, () -> false);
        // Exactly one AlertDialog since the reset means the pause, resume and reconnect together
        // offered the update only once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void anEqualVersionOffersNothing() throws Exception {
        start("1.0.3.img", new byte[100]);
        // The version toast proves the watch's report arrived, so the absence checks below are not
        // passing merely because nothing has happened yet.
        assertTrue(await(10000, () -> (main.getString(R.string.version_firm) + ":1.0.3").equals(ShadowToast.getTextOfLatestToast())));
        // A fixed wait of up to 3 s for an offer that must not come.
        await(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
