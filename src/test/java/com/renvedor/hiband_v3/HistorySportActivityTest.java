/*
 * Tests the step history screen against a simulated band and a seeded database. The first test
 * gives the band quarter-hour step counts for today and yesterday and lets the connect sync
 * finish. It then opens history from the home ring and checks the day totals, the running hourly
 * chart, the date gallery and the week and month bars. The second test writes day totals straight
 * into the database and checks that week and month sums take only their own dates. The third draws
 * the chart view with a bar held by touch, then with no values at all. The static helpers measure
 * and draw views, shift dates, wait for the sync, open a history page and read gallery labels and
 * text fields.
 */
package com.renvedor.hiband_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.BLEService;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.SportHistoryView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import stubs.start.Host;

/** Step history by day, week and month, from the stored days. */
@RunWith(RobolectricTestRunner.class)
public class HistorySportActivityTest {

    /**
     * Metres and calories of a quarter's steps as the stand-in counts them: 60 cm a step and 60 kg
     * until the app sends user data, which this path does not.
     */
    private static int distance(int steps) {
        // Metres are truncated one quarter at a time: 1200, 600 and 2500 steps give 720, 360 and
        // 1500, which the km field shows as 2580 / 1000f, or 2.58. Summing per quarter matters,
        // because converting the 4300 total at once could truncate differently.
        return steps * 60 / 100;
    }

    private static int calories(int steps) {
        // Calories per quarter are truncated the same way: 1200, 600 and 2500 steps give 36, 18
        // and 75, so the field shows 129.
        return steps * 60 / 2000;
    }

