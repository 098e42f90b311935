package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistorySportActivityTest {

    private DBSmartbandData db;
    private int deviceId;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setuId(1);
        new SqlHelper(ctx).saveUser(user);
        db = new DBSmartbandData(ctx);
        deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
    }

    private void store(Calendar date, int steps, int distance, int calorie) {
        DayData d = new DayData();
        d.setDate(date);
        d.setDeviceid(deviceId);
        d.setStepsTotle(steps);
        d.setDistanceTotle(distance);
        d.setCalorieTotle(calorie);
        db.addDayData(d);
    }

    private static String text(HistorySportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dayShowsTodayAndMonthSumsOnlyItsOwnDays() {
        Calendar today = Calendar.getInstance();
        store(today, 5000, 3200, 150);
        int monthSteps = 5000;
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            Calendar first = (Calendar) today.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            store(first, 1200, 800, 40);
            monthSteps += 1200;
        }
        // The last day of the previous month belongs to another month.
        Calendar before = (Calendar) today.clone();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.DATE, -1);
        store(before, 9999, 9999, 999);

        HistorySportActivity a = Robolectric.buildActivity(HistorySportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5000", text(a, R.id.txt_steps));
        assertEquals("3.2", text(a, R.id.txt_km));
        assertEquals("150", text(a, R.id.txt_cal));

        a.findViewById(R.id.txt_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("" + monthSteps, text(a, R.id.txt_steps));
    }
}
