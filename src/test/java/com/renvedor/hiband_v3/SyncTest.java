/*
 * Tests syncing step and sleep data from the stub band into the steps and sleep pages and into
 * storage. A day is 96 quarter hours: setSteps takes one step count per quarter, and setSleep
 * takes one entry per quarter, null where there is none. Each test first lets the binding sync
 * finish through awaitSync, which loops until BLEService's static orderCount reaches
 * totalProgress. The tests then read the frames written, whose first byte is the command and
 * second the days back, and the pages' views. Chart and ring fields are reached by reflection.
 * pullDown, awaitSync, daysAgo and text are package-visible static helpers.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.start.Host;

/**
 * The steps and sleep pages filled from the band. Until the app sends the user's data
 * the band counts 60 cm a step and 60 kg: a step is 0.6 m and 0.03 kcal.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void pullOnTheStepsPageShowsTheBandsDayAndNight() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        // The sync started by binding has to end first, so that the pull's frames can be counted
        // apart from it.
        awaitSync(host);

        Calendar today = daysAgo(0);
        int[] steps = new int[96];
        // Quarter q starts at q / 4 hours: 32 is 8:00, 33 is 8:15 and 50 is 12:30.
        steps[32] = 1000;   // 8:00
        steps[33] = 2500;   // 8:15
        steps[50] = 1000;   // 12:30
        host.band.setSteps(today, steps);
        // The night: light from 22:00, deep 0:00-1:30, light to 4:00, awake to 4:30, light to 7:00.
        int[][] evening = new int[96][];
        // Yesterday's quarters 88 to 95, 22:00 to midnight, get all-zero entries, which the chart
        // shows as light sleep.
        for (int q = 88; q < 96; q++) {
            evening[q] = new int[8];
        }
        int[][] morning = new int[96][];
        for (int q = 0; q < 28; q++) {
            // Quarters 0 to 5 have first value 1 and read as deep. Quarters 16 and 17, 4:00 to
            // 4:30, stay null and come out awake. Quarters 6 to 15 and 18 to 27 are zero, which is
            // light, up to 7:00.
            if (q < 6) {
                morning[q] = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
            } else if (q < 16 || q >= 18) {
                morning[q] = new int[8];
            }
        }
        host.band.setSleep(daysAgo(1), evening);
        host.band.setSleep(today, morning);

        // Frames written before the pull are skipped by this index, so frames holds only the
        // pull's.
        int sent = host.band.getWritten().size();
        pullDown(main, R.id.frame_sport);
        awaitSync(host);

        // The band's clock is set to today, then the days missing are asked: today's totals
        // (stored at binding) and every day's detail (none stored yet), then live steps.
        List<byte[]> frames = host.band.getWritten().subList(sent, host.band.getWritten().size());
        byte[] time = frames.get(0);
        // The time frame holds 1, then the year modulo 100, the month plus one and the day, all in
        // BCD. Calendar months count from zero, hence the plus one; day 25 would be 0x25.
        assertArrayEquals(new byte[]{1, bcd(today.get(Calendar.YEAR) % 100), bcd(today.get(Calendar.MONTH) + 1),
                bcd(today.get(Calendar.DAY_OF_MONTH))}, Arrays.copyOf(time, 4));
        // Only today's totals are asked again, since earlier days were stored at binding. Detail
        // runs from 9 days back to today, then 09 00 follows, twelve requests in all.
        assertEquals(Arrays.asList("07 00", "43 09", "43 08", "43 07", "43 06", "43 05", "43 04", "43 03",
                "43 02", "43 01", "43 00", "09 00"), requests(frames.subList(1, frames.size())));
        // The progress dialog followed the 12 requests and closed at the end.
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadDataDialog));
        assertFalse(main.loadDataDialog.isShowing());
        View circle = main.loadDataDialog.findViewById(R.id.circle_progress);
        assertEquals(12, (int) ReflectionHelpers.getField(circle, "maxProgress"));
        assertEquals(12, (int) ReflectionHelpers.getField(circle, "progress"));

        // 4500 steps: 2700 m, 135 kcal, 3 active quarters; 56 % of the 8000 goal.
        assertEquals("4500", text(main, R.id.txt_steps));
        assertEquals("2.7", text(main, R.id.txt_km));
        assertEquals("km", text(main, R.id.txt_km_unit));
        assertEquals("135", text(main, R.id.txt_cal));
        assertEquals("45", text(main, R.id.txt_second));
        assertEquals("8000", text(main, R.id.txt_goal));
        assertEquals(56f, ReflectionHelpers.getField(ring(main, R.id.frame_sport), "progress"), 0f);
        int[] hourly = new int[25];
        // Index h + 1 holds hour h: the 1000 + 2500 steps at 8:00 and 8:15 land at index 9, the
        // 12:30 steps at 13.
        hourly[9] = 3500;    // 8:00-9:00
        hourly[13] = 1000;   // 12:00-13:00
        assertArrayEquals(hourly, (int[]) ReflectionHelpers.getField(chart(main, R.id.frame_sport), "Yvalues"));
        assertEquals(4500, new DBSmartbandData(host.app)
                .getDayData(today, MySharedPf.getInstance(host.app).getInt("connectDeviceId")).getStepsTotle());

        // Light 120 + 150 + 150, deep 90, awake 30: 8 h 30 min asleep, good (>= 7 h with >= 90 min deep).
        assertEquals("8 h 30 min", hoursAndMinutes(main, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals("1 h 30 min", hoursAndMinutes(main, R.id.txt_deep_hour, R.id.txt_deep_min));
        // Light sleep is exactly 7 h and its minute view is hidden, so only the hours show. Awake
        // shows only its minutes.
        assertEquals("7 h", hoursAndMinutes(main, R.id.txt_shallow_hour, R.id.txt_shallow_min));
        assertEquals("30 min", hoursAndMinutes(main, R.id.txt_awake_hour, R.id.txt_awake_min));
        assertEquals("Good", text(main, R.id.txt_quality));
        // The whole window runs 22:00 to 7:00, 540 minutes; 90 / 540 = 16.7 %, kept as 16.
        assertEquals(16f, ReflectionHelpers.getField(ring(main, R.id.frame_sleep), "progress"), 0f);   // 90 of 540 min deep
        List<Smartband_sleepCalitem> night = ReflectionHelpers.getField(chart(main, R.id.frame_sleep), "data");
        // Quality codes are 2 light, 1 deep and 3 awake, with one segment per run of equal
        // quarters.
        assertEquals(Arrays.asList("2 22:00-00:00", "1 00:00-01:30", "2 01:30-04:00", "3 04:00-04:30",
                "2 04:30-07:00"), phases(night));
        SmartbandData stored = new DBSmartbandData(host.app).get(today);
        // The 510 stored minutes leave out the 30 awake minutes.
        assertEquals(510, stored.getSleepMinutes());
        assertEquals(4500, stored.getStepsTotle());
    }

    @Test
    public void liveStepsReachTheStepsPageInKmOrMiles() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        awaitSync(host);

        // The band reports 2000 live steps: 2000 × 0.6 = 1200 m, shown as 1.2, and 2000 × 0.03 =
        // 60 kcal.
        host.band.walk(2000);
        host.idle();
        assertEquals("2000", text(main, R.id.txt_steps));
        assertEquals("1.2", text(main, R.id.txt_km));
        assertEquals("60", text(main, R.id.txt_cal));
        assertEquals("15", text(main, R.id.txt_second));

        // Imperial units chosen in the device hub: 1500 m are 0.9375 mi, shown to two places.
        main.menu.getMenu().findViewById(R.id.device_lin).performClick();
        Activity hub = host.next(main);
        hub.findViewById(R.id.unit_lin).performClick();
        Activity units = host.next(hub);
        units.findViewById(R.id.unit_inch_lin).performClick();
        // Choosing miles writes a 0x0F frame to the band. Waiting for it makes the next steps
        // arrive after the switch.
        host.band.awaitWrite(0x0F, 0, 5000);
        host.idle();
        host.band.walk(500);
        host.idle();
        assertEquals("2500", text(main, R.id.txt_steps));
        // 2500 steps × 0.6 = 1500 m = 0.9375 mi, cut to 0.93 rather than rounded to 0.94. 2500 ×
        // 0.03 = 75 kcal.
        assertEquals("0.93", text(main, R.id.txt_km));
        assertEquals("mi", text(main, R.id.txt_km_unit));
        assertEquals("75", text(main, R.id.txt_cal));
    }

    @Test
    public void aSyncOfSeveralDaysStoresEachDayAndEndsWithToday() {
        Host host = new Host();
        int[] perDay = {3000, 6000, 2000};   // two days ago, yesterday, today, all at 10:00
        for (int back = 2; back >= 0; back--) {
            int[] steps = new int[96];
            // Quarter 40 is 10:00. perDay[2 - back] maps back values 2, 1 and 0 to 3000, 6000 and
            // 2000.
            steps[40] = perDay[2 - back];
            host.band.setSteps(daysAgo(back), steps);
        }
        MainActivity main = host.bindBand(host.startHome());
        awaitSync(host);

        List<String> asked = requests(host.band.getWritten());
        // At binding, both totals (07) and detail (43) are asked for every day from 9 back to 0,
        // oldest first.
        assertEquals(Arrays.asList("07 09", "07 08", "07 07", "07 06", "07 05", "07 04", "07 03", "07 02",
                "07 01", "07 00"), filter(asked, "07"));
        assertEquals(Arrays.asList("43 09", "43 08", "43 07", "43 06", "43 05", "43 04", "43 03", "43 02",
                "43 01", "43 00"), filter(asked, "43"));
        DBSmartbandData db = new DBSmartbandData(host.app);
        int device = MySharedPf.getInstance(host.app).getInt("connectDeviceId");
        for (int back = 2; back >= 0; back--) {
            assertEquals(perDay[2 - back], db.getDayData(daysAgo(back), device).getStepsTotle());
            assertEquals(perDay[2 - back], db.get(daysAgo(back)).getStepsTotle());
        }
        // The band has no steps for three days ago, and no day is stored for it.
        assertNull(db.get(daysAgo(3)));
        // Today came last, so the steps page shows today.
        assertEquals("2000", text(main, R.id.txt_steps));
        // Chart index 11 holds 10:00 to 11:00, the hour plus one.
        assertEquals(2000, ((int[]) ReflectionHelpers.getField(chart(main, R.id.frame_sport), "Yvalues"))[11]);
    }

    @Test
    public void aDropDuringSyncClosesTheDialogAndTheNextLinkSyncsAgain() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        awaitSync(host);
        int[] steps = new int[96];
        steps[40] = 2000;
        host.band.setSteps(daysAgo(0), steps);

        // A pull on the sleep page; the link drops once the band was asked for the third day.
        int asked = host.band.getWritten(0x43).size();
        pullDown(main, R.id.frame_sleep);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one looper task at a time and settles the host only when the looper is idle. This
        // stops the loop as soon as the pull's third detail request is written, before the sync
        // ends. The bound of 100000 rounds keeps the loop finite.
        for (int i = 0; i < 100000 && host.band.getWritten(0x43).size() < asked + 3; i++) {
            if (looper.isIdle()) {
                host.settle(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(main.loadDataDialog.isShowing());
        host.band.dropLink();
        host.idle();
        assertFalse(main.loadDataDialog.isShowing());
        // No detail request follows the drop, and today, which is asked last, is never stored.
        assertEquals(asked + 3, host.band.getWritten(0x43).size());
        DBSmartbandData db = new DBSmartbandData(host.app);
        assertNull(db.get(daysAgo(0)));

        // The app links up again by itself and syncs from the start.
        looper.idleFor(Duration.ofSeconds(6));
        awaitSync(host);
        assertTrue(host.band.isConnected());
        assertEquals(2000, db.get(daysAgo(0)).getStepsTotle());
        assertEquals("2000", text(main, R.id.txt_steps));
        assertEquals(2000, ((int[]) ReflectionHelpers.getField(chart(main, R.id.frame_sport), "Yvalues"))[11]);
    }

    /** A quick downward swipe from the top left of a page, as the pages' gesture detectors read it. */
    static void pullDown(Activity main, int frameId) {
        // All three events are at x 10: down at y 20, a move to y 150 after 20 ms and up at y 300
        // after 40 ms, so 280 px down in 40 ms.
        View frame = main.findViewById(frameId);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 150, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /** Runs the app until the band has answered every request of the running sync. */
    static void awaitSync(Host host) {
        // Runs up to 200 more rounds of settle(20), leaving early once orderCount reaches
        // totalProgress. If the bound runs out, it returns anyway.
        host.settle(50);
        for (int i = 0; i < 200 && BLEService.orderCount < BLEService.totalProgress; i++) {
            host.settle(20);
        }
    }

    static Calendar daysAgo(int days) {
        // Keeps the current time of day and moves only the date back; Calendar rolls the month and
        // year as needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The chart a page adds to its contentChart. */
    private static View chart(Activity main, int frameId) {
        ViewGroup content = (ViewGroup) main.findViewById(frameId).findViewById(R.id.contentChart);
        // The chart is the first child of contentChart.
        return content.getChildAt(0);
    }

    private static View ring(Activity main, int frameId) {
        return main.findViewById(frameId).findViewById(R.id.progressBar);
    }

    /** The visible parts of an hours/minutes pair, e.g. "8 h 30 min". */
    private static String hoursAndMinutes(Activity a, int hourId, int minId) {
        String s = "";
        // A hidden part is left out, so "7 h" or "30 min" can appear alone, and a pair with both
        // parts hidden gives an empty string.
        if (a.findViewById(hourId).getVisibility() == View.VISIBLE) {
            s += text(a, hourId) + " h";
        }
        if (a.findViewById(minId).getVisibility() == View.VISIBLE) {
            s += (s.isEmpty() ? "" : " ") + text(a, minId) + " min";
        }
        return s;
    }

    /** Each chart segment as "quality HH:mm-HH:mm". */
    private static List<String> phases(List<Smartband_sleepCalitem> items) {
        List<String> list = new ArrayList<String>();
        for (Smartband_sleepCalitem item : items) {
            // TimeUtil.prease turns each stored start and end into a time, which is then formatted
            // as HH:mm.
            list.add(item.getSleepQualityAvg() + " " + TimeUtil.format(TimeUtil.prease(item.getTimeStart()), "HH:mm")
                    + "-" + TimeUtil.format(TimeUtil.prease(item.getTimeEnd()), "HH:mm"));
        }
        return list;
    }

    /** Command and first data byte of each frame, in hex: "43 09" asks the detail of 9 days ago. */
    private static List<String> requests(List<byte[]> frames) {
        List<String> list = new ArrayList<String>();
        for (byte[] f : frames) {
            // Takes only the first two bytes of each frame, in the order written.
            list.add(String.format("%02X %02X", f[0], f[1]));
        }
        return list;
    }

    private static List<String> filter(List<String> requests, String command) {
        List<String> list = new ArrayList<String>();
        for (String r : requests) {
            // Keeps the requests whose command equals the given hex digits, in their written
            // order.
            if (r.startsWith(command + " ")) {
                list.add(r);
            }
        }
        return list;
    }

    private static byte bcd(int v) {
        // Division binds before <<, and << before |, so 25 gives 2 << 4 | 5 = 0x25. Values must
        // lie between 0 and 99.
        return (byte) (v / 10 << 4 | v % 10);
    }
}
