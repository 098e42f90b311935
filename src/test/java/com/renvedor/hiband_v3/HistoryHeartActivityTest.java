/*
 * Checks the heart history screen. Data comes either from readings seeded on a stubbed band or
 * from zone totals stored straight into DBSmartbandData; HistoryHeartActivity is then opened and
 * its views and chart fields are read by reflection. The day view is checked through the zone rows
 * and the day curve. Choosing week or month switches to a bar chart, and assertPeriod compares its
 * per-day bars and summed zone rows with a map of zone seconds keyed by yyyy-MM-dd. assertZones
 * rebuilds each row's duration text and integer percentage from those same seconds.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.HistorySportActivityTest.day;
import static com.renvedor.hiband_v3.HistorySportActivityTest.label;
import static com.renvedor.hiband_v3.HistorySportActivityTest.lay;
import static com.renvedor.hiband_v3.HistorySportActivityTest.openHistory;
import static com.renvedor.hiband_v3.HistorySportActivityTest.select;
import static com.renvedor.hiband_v3.HistorySportActivityTest.syncedHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_loveitem;
import com.renvedor.hiband_v3.myview.MYChart_love;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.start.Host;

/** Heart history, a day's curve and the time per zone by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class HistoryHeartActivityTest {

    /** Readings a minute apart from hh:00 on, count at each bpm in turn; returns the next minute. */
    private static int readings(Host host, Calendar date, int hour, int minute, int[] counts, int[] bpms) {
        // The groups are used in order with one running minute counter, so each group starts where
        // the previous one ended.
        for (int k = 0; k < counts.length; k++) {
            for (int i = 0; i < counts[k]; i++, minute++) {
                Calendar t = day(date, 0);
                // Minutes past 59 roll into the hour: hour 8 with minute 70 gives 09:10.
                t.set(Calendar.HOUR_OF_DAY, hour + minute / 60);
                t.set(Calendar.MINUTE, minute % 60);
                t.set(Calendar.SECOND, 0);
                host.band.addHeartReading(t, bpms[k]);
            }
        }
        return minute;
    }

    @Test
    public void afterASyncEachDayWeekAndMonthShowTheTimeInEachZone() {
        Host host = new Host();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = day(today, -1);
        // Today from 08:00, one reading a minute: 30 in the lightest zone, 20 warm-up, 10 fat
        // burning, 5 cardio, 5 extreme and a last one; each counts until the next reading.
        readings(host, today, 8, 0, new int[]{30, 20, 10, 5, 5, 1}, new int[]{70, 95, 120, 160, 185, 70});
        // Yesterday from 18:00: 10 lightest, 60 warm-up and a last one.
        readings(host, yesterday, 18, 0, new int[]{10, 60, 1}, new int[]{70, 100, 130});
        // Syncing from home stores both seeded days before the history screen is opened.
        MainActivity main = syncedHome(host);

        Activity history = openHistory(host, main, 2);
        assertTrue(history instanceof HistoryHeartActivity);
        // Today's zones: 30, 20, 10, 5 and 5 readings a minute apart give 1800, 1200, 600, 300 and
        // 300 s. The final 70 bpm reading has no successor, so it adds no time.
        assertZones(history, 1800, 1200, 600, 300, 300);
        // The curve: every reading at its second of the day, and the half-hour averages.
        View loveChart = history.findViewById(R.id.loveChart);
        List<Smartband_loveitem> curve = ReflectionHelpers.getField(loveChart, "data_detail");
        // 30 + 20 + 10 + 5 + 5 + 1 = 71 readings; the last one is on the curve even though it adds
        // no zone time.
        assertEquals(71, curve.size());
        assertEquals(8 * 3600, curve.get(0).getSeconds());
        assertEquals(70, curve.get(0).getLove());
        // Reading 70 comes 70 minutes after the first, at 09:10.
        assertEquals(8 * 3600 + 70 * 60, curve.get(70).getSeconds());
        int[] half = ReflectionHelpers.getField(loveChart, "data_half");
        // 48 half hours from 00:00 (the parser keeps the end packet's last slot, as 0).
        assertEquals(0, half[15]);
        // Slot 16 is 08:00-08:30 and holds the thirty readings at 70; slot 15 before it had no
        // readings.
        assertEquals(70, half[16]);
        // Slot 17, 08:30-09:00, averages the twenty readings at 95 and the ten at 120 with integer
        // division.
        assertEquals((20 * 95 + 10 * 120) / 30, half[17]);
        // Slot 18 takes minutes 60 to 70: five readings at 160, five at 185 and the last at 70,
        // eleven in all.
        assertEquals((5 * 160 + 5 * 185 + 70) / 11, half[18]);
        // There are no readings from 09:30 on.
        assertEquals(0, half[19]);

        Gallery gallery = (Gallery) history.findViewById(R.id.gallery);
        int end = gallery.getCount() - 1;
        // The gallery's last entry is today.
        assertEquals(TimeUtil.format(today, "MM.dd"), label(gallery, end));
        select(host, gallery, end - 1);
        // Yesterday: 10 readings at 70 give 600 s and 60 at 100 give 3600 s. The closing 130 bpm
        // reading adds no time.
        assertZones(history, 600, 3600, 0, 0, 0);
        // Yesterday also has 10 + 60 + 1 = 71 readings.
        assertEquals(71, ((List<?>) ReflectionHelpers.getField(loveChart, "data_detail")).size());
        // A day the band had nothing for is empty.
        select(host, gallery, end - 2);
        assertZones(history, 0, 0, 0, 0, 0);
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(loveChart, "data_detail")).size());

        // Holds the expected zone seconds per date for the week and month views, in the same order
        // assertZones takes them.
        Map<String, int[]> days = new TreeMap<String, int[]>();
        days.put(TimeUtil.format(today, "yyyy-MM-dd"), new int[]{1800, 1200, 600, 300, 300});
        days.put(TimeUtil.format(yesterday, "yyyy-MM-dd"), new int[]{600, 3600, 0, 0, 0});
        history.findViewById(R.id.txt_week).performClick();
        host.idle();
        // The label of the current week runs from its Sunday to its Saturday.
        assertEquals(TimeUtil.format(TimeUtil.getSunday(today), "MM.dd") + "-"
                + TimeUtil.format(TimeUtil.getSaturday(today), "MM.dd"), label(gallery, gallery.getCount() - 1));
        assertPeriod(history, days, TimeUtil.getSunday(today), 7);

        history.findViewById(R.id.txt_month).performClick();
        host.idle();
        assertEquals(TimeUtil.format(today, "MM"), label(gallery, gallery.getCount() - 1));
        // Going back DAY_OF_MONTH - 1 days from today gives the 1st, e.g. 16 days back from the
        // 17th. The month's length comes from getActualMaximum.
        assertPeriod(history, days, day(today, 1 - today.get(Calendar.DAY_OF_MONTH)),
                today.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The week runs Sunday to Saturday, here the week of the 1st, which may span two months; the
     * month from the 1st to its last day. The days just outside stay out.
     */
    @Test
    public void weekAndMonthTakeOnlyTheirOwnDays() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBSmartbandData db = new DBSmartbandData(ctx);
        // Stores the new device as the connected one; every row below carries its id.
        int deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
        Calendar today = Calendar.getInstance();
        Calendar first = day(today, 1 - today.get(Calendar.DAY_OF_MONTH));
        Calendar last = day(first, first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        Calendar sunday = TimeUtil.getSunday(first);
        Calendar saturday = TimeUtil.getSaturday(first);
        Map<String, int[]> days = new TreeMap<String, int[]>();
        // The dates are, in order: the day before the week, its Sunday, the last day of the
        // previous month, the 1st, the week's Saturday, the day after it, the month's last day and
        // the day after that.
        Calendar[] dates = {day(sunday, -1), sunday, day(first, -1), first, saturday, day(saturday, 1),
                last, day(last, 1)};
        for (int i = 0; i < dates.length; i++) {
            // Zone values vary with the index so each date's bar can be told apart: i = 0 gives
            // {60, 0, 30, 0, 0} and i = 1 gives {120, 120, 30, 0, 600}.
            int[] zones = {60 * (i + 1), 120 * i, 30, 0, 600 * (i % 2)};
            store(db, deviceId, dates[i], zones);
            days.put(TimeUtil.format(dates[i], "yyyy-MM-dd"), zones);
        }

        HistoryHeartActivity a = Robolectric.buildActivity(HistoryHeartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
        a.findViewById(R.id.txt_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Divides the day count between this week's Sunday and the Sunday of the 1st's week by 7.
        // That gives how many weeks to step back from the gallery's last entry; e.g. 14 days
        // selects count - 3.
        int weeksBack = TimeUtil.compareDay(TimeUtil.getSunday(today), sunday) / 7;
        gallery.setSelection(gallery.getCount() - 1 - weeksBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertPeriod(a, days, sunday, 7);

        a.findViewById(R.id.txt_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the month's own days count, so the days before the 1st and after the last stay out
        // of the bars and the sums.
        assertPeriod(a, days, first, last.get(Calendar.DAY_OF_MONTH));
    }

    /** The chart's hour scale follows the longest day, also when the week holds a single day. */
    @Test
    public void aWeekWithOneDayIsScaledToThatDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBSmartbandData db = new DBSmartbandData(ctx);
        int deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
        // Only today has a row, holding 1 + 5 + 0.5 h spread over three zones.
        store(db, deviceId, Calendar.getInstance(), new int[]{3600, 5 * 3600, 1800, 0, 0});

        HistoryHeartActivity a = Robolectric.buildActivity(HistoryHeartActivity.class).setup().get();
        a.findViewById(R.id.txt_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 6.5 h: the next bracket above it is 8 h.
        assertEquals(8 * 3600L, (long) ReflectionHelpers.getField(a.findViewById(R.id.weekMonthChart), "maxTime"));
    }

    /**
     * The chart's bar of each day (zone seconds keyed by date, heart_type order) and the zone list
     * summed over the period.
     */
    private static void assertPeriod(Activity a, Map<String, int[]> days, Calendar start, int count) {
        View chart = a.findViewById(R.id.weekMonthChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Bars and labels are keyed by their x position in the chart's private maps.
        Map<Integer, HeartLevelInfo> bars = ReflectionHelpers.getField(chart, "dataMap");
        Map<Integer, String> labels = ReflectionHelpers.getField(chart, "xLabels");
        int[] sum = new int[5];
        int withData = 0;
        for (int i = 0; i < count; i++) {
            // A date missing from the map is a day expected to have no bar.
            int[] zones = days.get(TimeUtil.format(day(start, i), "yyyy-MM-dd"));
            // A day's bar stands at a labelled position of the chart, in day order.
            int position = 3 * i + 1;
            // Positions run 1, 4, 7 and so on, so day 6 of a week sits at 19. Every day's position
            // must carry a label, even without data.
            assertTrue(labels.containsKey(position));
            HeartLevelInfo bar = bars.get(position);
            if (zones == null) {
                assertNull(bar);
                continue;
            }
            withData++;
            // The bar's own date must match, which catches a bar shifted onto a neighbouring day.
            assertEquals(TimeUtil.format(day(start, i), "yyyy-MM-dd"), TimeUtil.format(bar.getDate(), "yyyy-MM-dd"));
            assertEquals(zones[0], bar.getMeditation());
            assertEquals(zones[1], bar.getWarmUp());
            assertEquals(zones[2], bar.getFatBurning());
            assertEquals(zones[3], bar.getHeartExercise());
            assertEquals(zones[4], bar.getExtremeSport());
            for (int k = 0; k < 5; k++) {
                sum[k] += zones[k];
            }
        }
        // Equal counts mean there is no bar besides the period's days with data, so any day from
        // outside the period would fail here.
        assertEquals(withData, bars.size());
        // The zone rows show the period's totals, summed over its days with data.
        assertZones(a, sum);
    }

    /** The zone list: each zone's time and share, in heart_type order. */
    private static void assertZones(Activity a, int... seconds) {
        int total = 0;
        for (int s : seconds) {
            total += s;
        }
        int[] rows = {R.id.heart_level1, R.id.heart_level2, R.id.heart_level3, R.id.heart_level4, R.id.heart_level5};
        for (int i = 0; i < 5; i++) {
            // The expected text comes from the app's own formatter, so this checks the seconds
            // rather than the format.
            assertEquals(TimeUtil.secndToString3(a, seconds[i]), row(a, rows[i], R.id.duration));
            // Integer division truncates: 1800 of 4200 s shows 42%, not 43%. An all-zero period
            // shows 0% in every row instead of dividing by zero.
            assertEquals((total == 0 ? 0 : seconds[i] * 100 / total) + "%", row(a, rows[i], R.id.percentage));
        }
    }

    @Test
    public void dayCurveHasItsHeightInAScrollingListAndTakesAShorterDayWhileHeld() {
        MYChart_love chart = new MYChart_love(RuntimeEnvironment.getApplication());
        // The width is exactly 400 and the height unspecified, as a chart inside a scrolling list
        // gets.
        int wide = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        int scrolling = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        chart.setValues(Arrays.asList(new Smartband_loveitem(3600, 70), new Smartband_loveitem(7200, 80)), new int[0]);
        lay(chart, wide, scrolling);
        // With no height limit, the curve settles on 500.
        assertEquals(500, chart.getMeasuredHeight());
        // Takes the second point's drawn position; the touch below lands on it, so that point is
        // held.
        PointF second = ((PointF[]) ReflectionHelpers.getField(chart, "YPoints_detail"))[1];
        chart.onTouch(chart, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, second.x, second.y, 0));
        // The data shrinks to one point while the touch is still down, and the layout after it
        // must complete.
        chart.setValues(Arrays.asList(new Smartband_loveitem(3600, 70)), new int[0]);
        lay(chart, wide, scrolling);
    }

    private static String row(Activity a, int rowId, int textId) {
        return ((TextView) a.findViewById(rowId).findViewById(textId)).getText().toString();
    }

    /** Zone seconds in heart_type order: meditation, warm-up, fat burning, cardio, extreme. */
    private static void store(DBSmartbandData db, int deviceId, Calendar date, int[] zones) {
        Smartband_love love = new Smartband_love();
        love.setUid("1");
        love.setDeviceid(deviceId);
        love.setDate(date);
        // zones[0] to zones[4] fill the five zone fields in turn, matching the getters
        // assertPeriod reads in the same order.
        love.setJixs(zones[0]);
        love.setRss(zones[1]);
        love.setZfs(zones[2]);
        love.setXfs(zones[3]);
        love.setJxs(zones[4]);
        // An empty item list: the day has zone totals but no curve readings.
        love.setItemsJsonArray("[]");
        db.addDayLove(love);
        // The row id is made from the insert's millisecond, so two rows need two.
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
