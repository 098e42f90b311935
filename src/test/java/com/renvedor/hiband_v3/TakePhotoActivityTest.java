package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.os.Environment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.start.Host;

/** The band's button is the shutter of the phone's camera. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

    private static int photos() {
        String[] names = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void theBandsButtonTakesAPhotoAndLeavingEndsCameraMode() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.photo_lin).performClick();
        TakePhotoActivity camera = (TakePhotoActivity) host.next(main);

        // The first time the screen asks for the camera; the user allows it and the screen resumes.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(camera).getLastRequestedPermission().requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(camera);
        in.callActivityOnResume(camera);

        assertEquals(0xAA, host.band.awaitWrite(0x5B, 0, 3000)[1] & 0xFF);
        host.idle();
        // The band's acknowledgement of camera mode takes no photo; its button does.
        assertEquals(0, photos());
        host.band.pressButton();
        host.idle();
        assertEquals(1, photos());
        host.band.pressButton();   // within the same second: a photo of its own
        host.idle();
        assertEquals(2, photos());

        camera.findViewById(R.id.titlebar_btnleft).performClick();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        assertEquals(0x55, host.band.awaitWrite(0x5B, 1, 3000)[1] & 0xFF);
    }
}
