/*
 * Robolectric tests of the run history screens. The first test records a run through the same
 * steps as the run tests and finishes it. It then checks the history totals, the list row, the
 * detail screen's figures and map overlays, and deletion by a long press. The other two tests
 * store runs directly through SqlHelper and open the history or detail screen on them, checking
 * paging by scroll, month headers and a track split at a pause. Only the first test fills the
 * runScreen field, and tearDown destroys it after the test.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.RunSteps.LAT;
import static com.renvedor.hiband_v3.RunSteps.LNG;
import static com.renvedor.hiband_v3.RunSteps.STEP;
import static com.renvedor.hiband_v3.RunSteps.T0;
import static com.renvedor.hiband_v3.RunSteps.activate;
import static com.renvedor.hiband_v3.RunSteps.countDown;
import static com.renvedor.hiband_v3.RunSteps.drawn;
import static com.renvedor.hiband_v3.RunSteps.hold;
import static com.renvedor.hiband_v3.RunSteps.idleFor;
import static com.renvedor.hiband_v3.RunSteps.map;
import static com.renvedor.hiband_v3.RunSteps.north;
import static com.renvedor.hiband_v3.RunSteps.sleep;
import static com.renvedor.hiband_v3.RunSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.MyLatLng;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.MyNumberFormat;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.xlist.XListView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.start.Host;

/**
 * The run history: totals, the runs by month, more as the list is scrolled, delete by a
 * long press, and a run's detail with its track and figures.
 */
@RunWith(RobolectricTestRunner.class)
public class RunHistoryTest {
    /**
     * Set only by the test that records a run, so tearDown has a run screen to take through its
     * lifecycle; it stays null in the other tests.
     */
    private ActivityController<SportRunActivity> runScreen;

    @Before
    public void setUp() {
        // Frames only as the looper clock moves on (the run start button pulses for ever).
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (runScreen != null) {
            // pause, stop and destroy in the order the lifecycle requires, so the run screen's
            // timer and location client end with the test.
            runScreen.pause().stop().destroy();
        }
    }

