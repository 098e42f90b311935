package com.renvedor.hiband_v3.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renvedor.hiband_v3.model.DayHeartLevel;
import com.renvedor.hiband_v3.model.HeartLevel;
import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.utils.TimeUtil;
import com.renvedor.hiband_v3.widget.DynamicWeekMonthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The heart-zone week and month bar charts: the axes follow the longest day and the laid-out size. */
@RunWith(RobolectricTestRunner.class)
public class ColumnarViewTest {

    /** One day per value, all of it in zone 2. */
    private static List<DayHeartLevel> days(int... hours) {
        List<DayHeartLevel> list = new ArrayList<DayHeartLevel>();
        for (int h : hours) {
            DayHeartLevel day = new DayHeartLevel();
            day.setCountTime(h * 3600L);
            day.setHeartLevelList(new ArrayList<HeartLevel>(Arrays.asList(new HeartLevel(2, h * 3600))));
            list.add(day);
        }
        return list;
    }

    private static void show(Activity a, View chart) {
        a.setContentView(chart, new ViewGroup.LayoutParams(700, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Axis top, grid steps, labels and pixels per second all agree on a top of the given hours. */
    private static void assertAxis(View chart, int topHours) {
        shadowOf(Looper.getMainLooper()).idle();
        float ylength = ReflectionHelpers.getField(chart, "Ylength");
        float scale = ReflectionHelpers.getField(chart, "YNumScale");
        String[] labels = ReflectionHelpers.getField(chart, "YLabel");
        assertEquals(topHours / 5, (int) ReflectionHelpers.getField(chart, "YLabelScale"));
        assertEquals(ylength, scale * topHours * 3600, 0.01f);
        assertEquals(TimeUtil.secndToString3(chart.getContext(), topHours * 3600L), labels[5]);
    }

    private static void scalesAcrossCallsAndLayouts(View chart, List<DayHeartLevel> longFirst) {
        Activity a = (Activity) chart.getContext();
        // Set before the chart is laid out, as a screen does while it starts.
        setValues(chart, days(12));
        show(a, chart);
        assertAxis(chart, 15);
        // A later layout pass keeps the scale.
        chart.requestLayout();
        assertAxis(chart, 15);
        setValues(chart, longFirst);
        assertAxis(chart, 15);
        // A short period after a long one goes back to the five-hour axis.
        setValues(chart, days(2, 1, 3));
        assertAxis(chart, 5);
    }

    private static void setValues(View chart, List<DayHeartLevel> list) {
        if (chart instanceof MonthColumnarView) {
            ((MonthColumnarView) chart).setValues(list);
        } else {
            ((WeekColumnarView) chart).setValues(list);
        }
    }

    @Test
    public void monthAxisFollowsTheLongestDay() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The longest day first, then a shorter one that still tops its neighbour.
        scalesAcrossCallsAndLayouts(new MonthColumnarView(a, null), days(12, 6, 7, 0, 1));
    }

    @Test
    public void weekAxisFollowsTheLongestDay() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        scalesAcrossCallsAndLayouts(new WeekColumnarView(a, null), days(1, 12, 6, 7, 0, 1, 2));
    }

    @Test
    public void weekMonthChartSetBeforeLayoutFitsTheLaidOutAxes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicWeekMonthView chart = new DynamicWeekMonthView(a, null);
        HeartLevelInfo day = new HeartLevelInfo();
        day.setWarmUp(10 * 3600);
        day.setCountTime(10 * 3600);
        List<Integer> xValue = new ArrayList<Integer>();
        for (int i = 0; i <= 21; i++) {
            xValue.add(i);
        }
        Map<Integer, HeartLevelInfo> data = new HashMap<Integer, HeartLevelInfo>(Collections.singletonMap(1, day));
        chart.setData(data, new HashMap<Integer, String>(Collections.singletonMap(1, "Sun")), xValue);
        show(a, chart);
        // 10 h takes the 11 h axis, whose top is the top of the laid-out Y axis.
        assertEquals((float) ReflectionHelpers.getField(chart, "YLength"),
                (float) ReflectionHelpers.getField(chart, "YScale") * 11 * 3600, 0.01f);
        assertEquals((float) ReflectionHelpers.getField(chart, "XLength"),
                (float) ReflectionHelpers.getField(chart, "XScale") * 21, 0.01f);
    }
}
