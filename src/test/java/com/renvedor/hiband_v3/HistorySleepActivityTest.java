/*
 * Checks the sleep history screen. Data comes either from quarter-hour sleep slots given to a
 * stubbed band or from night totals stored straight into DBSmartbandData; HistorySleepActivity is
 * then opened and its text views and chart fields are read by reflection. The night view is
 * checked through the shown durations, the score and the list of phases. The week and month views
 * are checked through assertPeriod, which rebuilds from a map of nights keyed by yyyy-MM-dd the
 * chart's per-day total and deep minutes, the period sums and the per-night averages. duration and
 * shown put expected and displayed times in the same hour-and-minute form.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.HistorySportActivityTest.day;
import static com.renvedor.hiband_v3.HistorySportActivityTest.label;
import static com.renvedor.hiband_v3.HistorySportActivityTest.lay;
import static com.renvedor.hiband_v3.HistorySportActivityTest.openHistory;
import static com.renvedor.hiband_v3.HistorySportActivityTest.select;
import static com.renvedor.hiband_v3.HistorySportActivityTest.syncedHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_sleepCalitem;
import com.renvedor.hiband_v3.myview.MYHistogram_sleepday;
import com.renvedor.hiband_v3.myview.ScoreView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.start.Host;

/** Sleep history by night, week and month, with the score and the averages. */
@RunWith(RobolectricTestRunner.class)
public class HistorySleepActivityTest {