    /** Rows of the list, without its header and footer. */
    private static int rows(XListView list) {
        // The adapter's count includes the list's header and footer views. With one header, ten
        // runs and a footer, this gives 12 - 1 - 1 = 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i as the list shows it. */
    private static View row(XListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // Adapter positions count the headers first, so i is shifted past them. A null convertView
        // asks the adapter for a fresh view, bound only for this position.
        return adapter.getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String rowText(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sends one touch event at the centre of v, moved down by dy, in window coordinates. It goes
     * through the decor view as a real touch would arrive. Events of one gesture share the down
     * time, so the list sees them as one gesture.
     */
    private static void touch(Activity a, View v, int action, long down, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f + dy, 0));
    }

    private static void longPress(Activity a, View v) {
        long down = SystemClock.uptimeMillis();
        touch(a, v, MotionEvent.ACTION_DOWN, down, 0);
        // 800 ms of looper time between down and up, so the press lasts longer than the long-press
        // wait.
        idleFor(800);
        touch(a, v, MotionEvent.ACTION_UP, down, 0);
        idleFor(100);
    }

    /**
     * Slow drags from the bottom of the list to its top until its end (the footer) is on screen,
     * then the wait for a load.
     */
    private static void scrollToEnd(Activity a, XListView list) {
        // At most 20 drags. Each starts 5 px above the list's bottom edge and moves up 10 px every
        // 40 ms until it is within 5 px of the top. For a 400 px list, dy runs from 195 to -195 in
        // 39 moves.
        for (int n = 0; n < 20; n++) {
            long down = SystemClock.uptimeMillis();
            float dy = list.getHeight() / 2f - 5;
            touch(a, list, MotionEvent.ACTION_DOWN, down, dy);
            while (dy > 5 - list.getHeight() / 2f) {
                idleFor(40);
                dy -= 10;
                touch(a, list, MotionEvent.ACTION_MOVE, down, dy);
            }
            // A still moment before the finger is lifted.
            idleFor(200);
            touch(a, list, MotionEvent.ACTION_UP, down, dy);
            idleFor(100);
            // getCount includes the footer, so reaching its last position means the footer is on
            // screen.
            if (list.getLastVisiblePosition() == list.getCount() - 1) {
                break;
            }
        }
        // Looper time for the load that the footer's appearance starts.
        idleFor(1200);
    }

    @Test
    public void aFinishedRunIsListedOpensInDetailAndIsDeletedByALongPress() throws Exception {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        main.findViewById(R.id.GPS_lin).performClick();
        SportRunStartActivity start = (SportRunStartActivity) host.next(main);
        start.findViewById(R.id.btn_runing).performClick();
        runScreen = RunSteps.next(start);
        SportRunActivity run = runScreen.get();
        countDown(run);
        activate(run);
        for (int i = 0; i < 8; i++) {
            north(run, i);
        }
        // Real time so the run timer's own thread counts seconds before the pause.
        sleep(1200);
        hold(run, run.findViewById(R.id.btn_pause), 1600);
        sleep(1200);
        // Read before the run is finished; the detail screen must show the same kcal.
        String kcal = text(run, R.id.txt_cal);
        run.findViewById(R.id.btn_over).performClick();
        // The saved run gives the time and pace strings that every history screen is compared
        // against.
        RunData saved = new SqlHelper(host.app).getLast("1");
        String time = TimeUtil.timesToString(saved.getRunTimespend());

        start.findViewById(R.id.sport_run_history).performClick();
        ActivityController<SportRunHistoryActivity> historyScreen = RunSteps.next(start);
        SportRunHistoryActivity history = historyScreen.get();
        // The 8 fixes count 6.5 steps of about 200 m, about 1301 m, shown as 1.30 km.
        assertEquals("1.30", RunSteps.text(history, R.id.txt_disTotal));
        assertEquals(time, RunSteps.text(history, R.id.txtLeijitimes));
        assertEquals("1", RunSteps.text(history, R.id.txtCishu));
        XListView list = (XListView) history.findViewById(R.id.runhis_listView);
        assertEquals(1, rows(list));
        View row = row(list, 0);
        assertEquals("1.30", rowText(row, R.id.runhis_distance));
        assertEquals(TimeUtil.formatFull(T0), rowText(row, R.id.runhis_time));
        assertEquals(time, rowText(row, R.id.runhis_timespend));
        assertEquals(saved.getRunSpeed(), rowText(row, R.id.runhis_speed));
        // The month header is the first seven characters of the formatted run time, year and
        // month.
        assertEquals(TimeUtil.formatFull(T0).substring(0, 7), rowText(row, R.id.runhis_monthinfo));
        assertEquals(View.VISIBLE, row.findViewById(R.id.runhis_monthinfo).getVisibility());

        // Child and position 1 are taken as the first run, after the list's header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ActivityController<SportRunHistoryDetailActivity> detailScreen = RunSteps.next(history);
        // The history screen is paused while the detail screen covers it, then resumed once the
        // detail screen is gone.
        historyScreen.pause();
        SportRunHistoryDetailActivity detail = detailScreen.get();
        assertEquals(TimeUtil.formatFull(T0), RunSteps.text(detail, R.id.txtRunTime));
        assertEquals("1.30", RunSteps.text(detail, R.id.txtDistance));
        assertEquals(time, RunSteps.text(detail, R.id.txtTime));
        assertEquals(saved.getRunSpeed(), RunSteps.text(detail, R.id.txtSpeed));
        assertEquals(kcal, RunSteps.text(detail, R.id.txt_cal));
        // From the stored track: one line through all 8 fixes, the start marker (z 9) at the first
        // fix, the position marker (z 10) at fix 7, and one kilometre marker (z 7) with its label
        // "1" at 5.5 steps.
        RunSteps.Drawn d = drawn(map(detail));
        assertEquals(1, d.lines.size());
        assertEquals(8, d.lines.get(0).size());
        assertEquals(Arrays.asList(new LatLng(LAT, LNG)), d.markersAt(9));
        assertEquals(LAT + 7 * STEP, d.markersAt(10).get(0).latitude, 1e-9);
        assertEquals(LAT + 5.5 * STEP, d.markersAt(7).get(0).latitude, 1e-9);
        assertEquals("1", d.texts.get(0).getText());

        detail.findViewById(R.id.titlebar_btnleft).performClick();
        assertTrue(detail.isFinishing());
        detailScreen.pause().stop().destroy();
        historyScreen.resume();
        idleFor(100);
        // Coming back from the detail screen leaves the list as it was.
        assertEquals(1, rows(list));

        longPress(history, list.getChildAt(1));
        // The long press shows a popup window, read from the application's shadow.
        PopupWindow delete = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(delete.isShowing());
        delete.getContentView().findViewById(R.id.txt_delete).performClick();
        assertEquals(0, rows(list));
        // The row leaves the list and the run leaves the database.
        assertNull(new SqlHelper(host.app).get(saved.getRunId()));
    }

    @Test
    public void theListShowsTenRunsAPageWithMonthHeadersAndLoadsMoreAsItIsScrolled() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The "userid" preference is set before the runs are stored and the screen is opened.
        MySharedPf.getInstance(ctx).setInt("userid", 1);
        SqlHelper sql = new SqlHelper(ctx);
        // 8 runs in March, 9 in April, 6 in May: 23 in all, 1 km and 6 min each.
        int[] days = new int[23];
        String[] months = new String[23];
        for (int i = 0; i < 23; i++) {
            // i 0-7 fall in March, 8-16 in April, 17-22 in May. For example, i = 10 is April, day
            // 10 - 8 + 1 = 3.
            months[i] = i < 8 ? "03" : i < 17 ? "04" : "05";
            days[i] = 1 + (i < 8 ? i : i < 17 ? i - 8 : i - 17);
            RunData r = new RunData();
            r.setRunId("run" + i);
            r.setRunTime(String.format("2024-%s-%02d 07:30:00", months[i], days[i]));
            r.setRunDistance(1000f);
            // 360000 ms is 6 minutes.
            r.setRunTimespend(360000L);
            r.setRunCal(70f);
            r.setRunSpeed("6'00\"");
            r.setRunLatLngsJson("[]");
            sql.addOrUpdate(r);
        }

        SportRunHistoryActivity history = Robolectric.buildActivity(SportRunHistoryActivity.class).setup().get();
        idleFor(100);
        // 23 runs of 1000 m give 23.00 km; 23 × 6 min = 138 min, shown as 02:18:00.
        assertEquals("23.00", RunSteps.text(history, R.id.txt_disTotal));
        assertEquals("02:18:00", RunSteps.text(history, R.id.txtLeijitimes));
        assertEquals("23", RunSteps.text(history, R.id.txtCishu));
        XListView list = (XListView) history.findViewById(R.id.runhis_listView);
        // The first page holds 10 of the 23 runs.
        assertEquals(10, rows(list));
        // Newest first; a header where the month changes: May 6, April 9, March 8.
        assertEquals("2024-05-06 07:30:00", rowText(row(list, 0), R.id.runhis_time));
        List<Integer> headers = new ArrayList<Integer>();
        for (int i = 0; i < rows(list); i++) {
            if (row(list, i).findViewById(R.id.runhis_monthinfo).getVisibility() == View.VISIBLE) {
                headers.add(i);
            }
        }
        // Rows 0-5 are May's 6 runs; April's first run, at row 6, opens the next month.
        assertEquals(Arrays.asList(0, 6), headers);
        assertEquals("2024-04", rowText(row(list, 6), R.id.runhis_monthinfo));

        scrollToEnd(history, list);
        assertEquals(20, rows(list));
        // Rows 6-14 are April's 9 runs, so row 10 shows no header and row 15 opens March.
        assertEquals(View.GONE, row(list, 10).findViewById(R.id.runhis_monthinfo).getVisibility());
        assertEquals(View.VISIBLE, row(list, 15).findViewById(R.id.runhis_monthinfo).getVisibility());
        assertEquals("2024-03", rowText(row(list, 15), R.id.runhis_monthinfo));
        scrollToEnd(history, list);
        assertEquals(23, rows(list));
        // The third load brings the last 3 runs; the oldest, March 1, is last.
        assertEquals("2024-03-01 07:30:00", rowText(row(list, 22), R.id.runhis_time));
        // The last page is in: the footer goes and scrolling loads no more.
        assertEquals(View.INVISIBLE, list.mFooterView.getVisibility());
        scrollToEnd(history, list);
        // A further scroll to the end loads nothing more.
        assertEquals(23, rows(list));
    }

