/*
 * Runs the heart page against a stubbed band held by Host. Readings are queued on the band, a
 * pull-down on the heart frame triggers a sync, and the stored half-hour averages and day totals
 * are read back through DBSmartbandData. The test then toggles live measuring with the button,
 * feeding pulses and checking the current rate, the start-time label and the chart points. It also
 * counts java.util.Timer threads to check that the measuring timer ends when the activity is
 * recreated. A second test checks the live chart's size over two layout passes.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.HistorySportActivityTest.lay;
import static com.renvedor.hiband_v3.SyncTest.awaitSync;
import static com.renvedor.hiband_v3.SyncTest.daysAgo;
import static com.renvedor.hiband_v3.SyncTest.pullDown;
import static com.renvedor.hiband_v3.SyncTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvedor.hiband_v3.model.PointValue;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.myview.LoveChartView;
import com.renvedor.hiband_v3.sql.DBSmartbandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubs.start.Host;

/** Measuring the heart rate live, and the band's heart records pulled from the heart page. */
@RunWith(RobolectricTestRunner.class)
public class HeartTest {

    @Test
    public void aPullStoresTheBandsRecordsAndMeasuringShowsLiveRates() {
        Host host = new Host();
        MainActivity main = host.bindBand(host.startHome());
        // Lets the sync that follows binding finish before any readings are queued.
        awaitSync(host);

        // Yesterday's readings, 30 s apart, pulled from the heart page.
        Calendar at = daysAgo(1);
        // Pinning 09:00:00 puts the three readings, at 09:00:00, 09:00:30 and 09:01:00, in one
        // half hour.
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        for (int bpm : new int[]{70, 80, 90}) {
            host.band.addHeartReading(at, bpm);
            at.add(Calendar.SECOND, 30);
        }
        pullDown(main, R.id.frame_love);
        awaitSync(host);
        DBSmartbandData db = new DBSmartbandData(host.app);
        // The half-hour averages are a ';'-separated string of slots counted from midnight. Slot
        // 18 starts at 18 x 30 min = 9:00 and holds (70 + 80 + 90) / 3 = 80.
        String[] halfHours = db.getDayLoveHalf(daysAgo(1)).getItemsArray().split(";");
        assertEquals("80", halfHours[18]);   // 9:00-9:30
        Smartband_love day = db.getDayLove(daysAgo(1));
        // Three readings were pulled, so there are three measurements, and the highest of them is
        // 90.
        assertEquals(3, day.getTimesMeasure());
        assertEquals(90, day.getLoveMax());
        assertEquals(60, day.getJixs());   // 70 and 80 bpm lie below 84 (0.4 of 210), 30 s each

        TextView button = (TextView) main.findViewById(R.id.btnAllLove);
        button.performClick();
        assertEquals("Stop measuring", button.getText().toString());
        // A null result fails the test: the start click must reach the band as a write before
        // pulses are fed.
        assertNotNull(host.band.awaitWrite(0x69, 0, 5000));
        host.band.pulse(72);
        host.idle();
        host.band.pulse(80);
        host.idle();
        // The current rate is the latest pulse, 80, not the first one.
        assertEquals("80", text(main, R.id.txt_current_love));
        // The label is "S:" followed by a two-digit hours:minutes:seconds clock.
        assertTrue(text(main, R.id.start_time).matches("S:\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(listOf(72 - 40, 80 - 40), curve(main));   // the chart draws rate - 40

        button.performClick();
        assertEquals("Start measuring", button.getText().toString());
        // Stopping sends its own write, and the pulse of 90 that follows must not reach the page.
        assertNotNull(host.band.awaitWrite(0x6A, 0, 5000));
        host.band.pulse(90);
        host.idle();
        // After stopping, the rate shows the placeholder and the chart has no points left.
        assertEquals("---", text(main, R.id.txt_current_love));
        assertEquals(listOf(), curve(main));

        // Measuring while the phone turns: the old heart page's timer ends with it.
        List<String> timers = timerThreads();
        button.performClick();
        host.band.pulse(75);
        host.idle();
        // Starting to measure adds exactly one Timer thread to the snapshot taken before the
        // click.
        assertEquals(timers.size() + 1, timerThreads().size());
        main.recreate();
        // Recreating replaces the old page, and the settle gives its timer's thread time to end.
        // After that, the thread names must match the snapshot exactly.
        host.settle(200);
        assertEquals(timers, timerThreads());
    }

    /**
     * Collects the live threads whose names begin with "Timer-", the default naming of
     * java.util.Timer threads. The list is sorted so that two snapshots compare as lists, whatever
     * order getAllStackTraces returns.
     */
    private static List<String> timerThreads() {
        List<String> names = new ArrayList<String>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                names.add(t.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void theLiveChartIsLaidOutAtTheSizeItDrawsEveryPass() {
        // Lays out the same chart twice with at most 400 by 500. Both passes must give 400 wide
        // and 360 high, so the second measure must keep the size the first pass settled on.
        LoveChartView chart = new LoveChartView(RuntimeEnvironment.getApplication());
        for (int pass = 0; pass < 2; pass++) {
            lay(chart, MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
            assertEquals(400, chart.getWidth());
            assertEquals(360, chart.getHeight());
        }
    }

    private static List<Integer> curve(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.frame_love).findViewById(R.id.contentChart);
        // The chart is the first child of the heart frame's content container. Its points are in a
        // private field named data, read by reflection, so renaming that field breaks this helper.
        List<PointValue> data = ReflectionHelpers.getField(content.getChildAt(0), "data");
        List<Integer> ys = new ArrayList<Integer>();
        for (PointValue p : data) {
            ys.add(p.getYPoint());
        }
        return ys;
    }

    private static List<Integer> listOf(int... values) {
        List<Integer> list = new ArrayList<Integer>();
        for (int v : values) {
            list.add(v);
        }
        return list;
    }
}
