/*
 * Drives the camera remote through Robolectric. From settings, the camera item only shows a toast
 * while no watch is paired; after pairing and granting CAMERA it starts CameraActivity. The
 * surface callbacks are fired by hand to start the preview, a frame sent by the watch makes the
 * screen save a jpg whose path is toasted, and leaving the screen releases the camera and sends
 * another A8 frame.
 */
package com.garravex.smartble.uwatch;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garravex.smartble.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera remote, from the app's start with the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Test
    public void theWatchsKeyTakesAPictureWhileTheCameraScreenIsOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Watch watch = new Watch("UWatch-A", "C0:00:00:00:00:01");
        MainActivity main = Host.start();
        main.findViewById(R.id.imageSetting).performClick();
        main.findViewById(R.id.itemCameraSetting).performClick();
        // Without a paired watch the item shows the connect tip and starts no activity.
        assertEquals(main.getString(R.string.sync_tip_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        watch.pair(main);
        // Clears the frames recorded so far, so earlier traffic cannot satisfy the A8 checks
        // below.
        watch.received().clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.imageSetting).performClick();
        main.findViewById(R.id.itemCameraSetting).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.get().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Robolectric's fake holder never reports a surface by itself, so each registered callback
        // is told here; that is what starts the preview.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        ShadowCamera device = shadowOf((Camera) Host.field(camera.get(), "camera"));
        assertTrue(device.isPreviewing() && device.getPreviewDisplay() == holder);
        assertEquals("A8010101", watch.awaitFrame("A8"));

        watch.send("88010202");
        // Runs the queued main-thread work so the capture finishes and posts its toast, whose text
        // is the saved file's path.
        ShadowLooper.idleMainLooper();
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.endsWith(".jpg") && new File(path).isFile());

        watch.received().clear();
        camera.get().onBackPressed();
        assertTrue(camera.get().isFinishing());
        // Teardown follows the system order of pause and stop, then surface destruction, then
        // destroy; after that the camera must be released.
        camera.pause().stop();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        camera.destroy();
        assertTrue(device.isReleased());
        assertEquals("A8010000", watch.awaitFrame("A8"));
    }
}