    @Test
    public void detailDrawsTheStoredTrackSplitAtItsPausesWithItsFigures() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<MyLatLng> track = new ArrayList<MyLatLng>();
        // Four points 300 s apart. The second is the pause point at kilometre 1, the third is the
        // first point after the pause, and the fourth is at kilometre 4.
        track.add(new MyLatLng(22.5400, 114.0500, 3f, 1714548600000L));
        MyLatLng pause = new MyLatLng(22.5450, 114.0550, 3f, 1714548900000L);
        pause.setKilometer(1);
        pause.setPause(true);
        track.add(pause);
        track.add(new MyLatLng(22.5500, 114.0600, 3f, 1714549200000L));
        MyLatLng km4 = new MyLatLng(22.5600, 114.0700, 3f, 1714549500000L);
        km4.setKilometer(4);
        track.add(km4);
        RunData run = new RunData();
        run.setRunId("1714548600000_1");
        run.setRunTime("2024-05-01 07:30:00");
        // 2345 m is shown with two decimals as 2.35 km.
        run.setRunDistance(2345f);
        // 754000 ms = 754 s = 12 min 34 s.
        run.setRunTimespend(754000L);
        run.setRunCal(123.4f);
        run.setRunSpeed("5'21\"");
        run.setRunLatLngsJson(new ObjectMapper().writeValueAsString(track));
        new SqlHelper(ctx).addOrUpdate(run);

