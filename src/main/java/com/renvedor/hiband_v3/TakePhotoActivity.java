/*
 * Turns the phone into a remote camera for the band. onCreate registers a receiver for the
 * band-data broadcasts, stores "AA" under "take_photo_status", and from a worker thread sends the
 * camera-mode frame if the band is ready. The camera is opened in onResume and released in
 * onPause. The preview starts through startPreview, which onResume and surfaceCreated both call,
 * and only once both a camera and a surface exist. A matching frame from the band calls takePhoto,
 * which saves the JPEG and restarts the preview.
 */
package com.renvedor.hiband_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.ble.youhong.Config;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.ble.youhong.ProSetTakePhoto;
import com.renvedor.hiband_v3.utils.SharedUtil;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Remote camera: puts the band in camera mode and shows the camera preview; each press of the
 * band's button takes a photo, saved as a JPEG under DCIM. Leaving camera mode is done by
 * MainActivity.onRestart, which sees "take_photo_status" set to "AA".
 */
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * This is the surface of the preview view, which the camera draws into.
     */
    private SurfaceHolder holder;
    /**
     * Non-null only between onResume and onPause, and only when opening the camera succeeded.
     */
    private Camera camera;
    /**
     * Set by the surface callbacks, because the preview may only start on a surface that exists.
     */
    private boolean surfaceReady;
    private BLEReceiver bleReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        titlebar_title.setText(R.string.menu_take_photo);
        titlebar_btnleft.setOnClickListener(this);

        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        // The surface callbacks report when the surface exists, which the preview needs before it
        // can start.
        holder.addCallback(this);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer resumes this screen, which then opens the camera.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
        }

        bleReceiver = new BLEReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HIBAND_V3_ACTION_DATA_AVAILABLE");
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts sent by other
        // apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, filter);
        }

        // The flag is stored before the write and whether or not the band is connected.
        SharedUtil.setParam(this, "take_photo_status", "AA");
        // The frame is queued from a worker thread; BLEService.writeRXCharacteristic accepts calls
        // from any thread.
        new Thread() {
            @Override
            public void run() {
                /**** 打开拍照 ****/
                if (BLEService.getInstance() != null
                        && BLEService.getInstance().getConnectionState() == 4) {
                    BLEService.getInstance().writeRXCharacteristic(new ProSetTakePhoto(0).create());
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null if there is none.
            // In that case camera stays null, and startPreview and takePhoto do nothing.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is in use or not allowed.
            e.printStackTrace();
        }
        // If the surface already exists the preview starts here; otherwise surfaceCreated starts
        // it later.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera lets other apps, and the next onResume, open it. Setting the field
        // to null also stops takePhoto and the restart inside the picture callback.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Only the "Receiver not registered" case is swallowed; any other
            // IllegalArgumentException is thrown again.
            unregisterReceiver(bleReceiver);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered"))
                throw e;
        }
        super.onDestroy();
    }

    private void startPreview() {
        // Whichever of onResume and surfaceCreated comes second is the call that actually starts
        // the preview.
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void takePhoto() {
        if (camera == null) {
            return;
        }
        // Only the third callback, the JPEG one, is given, so data holds the compressed image
        // bytes.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // mkdirs does nothing when DCIM already exists.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                dir.mkdirs();
                // The name carries the current time to the second.
                String name = "IMG_" + TimeUtil.format(Calendar.getInstance(), "yyyyMMdd_HHmmss");
                File file = new File(dir, name + ".jpg");
                // A second photo within the same second gets a number instead of replacing the first.
                for (int i = 1; file.exists(); i++) {
                    // For example, a third photo in the same second finds the bare name and _1
                    // taken, and is saved as _2.
                    file = new File(dir, name + "_" + i + ".jpg");
                }
                try {
                    FileOutputStream fop = new FileOutputStream(file);
                    fop.write(data);
                    fop.close();
                    // The toast appears only after the whole image has been written; a failed
                    // write is just logged.
                    ToastUtils.showMessage(R.string.take_photo_saved);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Taking a picture stops the preview.
                if (camera != null) {
                    // The field is checked first because onPause may have released the camera
                    // while the picture was being taken.
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera is already open, the preview starts now.
        surfaceReady = true;
        startPreview();
    }

    /**
     * Size changes are ignored, and the preview keeps running as it is.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is stopped in onPause.
        surfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
        }
    }

    /**
     * In camera mode the band sends a 0x5B frame with flag 1 when its button is pressed.
     */
    class BLEReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BLEService sends the parsed reply in this extra along with every data broadcast.
            DataAdapter dataAdapter = (DataAdapter) intent.getSerializableExtra("dataAdapter");
            // Replies to every other command, and failed replies, are ignored.
            if (dataAdapter.what == Config.COMMAND.SET_TAKE_PHOTO && dataAdapter.isSuccess
                    && dataAdapter.DATA_PHOTO_FLAG == 1) {
                takePhoto();
            }
        }
    }
}