    @Test
    public void afterASyncEachDayWeekAndMonthShowsTheBandsSteps() {
        Host host = new Host();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // The 96 slots are the quarters of a day, and slot i starts i * 15 minutes after midnight,
        // so slot 32 is 08:00 and slot 52 is 13:00.
        int[] todaySteps = new int[96];
        todaySteps[32] = 1200;   // 08:00
        todaySteps[33] = 600;    // 08:15
        todaySteps[52] = 2500;   // 13:00
        int[] yesterdaySteps = new int[96];
        yesterdaySteps[40] = 3000; // 10:00
        yesterdaySteps[61] = 2000; // 15:15
        host.band.setSteps(today, todaySteps);
        host.band.setSteps(yesterday, yesterdaySteps);
        // syncedHome returns only after the whole sync has been answered, so the band's quarters
        // are in place before history opens.
        MainActivity main = syncedHome(host);

        Activity history = openHistory(host, main, 0);
        assertTrue(history instanceof HistorySportActivity);

        // Today: totals and the running total per hour, against the 8000-step goal of setup.
        assertEquals("4300", text(history, R.id.txt_steps));
        assertEquals("" + (distance(1200) + distance(600) + distance(2500)) / 1000f, text(history, R.id.txt_km));
        assertEquals("" + (calories(1200) + calories(600) + calories(2500)), text(history, R.id.txt_cal));
        Object dayChart = ReflectionHelpers.getField(history, "dayChart");
        // There are 25 entries, and entry h is the running total at h:00. The 08:00 and 08:15
        // quarters first appear at entry 9 (1800), while entry 8 is still 0. The 13:00 quarter
        // first appears at entry 14 (4300), and the total holds from there to entry 24.
        float[] hours = ReflectionHelpers.getField(dayChart, "Yvalues");
        assertEquals(25, hours.length);
        assertEquals(0f, hours[8], 0);
        assertEquals(1800f, hours[9], 0);
        assertEquals(1800f, hours[13], 0);
        assertEquals(4300f, hours[14], 0);
        assertEquals(4300f, hours[24], 0);
        assertEquals(8000f, (float) ReflectionHelpers.getField(dayChart, "goal"), 0);

        // The dates to choose from end with today; one back is yesterday.
        Gallery gallery = (Gallery) history.findViewById(R.id.gallery);
        // The gallery's last position is today, and it starts out selected.
        int last = gallery.getCount() - 1;
        assertEquals(last, gallery.getSelectedItemPosition());
        assertEquals(TimeUtil.format(today, "MM.dd"), label(gallery, last));
        assertEquals(TimeUtil.format(yesterday, "MM.dd"), label(gallery, last - 1));
        // For yesterday, the 10:00 quarter shows from entry 11 (3000) and the 15:15 quarter from
        // entry 16 (5000).
        select(host, gallery, last - 1);
        assertEquals("5000", text(history, R.id.txt_steps));
        hours = ReflectionHelpers.getField(dayChart, "Yvalues");
        assertEquals(3000f, hours[11], 0);
        assertEquals(5000f, hours[16], 0);
        // A day the band had nothing for is empty.
        select(host, gallery, last - 4);
        assertEquals("0", text(history, R.id.txt_steps));
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(dayChart, "Yvalues"))[24], 0);

        // Week: one bar per day, Sunday first; month: one bar per day of the month.
        history.findViewById(R.id.txt_week).performClick();
        host.idle();
        // Bars are indexed by DAY_OF_WEEK - 1, so Sunday is bar 0 and Saturday is bar 6.
        int[] week = new int[7];
        week[today.get(Calendar.DAY_OF_WEEK) - 1] = 4300;
        int weekTotal = 4300;
        // When today is Sunday, yesterday belongs to the previous week and adds nothing to this
        // week's bars or total.
        if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            week[yesterday.get(Calendar.DAY_OF_WEEK) - 1] = 5000;
            weekTotal += 5000;
        }
        View sportChart = history.findViewById(R.id.sportChart);
        assertEquals(View.VISIBLE, sportChart.getVisibility());
        assertArrayEquals(week, (int[]) ReflectionHelpers.getField(sportChart, "Yvalues"));
        assertEquals("" + weekTotal, text(history, R.id.txt_steps));
        // The week label is the Sunday and Saturday of today's week, each as MM.dd, joined by a
        // dash.
        assertEquals(TimeUtil.format(TimeUtil.getSunday(today), "MM.dd") + "-"
                + TimeUtil.format(TimeUtil.getSaturday(today), "MM.dd"), label(gallery, gallery.getCount() - 1));

        history.findViewById(R.id.txt_month).performClick();
        host.idle();
        // There is one bar per day of the current month, so 30 bars in a 30-day month, and day d
        // is bar d - 1.
        int[] month = new int[today.getActualMaximum(Calendar.DAY_OF_MONTH)];
        month[today.get(Calendar.DAY_OF_MONTH) - 1] = 4300;
        int monthTotal = 4300;
        // On the 1st, yesterday is in the previous month and stays out of this month's bars and
        // total.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            month[yesterday.get(Calendar.DAY_OF_MONTH) - 1] = 5000;
            monthTotal += 5000;
        }
        assertArrayEquals(month, (int[]) ReflectionHelpers.getField(sportChart, "Yvalues"));
        assertEquals("" + monthTotal, text(history, R.id.txt_steps));
        assertEquals(TimeUtil.format(today, "MM"), label(gallery, gallery.getCount() - 1));
    }

    /**
     * The week runs Sunday to Saturday and may span two months (here the week of the 1st); the
     * month runs from the 1st to its last day. The days just outside stay out.
     */
    @Test
    public void weekAndMonthTakeOnlyTheirOwnDays() {
        Context ctx = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setuId(1);
        // Saves user 1 and a device whose id is stored as connectDeviceId; every day row below
        // carries that id.
        new SqlHelper(ctx).saveUser(user);
        DBSmartbandData db = new DBSmartbandData(ctx);
        int deviceId = db.addDevice("AA:BB:CC:DD:EE:01", "CUBOT V3");
        MySharedPf.getInstance(ctx).setInt("connectDeviceId", deviceId);
        Calendar today = Calendar.getInstance();
        // Goes back (day of month - 1) days to reach the 1st of the current month.
        Calendar first = day(today, 1 - today.get(Calendar.DAY_OF_MONTH));
        // Adds (month length - 1) days to the 1st to reach the month's last day.
        Calendar last = day(first, first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        // The Sunday of the week holding the 1st may fall in the previous month, and that Saturday
        // may fall in this month.
        Calendar sunday = TimeUtil.getSunday(first);
        Calendar saturday = TimeUtil.getSaturday(first);
        Map<String, Integer> steps = new TreeMap<String, Integer>();
        // Each boundary is paired with the day just outside it: the day before the Sunday, the day
        // before the 1st, the day after the Saturday and the day after the month's last day.
        Calendar[] days = {day(sunday, -1), sunday, day(first, -1), first, saturday, day(saturday, 1),
                last, day(last, 1)};
        for (int i = 0; i < days.length; i++) {
            // 1 << i gives each date its own bit, so any total shows exactly which dates were
            // counted. When the 1st is a Sunday, two entries share a date, and the map keeps the
            // later bit.
            store(db, deviceId, days[i], 1 << i);
            steps.put(TimeUtil.format(days[i], "yyyy-MM-dd"), 1 << i);
        }

        HistorySportActivity a = Robolectric.buildActivity(HistorySportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View sportChart = a.findViewById(R.id.sportChart);
        Gallery gallery = (Gallery) a.findViewById(R.id.gallery);

        a.findViewById(R.id.txt_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the whole weeks between this week's Sunday and the Sunday of the week holding the
        // 1st. The gallery's last entry is the current week, so the target is that many positions
        // before it.
        int weeksBack = TimeUtil.compareDay(TimeUtil.getSunday(today), sunday) / 7;
        gallery.setSelection(gallery.getCount() - 1 - weeksBack);
        shadowOf(Looper.getMainLooper()).idle();
        int[] week = new int[7];
        int weekTotal = 0;
        for (int i = 0; i < 7; i++) {
            // A date that was not stored counts as 0 for its bar.
            Integer v = steps.get(TimeUtil.format(day(sunday, i), "yyyy-MM-dd"));
            week[i] = v == null ? 0 : v;
            weekTotal += week[i];
        }
        assertArrayEquals(week, (int[]) ReflectionHelpers.getField(sportChart, "Yvalues"));
        assertEquals("" + weekTotal, text(a, R.id.txt_steps));

        a.findViewById(R.id.txt_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The month's length is read from the day number of its last day.
        int[] month = new int[last.get(Calendar.DAY_OF_MONTH)];
        int monthTotal = 0;
        for (int i = 0; i < month.length; i++) {
            Integer v = steps.get(TimeUtil.format(day(first, i), "yyyy-MM-dd"));
            month[i] = v == null ? 0 : v;
            monthTotal += month[i];
        }
        assertArrayEquals(month, (int[]) ReflectionHelpers.getField(sportChart, "Yvalues"));
        assertEquals("" + monthTotal, text(a, R.id.txt_steps));
    }

    @Test
    public void aPeriodWithNoDaysIsDrawnEmptyEvenWhileABarIsHeld() {
        SportHistoryView chart = new SportHistoryView(RuntimeEnvironment.getApplication());
        // Three bars give YPoints three entries, so bar 2 is the last one.
        chart.setValues(new String[]{"1", "2", "3"}, new int[]{100, 200, 300}, new String[]{"a", "b", "c"});
        int exactly = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        lay(chart, exactly, exactly);
        // YPoints is read only after lay, once measuring and drawing have placed the bars.
        PointF bar = ((PointF[]) ReflectionHelpers.getField(chart, "YPoints"))[2];
        // Touching down on the last bar's point holds that bar. Setting empty arrays afterwards
        // leaves a held index past their end, and the second draw must complete without throwing;
        // the test asserts nothing else.
        chart.onTouch(chart, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.x, bar.y, 0));
        chart.setValues(new String[0], new int[0], new String[0]);
        lay(chart, exactly, exactly);
    }

    /** Measures, lays out and draws a view as its parent would. */
    static void lay(View v, int widthSpec, int heightSpec) {
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The 600x600 bitmap is larger than the 400x400 spec used here, so the whole view fits on
        // it.
        v.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
    }

    static Calendar day(Calendar c, int days) {
        // Works on a clone so the caller's calendar is left unchanged; a negative count moves
        // back.
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, days);
        return d;
    }

    private static void store(DBSmartbandData db, int deviceId, Calendar date, int steps) {
        DayData d = new DayData();
        d.setDate(date);
        d.setDeviceid(deviceId);
        // Only the date, the device and the day's total steps are set on the stored row.
        d.setStepsTotle(steps);
        db.addOrUpdateDayData(d);
    }

    /** Home with the band bound, once the sync the app runs on connect has been answered. */
    static MainActivity syncedHome(Host host) {
        MainActivity main = host.bindBand(host.startHome());
        // The sync asks for three heart days (offsets 2, 1, 0) among its last requests.
        assertNotNull(host.band.awaitWrite(0x6B, 2, 30000));
        // Runs settle(20) up to 500 times until orderCount reaches totalProgress. The assertion
        // that follows makes a stalled sync fail instead of being passed over.
        for (int i = 0; i < 500 && BLEService.orderCount < BLEService.totalProgress; i++) {
            host.settle(20);
        }
        assertEquals(BLEService.totalProgress, BLEService.orderCount);
        return main;
    }

    /** Opens the history of page 0 (steps), 1 (sleep) or 2 (heart) by tapping its ring. */
    static Activity openHistory(Host host, MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        // Idles before the click so the fragment for the new page is the current one when its ring
        // is tapped.
        host.idle();
        main.getCurrentFage().getView().findViewById(R.id.progressBar).performClick();
        // Returns the activity that the ring tap started from main.
        return host.next(main);
    }

    static void select(Host host, Gallery gallery, int position) {
        gallery.setSelection(position);
        // Idling lets the gallery's selection handling run before the caller reads the screen.
        host.idle();
    }

    static String label(Gallery gallery, int position) {
        // Builds a new item view from the adapter instead of reading the gallery's children, so
        // positions that are not on screen can still be read.
        View item = gallery.getAdapter().getView(position, null, gallery);
        return ((TextView) item.findViewById(R.id.txt_date)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
