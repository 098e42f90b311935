package com.renvedor.hiband_v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    private Intent click(int rowId) {
        DeviceManageActivity a = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        a.findViewById(rowId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void unitRowsOpenTheirScreensWithTheBandsStoredValues() {
        DBSmartbandData db = new DBSmartbandData(ctx);
        int id = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        db.updateDevice("unit_inch", "1", id);
        db.updateDevice("unit_time", "1", id);
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", id);

        Intent unit = click(R.id.unit_lin);
        assertEquals(UnitActivity.class.getName(), unit.getComponent().getClassName());
        assertEquals(1, unit.getIntExtra("unit_inch", -1));

        Intent time = click(R.id.time_lin);
        assertEquals(UnitTimeActivity.class.getName(), time.getComponent().getClassName());
        assertEquals(1, time.getIntExtra("unit_time", -1));
    }

    @Test
    public void withoutADeviceRowTheUnitComesFromThePreference() {
        MySharedPf.getInstance(ctx).setInt("unit_inch", 1);

        assertEquals(1, click(R.id.unit_lin).getIntExtra("unit_inch", -1));
        assertEquals(0, click(R.id.time_lin).getIntExtra("unit_time", -1));
    }

    @Test
    public void otherRowsOpenBindFindAndUpdate() {
        assertEquals(DeviceBandInfoActivity.class.getName(), click(R.id.band_lin).getComponent().getClassName());
        assertEquals(SmartLossActivity.class.getName(), click(R.id.find_lin).getComponent().getClassName());
        assertEquals(UpdateActivity.class.getName(), click(R.id.update_lin).getComponent().getClassName());
    }
}
