package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renvedor.hiband_v3.ble.youhong.Config;
import com.renvedor.hiband_v3.ble.youhong.DataAdapter;
import com.renvedor.hiband_v3.utils.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

    private static void reply(Context ctx, int flag) {
        DataAdapter adapter = new DataAdapter(Config.COMMAND.SET_TAKE_PHOTO);
        adapter.isSuccess = true;
        adapter.DATA_PHOTO_FLAG = flag;
        ctx.sendBroadcast(new Intent("HIBAND_V3_ACTION_DATA_AVAILABLE").putExtra("dataAdapter", adapter));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int photos() {
        String[] names = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void entersCameraModeAndSavesAPhotoOnlyOnTheShutterPress() {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TakePhotoActivity.class).setup();
        assertEquals("AA", SharedUtil.getParam(ctx, "take_photo_status", "55"));

        // The band's acknowledgement of camera mode takes no photo.
        reply(ctx, 0);
        assertEquals(0, photos());

        reply(ctx, 1);
        assertEquals(1, photos());
    }
}
