/*
 * Exercises DBSmartbandData against Robolectric's SQLite database: devices, daily band records,
 * day totals, alarms and half-hour heart rows. setUp adds one device and stores its id under
 * "connectDeviceId" in MySharedPf. The date-only get reads through that stored id, as the last
 * step of the day-record test shows by switching it. rows() counts a table directly through
 * DBOpenHelper, so it can prove that a second write updated a row instead of inserting one.
 */
package com.renvedor.hiband_v3.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_love_half;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBSmartbandDataTest {

    private Context ctx;
    private DBSmartbandData db;
    private int deviceId;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBSmartbandData(ctx);
        // The returned id is what band() puts in each record's deviceid.
        deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
    }

    private static Calendar may(int day) {
        return new GregorianCalendar(2024, Calendar.MAY, day, 9, 30);
    }

    private int rows(String table) {
        // The count goes through a separate DBOpenHelper, independent of the DBSmartbandData under
        // test.
        Cursor c = new DBOpenHelper(ctx).getReadableDatabase().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        return c.getInt(0);
    }

    private SmartbandData band(int day, int steps) {
        SmartbandData d = new SmartbandData();
        d.setUid("1");
        d.setDeviceid(deviceId);
        d.setDate(may(day));
        // The sync_wait state is what lets getWaitServerData return this record further down.
        d.setSyncState(SmartbandData.sync_wait);
        d.setStepsTotle(steps);
        d.setSportsJsonArray("[]");
        d.setSleepJsonArray("[]");
        d.setSleepStartTime("2024-05-16 22:00:00");
        d.setSleepEndTime("2024-05-17 07:00:00");
        return d;
    }

    @Test
    public void deviceIsAddedOnceAndFoundByMac() {
        assertTrue(db.haveDevice("AA:BB:CC:DD:EE:01"));
        assertFalse(db.haveDevice("AA:BB:CC:DD:EE:02"));
        assertEquals(deviceId, db.findDevice("AA:BB:CC:DD:EE:01"));
        int second = db.addDevice("AA:BB:CC:DD:EE:02", "CUBOT V3");
        // A second MAC gets its own id, and findDevice tells the two devices apart.
        assertNotEquals(deviceId, second);
        assertEquals(second, db.findDevice("AA:BB:CC:DD:EE:02"));

        Device device = db.queryDeviceInfo(deviceId);
        assertNotNull(device);
        assertEquals(0, device.getUnit_inch());
        assertNull(db.queryDeviceInfo(99));
        // Only unit_inch is checked. The last argument names the device, so the second device's
        // row stays at 0.
        db.updateDeviceSS(1, 1, 1, deviceId);
        assertEquals(1, db.queryDeviceInfo(deviceId).getUnit_inch());
        assertEquals(0, db.queryDeviceInfo(second).getUnit_inch());
    }

    @Test
    public void dayRecordIsAddedThenUpdatedAndReadByDateAndId() throws Exception {
        assertTrue(db.addOrUpdate(band(17, 8000)));
        // the row id is the insert's millisecond followed by the uid
        Thread.sleep(5);
        // The two records differ only in date, so the 16th becomes a separate row.
        assertTrue(db.addOrUpdate(band(16, 5000)));
        SmartbandData today = db.get(may(17));
        assertEquals(8000, today.getStepsTotle());
        assertEquals(17, today.getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals("2024-05-17 07:00:00", today.getSleepEndTime());

        SmartbandData changed = band(17, 9000);
        changed.setSleepMinutes(420);
        // The same date as the first record, so the existing row is rewritten: the count stays at
        // 2 and the id is unchanged.
        assertTrue(db.addOrUpdate(changed));
        assertEquals(2, rows("t_SmartbandData"));
        SmartbandData again = db.get(may(17));
        assertEquals(9000, again.getStepsTotle());
        assertEquals(420, again.getSleepMinutes());
        assertEquals(today.getId(), again.getId());

        // by id, by page and the record waiting for upload keep both sleep times
        SmartbandData byId = db.get(today.getId());
        assertEquals("2024-05-16 22:00:00", byId.getSleepStartTime());
        assertEquals("2024-05-17 07:00:00", byId.getSleepEndTime());
        List<SmartbandData> page = db.getList("1", 1, 7);
        assertEquals(2, page.size());
        assertEquals("2024-05-17 07:00:00", page.get(0).getSleepEndTime());
        assertEquals("2024-05-17 07:00:00", db.getWaitServerData().getSleepEndTime());

        // another band's day is not this band's day
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId + 1);
        assertNull(db.get(may(17)));
    }

    @Test
    public void dayTotalsAreAddedThenUpdated() {
        DayData d = new DayData();
        d.setDate(may(17));
        d.setDeviceid(deviceId);
        d.setStepsTotle(8000);
        d.setDistanceTotle(5600);
        d.setCalorieTotle(320);
        d.setSportsTime(75);
        // The first call inserts. The second call, for the same date and device, updates, and
        // rows("t_dayData") stays at 1.
        assertTrue(db.addOrUpdateDayData(d));
        DayData read = db.getDayData(may(17), deviceId);
        assertEquals(8000, read.getStepsTotle());
        assertEquals(5600, read.getDistanceTotle());
        assertEquals(320, read.getCalorieTotle());
        assertEquals(75, read.getSportsTime());

        d.setStepsTotle(9500);
        assertTrue(db.addOrUpdateDayData(d));
        assertEquals(1, rows("t_dayData"));
        assertEquals(9500, db.getDayData(may(17), deviceId).getStepsTotle());
        // A lookup needs both the date and the device to match.
        assertNull(db.getDayData(may(16), deviceId));
        assertNull(db.getDayData(may(17), deviceId + 1));
    }

    @Test
    public void seededAlarmsAreUpdatedBySlot() {
        // Seeding adds three alarm rows for the connected device. Slot 0 reads "09:06" with type
        // 0.
        new SqlHelper(ctx).saveAlarm();
        List<ClockM> alarms = db.getAlarmList(deviceId);
        assertEquals(3, alarms.size());
        assertEquals("09:06", alarms.get(0).getZchour());
        assertEquals(0, alarms.get(0).getType());

        // getAlarm takes a slot number. Rewriting slot 1 leaves slot 0's "09:06" as it was.
        ClockM alarm = db.getAlarm(1);
        alarm.setHour("07");
        alarm.setMinute("30");
        alarm.setZchour("07:30");
        alarm.setType(1);
        alarm.setMonday(1);
        alarm.setName("Work");
        db.updateAlarm(alarm);
        ClockM read = db.getAlarm(1);
        assertEquals("07:30", read.getZchour());
        assertEquals("07", read.getHour());
        assertEquals(1, read.getType());
        assertEquals(1, read.getMonday());
        assertEquals("Work", read.getName());
        assertEquals("09:06", db.getAlarm(0).getZchour());

        // This two-argument form sets only the type of the given slot.
        db.updateAlarm(1, 0);
        assertEquals(0, db.getAlarm(1).getType());

        // an alarm read from the band replaces the slot's row instead of adding one
        ClockM fromBand = new ClockM();
        // The alarm flag picks slot 2, so addAlarm replaces that row and the list stays at three.
        fromBand.setAlarmflag(2);
        fromBand.setZchour("06:45");
        db.addAlarm(fromBand);
        assertEquals(3, db.getAlarmList(deviceId).size());
        assertEquals("06:45", db.getAlarm(2).getZchour());
    }

    @Test
    public void halfHourHeartIsAddedThenUpdated() {
        Smartband_love_half half = new Smartband_love_half();
        half.setUid("1");
        half.setDeviceid(deviceId);
        half.setDate(may(17));
        half.setItemsArray("60;70;0;");
        half.setLoveMax(70);
        half.setLoveAvg(65);
        assertTrue(db.addDayLoveHalf(half));
        Smartband_love_half read = db.getDayLoveHalf(may(17));
        assertEquals("60;70;0;", read.getItemsArray());
        assertEquals(70, read.getLoveMax());
        assertEquals(65, read.getLoveAvg());

        half.setItemsArray("60;90;0;");
        half.setLoveMax(90);
        // Saving the same date again replaces the row, keeping one row with the new items string.
        assertTrue(db.addDayLoveHalf(half));
        assertEquals(1, rows("t_daylove_half"));
        assertEquals("60;90;0;", db.getDayLoveHalf(may(17)).getItemsArray());
        // The range from May 1 to May 31 contains the one stored day, the 17th.
        assertEquals(1, db.getDayLoveHalfs(may(1), may(31)).size());
        assertNull(db.getDayLoveHalf(may(16)));
    }
}