        Intent intent = new Intent(ctx, SportRunHistoryDetailActivity.class).putExtra("runId", "1714548600000_1");
        SportRunHistoryDetailActivity a = Robolectric.buildActivity(SportRunHistoryDetailActivity.class, intent).setup().get();
        assertEquals("2024-05-01 07:30:00", RunSteps.text(a, R.id.txtRunTime));
        assertEquals("2.35", RunSteps.text(a, R.id.txtDistance));
        assertEquals("00:12:34", RunSteps.text(a, R.id.txtTime));
        assertEquals("5'21\"", RunSteps.text(a, R.id.txtSpeed));
        assertEquals(MyNumberFormat.decim(123.4f), RunSteps.text(a, R.id.txt_cal));
        RunSteps.Drawn d = drawn(map(a));
        // The track is split after its pause point, so each line has two points: start to pause,
        // then the next point to the last.
        assertEquals(2, d.lines.size());
        assertEquals(Arrays.asList(new LatLng(22.5400, 114.0500), new LatLng(22.5450, 114.0550)), d.lines.get(0));
        assertEquals(Arrays.asList(new LatLng(22.5500, 114.0600), new LatLng(22.5600, 114.0700)), d.lines.get(1));
        // Kilometre markers stand at the two points that carry a kilometre, labelled "1" and "4"
        // in track order.
        assertEquals(Arrays.asList(new LatLng(22.5450, 114.0550), new LatLng(22.5600, 114.0700)), d.markersAt(7));
        assertEquals("1", d.texts.get(0).getText());
        assertEquals("4", d.texts.get(1).getText());
        // Start marker at the first point, position marker at the last.
        assertEquals(Arrays.asList(new LatLng(22.5400, 114.0500)), d.markersAt(9));
        assertEquals(Arrays.asList(new LatLng(22.5600, 114.0700)), d.markersAt(10));
    }
}