    /**
     * Slot contents for a light and a deep quarter hour; one array is shared by every slot it
     * fills.
     */
    private static final int[] LIGHT = {0, 2, 0, 0, 0, 0, 0, 0};
    private static final int[] DEEP = {1, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Fills slots from to to, inclusive, with the same array; slots left unfilled stay null. A day
     * has 96 quarter-hour slots, so slot 84 begins at 84 x 15 min = 21:00 and slot 95 ends at
     * midnight.
     */
    private static void sleep(int[][] day, int from, int to, int[] values) {
        for (int q = from; q <= to; q++) {
            day[q] = values;
        }
    }

    @Test
    public void afterASyncEachNightWeekAndMonthShowTheBandsSleep() {
        Host host = new Host();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = day(today, -1);
        // One 96-slot day each for two days ago, yesterday and today; each night runs across two
        // of them.
        int[][] before = new int[96][];
        int[][] last = new int[96][];
        int[][] now = new int[96][];
        // Night to yesterday: light 21:00-00:00, deep 00:00-01:30, light 01:30-03:00, awake
        // 03:00-03:30, light 03:30-06:00: 510 min, 90 deep, 420 light, woken once.
        sleep(before, 84, 95, LIGHT);
        // Light takes 12 + 6 + 10 slots x 15 = 420 min and deep 6 slots = 90 min. Slots 12 and 13
        // stay unfilled for the half hour awake.
        sleep(last, 0, 5, DEEP);
        sleep(last, 6, 11, LIGHT);
        sleep(last, 14, 23, LIGHT);
        // Night to today: light 23:00-00:00, deep 00:00-01:00, light 01:00-05:00, awake
        // 05:00-05:30, light 05:30-07:00: 450 min, 60 deep, 390 light, woken once.
        sleep(last, 92, 95, LIGHT);
        // Light takes 4 + 16 + 6 slots = 390 min and deep 4 slots = 60 min. Slots 20 and 21 stay
        // unfilled.
        sleep(now, 0, 3, DEEP);
        sleep(now, 4, 19, LIGHT);
        sleep(now, 22, 27, LIGHT);
        // Each day's slots go to the band under their own date before the sync.
        host.band.setSleep(day(today, -2), before);
        host.band.setSleep(yesterday, last);
        host.band.setSleep(today, now);
        MainActivity main = syncedHome(host);

        Activity history = openHistory(host, main, 1);
        assertTrue(history instanceof HistorySleepActivity);

        // Last night: its phases, durations and score.
        assertEquals("7h30m", shown(history, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals("1h", shown(history, R.id.txt_deep_hour, R.id.txt_deep_min));
        assertEquals("6h30m", shown(history, R.id.txt_shallow_hour, R.id.txt_shallow_min));
        assertEquals(50f, score(history), 0);
        List<Smartband_sleepCalitem> phases = phases(history);
        // The night ending today splits into light, deep, light, awake and light.
        assertEquals(5, phases.size());
        int[] quality = new int[phases.size()];
        for (int i = 0; i < quality.length; i++) {
            quality[i] = phases.get(i).getSleepQualityAvg();
        }
        // The light phases average 2, the deep one 1 and the awake one 3.
        assertArrayEquals(new int[]{2, 1, 2, 3, 2}, quality);
        // The first phase starts at 23:00 on the previous day, where the night began.
        assertEquals(TimeUtil.format(yesterday, "yyyy-MM-dd") + " 23:00:00", phases.get(0).getTimeStart());
        // Times of the day synced carry the seconds of the sync (the reply's date is "now" on that
        // day), so only the minutes are compared.
        assertEquals(TimeUtil.format(today, "yyyy-MM-dd") + " 07:00", phases.get(4).getTimeEnd().substring(0, 16));

        // The night before, chosen in the date gallery.
        Gallery gallery = (Gallery) history.findViewById(R.id.gallery);
        int end = gallery.getCount() - 1;
        assertEquals(TimeUtil.format(today, "MM.dd"), label(gallery, end));
        select(host, gallery, end - 1);
        // The night ending yesterday: 510 min in all, 90 deep and 420 light.
        assertEquals("8h30m", shown(history, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals("1h30m", shown(history, R.id.txt_deep_hour, R.id.txt_deep_min));
        assertEquals("7h", shown(history, R.id.txt_shallow_hour, R.id.txt_shallow_min));
        assertEquals(83f, score(history), 0);
        // That night began at 21:00 two days ago.
        assertEquals(TimeUtil.format(day(today, -2), "yyyy-MM-dd") + " 21:00:00", phases(history).get(0).getTimeStart());
        // A night without sleep, and a day the band had nothing for, are empty.
        select(host, gallery, end - 2);
        // Two days ago holds only the evening that starts the next night, so the night ending that
        // day is empty.
        assertEquals("0m", shown(history, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals(0f, score(history), 0);
        assertEquals(0, phases(history).size());
        // Five days back, the band had no data at all.
        select(host, gallery, end - 5);
        assertEquals("0m", shown(history, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals(0, phases(history).size());

        // Week and month: total and deep sleep per day, the sums, and the averages per night slept.
        Map<String, int[]> nights = new TreeMap<String, int[]>();
        // Each value is {total, deep, light, wake times}, taken from the slot sums above.
        nights.put(TimeUtil.format(yesterday, "yyyy-MM-dd"), new int[]{510, 90, 420, 1});
        nights.put(TimeUtil.format(today, "yyyy-MM-dd"), new int[]{450, 60, 390, 1});
        history.findViewById(R.id.txt_week).performClick();
        host.idle();
        // The week view shows the averages block.
        assertEquals(View.VISIBLE, history.findViewById(R.id.analysis_week_lin).getVisibility());
        assertEquals(TimeUtil.format(TimeUtil.getSunday(today), "MM.dd") + "-"
                + TimeUtil.format(TimeUtil.getSaturday(today), "MM.dd"), label(gallery, gallery.getCount() - 1));
        // The week of today also holds yesterday unless today is Sunday; assertPeriod takes
        // whichever of the two nights fall inside it.
        assertPeriod(history, nights, TimeUtil.getSunday(today), 7);

        history.findViewById(R.id.txt_month).performClick();
        host.idle();
        assertEquals(TimeUtil.format(today, "MM"), label(gallery, gallery.getCount() - 1));
        // Starts on the 1st of the current month and covers all of its days.
        assertPeriod(history, nights, day(today, 1 - today.get(Calendar.DAY_OF_MONTH)),
                today.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The week runs Sunday to Saturday, here the week of the 1st, which may span two months; the
     * month from the 1st to its last day. The nights just outside stay out, and so does a night
     * the screen counts as not plausible (more deep than light sleep with two hours awake).
     */
    @Test
    public void weekAndMonthTakeOnlyTheirOwnNights() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBSmartbandData db = new DBSmartbandData(ctx);
        // Stores the new device as the connected one; every night below carries its id.
        int deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
        Calendar today = Calendar.getInstance();
        Calendar first = day(today, 1 - today.get(Calendar.DAY_OF_MONTH));
        Calendar last = day(first, first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        Calendar sunday = TimeUtil.getSunday(first);
        Calendar saturday = TimeUtil.getSaturday(first);
        Map<String, int[]> nights = new TreeMap<String, int[]>();
        Calendar[] days = {day(sunday, -1), sunday, day(first, -1), first, saturday, day(saturday, 1),
                last, day(last, 1)};
        for (int i = 0; i < days.length; i++) {
            // Each date gets distinct numbers: i = 0 gives {300, 60, 240, 0} and i = 7 gives {370,
            // 67, 303, 1}.
            int[] night = {300 + 10 * i, 60 + i, 240 + 9 * i, i % 3};
            store(db, deviceId, days[i], night);
            nights.put(TimeUtil.format(days[i], "yyyy-MM-dd"), night);
        }
        // The 2nd gets 100 deep minutes against 90 light and 130 wake minutes, over two hours, so
        // it is dropped from the expected nights.
        store(db, deviceId, day(first, 1), new int[]{200, 100, 90, 0}, 130);
        nights.remove(TimeUtil.format(day(first, 1), "yyyy-MM-dd"));

        HistorySleepActivity a = Robolectric.buildActivity(HistorySleepActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
        a.findViewById(R.id.txt_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Divides the day count between this week's Sunday and the Sunday of the 1st's week by 7.
        // That gives how many weeks to step back from the gallery's last entry.
        int weeksBack = TimeUtil.compareDay(TimeUtil.getSunday(today), sunday) / 7;
        gallery.setSelection(gallery.getCount() - 1 - weeksBack);
        shadowOf(Looper.getMainLooper()).idle();
        assertPeriod(a, nights, sunday, 7);

        a.findViewById(R.id.txt_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the month's own nights count, from the 1st to its last day.
        assertPeriod(a, nights, first, last.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The chart's total and deep minutes per day, the period's sums and the averages per night in
     * it, for nights keyed by date holding {total, deep, light, wake times}.
     */
    private static void assertPeriod(Activity a, Map<String, int[]> nights, Calendar start, int days) {
        // Per-day arrays start at 0, which is what the chart must hold on days without a night.
        int[] total = new int[days];
        int[] deep = new int[days];
        int[] sum = new int[4];
        int counted = 0;
        for (int i = 0; i < days; i++) {
            int[] night = nights.get(TimeUtil.format(day(start, i), "yyyy-MM-dd"));
            if (night != null) {
                total[i] = night[0];
                deep[i] = night[1];
                for (int k = 0; k < 4; k++) {
                    sum[k] += night[k];
                }
                counted++;
            }
        }
        View chart = a.findViewById(R.id.sleepChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Days are compared by index from start, so a night in the wrong slot, or one from outside
        // the period, fails here.
        assertArrayEquals(total, (int[]) ReflectionHelpers.getField(chart, "data_total"));
        assertArrayEquals(deep, (int[]) ReflectionHelpers.getField(chart, "data_deep"));
        assertEquals(duration(sum[0]), shown(a, R.id.txt_sleep_hour, R.id.txt_sleep_min));
        assertEquals(duration(sum[1]), shown(a, R.id.txt_deep_hour, R.id.txt_deep_min));
        assertEquals(duration(sum[2]), shown(a, R.id.txt_shallow_hour, R.id.txt_shallow_min));
        // Averages divide by the nights with data, at least 1, so an empty period gives 0 instead
        // of failing. For example, 510 + 450 over 2 nights is 480 min, shown as 8h.
        int n = Math.max(counted, 1);
        assertEquals(duration(sum[0] / n), shown(a, R.id.txt_sp_hour, R.id.txt_sp_min));
        assertEquals(duration(sum[1] / n), shown(a, R.id.txt_dp_hour, R.id.txt_dp_min));
        // Wake times are averaged with integer division, e.g. (1 + 1) / 2 = 1.
        assertEquals("" + sum[3] / n, ((TextView) a.findViewById(R.id.txt_awake_ci)).getText().toString());
    }

    private static void store(DBSmartbandData db, int deviceId, Calendar date, int[] night) {
        // Nights stored this way have no wake minutes.
        store(db, deviceId, date, night, 0);
    }

    /**
     * The night values go in {total, deep, light, wake times} order; wakeMinutes is stored apart
     * from them for the implausible night.
     */
    private static void store(DBSmartbandData db, int deviceId, Calendar date, int[] night, int wakeMinutes) {
        SmartbandData d = new SmartbandData();
        d.setUid("1");
        d.setDeviceid(deviceId);
        d.setDate(date);
        d.setSleepMinutes(night[0]);
        d.setSleepDeepMinutes(night[1]);
        d.setSleepLightMinutes(night[2]);
        d.setWakeTimes(night[3]);
        d.setSleepWakeMinures(wakeMinutes);
        // No phase list is stored, only the totals.
        d.setSleepCalJsonArray("[]");
        db.addOrUpdate(d);
    }

    /**
     * Builds the screen's form: 450 gives 7h30m, 60 gives 1h and 0 gives 0m. Minutes appear when
     * they are non-zero or when there are no hours.
     */
    private static String duration(int minutes) {
        int h = minutes / 60;
        int m = minutes % 60;
        return (h > 0 ? h + "h" : "") + (m > 0 || h == 0 ? m + "m" : "");
    }

    /** A duration as the screen shows it: the hour and minute fields that are visible. */
    private static String shown(Activity a, int hourId, int minId) {
        TextView hour = (TextView) a.findViewById(hourId);
        TextView min = (TextView) a.findViewById(minId);
        // A hidden field adds nothing, so when the screen hides the hour field, only the minutes
        // remain.
        return (hour.getVisibility() == View.VISIBLE ? hour.getText() + "h" : "")
                + (min.getVisibility() == View.VISIBLE ? min.getText() + "m" : "");
    }

    @Test
    public void nightChartDrawsBeforeItsDataAndTheScoreStripTakesItsRoom() {
        Context ctx = RuntimeEnvironment.getApplication();
        int upTo400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST);
        int tall40 = MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY);
        // The night histogram is laid out before any data is set; it must measure and lay out
        // without failing.
        lay(new MYHistogram_sleepday(ctx), upTo400, upTo400);
        ScoreView strip = new ScoreView(ctx);
        // With up to 400 of width, the strip takes all 400 and records it in its width field.
        lay(strip, upTo400, tall40);
        assertEquals(400, (int) ReflectionHelpers.getField(strip, "width"));
        // With no width limit, it measures 500 wide.
        strip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), tall40);
        assertEquals(500, strip.getMeasuredWidth());
    }

    private static float score(Activity a) {
        // The score is the score view's progress field, compared as a float.
        return (float) ReflectionHelpers.getField(a.findViewById(R.id.scoreView), "progress");
    }

    private static List<Smartband_sleepCalitem> phases(Activity a) {
        // The night's phases are the chart's data field.
        return ReflectionHelpers.getField(a.findViewById(R.id.chart), "data");
    }
}
