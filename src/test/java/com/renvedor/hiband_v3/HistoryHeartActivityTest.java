package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryHeartActivityTest {

    private Context ctx;
    private DBSmartbandData db;
    private int deviceId;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBSmartbandData(ctx);
        deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
    }

    /** Zone seconds in heart_type order: meditation, warm-up, fat burning, cardio, extreme. */
    private void store(Calendar date, int... zones) {
        Smartband_love love = new Smartband_love();
        love.setUid("1");
        love.setDeviceid(deviceId);
        love.setDate(date);
        love.setJixs(zones[0]);
        love.setRss(zones[1]);
        love.setZfs(zones[2]);
        love.setXfs(zones[3]);
        love.setJxs(zones[4]);
        love.setItemsJsonArray("[{\"seconds\":3600,\"love\":72},{\"seconds\":3900,\"love\":80}]");
        db.addDayLove(love);
    }

    private String row(HistoryHeartActivity a, int rowId, int textId) {
        return ((TextView) a.findViewById(rowId).findViewById(textId)).getText().toString();
    }

    @Test
    public void dayListsTodaysZonesAndMonthAddsUpItsDays() {
        Calendar today = Calendar.getInstance();
        store(today, 600, 1200, 1800, 0, 0);
        int monthWarmUp = 1200;
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            Calendar first = (Calendar) today.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            store(first, 0, 600, 0, 0, 0);
            monthWarmUp += 600;
        }
        Calendar before = (Calendar) today.clone();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.DATE, -1);
        store(before, 0, 9000, 0, 0, 0);

        HistoryHeartActivity a = Robolectric.buildActivity(HistoryHeartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeUtil.secndToString3(ctx, 1200), row(a, R.id.heart_level2, R.id.duration));
        assertEquals("33%", row(a, R.id.heart_level2, R.id.percentage));
        assertEquals("50%", row(a, R.id.heart_level3, R.id.percentage));
        assertEquals("0%", row(a, R.id.heart_level5, R.id.percentage));

        a.findViewById(R.id.txt_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeUtil.secndToString3(ctx, monthWarmUp), row(a, R.id.heart_level2, R.id.duration));
    }
}
