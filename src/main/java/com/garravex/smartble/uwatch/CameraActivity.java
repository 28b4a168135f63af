/*
 * onCreate registers for the CAMERA broadcast and sends buildPhoto("01") to the watch; onDestroy
 * unregisters and sends buildPhoto("00"). The camera needs both the preview surface and the CAMERA
 * permission, and these can arrive in either order, so surfaceCreated and the permission result
 * both call openCamera, which checks both. surfaceDestroyed releases the camera, and every shot is
 * written over the same file before the preview restarts.
 */
package com.garravex.smartble.uwatch;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.uwatch.utils.FileUtil;
import com.garravex.smartble.uwatch.utils.T;

import java.io.FileOutputStream;

/**
 * The phone's camera, shutter on the watch: while this screen is open the watch is in camera
 * mode, and each CAMERA broadcast from it takes a picture.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceHolder surface; // set while the preview surface exists
    private Camera camera;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shutter broadcasts that arrive before the camera opens, or after it is released, are
            // dropped rather than queued.
            if (camera != null) {
                camera.takePicture(null, null, pictureCallback);
            }
        }
    };

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The same path every time, so each shot overwrites the previous picture.
            String path = FileUtil.getCameraImgPath(CameraActivity.this);
            try {
                FileOutputStream out = new FileOutputStream(path);
                out.write(data);
                out.close();
                // The path is shown only if the write got this far; if it fails, the stack trace
                // is printed and no toast appears.
                T.show(CameraActivity.this, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // takePicture stops the preview, and the platform requires startPreview before another
            // takePicture, so without this line the next shutter press would fail.
            camera.startPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        if (!cameraGranted()) {
            // The request code is never checked on the result, because any answer only retries
            // openCamera, and openCamera checks the permission itself.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
        registerReceiver(receiver, new IntentFilter(Actions.ACTION_CAMERA));
        // Puts the watch into camera mode by queuing the command through BleService.
        BleService.AddCommand2Queue(DAProtocol.buildPhoto("01"));
    }

    private boolean cameraGranted() {
        return checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // Returns early until both conditions hold; whichever of surfaceCreated or the permission
        // result comes second opens the camera.
        if (surface == null || !cameraGranted()) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs on grant and on denial alike; after a denial, openCamera finds no permission and
        // returns.
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (camera != null) {
            camera.stopPreview();
            // Releasing frees the camera for other apps; nulling the field stops the receiver from
            // calling takePicture on a released object.
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Takes the watch out of camera mode with the same queued command as in onCreate, using
        // "00" instead of "01".
        BleService.AddCommand2Queue(DAProtocol.buildPhoto("00"));
    }
}
